/*
 * Loads one recipe by the id passed in the intent and shows it either as a video or as a
 * step-by-step cooking fragment. A non-empty device id in the intent selects the step fragment,
 * and the recipe's product type decides which step fragment is used. The loaded RecipeDetailInfo
 * is shared state: the click handler, share, ingredients, favourite toggle and delayed first-run
 * tip all read it, and each does nothing until it is set. Comments, works, share, login and home
 * screens are opened in another package by explicit component name. SharedPreferences flags decide
 * whether the first-run tips and the prompt on leaving while cooking appear.
 */
package tokit.recipe;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.utils.DisplayUtils;
import com.fenlalia.core.utils.TextUtils;
import com.fenlalia.core.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

import tokit.net.NetWork;
import tokit.net.api.RecipeService;
import tokit.net.bean.RecipeDetailInfo;
import tokit.net.bean.RecipeIngredientInfo;
import tokit.recipe.utils.GlideUtils;
import tokit.recipe.widget.RippleBackground;
import tokit.recipe.widget.popup.CookingReadPopup;
import tokit.recipe.widget.popup.FoodMaterialPopup;
import tokit.recipe.widget.popup.FoodMaterialTipPopup;

/**
 * Keeps the screen on from creation until destruction and reports user actions through upEvent and
 * upScreen, using labels built from the recipe id and name.
 */
