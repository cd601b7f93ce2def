/*
 * Shows guide pages in a horizontal pager, and checks the session with a user-info request when a
 * page item is clicked. A successful request opens MainActivity. A failed one opens LoginActivity
 * and turns off push. Either way the guide then closes. The guide-first flag is saved as false as
 * soon as the screen is created.
 */
package com.fenlalia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;

import com.fenlalia.app.R;
import com.fenlalia.app.adapter.GuideAdapter;
import com.fenlalia.app.bean.UserInfo;
import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.app.ui.login.LoginActivity;
import com.fenlalia.app.utils.SPUtils;
import com.fenlalia.app.widget.listener.OnItemClickListener;
import com.fenlalia.core.base.BaseActivity;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;

public class GuideActivity extends BaseActivity {

    private RecyclerView rvGuide;
    private GuideAdapter guideAdapter;
    /**
     * True while a getUserInfo request is in flight; tokenExit ignores clicks until a callback
     * resets it, so repeated taps send only one request.
     */
    private boolean isNetWork = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        initView();
        initData();
        // Written on every creation of this screen, right after setup, and not when the user
        // leaves it.
        SPUtils.getInstance().putGuideFirst(false);
    }

    private void initView(){
        rvGuide = findViewById(R.id.rv_guide);
    }

    private void initData(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Snaps the horizontal list to one page per swipe, so the RecyclerView behaves like a
        // pager.
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(rvGuide);
        rvGuide.setLayoutManager(linearLayoutManager);
        guideAdapter = new GuideAdapter();
        rvGuide.setAdapter(guideAdapter);
        guideAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onSuccess(Object result) {
                tokenExit();
            }
        });
    }

    private void tokenExit(){
        // Both callbacks reset the flag before navigating, so a later click could start a new
        // request if the activity were still shown.
        if (!isNetWork){
            isNetWork = true;
            TokitUserManager.getInstance().getUserInfo(new TokitUserManager.UserCallback<UserInfo>() {
                @Override
                public void onSuccess(UserInfo result) {
                    isNetWork =false;
                    Intent intent=new Intent();
                    intent.setClass(getContext(),MainActivity.class);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onFailure(int code, String info) {
                    isNetWork =false;
                    Intent intent=new Intent();
                    intent.setClass(getContext(),LoginActivity.class);
                    startActivity(intent);
                    finish();
                    // Push is turned off only on the path that leads to login; disable's callbacks
                    // are empty, so its result is ignored.
                    disablePush();
                }
            });
        }
    }

    private void disablePush() {
        PushAgent mPushAgent = PushAgent.getInstance(getApplication());

        mPushAgent.disable(new IUmengCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });
    }
}
