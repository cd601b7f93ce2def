/*
 * Shows a paged list of comments for one business item and lets a logged-in user post a top-level
 * comment or a reply, delete their own comment, or report someone else's. Pages come from
 * RecipeManager.getRecipeComment using curPage, which loadData advances after each successful
 * page; the first page replaces the adapter data and later pages are appended. Tapping a row turns
 * the edit box into a reply to that row by storing it in recipeInfo, which sendComment reads for
 * the target ids; emptying the text clears it again. Login state is read from the stored account
 * token at each action, and a missing token leads to LoginActivity instead.
 */
package com.fenlalia.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.adapter.RecipeCommentAdapter;
import com.fenlalia.app.bean.CommentRecipeInfo;
import com.fenlalia.app.manager.RecipeManager;
import com.fenlalia.app.ui.login.LoginActivity;
import com.fenlalia.app.utils.SPUtils;
import com.fenlalia.app.widget.LoadMoreView;
import com.fenlalia.app.widget.listener.OnTouchAlphaClickListener;
import com.fenlalia.app.widget.popupwindow.RemindMessagePopup;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.LoadingView;
import com.fenlalia.core.widget.ToastUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

/**
 * 评论
 */

public class RecipeCommentPopActivity extends BaseActivity {
    private Context context;
    /**
     * Replaced in initData by the "commentType" extra, which is then passed unchanged to both the
     * loading and the posting requests.
     */
    private String commentType = "0";
    private int businessId;
    private int commentId;
    /**
     * Next page to request; starts at 1 and only loadData increments it, so a failed request
     * retries the same page.
     */
    private int curPage = 1;
    private EditText et_edit_comment;
    private TextView tv_no_comment, tv_send;
    private ImageView iv_close;
    /**
     * Screen bottom of the edit box, measured once after the first layout before any keyboard is
     * shown; isKeyUP compares against this baseline.
     */
    private int et_bottom;
    private RecipeCommentAdapter recipeCommentAdapter;
    private SwipeMenuRecyclerView rv_recipe_comment;
    private Context mContext;
    private RemindMessagePopup commentPopup;
    private LoadingView mLoadingView;
    /**
     * Comment being replied to, or null for a top-level comment; set by a row tap and cleared when
     * the text becomes empty.
     */
    private CommentRecipeInfo recipeInfo;
    /**
     * Guards sendComment so a second tap while a post is in flight sends nothing; reset in both
     * callbacks.
     */
    private boolean isSending = false;
    /**
     * Hint from the layout, restored when a reply is cancelled by emptying the text.
     */
    private CharSequence defaultHint;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.comment_left_in, R.anim.comment_left_out);
        setContentView(R.layout.popup_recipe_comment);
        // initView must run first, because initData uses the recycler view and loading view that
        // initView looks up.
        initView();
        initData();
    }

    private void initView() {
        rv_recipe_comment = findViewById(R.id.rv_recipe_comment);
        et_edit_comment = findViewById(R.id.et_edit_comment);
        tv_no_comment = findViewById(R.id.tv_no_comment);
        mLoadingView = findViewById(R.id.loading_view);
        iv_close = findViewById(R.id.iv_close);
        iv_close.setOnTouchListener(onTouchAlphaClickListener);
        tv_send = findViewById(R.id.tv_send);
        defaultHint = et_edit_comment.getHint();
        // Send stays disabled until the text watcher sees non-blank text, except for logged-out
        // users, for whom it is enabled below so a tap can lead to login.
        tv_send.setEnabled(false);
        tv_send.setOnTouchListener(onTouchAlphaClickListener);
        // No stored account token is treated as logged out: the edit box takes no focus and a tap
        // on it opens login instead.
        if (TextUtils.isEmpty(SPUtils.getInstance().getAccountToken())){
            et_edit_comment.setFocusable(false);
            tv_send.setEnabled(true);
        }
        et_edit_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(SPUtils.getInstance().getAccountToken())){
                    LoginActivity.startActivity(RecipeCommentPopActivity.this);
                }
            }
        });
        // Posted so the measurement runs after layout, when the global rect is valid.
        et_edit_comment.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                et_edit_comment.getGlobalVisibleRect(rect);
                et_bottom = rect.bottom;
            }
        });
        // Drops an insertion that is exactly one newline, so the Enter key cannot add line breaks;
        // returning null keeps any other input as typed.
        InputFilter filter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String str = source.toString();
                if (str.contentEquals("\n")) {
                    return "";
                }
                return null;
            }
        };
        et_edit_comment.setFilters(new InputFilter[]{filter});
        et_edit_comment.addTextChangedListener(textWatcher);
        // The footer doubles as the load-more indicator, and the recycler calls loadMoreListener
        // to fetch the next page.
        LoadMoreView loadMoreView = new LoadMoreView(getContext());
        rv_recipe_comment.addFooterView(loadMoreView);
        rv_recipe_comment.setLoadMoreView(loadMoreView);
        rv_recipe_comment.setLoadMoreListener(loadMoreListener);
    }

    private void initData() {
        context = this;
        Intent intent = getIntent();
        // -1 stands for a missing extra; both ids are sent as they are with every page request.
        businessId = intent.getIntExtra("businessId", -1);
        commentId = intent.getIntExtra("commentId", -1);
        commentType = intent.getStringExtra("commentType");
        mContext = this;
        rv_recipe_comment.setLayoutManager(new LinearLayoutManager(this));
        recipeCommentAdapter = new RecipeCommentAdapter(this);
        rv_recipe_comment.setAdapter(recipeCommentAdapter);
        ((SimpleItemAnimator) rv_recipe_comment.getItemAnimator()).setSupportsChangeAnimations(false);
        recipeCommentAdapter.setOnItemClick(onItemClick);
        rv_recipe_comment.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change, including the start of a drag, closes the keyboard.
                hideKeyboard();
            }
        });
        getCommentMessage();
    }

    RecipeCommentAdapter.OnItemClick onItemClick = new RecipeCommentAdapter.OnItemClick() {
        @Override
        public void onClick(final int position, final CommentRecipeInfo commentRecipeInfo) {
            if (!TextUtils.isEmpty(SPUtils.getInstance().getAccountToken())) {
                // A tap while the keyboard is up only closes it; a tap while it is down opens it
                // and starts a reply to the tapped row.
                if (isKeyUP()) {
                    hideKeyboard();
                } else {
                    et_edit_comment.setFocusable(true);
                    et_edit_comment.setFocusableInTouchMode(true);
                    et_edit_comment.requestFocus();
                    showKeyboard();
                    // The scroll is delayed 300 ms after the keyboard request so the tapped row is
                    // brought back into view.
                    et_edit_comment.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rv_recipe_comment.scrollToPosition(position);
                        }
                    }, 300);
                    recipeInfo = commentRecipeInfo;
                    // The hint becomes "回复" (reply) plus the nickname, showing whose comment the
                    // next post answers.
                    String name = "回复" + commentRecipeInfo.childComment.nickName + "：";
                    et_edit_comment.setHint(name);
                }
            }
        }

        @Override
        public void onLongClick(int position, CommentRecipeInfo commentRecipeInfo) {
            if (!TextUtils.isEmpty(SPUtils.getInstance().getAccountToken())){
                if (isKeyUP()){
                    hideKeyboard();
                }
                // Comments whose userId matches the stored user id get a delete popup, others a
                // report popup; both carry the row position, which comes back as the Object passed
                // to the submit callback.
                int userId = SPUtils.getInstance().getId();
                if (commentRecipeInfo.childComment.userId == userId){
                    commentPopup = new RemindMessagePopup(RecipeCommentPopActivity.this, RemindMessagePopup.TYPE_COMMENT_DELETE);
                    commentPopup.setChildType(position);
                    commentPopup.setOnClickSubmit(deletePopup);
                }else {
                    commentPopup = new RemindMessagePopup(RecipeCommentPopActivity.this, RemindMessagePopup.TYPE_COMMENT_REPORT);
                    commentPopup.setChildType(position);
                    commentPopup.setOnClickSubmit(reportPopup);
                }
                commentPopup.showAtLocation(rv_recipe_comment);
            }
        }
    };
    private RemindMessagePopup.OnClickSubmit deletePopup = new RemindMessagePopup.OnClickSubmit() {
        @Override
        public void onClick(Object info) {
            // The popup hands back the position given to setChildType, boxed as an Integer.
            int position = (Integer) info;
            deleteComment(position);
        }
    };

    private RemindMessagePopup.OnClickSubmit reportPopup = new RemindMessagePopup.OnClickSubmit() {
        @Override
        public void onClick(Object info) {
            int position = (Integer) info;
            reportComment(position);
        }
    };

    private void reportComment(int position) {
        // The position is looked up in the current list when the user confirms, so it must still
        // point at the same row.
        CommentRecipeInfo info = recipeCommentAdapter.getList().get(position);
        RecipeManager.getInstance().reportComment(info.childComment.id, new HttpCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                ToastUtils.showToast(context, R.string.report_success);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(context, R.string.report_error);
            }
        });
    }

    private void deleteComment(final int position) {
        final CommentRecipeInfo info = recipeCommentAdapter.getList().get(position);
        // A comment whose delFlag is "1" is not sent for deletion; only a toast is shown.
        if ("1".equals(info.childComment.delFlag)){
            ToastUtils.showToast(context, R.string.report_error);
            return;
        }
        RecipeManager.getInstance().deleteComment(info.childComment.id, new HttpCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                // The row is removed only after the server confirms, then the empty view is
                // refreshed in case it was the last row.
                recipeCommentAdapter.removeData(position, info);
                updateEmptyState();
                ToastUtils.showToast(context, R.string.delete_success);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(context, R.string.delete_error);
            }
        });
    }


    OnTouchAlphaClickListener onTouchAlphaClickListener = new OnTouchAlphaClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_close:
                    onBackPressed();
                    break;

                case R.id.tv_send:
                    if (TextUtils.isEmpty(SPUtils.getInstance().getAccountToken())){
                        LoginActivity.startActivity(RecipeCommentPopActivity.this);
                    }else {
                        sendComment();
                    }
                    break;
            }
        }
    };

    private void getCommentMessage() {
        // The full-screen loading view is shown only for the first page; later pages show progress
        // in the footer.
        if (curPage <= 1) {
            mLoadingView.setLoading(View.VISIBLE);
        }
        RecipeManager.getInstance().getRecipeComment(curPage, businessId, commentId, commentType, new HttpCallback<List<CommentRecipeInfo>>() {
            @Override
            public void onSuccess(List<CommentRecipeInfo> commentReplyInfo) {
                loadData(commentReplyInfo);
                updateEmptyState();
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed later page shows an error in the footer; a failed first page shows a
                // retry in the loading view, which calls this method again with curPage still 1.
                if (curPage > 1) {
                    rv_recipe_comment.loadMoreError(0, getResources().getString(R.string.load_error));
                } else {
                    mLoadingView.hide();
                    mLoadingView.setLoadingError(View.VISIBLE);
                    mLoadingView.setReLoadingClick(new LoadingView.ReLoadingClick() {
                        @Override
                        public void onClick() {
                            getCommentMessage();
                        }
                    });
                }
            }
        });
    }


    /**
     * Shows the no-comment view when the adapter holds no rows, otherwise hides the loading view;
     * called after loading, deleting and posting.
     */
    private void updateEmptyState() {
        if (recipeCommentAdapter.getList().size() == 0) {
            mLoadingView.setLoadingEmpty(R.string.no_comment);
        } else {
            mLoadingView.hide();
        }
    }

    private void loadData(List<CommentRecipeInfo> list) {
        // A page of fewer than 10 items passes hasMore false to loadMoreFinish, and 10 or more
        // passes true; e.g. 7 items on page 2 give false, while 10 items give true and move
        // curPage to 3. A short first page makes no loadMoreFinish call.
        if (list.size() >= 0 && list.size() < 10) {
            if (curPage > 1) {
                rv_recipe_comment.loadMoreFinish(false, false);
            }
        } else {
            rv_recipe_comment.loadMoreFinish(false, true);
        }
        if (curPage > 1) {
            recipeCommentAdapter.addAllData(list);
        } else {
            recipeCommentAdapter.setData(list);
        }
        curPage++;
    }


    TextWatcher textWatcher = new TextWatcher() {
        // Last accepted text, used to roll back an edit that goes over 100 characters.
        String currentText = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Length is counted after trimming, so surrounding spaces do not count toward the
            // limit; send is enabled once any non-blank text appears and is never disabled again
            // here.
            int length = et_edit_comment.getText().toString().trim().length();
            if (length > 0) {
                tv_send.setEnabled(true);
            }
            if (length > 100) {
                // Setting the text runs this watcher again with the old text, which passes the
                // check and is stored again.
                et_edit_comment.setText(currentText);
                et_edit_comment.setSelection(currentText.length());
                ToastUtils.showToast(et_edit_comment.getContext(), "最多只有100个字");
            } else if (length <= 100) {
                currentText = s != null ? s.toString() : "";
                // Emptying the box cancels any reply target and restores the original hint.
                if (TextUtils.isEmpty(currentText)) {
                    recipeInfo = null;
                    et_edit_comment.setHint(defaultHint);
                }
            }
        }
    };

    private boolean isKeyUP() {
        Rect rect = new Rect();
        et_edit_comment.getGlobalVisibleRect(rect);
        // The keyboard counts as up when the edit box sits more than 50 px above its baseline;
        // e.g. a baseline of 1800 and a current bottom of 1100 give 700 > 50.
        return (et_bottom - rect.bottom) > 50;
    }


    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et_edit_comment, InputMethodManager.SHOW_FORCED);
    }


    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_edit_comment.getWindowToken(), 0);
    }

    SwipeMenuRecyclerView.LoadMoreListener loadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            getCommentMessage();
        }
    };

    private void sendComment() {
        if (!isSending) {
            String content = et_edit_comment.getText().toString().trim();
            int recipeId = businessId;
            // Without a reply target the post goes to businessId with child id -1; with one, it
            // uses that comment's businessId and id.
            int childId = -1;
            if (recipeInfo != null){
                recipeId = recipeInfo.childComment.businessId;
                childId = recipeInfo.childComment.id;
            }
            if (TextUtils.isEmpty(content)) {
                ToastUtils.showToast(this, R.string.comment_no_text);
            } else {
                // Set before the request starts so that taps made while it runs are ignored.
                isSending = true;
                RecipeManager.getInstance().addRecipeComment(recipeId, content, childId,commentType ,new HttpCallback<CommentRecipeInfo>() {
                    @Override
                    public void onSuccess(CommentRecipeInfo commentReplyInfo) {
                        isSending = false;
                        // The new comment goes into the adapter and the list scrolls to the top;
                        // clearing the text also clears the reply target through the watcher.
                        recipeCommentAdapter.addData(commentReplyInfo);
                        rv_recipe_comment.smoothScrollToPosition(0);
                        et_edit_comment.setText("");
                        updateEmptyState();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        isSending = false;
                        ToastUtils.showToast(context, R.string.add_comment_error);
                    }
                });
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After returning from login with a token, the edit box becomes focusable again, since
        // initView made it unfocusable for logged-out users.
        if (!TextUtils.isEmpty(SPUtils.getInstance().getAccountToken())) {
            et_edit_comment.setFocusable(true);
            et_edit_comment.setFocusableInTouchMode(true);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation replaces the default one, and the keyboard is hidden as the activity
        // closes.
        overridePendingTransition(0, R.anim.comment_right_out);
        hideKeyboard();
    }
}
