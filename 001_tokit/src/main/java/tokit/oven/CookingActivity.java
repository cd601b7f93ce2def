/*
 * Shows a running oven cooking session for one device and lets the user pause, resume, skip to the
 * next phase, end it, or edit phases that have not finished. Phase data comes from an
 * OvenCookProfile that is fetched from the device, passed in the launching intent, or edited in
 * EditCustomActivity. setCookStep turns that profile into OvenFunctionStep cards in a horizontal,
 * page-snapping RecyclerView. Live status arrives as a GET_DEVICE_PROP_ACTION broadcast while the
 * activity is resumed, and disStatus picks one view state from its phase flags and sets button
 * texts and tags. onClick dispatches on those tags to OvenCookerDevice commands, whose success
 * handlers request fresh properties so the next broadcast redraws the screen.
 */
package tokit.oven;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.iot.method.OvenCookerDevice;
import com.fenlalia.core.iot.profile.OvenCookProfile;
import com.fenlalia.core.iot.status.OvenCookStatus;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.utils.DisplayUtils;
import com.fenlalia.core.utils.TextUtils;
import com.fenlalia.core.utils.Utils;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.dialog.LoadingDialog;
import com.fenlalia.core.widget.popup.ConfirmPopup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tokit.net.bean.OvenFunctionStep;
import tokit.oven.adapter.CookingAdapter;

/**
 * 正在烹饪
 */
public class CookingActivity extends BaseActivity implements View.OnClickListener {

    private View activity_bg;
    private TextView tv_title;
    private TextView tv_temp;
    private TextView tv_status;
    private RecyclerView dataView;
    private TextView tv_tips_head;
    private LinearLayoutManager manager;
    private TextView tv_btn_center_2;
    private TextView tv_btn_right;
    private TextView tv_btn_left;
    private TextView tv_btn_center;
    /**
     * Holds the phase cards; setCookStep adds them in phase order, so adapter position i is phase
     * i, which the item decoration and setEditStep rely on.
     */
    private CookingAdapter adapter = new CookingAdapter();
    /**
     * Device id from the launching intent's "did" extra; every device command, each property
     * request and the broadcast filter in receiver use it.
     */
    private String did = "";
    private View group_tips;
    /**
     * Matches only GET_DEVICE_PROP_ACTION; it is registered together with receiver in onResume.
     */
    private IntentFilter filter = new IntentFilter();
    private PagerSnapHelper pagerSnapHelper;
    private LoadingDialog loadingDialog;
    /**
     * Countdown shown in states that wait for the user; it is kept across status updates and
     * replaced only when isNewTime reports a jump in the device countdown.
     */
    private PauseCookingTimer pauseCookingTimer;
    private View layout_btn;

    /**
     * Starting value until setCookStep replaces it; setEditStep edits phases of whichever profile
     * is current, and a restart after an edit sends its hex form.
     */
    private OvenCookProfile profile = OvenCookProfile.fromData("04010000000000e00100100000000000000105000000000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b40000000000000000000000000000");

    /**
     * The status last shown (disStatus keeps it): the edit guard and the restart after an edit
     * read its phase and menu name.
     */
    private OvenCookStatus status = new OvenCookStatus("", "");

