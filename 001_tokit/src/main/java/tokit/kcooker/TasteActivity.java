/*
 * Lets the user choose a rice hardness on a seek bar, preview it on a taste curve, and return it
 * to the caller. The starting value comes from the "taste_value" extra, or 50 if it is absent.
 * Each progress change updates the curve's hardness and the label. Confirm returns the raw
 * progress together with a three-way bucket index under RESULT_OK.
 */
package tokit.kcooker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.widget.taste.RiceTasteView;

import java.util.Arrays;

public class TasteActivity extends BaseActivity implements View.OnClickListener {

    private SeekBar skb_taste;

    private TextView tv_taste_numb;

    private RiceTasteView v_rice_taste;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kc_activity_taste);
        upScreen("/口感曲线页", "口感曲线页", "");
        TextView titleView = (TextView) getView(R.id.tv_title);
        titleView.setText(getString(R.string.kc_taste_line));
        skb_taste = (SeekBar) getView(R.id.skb_taste);
        v_rice_taste = (RiceTasteView) getView(R.id.v_rice_taste);
        tv_taste_numb = (TextView) findViewById(R.id.tv_taste_numb);
        skb_taste.setOnSeekBarChangeListener(onSeekBarChangeListener);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        v_rice_taste.init();
        // The last seven points of defaultCurveData are passed as a separate array, so copyOfRange
        // needs that array to hold at least seven entries.
        v_rice_taste.updateTemperatures(50, RiceTasteView.defaultCurveData,
                Arrays.copyOfRange(RiceTasteView.defaultCurveData, RiceTasteView.defaultCurveData.length - 7, RiceTasteView.defaultCurveData.length));
        //口感值
        int taste = getIntent().getIntExtra("taste_value", 50);
        // setProgress fires the listener, which updates the curve and the label, only when this
        // value differs from the bar's current progress.
        skb_taste.setProgress(taste);
    }

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            v_rice_taste.setHardness(seekBar.getProgress());
            tv_taste_numb.setText(String.format("硬度 %d", progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Buckets the progress as follows: 0–33 gives 0, 34–66 gives 1, and anything else, including
     * values above 66 or below 0, gives 2. For example, 50 maps to 1 and 80 maps to 2.
     */
    private int toIndex(int progress) {
        return progress >= 0 && progress <= 33 ? 0 :
                progress > 33 && progress <= 66 ? 1 : 2;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_back) {
            onBackPressed();
        } else if (i == R.id.tv_confirm) {
            upEvent("口感曲线页", "口感调节", "口感曲线页-口感调节-确定." + skb_taste.getProgress(), "");
            Intent intent = new Intent();
            // The caller receives both the bucket and the exact value, so it can pass the value
            // back in as "taste_value" on the next launch.
            intent.putExtra("taste", toIndex(skb_taste.getProgress()));
            intent.putExtra("taste_value", skb_taste.getProgress());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
