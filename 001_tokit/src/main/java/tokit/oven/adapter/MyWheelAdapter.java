package tokit.oven.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wx.wheelview.adapter.BaseWheelAdapter;

/**
 * The rows of the step editor's wheels: one centred text per item. The wheel gives the rows their
 * height and draws the selected one in its own colour and size.
 */
public class MyWheelAdapter extends BaseWheelAdapter<String> {

    private final Context context;

    public MyWheelAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setText(getItem(position));
        return textView;
    }
}
