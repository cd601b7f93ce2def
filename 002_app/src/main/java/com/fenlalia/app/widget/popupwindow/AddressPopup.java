/*
 * Popup that lets the user pick an address level by level. A tab row holds each name chosen so far
 * plus a trailing please-select tab, and a list shows the entries for the selected level. initTab
 * rebuilds the tabs and calls addressList, which fetches the level equal to the selected tab
 * position, using the previous tab's name as parent, and caches the result in provinceList,
 * cityList or districtList. Adapter item clicks extend tabList and rebuild the tabs; a pick at
 * level 2 reports the joined names to the listener and dismisses. Tab switches redisplay the
 * cached list for that level without a new request.
 */
package com.fenlalia.app.widget.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.adapter.AddressAdapter;
import com.fenlalia.app.bean.AddressListInfo;
import com.fenlalia.app.manager.NetWorkManager;
import com.fenlalia.app.utils.LogUtil;
import com.fenlalia.app.widget.listener.OnItemClickListener;
import com.fenlalia.core.base.BasePopupWindow;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AddressPopup extends BasePopupWindow implements View.OnClickListener {
    private ImageView iv_close;
    private TabLayout tab_address;
    private RecyclerView rv_address_list;
    private AddressAdapter addressAdapter;
    private RelativeLayout rl_popup_bg;
    private Context context;
    /**
     * Names chosen so far, one per level in order; its size is also the index of the trailing
     * please-select tab.
     */
    private List<String> tabList;
    private OnItemClickListener onItemClickListener;
    /**
     * Cached responses per level, filled by addressList and indexed by the row position that item
     * clicks receive.
     */
    private List<AddressListInfo> provinceList, cityList, districtList;


    /**
     * initView must run first because it creates the lists that initTab and the item handler read;
     * initTab then starts the first request, for level 0 with an empty parent name.
     */
    public AddressPopup(Activity activity) {
        super(activity, R.layout.popup_address);
        this.context = activity;
        initView();
        initAdapter(activity);
        initTab();
    }

    private void initView() {
        rl_popup_bg = view.findViewById(R.id.rl_popup_bg);
        tab_address = view.findViewById(R.id.tab_address);
        rv_address_list = view.findViewById(R.id.rv_address_list);
        iv_close = view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
        tabList = new ArrayList<>();
        provinceList = new ArrayList<>();
        cityList = new ArrayList<>();
        districtList = new ArrayList<>();

        // The cast requires rl_popup_bg to sit inside a LinearLayout. The panel is sized to 57.8%
        // of the screen height, e.g. 1920 px gives (int) 1109.76 = 1109 px.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_popup_bg.getLayoutParams();
        layoutParams.height = (int) ((float) (context.getResources().getDisplayMetrics().heightPixels) * 0.578f);
    }

    private void initAdapter(Context context) {
        addressAdapter = new AddressAdapter();
        rv_address_list.setLayoutManager(new LinearLayoutManager(context));
        rv_address_list.setAdapter(addressAdapter);
        addressAdapter.setOnItemClickListener(new OnItemClickListener<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                // The adapter's type is the level it is showing, set by addressList and the tab
                // listener; data is the clicked row index into that level's cached list.
                int type = addressAdapter.getType();
                if (type == 0) {
                    // Picking a province discards any city and district chosen earlier.
                    tabList.clear();
                    tabList.add(provinceList.get(data).provinceName);
                    initTab();
                } else if (type == 1) {
                    // Replaces an earlier city choice so tabList stays in the order province then
                    // city.
                    if (tabList.size() > 1)
                        tabList.remove(1);
                    tabList.add(cityList.get(data).cityName);
                    initTab();
                } else if (type == 2) {
                    // Row 0 adds no district name, so the reported address then has only the
                    // earlier names.
                    if (data != 0) {
                        tabList.add(districtList.get(data).districtName);
                    }
                    if (onItemClickListener != null)
                        onItemClickListener.onSuccess(getAddress());
                    dismiss();
                }
            }
        });
    }

    /**
     * Joins the chosen names with two spaces after each, e.g. [A, B, C] gives "A  B  C  "
     * including the trailing spaces.
     */
    private String getAddress() {
        StringBuilder stringBuilder = new StringBuilder();
        for (String s : tabList) {
            stringBuilder.append(s + "  ");
        }
        return stringBuilder.toString();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    private void initTab() {
        tab_address.removeAllTabs();
        // Runs one step past the end of tabList: indices below its size show chosen names, and the
        // extra last tab shows the please-select prompt and is added selected, so addressList
        // below requests the next level.
        for (int i = 0; i <= tabList.size(); i++) {
            TabLayout.Tab tab = tab_address.newTab();
            TextView textView = new TextView(context);
            if (i == tabList.size()) {
                textView.setText(R.string.please_select);
                textView.setTextColor(context.getResources().getColor(R.color.color_1c1f1c));
            } else {
                textView.setText(tabList.get(i));
                textView.setTextColor(context.getResources().getColor(R.color.color_ff4a1a));
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // Long names are cut to one line about four ems wide, ending in an ellipsis.
            textView.setMaxEms(4);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setLines(1);
            textView.setGravity(Gravity.CENTER);
            tab.setCustomView(textView);
            if (i == tabList.size()) {
                tab_address.addTab(tab, true);
            } else {
                tab_address.addTab(tab, false);
            }
        }
        // Removing before adding keeps a single registration however often the tabs are rebuilt.
        tab_address.removeOnTabSelectedListener(tabSelectedListener);
        tab_address.addOnTabSelectedListener(tabSelectedListener);
        addressList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
          default:break;
        }
    }

    private void addressList() {
        // The selected position is the level requested. It is captured so the response is stored
        // under that level even if the tab changes before it returns; the parent name is the tab
        // just before it.
        final int selectedTabPosition = tab_address.getSelectedTabPosition();
        String name = "";
        if (selectedTabPosition > 0) name = tabList.get(selectedTabPosition - 1);
        NetWorkManager.getInstance().addressList(selectedTabPosition, name, new HttpCallback<List<AddressListInfo>>() {
            @Override
            public void onSuccess(List<AddressListInfo> list) {
                // The adapter gets the response list itself, while the cache for the level keeps
                // its own copy of the entries.
                addressAdapter.setType(selectedTabPosition);
                addressAdapter.setData(list);
                if (selectedTabPosition == 0) {
                    provinceList.clear();
                    provinceList.addAll(list);
                } else if (selectedTabPosition == 1) {
                    cityList.clear();
                    cityList.addAll(list);
                } else if (selectedTabPosition == 2) {
                    districtList.clear();
                    districtList.addAll(list);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // The level is shown empty and its cached list, which belongs to the previous
                // parent, is dropped.
                if (selectedTabPosition > 0) {
                    onSuccess(new ArrayList<AddressListInfo>());
                }
                ToastUtils.showToast(context, msg);
            }
        });
    }

    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            LogUtil.e("tabSelectedListener :: onTabSelected  ：： " + tab.getPosition());
            // Only redisplays the cached list for the level and makes no request, so an earlier
            // level shows what it last loaded.
            final int position = tab.getPosition();
            addressAdapter.setType(position);
            if (position == 0) {
                addressAdapter.setData(provinceList);
            } else if (position == 1) {
                addressAdapter.setData(cityList);
            } else if (position == 2) {
                addressAdapter.setData(districtList);
            }
            TextView textView = (TextView) tab.getCustomView();
            // The selected tab takes color_1c1f1c and an unselected one color_ff4a1a, the same
            // colors initTab assigns to the prompt and to chosen names.
            textView.setTextColor(context.getResources().getColor(R.color.color_1c1f1c));
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            LogUtil.e("tabSelectedListener :: onTabUnselected  ：： " + tab.getPosition());
            TextView textView = (TextView) tab.getCustomView();
            textView.setTextColor(context.getResources().getColor(R.color.color_ff4a1a));
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };


}
