/*
 * Shows a full-screen sheet where the user picks a province and then a city, and returns the
 * picked names to the caller. A TabLayout holds one tab for each name picked so far, plus a
 * trailing "please select" tab. initTab rebuilds those tabs, then addressList fetches the list for
 * the selected tab and passes the previous tab's name as the code. A click in the list is handled
 * by the adapter's current type: type 0 records a province and rebuilds the tabs, while type 1
 * appends the city and finishes with RESULT_OK, putting the name list under "data". tabList and
 * the three cached lists are shared by the click handler, the tab listener and the fetch callback.
 */
package com.fenlalia.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.adapter.AddressAdapter;
import com.fenlalia.app.base.BaseActivity;
import com.fenlalia.app.bean.AddressListInfo;
import com.fenlalia.app.manager.NetWorkManager;
import com.fenlalia.app.utils.LogUtil;
import com.fenlalia.app.widget.listener.OnItemClickListener;
import com.fenlalia.core.http.HttpCallback;

import java.util.ArrayList;
import java.util.List;

public class AddressPopupActivity extends BaseActivity implements View.OnClickListener {

    private ImageView           iv_close;
    private RelativeLayout      rl_popup_bg;
    private TabLayout           tab_address;
    private RecyclerView        rv_address_list;
    private AddressAdapter      addressAdapter;
    /**
     * Names picked so far, in order: index 0 is the province and index 1 is the city. Its size is
     * also the index of the trailing "please select" tab.
     */
    private List<String>        tabList;
    /**
     * The last lists fetched for tab positions 0, 1 and 2. The tab listener puts these back into
     * the adapter when the user returns to an earlier tab, so no new request is made.
     */
    private List<AddressListInfo> provinceList, cityList,districtList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.overridePendingTransition(
                R.anim.comment_left_in,
                R.anim.comment_left_out
        );
        setContentView(R.layout.activity_address_popup);
        // The window covers the whole screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Order matters here: initAdapter must create addressAdapter before initTab runs, because
        // initTab ends in addressList, and its callback writes to the adapter.
        initView();
        initAdapter();
        initTab();
    }

    /**
     * 控件初始化
     */
    private void initView() {
        rl_popup_bg = (RelativeLayout) findViewById(R.id.rl_popup_bg);
        tab_address = (TabLayout) findViewById(R.id.tab_address);
        rv_address_list = (RecyclerView) findViewById(R.id.rv_address_list);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);

        tabList = new ArrayList<>();
        provinceList = new ArrayList<>();
        cityList = new ArrayList<>();
        districtList = new ArrayList<>();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_popup_bg.getLayoutParams();
        // The sheet is sized to 57.8% of the screen height. For example, 1920 px gives (int)
        // 1109.76 = 1109 px. The params object is changed in place before the first layout pass.
        params.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.578f);
    }

    /**
     * RecyclerView Adapter 初始化
     */
    private void initAdapter(){
        addressAdapter = new AddressAdapter();
        rv_address_list.setLayoutManager(new LinearLayoutManager(this));
        rv_address_list.setAdapter(addressAdapter);
        addressAdapter.setOnItemClickListener(new OnItemClickListener<Integer>() {
            @Override
            public void onSuccess(Integer position) {
                // The adapter's type is the tab position whose list it is showing. It is set by
                // the tab listener and by the fetch callback, so it tells which level the clicked
                // row belongs to.
                int type = addressAdapter.getType();
                if(type == 0){
                    // Choosing a province restarts the path: earlier names are dropped, the new
                    // province becomes the only named tab, and the old city list is emptied before
                    // initTab fetches the cities for it.
                    tabList.clear();
                    tabList.add(provinceList.get(position).provinceName);
                    cityList.clear();
                    initTab();
                }else if(type == 1){
                    // Drops a city picked earlier, so the returned list holds exactly the province
                    // followed by the newly clicked city.
                    if(tabList.size() > 1)
                        tabList.remove(1);
                    tabList.add(cityList.get(position).cityName);
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("data",new ArrayList<>(tabList));
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }
            }
        });
    }

    /**
     * tab 初始化
     */
    private void initTab(){
        tab_address.removeAllTabs();
        // Loops size+1 times: one tab for each picked name, then one extra "please select" tab at
        // index size, which is added as selected. With one province picked, the tabs are
        // [province, please select] and position 1 is selected.
        for(int i=0;i<=tabList.size();i++){
            TabLayout.Tab newTab = tab_address.newTab();
            TextView address = new TextView(getContext());
            if(i == tabList.size()) {
                address.setText(R.string.please_select);
                address.setTextColor(getResources().getColor(R.color.color_1c1f1c));
            }else {
                address.setText(tabList.get(i));
                address.setTextColor(getResources().getColor(R.color.color_ff4a1a));
            }
            address.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // Long names are cut to one line of about four ems, with an ellipsis at the end.
            address.setMaxEms(4);
            address.setEllipsize(TextUtils.TruncateAt.END);
            address.setLines(1);
            address.setGravity(Gravity.CENTER);
            newTab.setCustomView(address);
            if(i==tabList.size())
                tab_address.addTab(newTab, true);
            else
                tab_address.addTab(newTab, false);
        }
        // Removing before adding keeps a single registration of the listener when initTab is
        // called again.
        tab_address.removeOnTabSelectedListener(tabSelectedListener);
        tab_address.addOnTabSelectedListener(tabSelectedListener);
        // Runs after the tabs are rebuilt, so getSelectedTabPosition reads the new trailing tab.
        addressList();
    }

    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            LogUtil.e("tabSelectedListener :: onTabSelected  ：： "+tab.getPosition());
            int pos = tab.getPosition();
            // Going back to an earlier tab shows its cached list. The selected tab turns the dark
            // color, and onTabUnselected turns the tab being left the accent color.
            addressAdapter.setType(pos);
            if(pos==0)
                addressAdapter.setData(provinceList);
            else if(pos==1)
                addressAdapter.setData(cityList);
            else if(pos==2)
                addressAdapter.setData(districtList);
            TextView textView = (TextView) tab.getCustomView();
            textView.setTextColor(getResources().getColor(R.color.color_1c1f1c));
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            LogUtil.e("tabSelectedListener :: onTabUnselected  ：： "+tab.getPosition());
            TextView textView = (TextView) tab.getCustomView();
            textView.setTextColor(getResources().getColor(R.color.color_ff4a1a));
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取地址列表
     */
    private void addressList(){
        // Final so that the async callback stores the result under the position that was selected
        // when the request was made.
        final int selectedTabPosition = tab_address.getSelectedTabPosition();
        String code = "";
        // Position 0 (provinces) sends an empty code. A later position sends the name picked on
        // the tab before it; for example, position 1 sends tabList.get(0), the province name.
        if(selectedTabPosition>0)
            code = tabList.get(selectedTabPosition-1);
        NetWorkManager.getInstance().addressList(selectedTabPosition, code, new HttpCallback<List<AddressListInfo>>() {
            @Override
            public void onSuccess(List<AddressListInfo> data) {
                addressAdapter.setType(selectedTabPosition);
                addressAdapter.setData(data);
                if(selectedTabPosition == 0){
                    provinceList.clear();
                    provinceList.addAll(data);
                }else if(selectedTabPosition == 1){
                    cityList.clear();
                    cityList.addAll(data);
                }else if(selectedTabPosition == 2){
                    districtList.clear();
                    districtList.addAll(data);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, whether from the close button or after a city is chosen, slides out with
        // the same exit animation.
        this.overridePendingTransition(
                0,
                R.anim.comment_right_out
        );
    }
}