    /**
     * initView must run before setMargin and disStatus because both write to the views it finds.
     * The first status is read straight from the device manager so the screen is filled before any
     * broadcast arrives; setGetProp then asks for fresh properties.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oven_activity_cooking);
        did = getIntent().getStringExtra("did");

        filter.addAction("GET_DEVICE_PROP_ACTION");

        initView();

        setMargin();

        // This local shadows the field; disStatus copies it into the field.
        OvenCookStatus status = TokitManager.getDeviceManager().getCookStatus(did).toOvenCookStatus();
        disStatus(status);
        // Asks the device for the phase list; the result reaches setCookStep asynchronously
        // through the handler in getCookData.
        getCookData(status.getMenuId(), status.getCookType());

        TokitManager.getDeviceManager().setGetProp(did);

        String data = getIntent().getStringExtra("data");
        // An optional "data" extra is shown at once; setCookStep replaces the whole card list on
        // every call, so whichever of this and the fetch result runs last decides the cards.
        if(!TextUtils.isEmpty(data)) {
            OvenCookProfile profile = OvenCookProfile.fromData(data);
            setCookStep(profile);
        }
    }

    private void initView() {
        tv_tips_head = findViewById(R.id.tv_tips_head);
        activity_bg = findViewById(R.id.activity_bg);
        tv_btn_center_2 = findViewById(R.id.tv_btn_center_2);
        group_tips = findViewById(R.id.group_tips);
        layout_btn = findViewById(R.id.layout_btn);
        tv_btn_right = findViewById(R.id.tv_btn_right);
        tv_btn_center = findViewById(R.id.tv_btn_center);
        tv_btn_left = findViewById(R.id.tv_btn_left);
        tv_status = findViewById(R.id.tv_status);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setTextColor(Color.WHITE);
        tv_temp = findViewById(R.id.tv_temp);
        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setImageResource(R.mipmap.ic_nav_back_light);
        dataView = findViewById(R.id.data_view);
        manager = new LinearLayoutManager(getContext());
        pagerSnapHelper = new PagerSnapHelper();

        // A horizontal layout plus PagerSnapHelper moves one card at a time; because of the
        // snapping, the scroll listener can treat the first fully visible card as the selected
        // step.
        manager.setOrientation(OrientationHelper.HORIZONTAL);
        dataView.setLayoutManager(manager);
        dataView.setAdapter(adapter);
        pagerSnapHelper.attachToRecyclerView(dataView);

        dataView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Example with three cards: position 0 gets a left inset of 21dp, positions 1 and
                // 2 get 10dp, and position 2 also gets a 21dp right inset. A single card gets 21dp
                // on both sides.
                int index = parent.getChildAdapterPosition(view);

                if(index == 0) {
                    outRect.left = Utils.dipToPx(getContext(), 21);
                } else {
                    outRect.left = Utils.dipToPx(getContext(), 10);
                }

                if(index == adapter.getData().size() - 1) {
                    outRect.right = Utils.dipToPx(getContext(), 21);
                }
            }
        });


        loadingDialog = new LoadingDialog(getContext());

        dataView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // This is RecyclerView.NO_POSITION (-1) when no card is fully visible, and
                    // that value is passed to setSelectStep as it is.
                    int targetSnapPosition = manager.findFirstCompletelyVisibleItemPosition();
                    adapter.setSelectStep(targetSnapPosition);
                    // Requests fresh properties after each settled scroll so the selected card is
                    // redrawn against current status.
                    if(TokitManager.getDeviceManager() != null && !TextUtils.isEmpty(did)) {
                        TokitManager.getDeviceManager().setGetProp(did);
                    }
                }

            }
        });

        // Called by the adapter to move to another card: scroll there, mark it selected, then
        // refresh device properties.
        adapter.setOnNextStep(new CookingAdapter.OnNextStep() {
            @Override
            public void onNext(int index) {
                dataView.smoothScrollToPosition(index);
                adapter.setSelectStep(index);
                TokitManager.getDeviceManager().setGetProp(did);
            }
        });
        adapter.setItemClickListener(new BaseAdapter.onClickListener<OvenFunctionStep>() {
            @Override
            public void onClick(View view, OvenFunctionStep item) {
                openEditStep(item);
            }
        });

    }


    /**
     * Places tv_temp and the button bar as fractions of screen height. For example, 2340x1080
     * gives a ratio of 2.17, which is above 1.9, so topScale becomes 0.2556 and the top margin is
     * (int)(2340*0.2556)=598. 1920x1080 gives 1.78, so the top margin is (int)(1920*0.2156)=413
     * and the bottom margin is (int)(1920*0.046)=88.
     */
    private void setMargin() {
        int height = DisplayUtils.getDisplayHeigth(this);
        int width = DisplayUtils.getDisplayWidth(this);

        float s = (float) height / width;

        float topScale = 0.2156f;
        if(s > 1.9) {
            topScale += 0.04f;
        }

        setMarginTop(tv_temp, topScale);
        setMarginBottom(findViewById(R.id.layout_btn), 0.046f);
    }


