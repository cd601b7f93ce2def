/*
 * Shows cooking history entries. Each row has a time heading, a start time formatted "HH:mm", and
 * a content line combining the cook name with an optional texture. The heading of each row comes
 * from Utils.dateToString applied to the previous entry's createTime and its own, so the order of
 * the list matters. isDeviceHistoryEmpty lets callers check for a null or empty list without
 * reading it.
 */
package tokit.epcooker.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.utils.Utils;

import java.util.List;

import tokit.epcooker.R;
import tokit.net.bean.CookerHistory;

public class MainDeviceHistoryAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context mContext;
    private List<CookerHistory> mDeviceHistoryList;

    public MainDeviceHistoryAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    @NonNull
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return BaseViewHolder.create(parent, R.layout.epc_main_item_device_history);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        TextView tvTime = (TextView) holder.getView(R.id.tv_time);
        TextView tvCookingTime = (TextView) holder.getView(R.id.tv_cooking_time);
        TextView tvCookingContent = (TextView) holder.getView(R.id.tv_cooking_content);

        CookerHistory deviceHistory = this.mDeviceHistoryList.get(position);
        // Checked for null below; a null result hides the time label.
        String cookingTime = Utils.showDate(deviceHistory.createTime, "HH:mm");
        String cookingName = deviceHistory.cookName;
        String cookingTexture = deviceHistory.textureName;
        // Stays null without a cook name, so a texture alone shows nothing. A name and a texture
        // fill the two-value format string; a name alone is shown as is.
        String cookingContent = null;
        if (cookingName != null) {
            if (cookingTexture != null) {
                cookingContent = String.format(this.mContext.getString(R.string.epc_device_history_cook_content), cookingName, cookingTexture);
            } else {
                cookingContent = cookingName;
            }
        }

        // Each heading depends on the row above, so reordering or removing entries changes the
        // headings of the rows that follow.
        if (position > 0) {
            CookerHistory preDeviceHistory = this.mDeviceHistoryList.get(position - 1);
            tvTime.setText(Utils.dateToString(preDeviceHistory.createTime, deviceHistory.createTime));
        } else {
            // The first row has no predecessor and passes an empty string in its place.
            tvTime.setText(Utils.dateToString("", deviceHistory.createTime));
        }
        if (cookingTime != null) {
            tvCookingTime.setText(String.format(this.mContext.getString(R.string.epc_device_history_cook_time), cookingTime));
        }
        if (cookingContent != null) {
            tvCookingContent.setText(cookingContent);
        }
        // INVISIBLE hides any text a recycled view still holds when the value is null, and keeps
        // the label's space.
        tvCookingTime.setVisibility((cookingTime != null) ? View.VISIBLE : View.INVISIBLE);
        tvCookingContent.setVisibility((cookingContent != null) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return this.mDeviceHistoryList != null ? this.mDeviceHistoryList.size() : 0;
    }

    public void setData(final List<CookerHistory> deviceHistoryList) {
        this.mDeviceHistoryList = deviceHistoryList;
        notifyDataSetChanged();
    }

    public boolean isDeviceHistoryEmpty() {
        // True for both a null list and an empty one.
        return (this.mDeviceHistoryList == null || this.mDeviceHistoryList.isEmpty());
    }
}