public class RecipeActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_title;
    private ImageView iv_user;
    private ImageView iv_collect_icon;
    private ImageView tv_recipe_sharp;
    private ImageView tv_recipe_comment;
    private ImageView iv_food_material;
    private FrameLayout ih_fl_ct;
    private RippleBackground view_ripple;

    private LoadingView mLoadingView;

    private FragmentManager supportFragmentManager;
    private VideoFragment videoRecipeFragment;
    private RecipeDetailInfo recipeDetailInfo;
    /**
     * -1 means no usable id. getRecipeDetail sends no request, and the comment and works buttons
     * open nothing, while this is negative.
     */
    private int recipe_id = -1;
    /**
     * Device id from the intent. When it is non-empty, a successful load shows the step fragment
     * instead of the video and skips the favourite icon update and the ingredient tip.
     */
    private String did;

    /**
     * Public and never set in this class. When true, onBackPressed may show the
     * leave-while-cooking prompt instead of closing the screen.
     */
    public boolean isCooking = false;

    /**
     * Built on the first open and reused afterwards, so it keeps the ingredient list and name it
     * was created with.
     */
    private FoodMaterialPopup foodMaterialPopup;

    private SharedPreferences sharedPreferences;

    /**
     * Public flag. While it is true, dispatchTouchEvent drops every touch on this window.
     */
    public boolean isEPUnLockTimeOutPopupWindowShowing = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recipe_activity);
        // Cleared again in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
        initData();

        // Holds the isShowHomeTips flag read by onBackPressed and the recipe_tip_first_show flag
        // read when the detail request finishes.
        sharedPreferences = getContext().getSharedPreferences("recipe_tip_first_show", MODE_PRIVATE);
    }

    private void initView() {
        ih_fl_ct = (FrameLayout) findViewById(R.id.ih_fl_ct);
        iv_food_material = (ImageView) findViewById(R.id.iv_food_material);
        tv_recipe_comment = (ImageView) findViewById(R.id.tv_recipe_comment);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_collect_icon = (ImageView) findViewById(R.id.iv_collect_icon);
        iv_user = (ImageView) findViewById(R.id.iv_user);
        iv_back.setBackgroundResource(R.mipmap.ic_nav_back_light);
        mLoadingView = (LoadingView) findViewById(R.id.ih_loadingview);
        tv_recipe_sharp = (ImageView) findViewById(R.id.tv_recipe_sharp);
        tv_title.setTextColor(getResources().getColor(R.color.white));

        iv_food_material.setOnClickListener(onTouchAlphaClickListener);
        tv_recipe_comment.setOnClickListener(onTouchAlphaClickListener);
        iv_collect_icon.setOnClickListener(onTouchAlphaClickListener);
        iv_back.setOnClickListener(onTouchAlphaClickListener);
        iv_user.setOnClickListener(onTouchAlphaClickListener);
        tv_recipe_sharp.setOnClickListener(onTouchAlphaClickListener);
        findViewById(R.id.tv_recipe_work).setOnClickListener(onTouchAlphaClickListener);

        view_ripple = (RippleBackground) findViewById(R.id.view_ripple);
    }

    /**
     * 食谱名称，详情未加载时为 null
     */
    private String recipeName() {
        return recipeDetailInfo != null ? recipeDetailInfo.name : null;
    }

    /**
     * One listener serves every button and branches on the view id. The event labels join the id
     * and name, so a tap before loading with id 12 reports ".12.null" because recipeName() is
     * still null.
     */
    private View.OnClickListener onTouchAlphaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.iv_user) {
                // The avatar toggles the side buttons only while the video fragment is absent or
                // hidden. The share button's visibility stands for the state of the whole group.
                if (videoRecipeFragment == null || !videoRecipeFragment.isVisible()) {
                    if (findViewById(R.id.tv_recipe_sharp).getVisibility() == View.VISIBLE) {
                        hideRightItem(false);
                    } else {
                        showRightItem();
                    }
                }
            } else if (i == R.id.iv_food_material) {
                upEvent("食谱详情总览页", "弹框", "食谱详情总览页-弹框-所需食材." + recipe_id + "." + recipeName(), "");
                foodMaterial();
            } else if (i == R.id.tv_recipe_comment) {
                upEvent("食谱详情总览页", "弹框", "食谱详情总览页-弹框-相关评论." + recipe_id + "." + recipeName(), "");
                // The comment screen receives the id as an int, while the works screen below
                // receives it as a String.
                if (recipe_id >= 0) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.fenlalia.app",
                            "com.fenlalia.app.ui.RecipeCommentPopActivity"));
                    intent.putExtra("businessId", recipe_id);
                    intent.putExtra("commentType", "0");
                    startActivity(intent);
                }
            } else if (i == R.id.tv_recipe_work) {
                upEvent("食谱详情总览页", "弹框", "食谱详情总览页-弹框-相关作品." + recipe_id + "." + recipeName(), "");
                if (recipe_id >= 0) {
                    Intent intent = new Intent();
                    intent.putExtra("id", String.valueOf(recipe_id));
                    intent.setComponent(new ComponentName("com.fenlalia.app",
                            "com.fenlalia.app.ui.RecipeOpusListPopActivity"));
                    startActivity(intent);
                }
            } else if (i == R.id.iv_back) {
                onBackPressed();
            } else if (i == R.id.iv_collect_icon) {
                upEvent("食谱详情总览页", "开关", "食谱详情总览页-开关-收藏." + recipe_id + "." + recipeName(), "");
                // The favourite is toggled only when a token exists. Otherwise the login screen
                // opens and nothing is sent.
                if (!startLogin()) {
                    queryCollect();
                }
            } else if (i == R.id.tv_recipe_sharp) {
                upEvent("食谱详情总览页", "弹框", "食谱详情总览页-弹框-分享." + recipe_id + "." + recipeName(), "");
                openAppShare();
            }
        }
    };

    /**
     * Does nothing until the detail has loaded. With a null proType it still sets the title,
     * reports the screen and loads the avatar, then returns without touching the fragment.
     * Otherwise proType picks the step fragment: for example "5" gives EPCookerStepFragment, and
     * "0" or any unknown value gives IHCookerStepFragment. The did argument is "" when this is
     * reached from the video fragment's callback.
     */
    private void showRecipeStep(String did) {
        FragmentTransaction transaction;
        if (recipeDetailInfo != null) {
            transaction = supportFragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
            tv_title.setText(String.valueOf(recipeDetailInfo.name));
            upScreen("/食谱详情总览/" + recipe_id + "." + recipeDetailInfo.name + "页", "食谱详情总览页", "");
            if (!TextUtils.isEmpty(recipeDetailInfo.offUserIcon)) {
                GlideUtils.showCircle(iv_user, recipeDetailInfo.offUserIcon);
            }

            if (recipeDetailInfo.proType == null) {
                return;
            }
            Fragment fragment = null;
            switch (recipeDetailInfo.proType) {
                case "2":
                    fragment = new OvenStepFragment();
                    break;
                case "3":
                    fragment = new SKCookerStepFragment();
                    break;
                case "1":
                    fragment = new KCookerStepFragment();
                    break;
                case "5":
                    fragment = new EPCookerStepFragment();
                    break;
                case "4":
                    fragment = new SOvenStepFragment();
                    break;
                case "0":
                    fragment = new IHCookerStepFragment();
                    break;
                default:
                    fragment = new IHCookerStepFragment();
                    break;
            }
            if (fragment != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("recipe_detail", recipeDetailInfo);
                bundle.putString("did", did);
                bundle.putInt("recipe_id", recipe_id);
                fragment.setArguments(bundle);
                // The replace slides in from the right. Setting videoRecipeFragment to null
                // afterwards lets the avatar toggle work again and stops foodMaterial from pausing
                // or restarting video.
                transaction.replace(R.id.ih_fl_ct, fragment);
                videoRecipeFragment = null;
                // commitAllowingStateLoss does not throw when this runs from a network callback
                // after the activity has saved its state; the transaction may then be lost on
                // restore.
                transaction.commitAllowingStateLoss();
                hideRightItem(false);
            }

        }
    }

    /**
     * A null or empty token counts as logged out. In that case the login screen opens with source
     * "tourist" and the method returns true, so callers skip the action that needed a login.
     */
    public boolean startLogin() {
        boolean loginStarted = false;
        if (android.text.TextUtils.isEmpty(NetWork.getToken())) {
            Intent intent = new Intent();
            intent.putExtra("source", "tourist");
            intent.setComponent(new ComponentName("com.fenlalia.app",
                    "com.fenlalia.app.ui.login.LoginActivity"));
            startActivity(intent);
            loginStarted = true;
        }
        return loginStarted;
    }

    /**
     * Hides all five side buttons and shows the avatar ripple, which is started here and stopped
     * again by showRightItem.
     */
    public void hideRightItem(boolean isAnim) {
        findViewById(R.id.tv_recipe_sharp).setVisibility(View.GONE);
        findViewById(R.id.tv_recipe_work).setVisibility(View.GONE);
        findViewById(R.id.tv_recipe_comment).setVisibility(View.GONE);
        findViewById(R.id.iv_collect_icon).setVisibility(View.GONE);
        findViewById(R.id.iv_food_material).setVisibility(View.GONE);
        view_ripple.setVisibility(View.VISIBLE);
        view_ripple.startRippleAnimation();
    }

    private void showRightItem() {
        findViewById(R.id.tv_recipe_sharp).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_recipe_work).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_recipe_comment).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_collect_icon).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_food_material).setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the ripple's layout space while it is not animating.
        view_ripple.setVisibility(View.INVISIBLE);
        view_ripple.stopRippleAnimation();
    }

    /**
     * Depends on initData having created videoRecipeFragment. The detail is passed as the
     * "recipe_detail" argument, and the fragment is added under the tag "video" in place of
     * whatever the container held.
     */
    private void showRecipePlay(RecipeDetailInfo recipeDetailInfo) {
        tv_title.setText(recipeDetailInfo.name);
        if (!TextUtils.isEmpty(recipeDetailInfo.offUserIcon)) {
            GlideUtils.showCircle(iv_user, recipeDetailInfo.offUserIcon);
        }
        Bundle args = new Bundle();
        args.putParcelable("recipe_detail", recipeDetailInfo);
        videoRecipeFragment.setArguments(args);
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.ih_fl_ct, videoRecipeFragment, "video");
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves -1, so no request is sent and the loading view keeps its
            // initial state.
            recipe_id = intent.getIntExtra("recipe_id", -1);
            did = getIntent().getStringExtra("did");
        }
        // The request starts before the fragment manager and video fragment below are assigned.
        // Its callback is what uses them, to show the loaded recipe.
        getRecipeDetail(recipe_id);
        supportFragmentManager = getSupportFragmentManager();
        videoRecipeFragment = new VideoFragment();
        videoRecipeFragment.setRecipeId(recipe_id);

        // Tapping the GIF item in the video switches to the step view with an empty device id.
        videoRecipeFragment.setItemGifRecipe(new VideoFragment.ItemGifRecipe() {
            @Override
            public void onClick() {
                showRecipeStep("");
            }
        });
    }

    private void openAppHome() {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName("com.fenlalia.app",
                "com.fenlalia.app.ui.MainActivity");
        intent.setComponent(componentName);
        // The "fragment" extra tells the home screen which tab to open. FLAG_ACTIVITY_NEW_TASK
        // lets the home screen start in its own task.
        intent.putExtra("fragment", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    private void openAppShare() {
        // Shares only after the detail has loaded. Unlike the works screen, the id is sent as an
        // int here.
        if (recipeDetailInfo != null) {
            Intent intent = new Intent();
            intent.putExtra("id", recipe_id);
            intent.putExtra("title", recipeDetailInfo.name);
            intent.putExtra("describe", recipeDetailInfo.description);
            intent.setComponent(new ComponentName("com.fenlalia.app",
                    "com.fenlalia.app.ui.ShareActivity"));
            startActivity(intent);
        }
    }

    /**
     * Both buttons close this screen; the read button opens the home screen first.
     */
    private void showReadCooking() {
        new CookingReadPopup(RecipeActivity.this)
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .setReadOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openAppHome();
                        finish();
                    }
                }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The flag defaults to true and is written false the first time the prompt shows. For
        // example, the first back press while cooking shows the prompt, and a later press while
        // cooking closes the screen normally.
        boolean showHomeTips = sharedPreferences.getBoolean("isShowHomeTips", true);
        if (isCooking && showHomeTips) {
            showReadCooking();
            sharedPreferences.edit().putBoolean("isShowHomeTips", false).commit();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Pauses every Glide request for this context so image loads stop once the screen is gone.
        GlideUtils.pauseAllRequests(getContext());
    }

    private void getRecipeDetail(int recipeId) {
        if (recipeId >= 0) {
            mLoadingView.setLoading(0);
            // A null result on success only hides the loader and leaves the screen empty. The
            // favourite icon is set from isCollect only on the video path.
            RecipeService.queryRecipeDetail(String.valueOf(recipeId), new HttpCallback<RecipeDetailInfo>() {
                @Override
                public void onSuccess(RecipeDetailInfo recipeDetail) {
                    mLoadingView.hide();
                    if (recipeDetail != null) {
                        recipeDetailInfo = recipeDetail;
                        if (did != null && did.length() > 0) {
                            showRecipeStep(did);
                        } else {
                            showRecipePlay(recipeDetailInfo);
                            if (recipeDetail.isCollect) {
                                iv_collect_icon.setBackgroundResource(R.mipmap.collect_press);
                            } else {
                                iv_collect_icon.setBackgroundResource(R.mipmap.collect);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int i, String s) {
                    // On failure an error state is shown, and its reload click repeats the request
                    // with the current recipe_id.
                    mLoadingView.setLoadingError(0);
                    mLoadingView.setReLoadingClick(new LoadingView.ReLoadingClick() {
                        @Override
                        public void onClick() {
                            getRecipeDetail(recipe_id);
                        }
                    });
                }

                @Override
                public void onFinish() {
                    // The tips show until the start-cook tip has been closed once (VideoFragment).
                    boolean tipFirstShow = sharedPreferences.getBoolean("recipe_tip_first_show", true);
                    // The ingredient tip only follows the video path, and only after a successful
                    // load. The 500 ms delay means the popup is built later, when the button
                    // positions are read on screen, and not at all once the page was left.
                    if (tipFirstShow && (did == null || did.length() <= 0) && recipeDetailInfo != null) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing() && !isDestroyed()) {
                                    showFoodMaterialTipPopup();
                                }
                            }
                        }, 500);
                    }
                }
            });
        }
    }

    /**
     * The inner null check repeats the outer one, so the popup always gets
     * recipeDetailInfo.ingredients rather than the empty list.
     */
    private void foodMaterial() {
        if (recipeDetailInfo != null) {
            List<RecipeIngredientInfo> recipeIngredientInfo = new ArrayList<>();
            if (recipeDetailInfo != null) {
                recipeIngredientInfo = recipeDetailInfo.ingredients;
            }

            if (foodMaterialPopup == null) {
                foodMaterialPopup = new FoodMaterialPopup(RecipeActivity.this, recipeIngredientInfo);
                foodMaterialPopup.setRecipeName(recipeDetailInfo.name);
            }

            foodMaterialPopup.show();
            // Video playback pauses while the ingredient list is open and resumes on dismiss, but
            // only if the video fragment is still showing at that moment.
            if (videoRecipeFragment != null && videoRecipeFragment.isVisible()) {
                videoRecipeFragment.pausePlay();
            }
            // The dismiss listener is set again on every open, replacing the previous one. Setting
            // backgroundAlpha to 1.0f restores the background when the popup closes.
            foodMaterialPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    foodMaterialPopup.backgroundAlpha(1.0f);
                    if (videoRecipeFragment != null && videoRecipeFragment.isVisible()) {
                        videoRecipeFragment.startPlay();
                    }
                }
            });
        }
    }

    /**
     * Builds the first-run ingredient tip from the live screen positions of the ingredient button
     * and the avatar, so the views must already be laid out. Closing the tip calls
     * showStartCookTipPopup on the video fragment, which chains the two first-run tips.
     */
    private void showFoodMaterialTipPopup() {

        final FoodMaterialTipPopup foodMaterialTipPopup = new FoodMaterialTipPopup(this);

        final int[] foodMaterialBtnPosition = new int[2];
        iv_food_material.getLocationOnScreen(foodMaterialBtnPosition);

        final int[] userIvPosition = new int[2];
        iv_user.getLocationOnScreen(userIvPosition);

        AnimationSet contentEntryAnimationSet = new AnimationSet(true);
        // The content slides in from a full display width to the right of its place while fading
        // in, over 500 ms. The exit animation below reverses both motions, and fillAfter keeps
        // each final frame.
        contentEntryAnimationSet.addAnimation(new TranslateAnimation(DisplayUtils.getDisplayWidth(RecipeActivity.this), 0, 0, 0));
        contentEntryAnimationSet.addAnimation(new AlphaAnimation(0f, 1f));
        contentEntryAnimationSet.setDuration(500);
        contentEntryAnimationSet.setFillAfter(true);

        AnimationSet contentExitAnimationSet = new AnimationSet(true);
        contentExitAnimationSet.addAnimation(new TranslateAnimation(0, DisplayUtils.getDisplayWidth(RecipeActivity.this), 0, 0));
        contentExitAnimationSet.addAnimation(new AlphaAnimation(1f, 0f));
        contentExitAnimationSet.setDuration(500);
        contentExitAnimationSet.setFillAfter(true);

        // Places the tip so its content ends dip2px(42) to the left of the ingredient button. For
        // example, button x = 900, content width 300 and dip2px(42) = 126 on a density-3 screen
        // give 900 - 426 = 474.
        int contentPositionX = foodMaterialBtnPosition[0] - (foodMaterialTipPopup.getContentWidth() + DisplayUtils.dip2px(RecipeActivity.this, 42));

        // Vertically the content lines up with the avatar's middle, using the avatar's width as
        // its height. For example, an avatar top at 200 with a width of 120 gives 200 + 60 = 260.
        int contentPositionY = userIvPosition[1] + iv_user.getWidth()/2;
        foodMaterialTipPopup.updateContentPosition(contentPositionX, contentPositionY);
        foodMaterialTipPopup.updateIvFoodMaterialPosition(foodMaterialBtnPosition[0], foodMaterialBtnPosition[1]);
        foodMaterialTipPopup.setContentEntryAnimation(contentEntryAnimationSet);
        foodMaterialTipPopup.setContentExitAnimation(contentExitAnimationSet);
        foodMaterialTipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                videoRecipeFragment.showStartCookTipPopup();
            }
        });
        // The tip is shown over the fragment container, which only anchors the popup to this
        // window.
        foodMaterialTipPopup.showAtLocation(ih_fl_ct);
    }
    /**
     * 切换收藏状态
     */
    public void queryCollect() {
        if (recipeDetailInfo != null) {
            // Asks the server for the opposite of the current state. For example, isCollect false
            // sends true. The value the server returns, not the value requested, becomes the new
            // state and icon. A failure leaves both unchanged.
            RecipeService.queryCollectRecipeState(!recipeDetailInfo.isCollect, String.valueOf(recipe_id), new HttpCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean data) {
                    recipeDetailInfo.isCollect = data;
                    if (data) {
                        iv_collect_icon.setBackgroundResource(R.mipmap.collect_press);
                    } else {
                        iv_collect_icon.setBackgroundResource(R.mipmap.collect);
                    }
                }

                @Override
                public void onFailure(int i, String s) {
                }
            });
        }
    }

    /**
     * 收藏食谱
     */
    public void collectRecipe() {
        // On success only the icon changes; recipeDetailInfo.isCollect keeps its old value, so a
        // later queryCollect still works from that value.
        RecipeService.addCollectRecipe(String.valueOf(recipe_id), new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                iv_collect_icon.setBackgroundResource(R.mipmap.collect_press);
            }

            @Override
            public void onFailure(int i, String s) {
            }
        });
    }

    /**
     * 取消收藏食谱
     */
    private void cancleCollectRecipe() {
        // Like collectRecipe, this updates only the icon and not recipeDetailInfo.isCollect.
        RecipeService.cancelCollectRecipe(String.valueOf(recipe_id), new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                iv_collect_icon.setBackgroundResource(R.mipmap.collect);
            }

            @Override
            public void onFailure(int i, String s) {
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 解锁超时弹窗显示时屏蔽触摸事件
        if (isEPUnLockTimeOutPopupWindowShowing) {
            // Returning false without calling super means no view in the window receives the
            // event.
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

}