    /**
     * The cast requires the view to sit directly in a ConstraintLayout; any other parent's params
     * throw ClassCastException. The result is truncated toward zero.
     */
    private void setMarginTop(View view, float scale) {
        int height = DisplayUtils.getDisplayHeigth(this);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        params.topMargin = (int) (height * scale);
        view.setLayoutParams(params);
    }



    private void setMarginBottom(View view, float scale) {
        int height = DisplayUtils.getDisplayHeigth(this);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        params.bottomMargin = (int) (height * scale);
        view.setLayoutParams(params);
    }


    /**
     * Opens the editor only while the adapter is in edit mode and the tapped step is the current
     * phase or a later one. For example, with cookPhase 1, tapping step 0 does nothing, and steps
     * 1 and later open EditCustomActivity. Request code 1024 must match the check in
     * onActivityResult.
     */
    private void openEditStep(OvenFunctionStep item) {

        if(adapter.isEdit()) {
            if(status.getCookPhase() <= item.index) {
                Intent intent = new Intent();
                intent.setClass(getContext(), EditCustomActivity.class);
                intent.putExtra("TAG", "func");
                intent.putExtra("index", 0);
                intent.putExtra("data", item);
                startActivityForResult(intent, 1024);
            }

        }

    }

    /**
     * Set by setEditStep and read by the next "play" press, which restarts from phase index with
     * the edited profile instead of resuming, then resets both.
     */
    private boolean isEdit = false;
    private int index = 0;

    /**
     * Applies an edited step returned by EditCustomActivity. A missing "data" parcel is ignored.
     * The modes are stored as strings on the step and parsed back with CookUtils.strToInt before
     * they are written into the profile phase at item.index.
     */
    private void setEditStep(Intent intent) {
        OvenFunctionStep item = intent.getParcelableExtra("data");
        if(item != null) {
            index = item.index;
            isEdit = true;
            adapter.getData().set(item.index, item);
            adapter.notifyItemChanged(item.index);
            profile.setPhaseInfo(index, CookUtils.strToInt(item.warmMode), CookUtils.strToInt(item.windMode), 0, item.duration, item.topTubeTemp, item.bottomTubeTemp, item.windTemp);
            // Rebuilds every card from the updated profile, so the set and notify just above are
            // replaced by this fresh list.
            setCookStep(profile);
        }
    }


