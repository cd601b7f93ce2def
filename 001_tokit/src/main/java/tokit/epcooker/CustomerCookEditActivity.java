/*
 * An Android screen where the user names and tunes a custom cooking function. The function is
 * built from a material, a practice, a taste and a serialized cook profile, all passed in the
 * launching Intent. onCreate sets up the views, then the popups, then the data, and syncView fills
 * the header last. Each settings row opens a popup whose confirm callback writes the chosen value
 * through CookSetting and refreshes the adapter. Saving posts the chosen ids with the profile's
 * keep-warm flag and hold-pressure duration to ProductService, then opens PreCookingActivity with
 * the returned id and closes this screen.
 */
package tokit.epcooker;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.profile.EPCookProfile;
import com.fenlalia.core.utils.TextUtils;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.popup.ChoseTimePopup;
import com.fenlalia.core.widget.popup.ConfirmPopup;

import tokit.epcooker.adapter.cooksetting.CookSetting;
import tokit.epcooker.adapter.cooksetting.CookSettingAdapter;
import tokit.epcooker.adapter.cooksetting.CookSettingItem;
import tokit.epcooker.adapter.cooksetting.CookSettingType;
import tokit.epcooker.adapter.cooksetting.OnCookSettingAdapterListener;
import tokit.epcooker.utils.GlideUtils;
import tokit.epcooker.widget.popup.FeedPopupWindow;
import tokit.epcooker.widget.popup.HoldPressDurationPopupWindow;
import tokit.net.api.ProductService;
import tokit.net.bean.epc.CustomerFunction;
import tokit.net.bean.epc.CustomerFunctionDetail;
import tokit.net.bean.epc.Material;
import tokit.net.bean.epc.Practice;
import tokit.net.bean.epc.Taste;

public class CustomerCookEditActivity extends BaseActivity {

    private static final String TAG = "CustomerCookEditActivity";

    private ImageView ivMaterial;
    private TextView tvMaterial;
    private ImageView ivPractice;
    private TextView tvPractice;
    private ImageView ivTaste;
    private TextView tvTaste;
    private RecyclerView rvCookSetting;

    /**
     * Created in onCreate before initView, because initView attaches it to the RecyclerView and
     * adds the header to it.
     */
    private CookSettingAdapter mCookSettingAdapter;

    private ConfirmPopup confirmPopup;
    private ChoseTimePopup choseCookDurationTimePopup;

    private EditText etCookName;
    private FeedPopupWindow feedPopupWindow;
    private HoldPressDurationPopupWindow holdPressDurationPopupWindow;

