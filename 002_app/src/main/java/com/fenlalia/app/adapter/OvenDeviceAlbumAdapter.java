/*
 * Shows an oven's photo album as a list of day rows, each holding a four-column picture grid drawn
 * by the inner OvenPicAdapter. setAlbumsData and addData split a time-ordered flat picture list
 * into per-day DeviceOvenAlbum groups and give each picture a running index. The outer list shows
 * a year label only where the year changes from the row above. In edit mode, tapping a grid cell
 * toggles that picture's select flag and its entry in the shared checkArr list; checkAll,
 * clearCheck and delCheck rewrite the same state and then notify the OnCheckListener. When there
 * are no rows, a single empty-placeholder row is shown instead.
 */
package com.fenlalia.app.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.DeviceOvenAlbum;
import com.fenlalia.app.bean.OvenAlbum;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.utils.LogUtil;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OvenDeviceAlbumAdapter extends BaseAdapter<DeviceOvenAlbum> {
    /**
     * View type for the placeholder row, used only when the data list is empty.
     */
    public static final int ITEM_TYPE_EMPTY = 0;
    public static final int ITEM_TYPE_ITEM = 1;
    /**
     * Read by every OvenPicAdapter bind to decide whether a tap toggles selection and whether the
     * check icon shows.
     */
    private boolean edit = false;
    /**
     * Selected pictures in tap order, kept in step with each picture's select flag by the cell tap
     * handler, checkAll and clearCheck.
     */
    private List<OvenAlbum> checkArr = new ArrayList<>();
    /**
     * Grid adapters keyed by outer row position; addData walks all of them to refresh the grids
     * after appending.
     */
    private SparseArray<OvenPicAdapter> albumAdapter = new SparseArray<>(5);
    /**
     * Most recent day group; addData keeps appending into it while new pictures fall on the same
     * day.
     */
    private DeviceOvenAlbum lastGroup = null;
    private onClickListener<OvenAlbum> picOnClick;
    private OnCheckListener onCheckListener;

    @Override
    public int getItemType(int position) {
        // Position 0 is the placeholder only when there is no data, which matches getItemCount
        // reporting one row for an empty list.
        return (position == 0 && getData().size() == 0) ? ITEM_TYPE_EMPTY : ITEM_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        // An empty list still reports one row so the placeholder layout is created and shown.
        return count == 0 ? 1 : count;
    }

    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
        return viewType == ITEM_TYPE_EMPTY ? BaseViewHolder.create(parent, R.layout.recycle_item_oven_album_empty) :
                BaseViewHolder.create(parent, R.layout.recycle_item_oven_device_album);
    }

    public void setPicOnClick(onClickListener<OvenAlbum> picOnClick) {
        this.picOnClick = picOnClick;
    }

    public void setOnCheckListener(OnCheckListener onCheckListener) {
        this.onCheckListener = onCheckListener;
    }

    public boolean isCheckAll() {
        // Compares the selection size with the total picture count, so with no pictures and
        // nothing selected both are 0 and this returns true.
        return getCheckCount() == picCount();
    }

    public int getCheckCount() {
        return checkArr.size();
    }

    public List<OvenAlbum> getCheckList() {
        // Returns the adapter's own list, so the caller sees later selection changes and anything
        // it changes alters the adapter's selection.
        return checkArr;
    }

    public void delCheck() {
        // Removes each selected picture from whichever day group holds it, using List.remove and
        // therefore equals; a day group emptied this way stays in the data as a row.
        for (OvenAlbum album : checkArr)
            for (DeviceOvenAlbum deviceOvenAlbum : getData())
                deviceOvenAlbum.ovenAlbumList.remove(album);

        // Resets the flags of the remaining pictures, empties checkArr and fires the listener, so
        // the listener reads a count of zero.
        clearCheck();
        notifyDataSetChanged();

    }

    public void clearCheck() {
        // picList builds a new flat list across all rows, so the loop only changes flags and never
        // the rows themselves.
        List<OvenAlbum> list = picList();
        for (OvenAlbum album : list) {
            album.select = false;
        }
        checkArr.clear();
        notifyDataSetChanged();
        if (onCheckListener != null) {
            onCheckListener.onCheck();
        }
    }

    public void checkAll() {
        List<OvenAlbum> list = picList();
        // Cleared before refilling so that repeated calls do not add a picture twice.
        checkArr.clear();
        for (OvenAlbum album : list) {
            album.select = true;
            checkArr.add(album);
        }
        notifyDataSetChanged();
        if (onCheckListener != null) {
            onCheckListener.onCheck();
        }
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        // Rebinds only on a real change of mode, so the rows pick up the new edit value.
        if (edit != this.edit) {
            this.edit = edit;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindView(BaseViewHolder holder, int position) {
        int itemType = getItemType(position);
        // The placeholder row has no data to bind.
        if (itemType != ITEM_TYPE_EMPTY) {
            final DeviceOvenAlbum ovenAlbum = getData().get(position);
            RecyclerView data_view = holder.getView(R.id.rv_photo);
            // Inner adapters are cached by row position, so a row reuses its grid adapter across
            // rebinds. The grid layout and spacing are set up only once per holder, when its grid
            // has no layout manager yet.
            OvenPicAdapter adapter = albumAdapter.get(position);
            if (adapter == null) {
                adapter = new OvenPicAdapter();
                albumAdapter.put(position, adapter);
            }
            if (data_view.getLayoutManager() == null) {
                GridLayoutManager manager = new GridLayoutManager(holder.getContext(), 4);
                data_view.setLayoutManager(manager);
                // Cells after the first four, which form the first grid row, get a 1dp top gap;
                // adapter position 4 is the first cell that gets it.
                data_view.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        int adapterPosition = parent.getChildAdapterPosition(view);
                        if (adapterPosition > 3) {
                            outRect.top += Utils.dipToPx(view.getContext(), 1);
                        }
                    }
                });
                holder.itemView.setTag(adapter);
            }
            // Every bind installs this row's adapter and data, because the holder may have shown a
            // different row before.
            data_view.setAdapter(adapter);
            adapter.setNewData(ovenAlbum.ovenAlbumList);
            adapter.setItemClickListener(picOnClick);

            // The first row always shows its year, and a later row shows one only when its year
            // differs from the row above, so a run of same-year rows shares one label.
            if (position == 0 || getData().get(position - 1).year != ovenAlbum.year) {
                holder.setVisible(R.id.tv_year);
                holder.setText(R.id.tv_year, ovenAlbum.year + "年");
            } else {
                holder.setGone(R.id.tv_year);
            }

            // Month and day are zero-padded to two digits; month 3, day 7 gives "03月07日".
            holder.setText(R.id.tv_up_time, String.format("%02d月%02d日", ovenAlbum.month, ovenAlbum.day));
        }
    }

    /**
     * Total pictures across all day rows; isCheckAll and the running picture index both depend on
     * it.
     */
    public int picCount() {
        int size = 0;
        for (DeviceOvenAlbum deviceOvenAlbum : getData()) {
            size += deviceOvenAlbum.ovenAlbumList.size();
        }
        return size;
    }

    public ArrayList<OvenAlbum> picList() {
        ArrayList<OvenAlbum> list = new ArrayList<>();
        for (DeviceOvenAlbum deviceOvenAlbum : getData()) {
            list.addAll(deviceOvenAlbum.ovenAlbumList);
        }
        return list;
    }

    /**
     * Replaces all rows. Albums are grouped into day rows by comparing each album with the
     * previous one, so same-day albums must be contiguous in the input, which means sorted by
     * createTime. Afterwards lastGroup points at the last group, and addData depends on that.
     */
    public void setAlbumsData(DeviceOvenAlbum albums) {
        Calendar calendar = Calendar.getInstance();
        int y = 0, m = 0, d = 0;
        List<DeviceOvenAlbum> list = new ArrayList<>();
        // Numbering continues from the current picture count even though setNewData then replaces
        // the rows; with 10 pictures loaded, the first picture here gets index 10.
        int index = picCount();
        for (OvenAlbum ovenAlbum : albums.ovenAlbumList) {
            long createTime = Utils.strToDate(ovenAlbum.createTime);
            calendar.setTimeInMillis(createTime);
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            LogUtil.d("Album: year:" + year + "  month:" + month + "  day:" + day);
            // m starts at 0, which no month reaches after the +1, so the first picture always
            // opens a group.
            if (!(year == y && month == m && day == d)) {
                lastGroup = new DeviceOvenAlbum();
                lastGroup.ovenAlbumList = new ArrayList<>();
                list.add(lastGroup);

                lastGroup.year = year;
                lastGroup.month = month;
                lastGroup.day = day;
            }
            ovenAlbum.index = index++;
            lastGroup.ovenAlbumList.add(ovenAlbum);

            y = year;
            m = month;
            d = day;
        }
        setNewData(list);
    }

    /**
     * Requires lastGroup to have been set by setAlbumsData, because the last group's date seeds the
     * comparison. The first appended album opens a new group only if its day differs from that
     * group's day.
     */
    @Override
    public void addData(DeviceOvenAlbum albums) {
        Calendar calendar = Calendar.getInstance();

        int y = lastGroup.year, m = lastGroup.month, d = lastGroup.day;
        LogUtil.d("Album addDataT: year:" + y + "  month:" + m + "  day:" + d);
        List<DeviceOvenAlbum> list = new ArrayList<>();

        // Appended pictures number on from those already loaded; with 12 loaded, the first new
        // picture gets index 12.
        int index = picCount();
        for (OvenAlbum ovenAlbum : albums.ovenAlbumList) {
            long createTime = Utils.strToDate(ovenAlbum.createTime);
            calendar.setTimeInMillis(createTime);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            LogUtil.d("Album addData: year:" + year + "  month:" + month + "  day:" + day);
            // A picture on the same day as lastGroup goes into that row, which is already in
            // getData, so only newly opened groups are collected in list.
            if (!(year == y && month == m && day == d)) {
                lastGroup = new DeviceOvenAlbum();
                lastGroup.ovenAlbumList = new ArrayList<>();
                list.add(lastGroup);

                lastGroup.year = year;

                lastGroup.month = month;
                lastGroup.day = day;
            }
            ovenAlbum.index = index++;
            lastGroup.ovenAlbumList.add(ovenAlbum);

            y = year;
            m = month;
            d = day;
        }
        // Appends and refreshes the rows. Each cached inner adapter is notified so the grids
        // rebind.
        getData().addAll(list);
        notifyDataSetChanged();
        int size = albumAdapter.size();
        for (int i = 0; i < size; i++) {
            OvenPicAdapter adapter = albumAdapter.valueAt(i);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fired after every selection change, so the listener can read getCheckCount or isCheckAll.
     */
    public static interface OnCheckListener {
        public void onCheck();
    }

    /**
     * Inner class, so its cells read and write the outer adapter's edit flag, checkArr and
     * onCheckListener directly.
     */
    class OvenPicAdapter extends BaseAdapter<OvenAlbum> {
        /**
         * URL query suffix template whose two %d take the cell's width and height in pixels.
         */
        private String imageSize = "?imageView2/1/w/%d/h/%d";

        @Override
        public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
            DisplayMetrics dm = parent.getResources().getDisplayMetrics();
            int width = dm.widthPixels;

            // Splits the screen width into four square cells around three 1dp gaps; with a 1080px
            // width and 1dp as 3px, (1080 - 9) / 4 gives 267px, and integer division drops any
            // remainder.
            int item_width = (width - Utils.dipToPx(parent.getContext(), 1) * 3) / 4;
            BaseViewHolder holder = BaseViewHolder.create(parent, R.layout.recycle_item_oven_pic);
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.width = item_width;
            params.height = item_width;
            holder.itemView.setLayoutParams(params);

            // Fills the template with the square cell size so that image requests match the cell.
            imageSize = String.format(imageSize, item_width, item_width);

            return holder;
        }

        @Override
        public void onBindView(final BaseViewHolder holder, int position) {
            final OvenAlbum album = getData().get(position);

            ImageView iv_pic = holder.getView(R.id.iv_pic);
            TextView tv_time = holder.getView(R.id.tv_time);

            Context context = holder.getContext();
            // The size suffix is appended only when the URL has no query string yet; a URL already
            // containing '?' loads unchanged.
            if (!album.coverImg.contains("?"))
                GlideUtils.showUrl(context, album.coverImg + imageSize, iv_pic);
            else
                GlideUtils.showUrl(context, album.coverImg, iv_pic);
            // Type "1" pictures show a duration label built from album.duration, and all other
            // types hide it.
            if ("1".equals(album.type)) {
                tv_time.setVisibility(View.VISIBLE);
                tv_time.setText(Utils.secondToStr(album.duration));
            } else {
                tv_time.setVisibility(View.GONE);
            }
            if (edit) {
                // In edit mode the whole cell toggles selection, keeping the picture's flag,
                // checkArr and the check icon in agreement.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        album.select = !album.select;
                        if (album.select) checkArr.add(album);
                        else checkArr.remove(album);
                        if (onCheckListener != null) {
                            onCheckListener.onCheck();
                        }
                        // Rebinds only this cell to swap the check icon, using the holder's
                        // current adapter position.
                        notifyItemChanged(holder.getAdapterPosition());
                    }
                });
                holder.setVisible(R.id.iv_active);
                if (album.select) holder.setImageRes(R.id.iv_active, R.drawable.checkbox_circle_off);
                else holder.setImageRes(R.id.iv_active, R.drawable.checkbox_circle_default);
            } else {
                holder.setGone(R.id.iv_active);
            }
        }
    }
}