    /**
     * The loading dialog is dismissed on both success and failure; the dismiss on success comes
     * first inside the try, so a parse error still closes it.
     */
    private void getCookData(long funcId, int cook_type) {
        loadingDialog.show();
        OvenCookerDevice.getStepCookData(did, new OvenCookerDevice.CommonHandler() {
            @Override
            public void onSucceed(String result) {
                try {
                    loadingDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing "code" becomes -1, so only an explicit 0 is accepted. Any other
                    // value, or an exception from a missing "result" array, leaves the current
                    // cards unchanged.
                    int code = jsonObject.optInt("code", -1);

                    if(code == 0) {
                        // The first element of the "result" array is the profile data string that
                        // OvenCookProfile.fromData parses.
                        String data = jsonObject.getJSONArray("result").getString(0);
                        Log.d("CookingActivity", data);
                        OvenCookProfile profile = OvenCookProfile.fromData(data);
                        setCookStep(profile);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Stores the profile and maps phases 0 to getPhaseCount()-1 into new step objects. A count of
     * 0 yields an empty list, and setNewData swaps out the adapter's whole list.
     */
    private void setCookStep(OvenCookProfile profile) {
        this.profile = profile;
        int size = profile.getPhaseCount();
        Log.d("CookingActivity", "size:" + size);
        List<OvenFunctionStep> steps = new ArrayList<>();

        for(int i = 0; i < size; i++) {
            int windMode =  profile.getWindMode(i);
            int warmMode = profile.getWarmMode(i);
            int topTemp = profile.getPhaseTopTemp(i);
            int bottomTemp = profile.getPhaseBottomTemp(i);
            int duration = profile.getPhaseDuration(i);

            OvenFunctionStep step = new OvenFunctionStep();
            step.duration = duration;
            step.warmMode = String.valueOf(warmMode);
            step.windMode = String.valueOf(windMode);
            step.topTubeTemp = topTemp;
            step.bottomTubeTemp = bottomTemp;
            // windTemp is filled from the bottom temperature, the same value as bottomTubeTemp.
            step.windTemp =  bottomTemp;

            steps.add(step);
        }

        adapter.setNewData(steps);

    }


    /**
     * Null statuses are ignored. Otherwise the status is stored for the edit guard and restart,
     * shown on the adapter and header, and exactly one view state is chosen.
     */
    private void disStatus(OvenCookStatus status) {
        if(status != null) {
            this.status = status;
            Log.d("CookingActivity", status.toString());
            adapter.setStatus(status);
            tv_temp.setText(String.valueOf(status.getTempCentre()));
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(status.getMenuName());

            // Manual cooking has no menu title, so the header line is hidden.
            if(status.isManualCook()) {
                tv_title.setVisibility(View.GONE);
            }

            // The checks run in order and the first true flag wins. For example, a status that
            // reports both isUnpackPause and isPause gets the close-door view, not the pause view.
            // A status matching none of them leaves the previous buttons in place.
            if(status.isPreheating()) {//预热中
                setPreheatingView(status);
            } else if(status.isPreheatPause()) {//预热暂停
                setPreheatPauseView(status);
            } else if(status.isPreheatFinish()) {//预热完成
                setPreheatFinishView(status);
            } else if(status.isUnpackPause()  || status.isPreheatOpenDooor()) {//关门继续
                setUnpackPause(status);
            } else if(status.isUnpackCooling()) {//打开门降温 同预热降温
                setUnpackCoolingView(status);
            } else if(status.isPreheatCooling()) {//开门降温中
                setPreheatCooling(status);
            } else if(status.isCoolFinish()) {//降温完成
                setCoolFinish(status);
            } else if(status.isCloseContinue()) {//是否继续？
                setCloseContinue(status);
            } else if(status.isCooking()) {
                setCookingView(status);
            } else if(status.isPause() ) {//暂停
                setPauseView(status);
            } else if(status.isShutdown() || status.isStandby()) {
                ToastUtils.showToast(getContext(), "烹饪已取消");
                finish();
            }

            // This runs even after finish() above, so the background may still be set on a closing
            // activity.
            setStepBg(status);
        }
    }


    /**
     * Two buttons: left ends the session and right pauses. No waiting countdown applies, so any
     * running timer is stopped.
     */
    private void setPreheatingView(OvenCookStatus status) {
        tv_status.setText("预热中");
        tv_btn_left.setVisibility(View.VISIBLE);
        tv_btn_right.setVisibility(View.VISIBLE);
        tv_btn_center_2.setVisibility(View.GONE);
        tv_btn_left.setText("终止烹饪");
        tv_btn_left.setTag("end");
        tv_btn_right.setText("暂停");
        tv_btn_right.setTag("pause");
        tv_btn_center.setVisibility(View.GONE);

        group_tips.setVisibility(View.GONE);

        if(pauseCookingTimer != null) {
            pauseCookingTimer.cancel();
        }
    }


    private void setPreheatPauseView(OvenCookStatus status) {
        tv_status.setText("预热暂停");
        tv_btn_left.setText("终止烹饪");
        tv_btn_left.setTag("end");
        tv_btn_right.setText("继续");
        tv_btn_right.setTag("play");
        tv_btn_center.setVisibility(View.GONE);

        group_tips.setVisibility(View.VISIBLE);

        // The timer restarts only when none exists or the device countdown differs by 5 s or more
        // from the last second shown. For example, showing 120 with a reported 118 keeps it
        // running, while a reported 300 restarts it, so repeated polls do not reset the display.
        if(pauseCookingTimer == null || pauseCookingTimer.isNewTime(status.getCountDownTimer())) {
            if(pauseCookingTimer != null) {
                pauseCookingTimer.cancel();
            }

            // The new timer starts from getPauseDownTimer, while the restart test above compares
            // getCountDownTimer.
            pauseCookingTimer = new PauseCookingTimer(status.getPauseDownTimer(), tv_tips_head, "请在%02d:%02d分钟内继续");
            pauseCookingTimer.start();
        }
    }

    private void setPreheatFinishView(OvenCookStatus status) {
        tv_status.setText("预热完成");
        tv_btn_left.setText("终止烹饪");
        tv_btn_left.setTag("end");
        tv_btn_right.setText("继续");
        tv_btn_right.setTag("play");
        tv_btn_center.setVisibility(View.GONE);

        group_tips.setVisibility(View.VISIBLE);

        if(pauseCookingTimer == null || pauseCookingTimer.isNewTime(status.getCountDownTimer())) {
            if(pauseCookingTimer != null) {
                pauseCookingTimer.cancel();
            }

            pauseCookingTimer = new PauseCookingTimer(status.getPauseDownTimer(), tv_tips_head, "请确认放入食材并在%02d:%02d分钟内继续");
            pauseCookingTimer.start();
        }
    }

    /**
     * Only tv_btn_center_2 is visible here; onClick ends cooking from it without checking its tag.
     */
    private void setUnpackPause(OvenCookStatus status) {
        tv_status.setText("请关炉门继续");
        tv_btn_center_2.setText("终止烹饪");
        tv_btn_center_2.setVisibility(View.VISIBLE);
        tv_btn_left.setVisibility(View.GONE);
        tv_btn_center.setVisibility(View.GONE);
        tv_btn_right.setVisibility(View.GONE);

        tv_btn_center.setVisibility(View.GONE);

        group_tips.setVisibility(View.VISIBLE);

        if(pauseCookingTimer == null || pauseCookingTimer.isNewTime(status.getCountDownTimer())) {
            if(pauseCookingTimer != null) {
                pauseCookingTimer.cancel();
            }

            pauseCookingTimer = new PauseCookingTimer(status.getPauseDownTimer(), tv_tips_head, "请在%02d:%02d分钟关炉门继续烹饪");
            pauseCookingTimer.start();
        }
    }

    /**
     * A fixed instruction replaces the countdown text, so any running timer is stopped first.
     */
    private void setUnpackCoolingView(OvenCookStatus status) {
        tv_status.setText("请开炉门降温");
        tv_btn_center_2.setText("终止烹饪");
        tv_btn_center_2.setVisibility(View.VISIBLE);
        tv_btn_left.setVisibility(View.GONE);
        tv_btn_center.setVisibility(View.GONE);
        tv_btn_right.setVisibility(View.GONE);

        tv_btn_center.setVisibility(View.GONE);

        group_tips.setVisibility(View.VISIBLE);

        if(pauseCookingTimer != null) {
            pauseCookingTimer.cancel();
        }

        tv_tips_head.setText("当前箱内温度过高，需降温后继续");
    }

    private void setPreheatCooling(OvenCookStatus status) {
        tv_status.setText("开炉门降温中");
        tv_btn_center_2.setText("终止烹饪");
        tv_btn_center_2.setVisibility(View.VISIBLE);
        tv_btn_left.setVisibility(View.GONE);
        tv_btn_center.setVisibility(View.GONE);
        tv_btn_right.setVisibility(View.GONE);

        tv_btn_center.setVisibility(View.GONE);

        group_tips.setVisibility(View.VISIBLE);

        if(pauseCookingTimer != null) {
            pauseCookingTimer.cancel();
        }

        tv_tips_head.setText("请耐心等待降温，稍后将提醒继续");
    }

    private void setCoolFinish(OvenCookStatus status) {
        tv_status.setText("请关炉门继续");
        tv_btn_center_2.setText("终止烹饪");
        tv_btn_center_2.setVisibility(View.VISIBLE);
        tv_btn_left.setVisibility(View.GONE);
        tv_btn_center.setVisibility(View.GONE);
        tv_btn_right.setVisibility(View.GONE);

        tv_btn_center.setVisibility(View.GONE);

        group_tips.setVisibility(View.VISIBLE);

        if(pauseCookingTimer == null || pauseCookingTimer.isNewTime(status.getCountDownTimer())) {
            if(pauseCookingTimer != null) {
                pauseCookingTimer.cancel();
            }

            pauseCookingTimer = new PauseCookingTimer(status.getPauseDownTimer(), tv_tips_head, "请在%02d:%02d分钟关炉门继续烹饪");
            pauseCookingTimer.start();
        }
    }

    /**
     * Shown when the device asks whether to go on; left ends and right resumes, with a countdown
     * to answer.
     */
    private void setCloseContinue(OvenCookStatus status) {
        tv_status.setText("请确认继续烹饪");
        tv_btn_left.setText("终止烹饪");
        tv_btn_left.setTag("end");
        tv_btn_left.setVisibility(View.VISIBLE);
        tv_btn_right.setText("继续");
        tv_btn_right.setTag("play");
        tv_btn_right.setVisibility(View.VISIBLE);
        tv_btn_center.setVisibility(View.GONE);

        tv_btn_center_2.setVisibility(View.GONE);

        group_tips.setVisibility(View.VISIBLE);

        if(pauseCookingTimer == null || pauseCookingTimer.isNewTime(status.getCountDownTimer())) {
            if(pauseCookingTimer != null) {
                pauseCookingTimer.cancel();
            }

            pauseCookingTimer = new PauseCookingTimer(status.getPauseDownTimer(), tv_tips_head, "请在%02d:%02d分钟确认继续烹饪");
            pauseCookingTimer.start();
        }
    }

    /**
     * Two buttons by default. For a multi-phase session with phases still ahead, a third is added:
     * for example, with 3 phases, cookPhase 0 or 1 shows end, pause and next, and cookPhase 2
     * keeps two buttons.
     */
    private void setCookingView(OvenCookStatus status) {
        tv_status.setText("烹饪中");
        tv_btn_left.setText("终止烹饪");
        tv_btn_left.setTag("end");
        tv_btn_left.setVisibility(View.VISIBLE);
        tv_btn_right.setText("暂停");
        tv_btn_right.setTag("pause");
        tv_btn_right.setVisibility(View.VISIBLE);
        tv_btn_center.setVisibility(View.GONE);

        group_tips.setVisibility(View.GONE);

        tv_btn_center_2.setVisibility(View.GONE);

        layout_btn.setBackgroundResource(R.drawable.bg_cooking_btn);

        if(status.isMoreCook()) {
            // The profile must be loaded with its full phase count; otherwise the next-phase
            // button is not offered.
            if(profile != null && status.getCookPhase() < profile.getPhaseCount() - 1) {
                tv_btn_left.setText("终止");
                tv_btn_left.setTag("end");
                tv_btn_center.setText("暂停");
                tv_btn_center.setTag("pause");
                tv_btn_right.setText("下一段");
                tv_btn_right.setTag("next");
                tv_btn_center.setVisibility(View.VISIBLE);
            }

        }

        if(pauseCookingTimer != null) {
            pauseCookingTimer.cancel();
        }
    }

    /**
     * Same layout rules as setCookingView, but the middle or right button resumes, and a countdown
     * shows how long the pause may last.
     */
    private void setPauseView(OvenCookStatus status) {
        tv_status.setText("暂停中");
        tv_btn_left.setVisibility(View.VISIBLE);
        tv_btn_right.setVisibility(View.VISIBLE);
        tv_btn_left.setText("终止烹饪");
        tv_btn_left.setTag("end");
        tv_btn_right.setText("继续");
        tv_btn_right.setTag("play");
        tv_btn_center.setVisibility(View.GONE);

        tv_btn_center_2.setVisibility(View.GONE);

        group_tips.setVisibility(View.VISIBLE);

        if(status.isMoreCook()) {
            if(status.getCookPhase() < profile.getPhaseCount() - 1) {
                tv_btn_left.setText("终止烹饪");
                tv_btn_left.setTag("end");
                tv_btn_center.setText("继续");
                tv_btn_center.setTag("play");
                tv_btn_right.setText("下一段");
                tv_btn_right.setTag("next");
                tv_btn_center.setVisibility(View.VISIBLE);
            }

        }

        if(pauseCookingTimer == null || pauseCookingTimer.isNewTime(status.getCountDownTimer())) {
            if(pauseCookingTimer != null) {
                pauseCookingTimer.cancel();
            }

            pauseCookingTimer = new PauseCookingTimer(status.getPauseDownTimer(), tv_tips_head, "请在%02d:%02d分钟内继续");
            pauseCookingTimer.start();
        }
    }

    /**
     * Backgrounds for phases 0, 1 and 2 of a multi-phase session, indexed by cookPhase.
     */
    private int[] colors = {R.drawable.bg_cooking_run, R.drawable.bg_cooking_run_2, R.drawable.bg_cooking_run_3};

    /**
     * Only multi-phase sessions change the background. A phase outside 0..2 keeps the current one,
     * which keeps the array index in range.
     */
    private void setStepBg(OvenCookStatus status) {
        if(status.isMoreCook()) {
            int index = status.getCookPhase();
            if(index >= 0 && index < 3) {
                activity_bg.setBackgroundResource(colors[index]);
            }
        }
    }

    /**
     * The receiver is registered only while the screen is resumed, so status broadcasts sent while
     * paused are not shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(receiver, filter);
    }

    /**
     * Pairs with the registration in onResume; unregistering a receiver that is not registered
     * throws, so these two must stay matched.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    /**
     * Stops the countdown so it does not keep ticking into views of a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if(pauseCookingTimer != null) {
            pauseCookingTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Redraws the screen when properties for this device arrive, by reading the latest status from
     * the device manager.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // String.valueOf keeps the comparison from throwing when did is null; broadcasts for
            // other devices are ignored.
            if(String.valueOf(did).equals(intent.getStringExtra("did"))) {
                if(TokitManager.getDeviceManager() != null) {
                    OvenCookStatus status = TokitManager.getDeviceManager().getCookStatus(did).toOvenCookStatus();
                    disStatus(status);
                }
            }
        }
    };


    /**
     * Only a confirmed result from the step editor (request 1024, RESULT_OK) changes the profile;
     * a cancelled edit is dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1024 && resultCode == RESULT_OK) {
            setEditStep(data);
        }
    }


    /**
     * Asks for confirmation before sending the end command; endHandler also shows a toast if it
     * fails.
     */
    private void showEndCooking() {
        new ConfirmPopup(this).setTitle("确认终止烹饪吗？").setConfirmTitle("终止烹饪").setConfirmOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.show();
                OvenCookerDevice.setEnd(did, endHandler);
            }
        }).show(this);
    }

    /**
     * Asks for confirmation before advancing; success then requests properties, which move the
     * cards forward on the next broadcast.
     */
    private void showNextStep() {
        new ConfirmPopup(this).setConfirmTitle("进入下一段").setTitle("结束本段并进入下一段烹饪吗？").setConfirmOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.show();
                OvenCookerDevice.setNextStep(did, handler);
            }
        }).show();
    }