    private Material mMaterial;
    private Practice mPractice;
    private Taste mTaste;
    /**
     * Parsed from the "cookProfile" extra; it supplies the current, minimum and maximum values
     * that seed each popup and the values read by saveEdit.
     */
    private EPCookProfile mCookProfile;
    /**
     * Built from mCookProfile; supplies the row list and is the only path through which rows are
     * looked up (getSetting) and changed (setSetting).
     */
    private CookSetting mCookSetting;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epc_activity_customer_cook_edit);
        mCookSettingAdapter = new CookSettingAdapter(getContext());

        initView();
        initPopupWindow();
        initData();
        // Must run after initData, because it reads mMaterial, mPractice and mTaste, which are
        // dereferenced without checks, so the Intent is expected to carry all three extras.
        syncView();
    }

    private void initView() {
        TextView tvCancel = (TextView) findViewById(R.id.tv_cancel);
        TextView tvSave = (TextView) findViewById(R.id.tv_save);
        etCookName = (EditText) findViewById(R.id.et_cook_name);
        rvCookSetting = (RecyclerView) findViewById(R.id.rv_cook_setting);
        rvCookSetting.setLayoutManager(new LinearLayoutManager(getContext()));
        rvCookSetting.setAdapter(mCookSettingAdapter);

        tvCancel.setOnClickListener(onClickListener);
        tvSave.setOnClickListener(onClickListener);

        initHeadView();
    }

    private void initHeadView() {
        // Inflated against rvCookSetting for its layout params but not attached, because the
        // adapter places the header itself through addHeadView.
        View customerHead = getLayoutInflater().inflate(R.layout.epc_layout_customer_cook, rvCookSetting, false);
        this.ivMaterial = (ImageView) customerHead.findViewById(R.id.iv_material);
        this.ivPractice = (ImageView) customerHead.findViewById(R.id.iv_practice);
        this.ivTaste = (ImageView) customerHead.findViewById(R.id.iv_taste);
        this.tvMaterial = (TextView) customerHead.findViewById(R.id.tv_material);
        this.tvPractice = (TextView) customerHead.findViewById(R.id.tv_practice);
        this.tvTaste = (TextView) customerHead.findViewById(R.id.tv_taste);
        mCookSettingAdapter.addHeadView(customerHead);
    }

    private void initPopupWindow() {
        confirmPopup = new ConfirmPopup(this);
        holdPressDurationPopupWindow = new HoldPressDurationPopupWindow(this);
        // One popup instance is reused for every cook-duration edit, so its title is set once here
        // rather than per click.
        choseCookDurationTimePopup = new ChoseTimePopup(this);
        choseCookDurationTimePopup.setTitle(getString(R.string.epc_setting_cook_duration));
        feedPopupWindow = new FeedPopupWindow(this);
    }

    private void initData() {
        Intent intent = getIntent();
        mMaterial = intent.getParcelableExtra("material");
        mPractice = intent.getParcelableExtra("practice");
        mTaste = intent.getParcelableExtra("taste");

        String cookProfile = intent.getStringExtra("cookProfile");
        mCookProfile = EPCookProfile.fromData(cookProfile);
        mCookSetting = new CookSetting(getContext(), mCookProfile);

        // The rows are set before the listener is registered; both are needed before the user can
        // tap a row.
        mCookSettingAdapter.setNewData(mCookSetting.getCookSettingItemList());
        mCookSettingAdapter.setOnCookSettingAdapterListener(onCookSettingAdapterListener);
    }

    private void syncView() {
        GlideUtils.showUrl(getContext(), mMaterial.getIcon(), ivMaterial);
        GlideUtils.showUrl(getContext(), mPractice.getIcon(), ivPractice);
        GlideUtils.showUrl(getContext(), mTaste.getIcon(), ivTaste);

        String materialName = mMaterial.getName();
        String practiceName = mPractice.getName();
        String tasteName = mTaste.getName();

        // When a name is null, the label keeps the text from the layout instead of being cleared.
        if (materialName != null) {
            tvMaterial.setText(materialName);
        }

        if (practiceName != null) {
            tvPractice.setText(practiceName);
        }

        if (tasteName != null) {
            tvTaste.setText(tasteName);
        }

    }

    /**
     * A single listener serves both header buttons and dispatches on the view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_cancel) {
                showGiveUpEditPopup();
            } else if (id == R.id.tv_save) {
                saveEdit();
            }
        }
    };

    /**
     * Only the confirm button leaves the screen, through onBackPressed; dismissing the popup keeps
     * the edits.
     */
    private void showGiveUpEditPopup() {
        confirmPopup.setTitle(getString(R.string.epc_give_up_edit_customer_function))
                .setConfirmTitle(getString(R.string.epc_give_up)).setConfirmOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }).show();
    }

    private void saveEdit() {
        final String name = etCookName.getText().toString();
        // A name made only of spaces is rejected, but a valid name is sent untrimmed, so "  Rice "
        // is stored with its spaces.
        if (TextUtils.isEmpty(name.trim())) {
            ToastUtils.showToast(getContext(), getString(R.string.epc_toast_please_input_customer_name));
        } else {
            CustomerFunctionDetail customerFunctionDetail = new CustomerFunctionDetail();
            customerFunctionDetail.setMaterialId(mMaterial.getId());
            customerFunctionDetail.setPracticeId(mPractice.getId());
            customerFunctionDetail.setTasteId(mTaste.getId());
            customerFunctionDetail.setAutoKeepWarm(mCookProfile.isAutoKeepWarmEnabled());
            customerFunctionDetail.setHoldPressureDuration(mCookProfile.getHoldPressDuration());

            // The name and the two string literals are passed unchanged alongside the detail
            // object; the callback drives the rest of the flow.
            ProductService.addCustomerFunction(customerFunctionDetail, name, "5", "1", new HttpCallback<CustomerFunction>() {
                @Override
                public void onSuccess(CustomerFunction result) {
                    // A null result does nothing at all, so the screen stays open and no toast is
                    // shown.
                    if (result != null) {
                        ToastUtils.showToast(getContext(), getString(R.string.epc_toast_already_save_to_shortcut_function));
                        Intent intent = new Intent(getContext(), PreCookingActivity.class);
                        Bundle bundle = new Bundle();
                        // The new function's id travels as a String, with isOfficialFunction
                        // false, and finish() removes this editor from the back stack.
                        bundle.putString("id", String.valueOf(result.getId()));
                        bundle.putBoolean("isOfficialFunction", false);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    // On failure the server message is shown and the user can edit and save again.
                    ToastUtils.showToast(getContext(), msg);
                }
            });

        }
    }

    /**
     * Each row click registers a fresh listener on a shared popup, capturing that row's item and
     * adapter, so a confirm always updates the most recently clicked row.
     */
    private OnCookSettingAdapterListener onCookSettingAdapterListener = new OnCookSettingAdapterListener() {

        @Override
        public void onItemClick(final CookSettingAdapter cookSettingAdapter, final CookSettingItem cookSettingItem) {
            switch (cookSettingItem.getCookSettingType()) {
                case TYPE_HOLD_PRESS_DURATION:
                    // The popup is seeded with the profile's current hold-pressure duration and
                    // its allowed minimum and maximum.
                    holdPressDurationPopupWindow.setDuration(mCookProfile.getHoldPressDuration(), mCookProfile.getHoldPressMinDuration(), mCookProfile.getHoldPressMaxDuration());
                    holdPressDurationPopupWindow.setOnHoldPressDurationPopupWindowListener(new HoldPressDurationPopupWindow.OnHoldPressDurationPopupWindowListener() {
                        @Override
                        public void onConfirmClick(HoldPressDurationPopupWindow holdPressDurationPopupWindow, int duration) {
                            mCookSetting.setSetting(cookSettingItem, String.valueOf(duration));
                            // Keeps the halfway-feed time below the hold-pressure time: with a
                            // profile feed duration of 10 and a new hold duration of 8, the feed
                            // row is reset to "0", meaning not set.
                            if (duration <= mCookProfile.getTimingHalfwayFeedDuration()) {
                                CookSettingItem feedCookSettingItem = mCookSetting.getSetting(CookSettingType.TYPE_FEED);
                                // getSetting can return null when the profile has no feed row, and
                                // then only the hold duration changes.
                                if (feedCookSettingItem != null) {
                                    mCookSetting.setSetting(feedCookSettingItem, String.valueOf(0));
                                }
                            }
                            cookSettingAdapter.notifyDataSetChanged();
                        }
                    });

                    holdPressDurationPopupWindow.show(CustomerCookEditActivity.this);
                    break;
                case TYPE_FEED:
                    // A feed duration of 0 means not set, so the popup starts at the minimum
                    // instead. The upper bound is one below the hold-pressure duration: with hold
                    // 15, feed can go up to 14, matching the reset rule above.
                    feedPopupWindow.setInfo(mCookProfile.getTimingHalfwayFeedDuration() == 0 ?
                            mCookProfile.getMinTimingHalfwayFeedDuration() :
                            mCookProfile.getTimingHalfwayFeedDuration(),
                            mCookProfile.getMinTimingHalfwayFeedDuration(), mCookProfile.getHoldPressDuration() - 1);
                    feedPopupWindow.setOnFeedPopupWindowListener(new FeedPopupWindow.OnFeedPopupWindowListener() {
                        @Override
                        public void onTempNotSetting() {
                            // Choosing not to set a feed time stores 0, the same value the
                            // initial-value rule and the hold-pressure reset treat as unset.
                            mCookSetting.setSetting(cookSettingItem, String.valueOf(0));
                            cookSettingAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onConfirmClick(int feedDuration) {
                            mCookSetting.setSetting(cookSettingItem, String.valueOf(feedDuration));
                            cookSettingAdapter.notifyDataSetChanged();
                        }
                    });

                    feedPopupWindow.show(CustomerCookEditActivity.this);
                    break;
                case TYPE_COOK_DURATION:
                    choseCookDurationTimePopup.setDuration(mCookProfile.getCookDuration(), mCookProfile.getCookMinDuration(), mCookProfile.getCookMaxDuration());
                    choseCookDurationTimePopup.setConfirmOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int hour = choseCookDurationTimePopup.getHourValue();
                            int minute = choseCookDurationTimePopup.getMinuteValue();
                            // Hours and minutes are combined into total minutes: 1 h 25 min gives
                            // 85, which is stored as the string "85".
                            int durationValue = hour * 60 + minute;

                            mCookSetting.setSetting(cookSettingItem, String.valueOf(durationValue));
                            cookSettingAdapter.notifyDataSetChanged();
                        }
                    });
                    choseCookDurationTimePopup.show(CustomerCookEditActivity.this);
                    break;
            }
        }

        @Override
        public void onItemCheckedChanged(CookSettingAdapter cookSettingAdapter, CookSettingItem cookSettingItem, boolean isChecked) {
            // Only the auto-keep-warm row reacts to toggles; checked changes on other row types
            // are ignored.
            switch (cookSettingItem.getCookSettingType()) {
                case TYPE_AUTO_KEEP_WARM:
                    // The toggle is stored as "1" or "0", the same string form setSetting receives
                    // for the numeric rows.
                    mCookSetting.setSetting(cookSettingItem, isChecked ? "1" : "0");
                    cookSettingAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

}
