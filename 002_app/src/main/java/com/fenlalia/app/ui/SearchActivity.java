/*
 * Search screen: it shows two lists, hot words fetched from the network and recent searches read
 * from the local database, and turns a chosen term into a search. Pressing the keyboard's search
 * action, tapping a hot word or tapping a history entry all lead to toSearchResult. That method
 * saves the term to history, opens SearchResultActivity with it and closes this screen. onCreate
 * runs initView before initData, because initData uses the views that initView binds. The
 * clear-history button and its popup keep the history list and the button's visibility in step.
 */
package com.fenlalia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.CommonHandler;
import com.fenlalia.app.R;
import com.fenlalia.app.adapter.FlowLayoutManager;
import com.fenlalia.app.adapter.HotSearchAdapter;
import com.fenlalia.app.adapter.LatelySearchAdapter;
import com.fenlalia.app.bean.HotWordsInfo;
import com.fenlalia.app.bean.SearchHistory;
import com.fenlalia.app.manager.DBManager;
import com.fenlalia.app.manager.NetWorkManager;
import com.fenlalia.app.widget.listener.OnItemClickListener;
import com.fenlalia.app.widget.listener.OnTouchAlphaClickListener;
import com.fenlalia.app.widget.popupwindow.DeleteHistoryPopup;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.ToastUtils;

import java.util.List;

public class SearchActivity extends BaseActivity {
    private RecyclerView rv_hot_search;
    private RecyclerView rv_lately_search;
    private TextView tv_delete_history;
    private TextView tv_cancel;
    private HotSearchAdapter hotSearchAdapter;
    private LatelySearchAdapter latelySearchAdapter;
    private EditText et_search_text;
    private ImageView iv_close;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        upScreen("/搜索页", "搜索页", "");
        // initView must come first: initData sets adapters and listeners on the view fields, which
        // would still be null if the order were swapped.
        initView();
        initData();
    }

    private void initView() {
        rv_hot_search = (RecyclerView) findViewById(R.id.rv_hot_search);
        rv_lately_search = (RecyclerView) findViewById(R.id.rv_lately_search);
        tv_delete_history = (TextView) findViewById(R.id.tv_delete_history);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        et_search_text = (EditText) findViewById(R.id.et_search_text);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        // One shared touch listener serves all three tappable views and picks the action by view
        // id in onTouchAlphaClickListener.
        tv_delete_history.setOnTouchListener(onTouchAlphaClickListener);
        tv_cancel.setOnTouchListener(onTouchAlphaClickListener);
        iv_close.setOnTouchListener(onTouchAlphaClickListener);
        // The watcher only shows or hides the clear icon; nothing is searched while the user
        // types.
        et_search_text.addTextChangedListener(textWatcher);
    }

    private void initData() {
        rv_hot_search.setLayoutManager(new FlowLayoutManager());
        hotSearchAdapter = new HotSearchAdapter(this, hotSearchItemClick);
        rv_hot_search.setAdapter(hotSearchAdapter);
        latelySearchAdapter = new LatelySearchAdapter(this, onItemClickListener);
        rv_lately_search.setLayoutManager(new LinearLayoutManager(this));
        rv_lately_search.setAdapter(latelySearchAdapter);
        // Hot words arrive asynchronously and fill their list later, while history is read
        // synchronously straight after.
        getHotWords();
        getHistoryData();
        et_search_text.setOnEditorActionListener(new TextView.OnEditorActionListener () {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed by returning true; other actions
                // return false so their default handling still runs. The input is trimmed, so text
                // of only spaces counts as empty and shows a toast instead of searching.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String s = et_search_text.getText().toString().trim();
                    if(TextUtils.isEmpty(s)){
                        ToastUtils.showToast(SearchActivity.this, getResources().getString(R.string.no_input_text));
                    }else {
                        upSearch(s, "输入搜索");
                        toSearchResult(s);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void getHistoryData() {
        // The same list goes to the adapter and to updateDeleteUI, so the delete button matches
        // exactly what is shown.
        List<SearchHistory> data = DBManager.getInstance().getAllHistory();
        latelySearchAdapter.setData(data);
        updateDeleteUI(data);
    }

    private void toSearchResult(String result) {
        // The term is stored before navigating. finish() then removes this screen, so going back
        // from the results does not return here, and history is read again when the screen is next
        // opened.
        DBManager.getInstance().insertHistory(result);
        Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
        intent.putExtra("search_name", result);
        startActivity(intent);
        finish();
    }

    private void getHotWords() {
        NetWorkManager.getInstance().getHotWords(new HttpCallback<List<HotWordsInfo>>() {
            @Override
            public void onSuccess(List<HotWordsInfo> data) {
                hotSearchAdapter.setData(data);
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    private void updateDeleteUI(List<SearchHistory> data) {
        // The delete button shows only when there is at least one entry; with none it is GONE and
        // takes no space in the layout.
        if (data.size() > 0) {
            tv_delete_history.setVisibility(View.VISIBLE);
        } else {
            tv_delete_history.setVisibility(View.GONE);
        }
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // For example, typing "a" shows the clear icon, and erasing back to zero characters
            // hides it again.
            if (s.length() > 0) {
                iv_close.setVisibility(View.VISIBLE);
            } else {
                iv_close.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onSuccess(Object result) {
            // The cast relies on the adapter delivering the tapped term as a String.
            String data = (String) result;
            upSearch(data, "最近搜索");
            toSearchResult(data);
        }
    };

    /**
     * Same flow as a history tap; only the source label passed to upSearch differs.
     */
    OnItemClickListener hotSearchItemClick = new OnItemClickListener() {
        @Override
        public void onSuccess(Object result) {
            String data = (String) result;
            upSearch(data, "热门搜索");
            toSearchResult(data);
        }
    };

    OnTouchAlphaClickListener onTouchAlphaClickListener = new OnTouchAlphaClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_delete_history:
                    upEvent("搜索页", "删除", "搜索页-删除-删除搜索历史", "");
                    // Nothing is deleted until the popup calls back. The list returned by
                    // deleteAll then goes to both the adapter and updateDeleteUI, as in
                    // getHistoryData, so the button hides once no entries remain.
                    DeleteHistoryPopup deleteHistoryPopup = new DeleteHistoryPopup(SearchActivity.this, new CommonHandler() {
                        @Override
                        public void onSuccess(Object data) {
                            List<SearchHistory> allHistory = DBManager.getInstance().deleteAll();
                            latelySearchAdapter.setData(allHistory);
                            updateDeleteUI(allHistory);
                        }
                    });
                    deleteHistoryPopup.showAtLocation(tv_delete_history);
                    break;

                case R.id.iv_close:
                    // Setting empty text fires the watcher, which hides this icon.
                    et_search_text.setText("");
                    break;
                case R.id.tv_cancel:
                    // Cancel acts the same as the system back action.
                    onBackPressed();
                    break;
            }
        }
    };
}