    /**
     * Buttons act on the tag that the current view state set. "end" asks to stop, "pause" pauses,
     * "play" resumes or restarts after an edit, and "next" asks to advance. A button whose tag
     * matches none of these does nothing, apart from the center button, which has already shown
     * the loading dialog.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id == R.id.iv_back) {
            finish();
        } else if(id == R.id.tv_btn_left) {
            if("end".equals(v.getTag())) {
                showEndCooking();
            }
        } else if(id == R.id.tv_btn_center) {
            loadingDialog.show();
            if("play".equals(v.getTag())) {
                // Without an edit, play resumes the paused session. After an edit, the whole
                // edited profile is sent with a restart from the edited phase index.
                if(!isEdit) {
                    OvenCookerDevice.setRecoverCooking(did, handler);
                } else {
                    OvenCookerDevice.setStart(index, did, status.getMenuName(), profile.toHexData(), handler);
                    // The edit state is cleared as soon as the command is sent, before the handler
                    // reports back, so the next play press resumes.
                    index = 0;
                    isEdit = false;
                }
            } else if("pause".equals(v.getTag())) {
                OvenCookerDevice.setPause(did, handler);
            }

        } else if(id == R.id.tv_btn_right) {
            if("play".equals(v.getTag())) {
                loadingDialog.show();
                if(!isEdit) {
                    OvenCookerDevice.setRecoverCooking(did, handler);
                } else {
                    OvenCookerDevice.setStart(index, did, status.getMenuName(), profile.toHexData(), handler);
                    index = 0;
                    isEdit = false;
                }
            } else if("pause".equals(v.getTag())) {
                loadingDialog.show();
                OvenCookerDevice.setPause(did, handler);
            } else if("next".equals(v.getTag())) {
                showNextStep();
            }
        } else if(id == R.id.tv_btn_center_2) {
            showEndCooking();
        }

    }

    private CookingTimer cookingTimer;

    /**
     * Shared by pause, resume, restart and next: success requests fresh properties so the
     * broadcast redraws the screen; failure only closes the dialog.
     */
    private OvenCookerDevice.CommonHandler handler = new OvenCookerDevice.CommonHandler() {
        @Override
        public void onSucceed(String result) {
            TokitManager.getDeviceManager().setGetProp(did);
            loadingDialog.dismiss();
        }

        @Override
        public void onFailed(int code, String msg) {
            loadingDialog.dismiss();
        }
    };


