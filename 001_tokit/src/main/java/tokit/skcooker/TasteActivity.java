/*
 * Lets the user set rice hardness with a seek bar, draws it on a taste curve, and returns the
 * choice to the calling activity. The bar starts at the incoming "taste_value" extra (default 50).
 * Each change updates the curve and the label, and confirm sends back both the raw value and a
 * three-band index from toIndex.
 */
package tokit.skcooker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.widget.taste.RiceTasteView;

import java.util.Arrays;

public class TasteActivity extends BaseActivity implements  View.OnClickListener {

    private SeekBar skb_taste;
    private RiceTasteView v_rice_taste;
    private TextView tv_taste_numb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sk_activity_taste);
        upScreen("/口感曲线页","口感曲线页","");
        ((TextView) getView(R.id.tv_title)).setText("口感曲线");
        skb_taste = (SeekBar) getView(R.id.skb_taste);
        v_rice_taste = (RiceTasteView)getView(R.id.v_rice_taste);
        tv_taste_numb = (TextView) findViewById(R.id.tv_taste_numb);

        skb_taste.setOnSeekBarChangeListener(onSeekBarChangeListener);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        v_rice_taste.init();
        // The curve is seeded with the default data, and the last seven entries of that same array
        // form the third argument.
        v_rice_taste.updateTemperatures(50,RiceTasteView.defaultCurveData,
                Arrays.copyOfRange(RiceTasteView.defaultCurveData,RiceTasteView.defaultCurveData.length-7,RiceTasteView.defaultCurveData.length));
        int taste_value = getIntent().getIntExtra("taste_value",50);
        // This is set after the listener is attached, so when the value differs from the bar's
        // current progress, the curve and the label follow it.
        skb_taste.setProgress(taste_value);
    }

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            v_rice_taste.setHardness(seekBar.getProgress());
            tv_taste_numb.setText(String.format("硬度 %d",progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private int toIndex(int taste){
        // Bands: 0 to 33 gives 0, 34 to 66 gives 1, and anything else gives 2, so a value of 50
        // returns 1.
        if(taste>=0&&taste<=33){
            return 0;
        }else if(taste>33&&taste<=66){
            return 1;
        }else{
            return 2;
        }
    }
    @Override
    public void onClick(View v) {
        int id= v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();

        }else if (id ==R.id.tv_confirm){
            upEvent("口感曲线页","口感调节","口感曲线页-口感调节-确定."+skb_taste.getProgress(),"");
            Intent intent = new Intent();
            intent.putExtra("taste",toIndex(skb_taste.getProgress()));
            // Both forms are returned: the band index under "taste" and the raw progress under
            // "taste_value", which a later launch can pass back to restore the bar.
            intent.putExtra("taste_value",skb_taste.getProgress());
            setResult(RESULT_OK,intent);
            finish();
        }
    }
}