    /**
     * Used only for the end command; like handler, but a failure also shows a toast.
     */
    private OvenCookerDevice.CommonHandler endHandler = new OvenCookerDevice.CommonHandler() {
        @Override
        public void onSucceed(String result) {
            TokitManager.getDeviceManager().setGetProp(did);
            loadingDialog.dismiss();
        }

        @Override
        public void onFailed(int code, String msg) {
            loadingDialog.dismiss();
            ToastUtils.showToast(getContext(), "获取失败");
        }
    };


    /**
     * Counts down a pause window in whole seconds, ticking every 1000 ms, and writes the time into
     * tv_time using a two-argument format of minutes and seconds.
     */
    private class PauseCookingTimer extends CountDownTimer {

        private TextView tv_time;

        private long currSecond = 0;
                private String format;

        public PauseCookingTimer(long second, TextView tv_time, String format) {
            super(second * 1000, 1000);
            this.tv_time = tv_time;
            this.format = format;
        }

        @Override
        public void onTick(long millisIn) {
            // Example: millisIn 125400 gives second 125, so m = 2 and s = 5, and the text shows
            // 02:05. The second is saved for isNewTime.
            long second = millisIn / 1000;

            int h = (int) (second / 60 / 60);
            int m = (int) (second / 60 - h * 60);
            int s = (int) (second % 60);

            currSecond = second;
            tv_time.setVisibility(View.VISIBLE);
            tv_time.setText(String.format(format, m, s));
        }

        /**
         * Five seconds of slack absorbs normal drift between the device countdown and this local
         * timer.
         */
        public boolean isNewTime(long time) {
            return  Math.abs(time - currSecond) >= 5;
        }

        /**
         * Drops the view reference once the countdown ends.
         */
        @Override
        public void onFinish() {
            tv_time = null;
        }
    }



    /**
     * Counts down in whole seconds and shows hours, minutes and seconds in the given view.
     */
    private class CookingTimer extends CountDownTimer {

        private TextView tv_time;

        private long currSecond = 0;

        private String format;

        public CookingTimer(long second, TextView tv_time) {
            super(second * 1000, 1000);
            this.tv_time = tv_time;
        }

        @Override
        public void onTick(long millisIn) {
            // Example: 3725 s gives h = 1, m = 62 - 60 = 2 and s = 5, displayed as 01:02:05.
            long second = millisIn / 1000;

            int h = (int) (second / 60 / 60);
            int m = (int) (second / 60 - h * 60);
            int s = (int) (second % 60);

            currSecond = second;
            tv_time.setVisibility(View.VISIBLE);
            tv_time.setText(String.format("%02d:%02d:%02d", h, m, s));
        }

        public boolean isNewTime(long time) {
            return  Math.abs(time - currSecond) >= 5;
        }

        @Override
        public void onFinish() {
            tv_time = null;
        }
    }
}
