/*
 * Shows one cooking function, either an official one or a user's own, loaded from the server by
 * the id in the intent, and lets the user cook it now, schedule it, add it to a pressure cooker's
 * shortcut list, or edit or delete a user function. refreshData fetches the detail, and syncData
 * builds an original and an editable profile from it, overlays values saved on this phone, fills
 * the settings list, then calls syncView to set titles and buttons for the current mode. Every
 * device action first goes through showSelectDevicePopup, which lists only matching cooker models
 * and enables rows by device state. startCooking sends the editable profile and registers a
 * receiver; once the device reports an active state, the receiver saves that profile locally under
 * the function id and opens CookingActivity. syncData reads that saved profile on later visits.
 * The mNonEditModeSelect fields hold the values shown outside edit mode, so cancelling an edit can
 * restore them.
 */
package tokit.epcooker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlalia.core.Constants;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.method.EPCookerDevice;
import com.fenlalia.core.iot.profile.EPCookProfile;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.EPCookStatus;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.utils.EPSPUtils;
import com.fenlalia.core.utils.TextUtils;
import com.fenlalia.core.utils.Utils;
import com.fenlalia.core.widget.LoadingView;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.popup.ChoseTimePopup;
import com.fenlalia.core.widget.popup.ConfirmPopup;
import com.fenlalia.core.widget.popup.PreTimePopup;
import com.fenlalia.core.widget.popup.SelectDevicePopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import tokit.epcooker.adapter.cooksetting.CookSetting;
import tokit.epcooker.adapter.cooksetting.CookSettingAdapter;
import tokit.epcooker.adapter.cooksetting.CookSettingItem;
import tokit.epcooker.adapter.cooksetting.CookSettingType;
import tokit.epcooker.adapter.cooksetting.OnCookSettingAdapterListener;
import tokit.epcooker.utils.GlideUtils;
import tokit.epcooker.widget.FunctionReplacePopupWindow;
import tokit.epcooker.widget.popup.FeedPopupWindow;
import tokit.epcooker.widget.popup.HoldPressDurationPopupWindow;
import tokit.epcooker.widget.popup.PreCookMorePopupWindow;
import tokit.net.api.PostDataService;
import tokit.net.api.ProductService;
import tokit.net.bean.DeviceFunction;
import tokit.net.bean.DeviceFunctionCheck;
import tokit.net.bean.epc.CustomerFunction;
import tokit.net.bean.epc.CustomerFunctionDetail;
import tokit.net.bean.epc.OfficialFunctionDetail;

/**
 * A single instance serves both kinds of function; the boolean extra "isOfficialFunction", read
 * once in onCreate, decides which detail field, header view, server type code and storage key are
 * used for the rest of its life.
 */
public class PreCookingActivity extends BaseActivity {
    private static final String TAG = PreCookingActivity.class.getSimpleName();
    private LoadingView vLoading;
    private LinearLayout llData;
    private RelativeLayout rlNonEditTitle;
    private ImageView ivAdd;
    private ImageView ivMore;
    private RelativeLayout rlEditTitle;
    private TextView tvCancel;
    private TextView tvSave;
    private RecyclerView rvCookSetting;
    private TextView tvSchedule;
    private TextView tvStartCooking;
    private CookSettingAdapter mCookSettingAdapter;

    /**
     * Function id taken from the intent extra "id". refreshData parses it with Integer.valueOf, so
     * it must be a decimal integer string there, while queryFuncAddDevice and
     * PreTimePopup.setFunId receive it as the raw string.
     */
    private String mId;
    /**
     * Picks the official or the user-function branch throughout, and is sent to the server as the
     * type code "2" for official and "1" for a user function.
     */
    private boolean isOfficialFunction;
    /**
     * Set only by the refreshData callbacks. It gates the add, more, save and cancel clicks, so
     * none of them runs before a detail has loaded or after a failed reload.
     */
    private boolean isRefreshSuccess;
    /**
     * Filled only when isOfficialFunction is true; on the other branch it stays null and must not
     * be read.
     */
    private OfficialFunctionDetail mOfficialFunctionDetail;
    /**
     * Filled only for user functions. Save, delete and cancel use it, and they are reachable only
     * in that branch because the more icon is hidden for official functions.
     */
    private CustomerFunctionDetail mCustomerFunctionDetail;
    /**
     * Profile as loaded plus the locally saved overlay. The settings list never writes to it. It
     * is encoded and sent when the function is added to or replaces a device shortcut.
     */
    private EPCookProfile mOriginalCookProfile;
    /**
     * Profile handed to CookSetting for the settings list. The taste buttons, schedule and start
     * cooking read and change this one. Its hex form is what starts the cooker and what the
     * receiver stores locally.
     */
    private EPCookProfile mEditCookProfile;
    /**
     * True only between Edit in the more popup and either a successful save or a confirmed
     * give-up. While it is true, list changes do not touch the non-edit snapshot fields.
     */
    private boolean isEditMode;
    /**
     * Rebuilt on each successful load around mEditCookProfile; its item list is what the adapter
     * shows and what the give-up rollback walks.
     */
    private CookSetting mCookSetting;
    /**
     * Device clicked last in the select-device popup. The replace callbacks, the schedule and
     * start paths and the broadcast receiver all read it later, so it is set before any state
     * check.
     */
    private CDevice mSelectDevice;
    /**
     * Header with the function name and, in edit mode, the name input; always the first header
     * added to the adapter.
     */
    private View titleHead;
    private TextView tvName;
    private LinearLayout llEditCookName;
    private EditText etCookName;
    /**
     * Taste selector header, added only for official functions.
     */
    private View officialHead;
    private LinearLayout llTasteHard;
    private ImageView ivTasteHard;
    private TextView tvTasteHard;
    private LinearLayout llTasteMedium;
    private ImageView ivTasteMedium;
    private TextView tvTasteMedium;
    private LinearLayout llTasteSoft;
    private ImageView ivTasteSoft;
    private TextView tvTasteSoft;
    /**
     * Header showing material, practice and taste icons and names, added only for user functions.
     */
    private View customerHead;
    private ImageView ivMaterial;
    private TextView tvMaterial;
    private ImageView ivPractice;
    private TextView tvPractice;
    private ImageView ivTaste;
    private TextView tvTaste;

    /**
     * The popups are created once in initPopupWindow and reused. Their confirm listeners are set
     * again each time they open, so each callback captures the current list item and values.
     */
    private ChoseTimePopup choseCookDurationTimePopup;
    private ConfirmPopup confirmPopup;
    private SelectDevicePopup selectDevicePopup;
    private PreTimePopup preTimePopup;
    private HoldPressDurationPopupWindow holdPressDurationPopupWindow;
    private FeedPopupWindow feedPopupWindow;
    private FunctionReplacePopupWindow functionReplacePopupWindow;
    private PreCookMorePopupWindow morePopupWindow;

    /**
     * 非编辑界面默认选择的烹饪总时长
     */
    private int mNonEditModeSelectCookDuration;
    /**
     * 非编辑界面默认选择的保压时长
     */
    private int mNonEditModeSelectHoldPressDuration;
    /**
     * 非编辑界面默认选择的中途加料时长
     */
    private int mNonEditModeSelectFeedDuration;
    /**
     * 非编辑界面默认选择的自动保温
     */
    private String mNonEditModeSelectAutoKeepWarm;
    /**
     * Local store of encoded profiles keyed by function id. The receiver writes it when cooking
     * really starts, and syncData reads it to restore the hold-press time, auto keep warm and cook
     * duration.
     */
    private EPSPUtils spUtils;
    /**
     * Server answer telling, per device id, whether this function is already on that device. It is
     * null until the add icon is used, and until then isFunctionAlreadyAddToDevice reports false
     * for every device.
     */
    private DeviceFunctionCheck mCheckFunction;
    /**
     * The receiver is registered in startCooking and unregisters itself once cooking is seen. This
     * flag lets onDestroy unregister only when it is still registered, because Android throws
     * IllegalArgumentException when unregistering a receiver that is not registered.
     */
    private boolean isReceiverRegistered;

    @Override
    protected void onDestroy() {
        // Covers leaving the screen after a start command but before the device reports an active
        // state.
        if (isReceiverRegistered) {
            unregisterReceiver(mBroadcastReceiver);
            isReceiverRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Pan mode moves the window so the focused field, such as the name input in the list
        // header, stays visible above the keyboard instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.epc_activity_pre_cooking);
        // Must exist before refreshData, since syncData reads saved profiles from it.
        spUtils = EPSPUtils.getInstance(this);
        // Created before initView, which attaches it to the RecyclerView and adds the header views
        // to it.
        mCookSettingAdapter = new CookSettingAdapter(getContext());

        Intent intent = getIntent();
        mId = intent.getStringExtra("id");
        // Defaults to a user function when the extra is missing.
        isOfficialFunction = intent.getBooleanExtra("isOfficialFunction", false);

        // Order matters: views and headers first, then popups, then the load, whose callbacks use
        // both.
        initView();
        initPopupWindow();
        refreshData();
    }

    /**
     * Binds views and routes every click to one shared listener that switches on view id; the back
     * icon is kept only as a local because nothing else refers to it.
     */
    private void initView() {
        vLoading = (LoadingView) findViewById(R.id.v_loading);
        llData = (LinearLayout) findViewById(R.id.ll_data);
        rlNonEditTitle = (RelativeLayout) findViewById(R.id.rl_non_edit_title);
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        ivAdd = (ImageView) findViewById(R.id.iv_add);
        ivMore = (ImageView) findViewById(R.id.iv_more);
        rlEditTitle = (RelativeLayout) findViewById(R.id.rl_edit_title);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvSave = (TextView) findViewById(R.id.tv_save);

        rvCookSetting = (RecyclerView) findViewById(R.id.rv_cook_setting);

        tvSchedule = (TextView) findViewById(R.id.tv_schedule);
        tvStartCooking = (TextView) findViewById(R.id.tv_start_cooking);

        rvCookSetting.setLayoutManager(new LinearLayoutManager(getContext()));
        rvCookSetting.setAdapter(mCookSettingAdapter);
        mCookSettingAdapter.setOnCookSettingAdapterListener(onCookSettingAdapterListener);

        ivBack.setOnClickListener(onClickListener);
        ivAdd.setOnClickListener(onClickListener);
        ivMore.setOnClickListener(onClickListener);
        tvCancel.setOnClickListener(onClickListener);
        tvSave.setOnClickListener(onClickListener);
        // The loading view's retry action reruns refreshData after a failed load.
        vLoading.setReLoadingClick(onReLoadingClick);
        tvSchedule.setOnClickListener(onClickListener);
        tvStartCooking.setOnClickListener(onClickListener);

        // Head views depend on isOfficialFunction, which onCreate has already read.
        initHeadView();
    }

    /**
     * Inflates the three possible header layouts with the RecyclerView as parent and attachToRoot
     * false, so they get its layout params without being attached. The adapter receives two
     * headers: the title first, then the official taste header or the user header.
     */
    private void initHeadView() {
        titleHead = getLayoutInflater().inflate(R.layout.epc_pre_cooking_layout_title, rvCookSetting, false);
        tvName = (TextView) titleHead.findViewById(R.id.tv_name);
        llEditCookName = (LinearLayout) titleHead.findViewById(R.id.ll_edit_cook_name);
        etCookName = (EditText) titleHead.findViewById(R.id.et_cook_name);

        officialHead = getLayoutInflater().inflate(R.layout.epc_layout_official_cook, rvCookSetting, false);
        llTasteHard = (LinearLayout) officialHead.findViewById(R.id.ll_taste_hard);
        ivTasteHard = (ImageView) officialHead.findViewById(R.id.iv_taste_hard);
        tvTasteHard = (TextView) officialHead.findViewById(R.id.tv_taste_hard);
        llTasteMedium = (LinearLayout) officialHead.findViewById(R.id.ll_taste_medium);
        ivTasteMedium = (ImageView) officialHead.findViewById(R.id.iv_taste_medium);
        tvTasteMedium = (TextView) officialHead.findViewById(R.id.tv_taste_medium);
        llTasteSoft = (LinearLayout) officialHead.findViewById(R.id.ll_taste_soft);
        ivTasteSoft = (ImageView) officialHead.findViewById(R.id.iv_taste_soft);
        tvTasteSoft = (TextView) officialHead.findViewById(R.id.tv_taste_soft);
        // The three taste rows share the activity click listener, which sets taste 2, 1 or 0 on
        // the edit profile.
        llTasteHard.setOnClickListener(onClickListener);
        llTasteMedium.setOnClickListener(onClickListener);
        llTasteSoft.setOnClickListener(onClickListener);

        customerHead = getLayoutInflater().inflate(R.layout.epc_layout_customer_cook, rvCookSetting, false);
        ivMaterial = (ImageView) customerHead.findViewById(R.id.iv_material);
        tvMaterial = (TextView) customerHead.findViewById(R.id.tv_material);
        ivPractice = (ImageView) customerHead.findViewById(R.id.iv_practice);
        tvPractice = (TextView) customerHead.findViewById(R.id.tv_practice);
        ivTaste = (ImageView) customerHead.findViewById(R.id.iv_taste);
        tvTaste = (TextView) customerHead.findViewById(R.id.tv_taste);

        mCookSettingAdapter.addHeadView(titleHead);
        if (isOfficialFunction) {
            mCookSettingAdapter.addHeadView(officialHead);
        } else {
            mCookSettingAdapter.addHeadView(customerHead);
        }
    }

    private void initPopupWindow() {
        confirmPopup = new ConfirmPopup(this);
        holdPressDurationPopupWindow = new HoldPressDurationPopupWindow(this);
        choseCookDurationTimePopup = new ChoseTimePopup(this);
        choseCookDurationTimePopup.setTitle(getString(R.string.epc_setting_cook_duration));
        selectDevicePopup = new SelectDevicePopup(this);
        // Restricts the device popup to the same model group that showSelectDevicePopup filters
        // on.
        selectDevicePopup.setModels(Arrays.asList(Constants.EP_MODELS));
        preTimePopup = new PreTimePopup(this);
        feedPopupWindow = new FeedPopupWindow(this);
        functionReplacePopupWindow = new FunctionReplacePopupWindow(this);
        // Handles adding this function to a device shortcut slot or replacing an existing one
        // after a device is picked in add mode.
        functionReplacePopupWindow.setOnFunctionReplacePopupWindowListener(onFunctionReplacePopupWindowListener);
        morePopupWindow = new PreCookMorePopupWindow(this);
        morePopupWindow.setOnPreCookMorePopupWindowListener(onPreCookMorePopupWindowListener);
    }

    /**
     * Hides the content, shows the loading state and requests the detail from the official or the
     * user-function endpoint. A non-null result runs syncData and then reveals the content. A null
     * result or a failure shows the error state, which offers retry through onReLoadingClick.
     */
    private void refreshData() {
        llData.setVisibility(View.GONE);

        vLoading.setLoading(0);

        if (isOfficialFunction) {
            // Integer.valueOf throws NumberFormatException here if mId is null or not numeric.
            ProductService.getOfficialFunctionDetail(Integer.valueOf(mId), new HttpCallback<OfficialFunctionDetail>() {
                @Override
                public void onSuccess(OfficialFunctionDetail result) {
                    if (result != null) {
                        mOfficialFunctionDetail = result;
                        // syncData runs before the loading view hides, so the list and headers are
                        // filled by the time the content becomes visible.
                        syncData();
                        vLoading.hide();
                        llData.setVisibility(View.VISIBLE);
                        isRefreshSuccess = true;
                    } else {
                        llData.setVisibility(View.GONE);
                        vLoading.setLoadingError(0);
                        isRefreshSuccess = false;
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    llData.setVisibility(View.GONE);
                    vLoading.setLoadingError(0);
                    isRefreshSuccess = false;
                }
            });
        } else {
            ProductService.getCustomerFunctionDetail(Integer.valueOf(mId), new HttpCallback<CustomerFunction>() {
                @Override
                public void onSuccess(CustomerFunction result) {
                    // The user-function answer wraps the detail, so both the wrapper and the inner
                    // detail must be present to count as loaded.
                    if (result != null && result.getCustomerFunctionDetail() != null) {
                        mCustomerFunctionDetail = result.getCustomerFunctionDetail();
                        syncData();
                        vLoading.hide();
                        llData.setVisibility(View.VISIBLE);
                        isRefreshSuccess = true;
                    } else {
                        llData.setVisibility(View.GONE);
                        vLoading.setLoadingError(0);
                        isRefreshSuccess = false;
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    llData.setVisibility(View.GONE);
                    vLoading.setLoadingError(0);
                    isRefreshSuccess = false;
                }
            });
        }
    }

    /**
     * Builds the two profiles from the server's profile data. If both exist, it copies three
     * values from the locally saved profile and seeds the non-edit snapshot. It then rebuilds the
     * settings list and refreshes the view. Example: server cook duration 30 and saved profile 45
     * give 45 in both profiles and in mNonEditModeSelectCookDuration.
     */
    private void syncData() {
        if (isOfficialFunction) {
            mOriginalCookProfile = EPCookProfile.fromData(mOfficialFunctionDetail.getCookProfile());
            mEditCookProfile = EPCookProfile.fromData(mOfficialFunctionDetail.getCookProfile());
        } else {
            mOriginalCookProfile = EPCookProfile.fromData(mCustomerFunctionDetail.getCookProfile());
            mEditCookProfile = EPCookProfile.fromData(mCustomerFunctionDetail.getCookProfile());
        }
        // When either profile fails to parse, the overlay and snapshot are skipped, but
        // CookSetting is still built with the editable profile as it is.
        if (mOriginalCookProfile != null && mEditCookProfile != null) {
            EPCookProfile oldCookProfile = null;
            if (isOfficialFunction) {
                // Official functions are keyed by getId and user functions by
                // getCustomerFunctionId, the same keys the receiver uses when saving.
                String cookScript = spUtils.getCookProfile(String.valueOf(mOfficialFunctionDetail.getId()));
                if (cookScript != null) {
                    oldCookProfile = EPCookProfile.fromData(cookScript);
                }
            } else {
                String cookScript = spUtils.getCookProfile(String.valueOf(mCustomerFunctionDetail.getCustomerFunctionId()));
                if (cookScript != null) {
                    oldCookProfile = EPCookProfile.fromData(cookScript);
                }
            }
            // Only the hold-press time, auto keep warm and cook duration are restored; taste, feed
            // time and all other fields keep the server values.
            if (oldCookProfile != null) {
                mOriginalCookProfile.setHoldPressDuration(oldCookProfile.getHoldPressDuration());
                mEditCookProfile.setHoldPressDuration(oldCookProfile.getHoldPressDuration());

                mOriginalCookProfile.setAutoKeepWarmEnabled(oldCookProfile.isAutoKeepWarmEnabled());
                mEditCookProfile.setAutoKeepWarmEnabled(oldCookProfile.isAutoKeepWarmEnabled());

                mOriginalCookProfile.setCookDuration(oldCookProfile.getCookDuration());
                mEditCookProfile.setCookDuration(oldCookProfile.getCookDuration());
            }

            mNonEditModeSelectCookDuration = mEditCookProfile.getCookDuration();
            mNonEditModeSelectHoldPressDuration = mEditCookProfile.getHoldPressDuration();
            mNonEditModeSelectFeedDuration = mEditCookProfile.getTimingHalfwayFeedDuration();
            // Auto keep warm is held as "1" or "0" because CookSetting.setSetting takes string
            // values; onItemCheckedChanged uses the same encoding.
            mNonEditModeSelectAutoKeepWarm = mEditCookProfile.isAutoKeepWarmEnabled() ? "1" : "0";
        }

        mCookSetting = new CookSetting(getContext(), mEditCookProfile);
        // Replaces the adapter data; the header views added in initHeadView are passed separately
        // and are not part of this list.
        mCookSettingAdapter.setNewData(mCookSetting.getCookSettingItemList());

        syncView();
    }

    /**
     * Fills the header for the current function kind, then shows the non-edit title, add icon,
     * schedule and start buttons outside edit mode, or the edit title and name input in edit mode.
     * It runs after every load, mode change and save.
     */
    private void syncView() {
        if (isOfficialFunction) {
            String name = mOfficialFunctionDetail.getName();
            if (name != null) {
                tvName.setText(name);
            }
            if (mEditCookProfile != null) {
                // The taste labels are indexed by taste value: index 2 is hard, 1 medium and 0
                // soft, the same values updateTasteView and the taste clicks use.
                List<String> tasteList = mEditCookProfile.getTasteList(getContext());
                tvTasteHard.setText(tasteList.get(2));
                tvTasteMedium.setText(tasteList.get(1));
                tvTasteSoft.setText(tasteList.get(0));

                updateTasteView(mEditCookProfile.getTaste());
            }

            // The taste header is hidden when the profile is missing and for keep-warm, KGSZ,
            // hot-rice and reheating functions.
            officialHead.setVisibility(mEditCookProfile != null && !mEditCookProfile.isKeepWarmFunction()
                    && !mEditCookProfile.isKGSZFunction() && !mEditCookProfile.isHotRiceFunction()
                    && !mEditCookProfile.isReheatingFunction() ? View.VISIBLE : View.GONE);
        } else {
            String name = mCustomerFunctionDetail.getName();
            if (name != null) {
                tvName.setText(name);
                // Pre-fills the edit field so entering edit mode starts from the current name;
                // saveEdit reads this field.
                etCookName.setText(name);
            }
            // Icons are loaded from the URLs in the detail through GlideUtils.
            GlideUtils.showUrl(getContext(), mCustomerFunctionDetail.getMaterialIcon(), ivMaterial);
            GlideUtils.showUrl(getContext(), mCustomerFunctionDetail.getPracticeIcon(), ivPractice);
            GlideUtils.showUrl(getContext(), mCustomerFunctionDetail.getTasteIcon(), ivTaste);

            String materialName = mCustomerFunctionDetail.getMaterialName();
            String practiceName = mCustomerFunctionDetail.getPracticeName();
            String tasteName = mCustomerFunctionDetail.getTasteName();
            if (materialName != null) {
                tvMaterial.setText(materialName);
            }
            if (practiceName != null) {
                tvPractice.setText(practiceName);
            }
            if (tasteName != null) {
                tvTaste.setText(tasteName);
            }

            customerHead.setVisibility(View.VISIBLE);
        }

        // Only turns focus on for the name container; nothing in this method turns it back off
        // after editing.
        if (isEditMode) {
            llEditCookName.setFocusable(true);
            llEditCookName.setFocusableInTouchMode(true);
        }

        rlNonEditTitle.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
        // The add icon shows only outside edit mode, with a loaded profile that is not a KGSZ
        // function.
        ivAdd.setVisibility(!isEditMode && mEditCookProfile != null && !mEditCookProfile.isKGSZFunction() ? View.VISIBLE : View.GONE);
        rlEditTitle.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        tvName.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
        llEditCookName.setVisibility(isEditMode ? View.VISIBLE : View.GONE);

        // The schedule button needs a loaded profile that reports schedule support, and is hidden
        // while editing.
        tvSchedule.setVisibility(!isEditMode && mEditCookProfile != null && mEditCookProfile.isSupportSchedule()? View.VISIBLE : View.GONE);
        tvStartCooking.setVisibility(isEditMode ? View.GONE : View.VISIBLE);

        // Edit and delete through the more icon exist only for user functions.
        ivMore.setVisibility(isOfficialFunction ? View.GONE : View.VISIBLE);
    }

    /**
     * Marks one taste as selected: 2 hard, 1 medium, 0 soft. The chosen row gets the light icon,
     * the select circle and row backgrounds and white text, and the other two get the normal ones.
     * Any other value changes nothing, so the previous look remains.
     */
    private void updateTasteView(int selectTaste) {
        if (selectTaste == 2) {
            ivTasteHard.setImageResource(R.drawable.epc_ic_taste_hard_light);
            ivTasteHard.setBackground(getResources().getDrawable(R.drawable.epc_layout_official_cook_circle_select_bg));
            ivTasteMedium.setImageResource(R.drawable.epc_ic_taste_medium);
            ivTasteMedium.setBackground(getResources().getDrawable(R.drawable.epc_layout_official_cook_circle_normal_bg));
            ivTasteSoft.setImageResource(R.drawable.epc_ic_taste_soft);
            ivTasteSoft.setBackground(getResources().getDrawable(R.drawable.epc_layout_official_cook_circle_normal_bg));
            tvTasteHard.setTextColor(getResources().getColor(R.color.epc_color_ffffff));
            tvTasteMedium.setTextColor(getResources().getColor(R.color.epc_color_1c1f1c));
            tvTasteSoft.setTextColor(getResources().getColor(R.color.epc_color_1c1f1c));
            llTasteHard.setBackground(getResources().getDrawable(R.drawable.epc_layout_official_cook_select_bg));
            llTasteMedium.setBackground(getResources().getDrawable(R.drawable.epc_layout_official_cook_normal_bg));
            llTasteSoft.setBackground(getResources().getDrawable(R.drawable.epc_layout_official_cook_normal_bg));
        } else if (selectTaste == 1) {
            ivTasteHard.setImageResource(R.drawable.epc_ic_taste_hard);
            ivTasteHard.setBackground(getResources().getDrawable(R.drawable.epc_layout_official_cook_circle_normal_bg));
            ivTasteMedium.setImageResource(R.drawable.epc_ic_taste_medium_light);
            ivTasteMedium.setBackground(getResources().getDrawable(R.drawable.epc_layout_official_cook_circle_select_bg));
            ivTasteSoft.setImageResource(R.drawable.epc_ic_taste_soft);
            ivTasteSoft.setBackground(getResources().getDrawable(R.drawable.epc_layout_official_cook_circle_normal_bg));
            tvTasteHard.setTextColor(getResources().getColor(R.color.epc_color_1c1f1c));
            tvTasteMedium.setTextColor(getResources().getColor(R.color.epc_color_ffffff));
            tvTasteSoft.setTextColor(getResources().getColor(R.color.epc_color_1c1f1c));
            llTasteHard.setBackground(getResources().getDrawable(R.drawable.epc_layout_official_cook_normal_bg));
            llTasteMedium.setBackground(getResources().getDrawable(R.drawable.epc_layout_official_cook_select_bg));
            llTasteSoft.setBackground(getResources().getDrawable(R.drawable.epc_layout_official_cook_normal_bg));
        } else if (selectTaste == 0) {
            ivTasteHard.setImageResource(R.drawable.epc_ic_taste_hard);
            ivTasteHard.setBackground(getResources().getDrawable(R.drawable.epc_layout_official_cook_circle_normal_bg));
            ivTasteMedium.setImageResource(R.drawable.epc_ic_taste_medium);
            ivTasteMedium.setBackground(getResources().getDrawable(R.drawable.epc_layout_official_cook_circle_normal_bg));
            ivTasteSoft.setImageResource(R.drawable.epc_ic_taste_soft_light);
            ivTasteSoft.setBackground(getResources().getDrawable(R.drawable.epc_layout_official_cook_circle_select_bg));
            tvTasteHard.setTextColor(getResources().getColor(R.color.epc_color_1c1f1c));
            tvTasteMedium.setTextColor(getResources().getColor(R.color.epc_color_1c1f1c));
            tvTasteSoft.setTextColor(getResources().getColor(R.color.epc_color_ffffff));
            llTasteHard.setBackground(getResources().getDrawable(R.drawable.epc_layout_official_cook_normal_bg));
            llTasteMedium.setBackground(getResources().getDrawable(R.drawable.epc_layout_official_cook_normal_bg));
            llTasteSoft.setBackground(getResources().getDrawable(R.drawable.epc_layout_official_cook_select_bg));
        }
    }

    /**
     * Each list click seeds a popup from the editable profile and sets a confirm callback that
     * writes the chosen value into the clicked item through CookSetting and redraws the whole
     * list.
     */
    private OnCookSettingAdapterListener onCookSettingAdapterListener = new OnCookSettingAdapterListener() {
        @Override
        public void onItemClick(CookSettingAdapter cookSettingAdapter, CookSettingItem cookSettingItem) {
            switch (cookSettingItem.getCookSettingType()) {
                case TYPE_COOK_DURATION:
                    // The picker opens at the current cook duration, limited to the profile's
                    // minimum and maximum.
                    choseCookDurationTimePopup.setDuration(mEditCookProfile.getCookDuration(), mEditCookProfile.getCookMinDuration(), mEditCookProfile.getCookMaxDuration());
                    choseCookDurationTimePopup.setConfirmOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The picked hours and minutes become minutes, e.g. 1 h 30 min gives
                            // 90.
                            int selectCookDuration = choseCookDurationTimePopup.getHourValue() * 60 + choseCookDurationTimePopup.getMinuteValue();
                            // The snapshot follows changes only outside edit mode, so a give-up
                            // after editing restores the value from before the edit.
                            if (!isEditMode) {
                                mNonEditModeSelectCookDuration = selectCookDuration;
                            }
                            mCookSetting.setSetting(cookSettingItem, String.valueOf(selectCookDuration));
                            cookSettingAdapter.notifyDataSetChanged();
                        }
                    });
                    choseCookDurationTimePopup.show(PreCookingActivity.this);
                    break;
                case TYPE_HOLD_PRESS_DURATION:
                    holdPressDurationPopupWindow.setDuration(mEditCookProfile.getHoldPressDuration(), mEditCookProfile.getHoldPressMinDuration(), mEditCookProfile.getHoldPressMaxDuration());
                    holdPressDurationPopupWindow.setOnHoldPressDurationPopupWindowListener(new HoldPressDurationPopupWindow.OnHoldPressDurationPopupWindowListener() {
                        @Override
                        public void onConfirmClick(HoldPressDurationPopupWindow holdPressDurationPopupWindow, int holdPressDuration) {
                            if (!isEditMode) {
                                mNonEditModeSelectHoldPressDuration = holdPressDuration;
                            }
                            mCookSetting.setSetting(cookSettingItem, String.valueOf(holdPressDuration));

                            // The feed time must stay below the hold-press time. When the new
                            // hold-press time is not above the current feed time, the feed item is
                            // reset to 0 (not set). Example: feed 10, hold-press set to 10, feed
                            // becomes 0.
                            if (holdPressDuration <= mEditCookProfile.getTimingHalfwayFeedDuration()) {
                                CookSettingItem feedCookSettingItem = mCookSetting.getSetting(CookSettingType.TYPE_FEED);
                                if (feedCookSettingItem != null) {
                                    mCookSetting.setSetting(feedCookSettingItem, "0");
                                }
                                if (!isEditMode) {
                                    mNonEditModeSelectFeedDuration = 0;
                                }
                            }
                            cookSettingAdapter.notifyDataSetChanged();
                        }
                    });
                    holdPressDurationPopupWindow.show(PreCookingActivity.this);
                    break;
                case TYPE_FEED:
                    // The feed picker opens at the current feed time, or at the minimum when it is
                    // 0. Its maximum is one less than the hold-press time, e.g. hold-press 15
                    // allows at most 14.
                    feedPopupWindow.setInfo(mEditCookProfile.getTimingHalfwayFeedDuration() == 0 ? mEditCookProfile.getMinTimingHalfwayFeedDuration() : mEditCookProfile.getTimingHalfwayFeedDuration(), mEditCookProfile.getMinTimingHalfwayFeedDuration(), mEditCookProfile.getHoldPressDuration() - 1);
                    feedPopupWindow.setOnFeedPopupWindowListener(new FeedPopupWindow.OnFeedPopupWindowListener() {
                        @Override
                        public void onTempNotSetting() {
                            // Choosing not to set a feed stores 0, the same value the hold-press
                            // handler uses to clear it.
                            int selectFeedDuration = 0;
                            if (!isEditMode) {
                                mNonEditModeSelectFeedDuration = selectFeedDuration;
                            }
                            mCookSetting.setSetting(cookSettingItem, String.valueOf(selectFeedDuration));
                            cookSettingAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onConfirmClick(int feedDuration) {
                            if (!isEditMode) {
                                mNonEditModeSelectFeedDuration = feedDuration;
                            }
                            mCookSetting.setSetting(cookSettingItem, String.valueOf(feedDuration));
                            cookSettingAdapter.notifyDataSetChanged();
                        }
                    });
                    feedPopupWindow.show(PreCookingActivity.this);
                    break;
            }
        }

        @Override
        public void onItemCheckedChanged(CookSettingAdapter cookSettingAdapter, CookSettingItem cookSettingItem, boolean isChecked) {
            // Only the auto keep warm switch reports checked changes; other types fall through the
            // switch unchanged.
            switch (cookSettingItem.getCookSettingType()) {
                case TYPE_AUTO_KEEP_WARM:
                    String autoKeepWarmValue;
                    if (isChecked) {
                        autoKeepWarmValue = "1";
                    } else {
                        autoKeepWarmValue = "0";
                    }
                    if (!isEditMode) {
                        mNonEditModeSelectAutoKeepWarm = autoKeepWarmValue;
                    }
                    mCookSetting.setSetting(cookSettingItem, autoKeepWarmValue);
                    cookSettingAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Both actions add this function to the picked device's shortcut list on the server first, and
     * then, if the device is online, write the name and the encoded original profile to the
     * device. The popup closes on success, on device failure and when the device is offline, but
     * stays open when the server call fails.
     */
    private FunctionReplacePopupWindow.OnFunctionReplacePopupWindowListener onFunctionReplacePopupWindowListener = new FunctionReplacePopupWindow.OnFunctionReplacePopupWindowListener() {
        @Override
        public void onAddNewClick(final FunctionReplacePopupWindow popupWindow, int position) {
            List<DeviceFunction> deviceFunctionList = functionReplacePopupWindow.getData();
            if (deviceFunctionList != null) {
                // The new entry's sequence is one more than the given position, e.g. position 3
                // gives sequence 4.
                final int localPosition = position + 1;
                // Copies the popup's list so the popup's own data is not changed by the added
                // entry.
                List<DeviceFunction> replaceDeviceFunctionList = new ArrayList<>(deviceFunctionList);
                DeviceFunction replaceDeviceFunction = new DeviceFunction();
                // The id and type codes match the ones sent by queryFuncAddDevice, "2" for
                // official and "1" for a user function.
                replaceDeviceFunction.id = (long) (isOfficialFunction ? mOfficialFunctionDetail.getId() : mCustomerFunctionDetail.getCustomerFunctionId());
                replaceDeviceFunction.type = isOfficialFunction ? "2" : "1";
                replaceDeviceFunction.sequence = localPosition;
                replaceDeviceFunctionList.add(replaceDeviceFunction);

                ProductService.shortDeviceFunction(mSelectDevice.getDid(), mSelectDevice.getModel(), "5", replaceDeviceFunctionList, new HttpCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // Online state is checked only after the server list has changed; an
                        // offline device gets a toast and no device write.
                        CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(mSelectDevice.getDid());
                        EPCookStatus epCookStatus = cookStatus.toEPCookStatus();
                        if (epCookStatus.isOffline()) {
                            popupWindow.dismiss();
                            ToastUtils.showToast(getContext(), getString(R.string.epc_toast_device_disconnect_modify));
                        } else {
                            String name = isOfficialFunction ? mOfficialFunctionDetail.getName() : mCustomerFunctionDetail.getName();
                            if (mOriginalCookProfile != null) {
                                // The sequence goes on the original profile, so the device
                                // receives the loaded settings plus the saved overlay, not changes
                                // made in the settings list.
                                mOriginalCookProfile.setSequence(localPosition);
                            }
                            String hexData = mOriginalCookProfile != null ? mOriginalCookProfile.toHexData() : null;
                            EPCookerDevice.setDeviceShow(mSelectDevice.getDid(), name, hexData, true, new EPCookerDevice.CommonHandler<String>() {
                                @Override
                                public void onSucceed(String result) {
                                    popupWindow.dismiss();
                                    ToastUtils.showToast(getContext(), getString(R.string.epc_toast_add_success));
                                }

                                @Override
                                public void onFailed(int code, String msg) {
                                    popupWindow.dismiss();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                    }
                });
            }
        }

        // Asks for confirmation with the names of the shortcut being replaced and of this
        // function. On confirm, the new entry takes the old entry's sequence and the old entry is
        // removed from the copied list, so the list keeps its length.
        @Override
        public void onReplaceClick(final FunctionReplacePopupWindow popupWindow, final DeviceFunction deviceFunction) {
            final String functionName = isOfficialFunction ? mOfficialFunctionDetail.getName() : mCustomerFunctionDetail.getName();
            confirmPopup.setBgHide(false);
            confirmPopup.setTitle(String.format(getString(R.string.epc_replace_function_confirm), deviceFunction.functionName, functionName))
                    .setConfirmTitle(getString(R.string.epc_replace))
                    .setConfirmOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<DeviceFunction> deviceFunctionList = functionReplacePopupWindow.getData();
                            if (deviceFunctionList != null) {
                                final int localPosition = deviceFunction.sequence;
                                List<DeviceFunction> replaceDeviceFunctionList = new ArrayList<>(deviceFunctionList);
                                DeviceFunction replaceDeviceFunction = new DeviceFunction();
                                replaceDeviceFunction.id = (long) (isOfficialFunction ? mOfficialFunctionDetail.getId() : mCustomerFunctionDetail.getCustomerFunctionId());
                                replaceDeviceFunction.type = isOfficialFunction ? "2" : "1";
                                replaceDeviceFunction.sequence = localPosition;
                                replaceDeviceFunctionList.add(replaceDeviceFunction);
                                // List.remove(Object) drops the first element equal to the clicked
                                // entry, the same object the popup handed in.
                                replaceDeviceFunctionList.remove(deviceFunction);

                                ProductService.shortDeviceFunction(mSelectDevice.getDid(), mSelectDevice.getModel(), "5", replaceDeviceFunctionList, new HttpCallback() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(mSelectDevice.getDid());
                                        EPCookStatus epCookStatus = cookStatus.toEPCookStatus();
                                        if (epCookStatus.isOffline()) {
                                            popupWindow.dismiss();
                                            ToastUtils.showToast(getContext(), getString(R.string.epc_toast_device_disconnect_modify));
                                        } else {
                                            // As in the add path, the original profile carries the
                                            // slot sequence to the device.
                                            if (mOriginalCookProfile != null) {
                                                mOriginalCookProfile.setSequence(localPosition);
                                            }
                                            String cookProfileHex = mOriginalCookProfile != null ? mOriginalCookProfile.toHexData() : null;
                                            EPCookerDevice.setDeviceShow(mSelectDevice.getDid(),
                                                    functionName,
                                                    cookProfileHex, true,
                                                    new EPCookerDevice.CommonHandler<String>() {
                                                        @Override
                                                        public void onSucceed(String result) {
                                                            popupWindow.dismiss();
                                                            ToastUtils.showToast(getContext(), getString(R.string.epc_toast_replace_success));
                                                        }

                                                        @Override
                                                        public void onFailed(int code, String msg) {
                                                            popupWindow.dismiss();
                                                        }
                                                    });
                                        }
                                    }

                                    @Override
                                    public void onFailure(int code, String msg) {
                                    }
                                });
                            }
                        }
                    }).show();
        }
    };

    private LoadingView.ReLoadingClick onReLoadingClick = new LoadingView.ReLoadingClick() {
        @Override
        public void onClick() {
            refreshData();
        }
    };

    /**
     * Edit turns on edit mode and redraws the title and buttons; Delete asks for confirmation
     * first.
     */
    private PreCookMorePopupWindow.OnPreCookMorePopupWindowListener onPreCookMorePopupWindowListener = new PreCookMorePopupWindow.OnPreCookMorePopupWindowListener() {
        @Override
        public void onEditClick(PreCookMorePopupWindow preCookMorePopupWindow) {
            preCookMorePopupWindow.setBgHide(false);

            isEditMode = true;
            syncView();
        }

        @Override
        public void onDeleteClick(PreCookMorePopupWindow preCookMorePopupWindow) {
            preCookMorePopupWindow.setBgHide(false);

            showDeleteFunctionPopup();
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.iv_back) {
                onBackPressed();
            } else if (viewId == R.id.iv_add) {
                // Before the device list opens, asks the server which of the user's devices
                // already hold this function. The answer drives row text and enabled state in add
                // mode. A failed query shows nothing and opens no popup.
                if (isRefreshSuccess) {
                    List<CDevice> devices = TokitManager.getDeviceManager().getDevices();
                    ProductService.queryFuncAddDevice(mId, isOfficialFunction ? "2" : "1", devices, new HttpCallback<DeviceFunctionCheck>() {
                        @Override
                        public void onSuccess(DeviceFunctionCheck result) {
                            mCheckFunction = result;

                            showSelectDevicePopup(SelectMode.MODE_ADD_DEVICE_FUNCTION);
                        }

                        @Override
                        public void onFailure(int code, String msg) {

                        }
                    });
                }
            } else if (viewId == R.id.iv_more) {
                if (isRefreshSuccess) {
                    showMorePopup();
                }
            } else if (viewId == R.id.tv_save) {
                if (isRefreshSuccess) {
                    saveEdit();
                }
            } else if (viewId == R.id.tv_cancel) {
                if (isRefreshSuccess) {
                    showGiveUpEditCustomerFunctionPopup();
                }
            } else if (viewId == R.id.ll_taste_hard) {
                // Taste taps change only the editable profile and the header look; they take
                // effect when cooking is started or scheduled.
                mEditCookProfile.setTaste(2);
                updateTasteView(2);
            } else if (viewId == R.id.ll_taste_medium) {
                mEditCookProfile.setTaste(1);
                updateTasteView(1);
            } else if (viewId == R.id.ll_taste_soft) {
                mEditCookProfile.setTaste(0);
                updateTasteView(0);
            } else if (viewId == R.id.tv_schedule) {
                showSelectDevicePopup(SelectMode.MODE_SCHEDULE);
            } else if (viewId == R.id.tv_start_cooking) {
                showSelectDevicePopup(SelectMode.MODE_START_COOKING);
            }
        }
    };

    /**
     * Listens for device property broadcasts after a start command. When the selected device
     * reports cooking, keep warm, schedule or pressure relief, it stores the editable profile
     * under the function id for syncData, opens CookingActivity for that device and unregisters
     * itself. Other devices and idle states are ignored, so it keeps waiting.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "GET_DEVICE_PROP_ACTION":
                    String did = intent.getStringExtra("did");
                    // Compares against mSelectDevice, which startCooking's caller set before the
                    // command was sent.
                    if (mSelectDevice.getDid().equals(did)) {
                        CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(did);
                        EPCookStatus epCookStatus = cookStatus.toEPCookStatus();
                        if (epCookStatus.isCooking() || epCookStatus.isKeepWarm() || epCookStatus.isSchedule() || epCookStatus.isPressureRelief()) {
                            String cookProfile = null;
                            if (mEditCookProfile != null) {
                                cookProfile = mEditCookProfile.toHexData();
                            }
                            if (isOfficialFunction) {
                                // Storing here, only after the device confirms an active state,
                                // means a failed start does not overwrite the saved settings.
                                spUtils.setCookProfile(String.valueOf(mOfficialFunctionDetail.getId()), cookProfile);
                            } else {
                                spUtils.setCookProfile(String.valueOf(mCustomerFunctionDetail.getCustomerFunctionId()), cookProfile);
                            }

                            Intent openCookingIntent = new Intent(getContext(), CookingActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("did", mSelectDevice.getDid());
                            openCookingIntent.putExtras(bundle);
                            startActivity(openCookingIntent);

                            unregisterReceiver(mBroadcastReceiver);
                            isReceiverRegistered = false;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Sends the function name and encoded editable profile to the device. On success it reports
     * the start to the server, registers the receiver and then asks the device manager to fetch
     * this device's properties, whose broadcast the receiver waits for. A failed command does
     * nothing further.
     */
    private void startCooking(final CDevice device) {
        if (device != null) {
            String name = isOfficialFunction ? mOfficialFunctionDetail.getName() : mCustomerFunctionDetail.getName();
            if (mEditCookProfile != null) {
                mEditCookProfile.setSequence(9);
            }
            String hexData = mEditCookProfile != null ? mEditCookProfile.toHexData() : null;
            EPCookerDevice.startCooking(device.getDid(),
                    name,
                    hexData,
                    new EPCookerDevice.CommonHandler() {
                        @Override
                        public void onSucceed(Object result) {
                            // Reports model, device id, user id, cook duration, profile id and
                            // whether a schedule was set.
                            PostDataService.pushStartCookData("2", device.getModel(), device.getDid(), TokitManager.getUserManager().getUserId(), mEditCookProfile.getCookDuration(), String.valueOf(mEditCookProfile.getId()), mEditCookProfile.isScheduleEnabled());

                            IntentFilter filter = new IntentFilter();
                            filter.addAction("GET_DEVICE_PROP_ACTION");
                            // Registered before setGetProp so the answer to that request can reach
                            // the receiver.
                            getContext().registerReceiver(mBroadcastReceiver, filter);
                            isReceiverRegistered = true;

                            TokitManager.getDeviceManager().setGetProp(device.getDid());
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                        }
                    });
        }
    }

    /**
     * Drops the menu under the more icon. The x offset moves it left by its width minus the icon
     * width minus 8 dp, so its right edge ends 8 dp past the icon's right edge, e.g. 120 px menu,
     * 24 px icon and 8 px give -88. It sits 10 dp below the icon.
     */
    private void showMorePopup() {
        morePopupWindow.setBgHide(true);
        morePopupWindow.showAsDropDown(ivMore, -(morePopupWindow.getWidth() - ivMore.getWidth() - Utils.dipToPx(getContext(), 8)), Utils.dipToPx(getContext(), 10));
    }

    /**
     * Deletes the user function on the server after confirmation; on success it shows a toast and
     * leaves the screen, and on failure nothing happens.
     */
    private void showDeleteFunctionPopup() {
        confirmPopup.setBgHide(true);
        confirmPopup.setTitle(getString(R.string.epc_delete_function_confirm))
                .setConfirmTitle(getString(R.string.epc_delete))
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductService.deleteCustomerFunction(mCustomerFunctionDetail.getCustomerFunctionId(), new HttpCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                ToastUtils.showToast(getContext(), getString(R.string.epc_toast_already_delete_function));
                                onBackPressed();
                            }

                            @Override
                            public void onFailure(int code, String msg) {

                            }
                        });
                    }
                }).show();
    }

    /**
     * Rejects a name that is blank after trimming, but sends the untrimmed text. Only the
     * material, practice and taste ids from the loaded detail plus auto keep warm and hold-press
     * time from the editable profile are set on the request. On success it refreshes the snapshot,
     * leaves edit mode, updates the local name and redraws; on failure it shows the server
     * message.
     */
    private void saveEdit() {
        final String name = etCookName.getText().toString();

        if (TextUtils.isEmpty(name.trim())) {
            ToastUtils.showToast(getContext(), getString(R.string.epc_toast_please_input_customer_name));
        } else {
            if (mEditCookProfile != null) {
                CustomerFunctionDetail customerFunctionDetail = new CustomerFunctionDetail();
                customerFunctionDetail.setMaterialId(mCustomerFunctionDetail.getMaterialId());
                customerFunctionDetail.setPracticeId(mCustomerFunctionDetail.getPracticeId());
                customerFunctionDetail.setTasteId(mCustomerFunctionDetail.getTasteId());
                customerFunctionDetail.setAutoKeepWarm(mEditCookProfile.isAutoKeepWarmEnabled());
                customerFunctionDetail.setHoldPressureDuration(mEditCookProfile.getHoldPressDuration());

                ProductService.updateCustomerFunction(mCustomerFunctionDetail.getCustomerFunctionId(), customerFunctionDetail, name, "5", "1", new HttpCallback<CustomerFunction>() {
                    @Override
                    public void onSuccess(CustomerFunction result) {
                        // The keyboard from the name field is closed before the view switches back
                        // to the non-edit title.
                        hideSoftInput();

                        ToastUtils.showToast(getContext(), getString(R.string.epc_toast_already_save_to_shortcut_function));
                        // The saved values become the new state that a later give-up restores.
                        mNonEditModeSelectCookDuration = mEditCookProfile.getCookDuration();
                        mNonEditModeSelectHoldPressDuration = mEditCookProfile.getHoldPressDuration();
                        mNonEditModeSelectFeedDuration = mEditCookProfile.getTimingHalfwayFeedDuration();
                        mNonEditModeSelectAutoKeepWarm = mEditCookProfile.isAutoKeepWarmEnabled() ? "1" : "0";
                        isEditMode = false;
                        mCustomerFunctionDetail.setName(name);
                        syncView();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtils.showToast(getContext(), msg);
                    }
                });
            }
        }
    }

    /**
     * After confirmation, writes the snapshot values back into the cook duration, hold-press, feed
     * and auto keep warm items, leaves edit mode and redraws. Example: hold-press 20 before
     * editing, changed to 30 while editing, is written back as "20". Types other than these four
     * are left as they are.
     */
    private void showGiveUpEditCustomerFunctionPopup() {
        confirmPopup.setBgHide(true);
        confirmPopup.setTitle(getString(R.string.epc_give_up_edit_customer_function))
                .setConfirmTitle(getString(R.string.epc_give_up))
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //回滚设置
                        List<CookSettingItem> cookSettingItemList = mCookSetting.getCookSettingItemList();
                        if (cookSettingItemList != null) {
                            for (int i = 0; i < cookSettingItemList.size(); i++) {
                                CookSettingItem cookSettingItem = cookSettingItemList.get(i);
                                CookSettingType cookSettingType = cookSettingItem.getCookSettingType();
                                switch (cookSettingType) {
                                    case TYPE_COOK_DURATION:
                                        mCookSetting.setSetting(cookSettingItem, String.valueOf(mNonEditModeSelectCookDuration));
                                        break;
                                    case TYPE_HOLD_PRESS_DURATION:
                                        mCookSetting.setSetting(cookSettingItem, String.valueOf(mNonEditModeSelectHoldPressDuration));
                                        break;
                                    case TYPE_FEED:
                                        mCookSetting.setSetting(cookSettingItem, String.valueOf(mNonEditModeSelectFeedDuration));
                                        break;
                                    case TYPE_AUTO_KEEP_WARM:
                                        mCookSetting.setSetting(cookSettingItem, String.valueOf(mNonEditModeSelectAutoKeepWarm));
                                        break;
                                }
                            }
                        }

                        isEditMode = false;

                        syncView();
                        mCookSettingAdapter.notifyDataSetChanged();
                    }
                }).show();
    }

    /**
     * Why the device popup is opened; it selects the title, the row rules and the click action.
     */
    private enum SelectMode {
        MODE_SCHEDULE,
        MODE_START_COOKING,
        MODE_ADD_DEVICE_FUNCTION,
    }

    /**
     * Lists only the user's devices whose model is in the pressure cooker group and applies state
     * rules per row. Offline rows are usable only for adding, and only when the function is not on
     * the device yet. Idle rows (standby without pressure relief, finished, stage finished or
     * cover-unlock standby) are usable for every mode, except for adding when already present. All
     * other states show as running and are disabled.
     */
    private void showSelectDevicePopup(final SelectMode selectMode) {
        List<CDevice> devices = TokitManager.getDeviceManager().getDevices();
        List<CDevice> epDeviceList = new ArrayList<>();
        if (devices != null) {
            for (int i = 0; i < devices.size(); i++) {
                CDevice device = devices.get(i);
                // With no devices, or none of the matching models, the popup opens with an empty
                // list.
                if (CookUtils.isInGroupModels(device.getModel(), Constants.EP_MODELS)) {
                    epDeviceList.add(device);
                }
            }
        }
        if (selectMode == SelectMode.MODE_ADD_DEVICE_FUNCTION) {
            selectDevicePopup.setTitle(getString(R.string.epc_select_add_device));
        } else if (selectMode == SelectMode.MODE_SCHEDULE || selectMode == SelectMode.MODE_START_COOKING) {
            selectDevicePopup.setTitle(getString(R.string.epc_select_ep_cooker));
        }
        selectDevicePopup.setBgHide(true);
        selectDevicePopup.setDevices(epDeviceList)
                .setOnBindDeviceInfoView(new SelectDevicePopup.OnBindDeviceInfoView() {
                    @Override
                    public void onBindView(BaseViewHolder holder, CDevice device) {
                        CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(device.getDid());
                        EPCookStatus epCookStatus = cookStatus.toEPCookStatus();
                        boolean isFunctionAlreadyAddToDevice = isFunctionAlreadyAddToDevice(device);

                        View itemView = holder.itemView;
                        TextView tvState = holder.getView(R.id.tv_state);
                        if (epCookStatus.isOffline()) {
                            if (selectMode == SelectMode.MODE_ADD_DEVICE_FUNCTION) {
                                if (isFunctionAlreadyAddToDevice) {
                                    tvState.setText(getString(R.string.epc_device_status_offline_and_function_already_save_to_device));
                                } else {
                                    tvState.setText(getString(R.string.epc_device_status_offline));
                                }

                                itemView.setAlpha(isFunctionAlreadyAddToDevice ? 0.4f : 1.0f);
                                itemView.setEnabled(!isFunctionAlreadyAddToDevice);
                            } else if (selectMode == SelectMode.MODE_SCHEDULE || selectMode == SelectMode.MODE_START_COOKING) {
                                tvState.setText(getString(R.string.epc_device_status_offline));

                                itemView.setAlpha(0.4f);
                                itemView.setEnabled(false);
                            }
                        } else if ((epCookStatus.isStandBy() && !epCookStatus.isPressureRelief()) || epCookStatus.isCookingFinish() || epCookStatus.isCookingStageFinish() || epCookStatus.isCoverUnlockStandby()) {
                            if (selectMode == SelectMode.MODE_ADD_DEVICE_FUNCTION) {
                                if (isFunctionAlreadyAddToDevice) {
                                    tvState.setText(getString(R.string.epc_device_status_standby_and_function_already_save_to_device));
                                } else {
                                    tvState.setText(getString(R.string.epc_device_status_standby));
                                }

                                itemView.setAlpha(isFunctionAlreadyAddToDevice ? 0.4f : 1.0f);
                                itemView.setEnabled(!isFunctionAlreadyAddToDevice);
                            } else if (selectMode == SelectMode.MODE_SCHEDULE || selectMode == SelectMode.MODE_START_COOKING) {
                                tvState.setText(getString(R.string.epc_device_status_standby));

                                itemView.setAlpha(1.0f);
                                itemView.setEnabled(true);
                            }
                        } else {
                            tvState.setText(getString(R.string.epc_device_status_running));

                            itemView.setAlpha(0.4f);
                            itemView.setEnabled(false);
                        }
                    }
                }).setOnClickDevice(new SelectDevicePopup.OnClickDeviceListener() {
            @Override
            public void onClick(View view, CDevice device) {
                // Stored before any state check because the receiver and the later callbacks use
                // it.
                mSelectDevice = device;

                if (selectMode == SelectMode.MODE_ADD_DEVICE_FUNCTION) {
                    CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(mSelectDevice.getDid());
                    EPCookStatus epCookStatus = cookStatus.toEPCookStatus();
                    boolean isFunctionAlreadyAddToDevice = isFunctionAlreadyAddToDevice(mSelectDevice);
                    // The same state rules are checked again at click time against the latest
                    // status, with adding allowed while offline or idle.
                    if (epCookStatus.isOffline() || (epCookStatus.isStandBy() && !epCookStatus.isPressureRelief()) || epCookStatus.isCookingFinish() || epCookStatus.isCookingStageFinish() || epCookStatus.isCoverUnlockStandby()) {
                        if (isFunctionAlreadyAddToDevice) {
                            //已经添加过，不用再操作
                            ToastUtils.showToast(getContext(), getString(R.string.epc_toast_already_save_to_device));
                        } else {
                            // Fetches the device's current shortcut list and shows it in the
                            // replace popup, where the user adds this function in a new slot or
                            // replaces an existing one.
                            ProductService.queryDeviceFunction(mSelectDevice.getDid(), mSelectDevice.getModel(), "5", new HttpCallback<List<DeviceFunction>>() {
                                @Override
                                public void onSuccess(List<DeviceFunction> result) {
                                    selectDevicePopup.setBgHide(false);
                                    functionReplacePopupWindow.setBgHide(true);

                                    functionReplacePopupWindow.setData(result);
                                    functionReplacePopupWindow.show();
                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                }
                            });
                        }

                    } else {
                        ToastUtils.showToast(getContext(), getString(R.string.epc_toast_device_running_action_fail));
                    }
                } else if (selectMode == SelectMode.MODE_SCHEDULE) {
                    CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(mSelectDevice.getDid());
                    EPCookStatus epCookStatus = cookStatus.toEPCookStatus();
                    if (epCookStatus.isOffline()) {
                        ToastUtils.showToast(getContext(), getString(R.string.epc_toast_device_disconnect_action_fail));
                    } else {
                        // Scheduling needs an online device in one of the idle states.
                        if ((epCookStatus.isStandBy() && !epCookStatus.isPressureRelief()) || epCookStatus.isCookingFinish() || epCookStatus.isCookingStageFinish() || epCookStatus.isCoverUnlockStandby()) {
                            selectDevicePopup.setBgHide(false);

                            preTimePopup.setBgHide(true);
                            preTimePopup.setConfirmOnClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The chosen clock time in minutes since midnight, e.g. 07:30
                                    // gives 450.
                                    int scheduleDuration = preTimePopup.getHourValue() * 60 + preTimePopup.getMinuteValue();

                                    Calendar calendar = Calendar.getInstance();
                                    int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                                    int currentMinute = calendar.get(Calendar.MINUTE);
                                    int currentDuration = currentHour * 60 + currentMinute;

                                    // The picked time is minutes since midnight and is compared
                                    // with the current clock time in the same form; a time earlier
                                    // than now is taken as the next day. It is accepted when more
                                    // than the total cook duration remains until it. Otherwise the
                                    // user is asked to start at once with no schedule. Example: at
                                    // 18:00 (1080) with a 60-minute total, 18:30 (1110) and exactly
                                    // 19:00 (1140) both prompt, while 19:30 (1170) and 07:00 (420)
                                    // are accepted. No day is attached to the value.
                                    if ((scheduleDuration - currentDuration + 1440) % 1440 > mEditCookProfile.getTotalCookDuration()) {
                                        // The profile stores the chosen time of day, not a delay.
                                        mEditCookProfile.setScheduleDuration(scheduleDuration);
                                        mEditCookProfile.setScheduleEnabled(true);
                                        startCooking(mSelectDevice);
                                    } else {
                                        preTimePopup.setBgHide(false);
                                        confirmPopup.setBgHide(true);
                                        confirmPopup.setTitle(getString(R.string.epc_schedule_too_short_confirm));
                                        confirmPopup.setConfirmTitle(getString(R.string.epc_start_cooking));
                                        confirmPopup.setConfirmOnClick(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Starting at once from this prompt clears the
                                                // schedule so the device cooks immediately.
                                                mEditCookProfile.setScheduleDuration(0);
                                                mEditCookProfile.setScheduleEnabled(false);
                                                startCooking(mSelectDevice);
                                            }
                                        });

                                        confirmPopup.show();
                                    }
                                }
                            });
                            // Passes the function id to the time picker before showing it.
                            preTimePopup.setFunId(mId, 0);
                            preTimePopup.show();
                        } else {
                            ToastUtils.showToast(getContext(), getString(R.string.epc_toast_device_running_action_fail));
                        }
                    }
                } else if (selectMode == SelectMode.MODE_START_COOKING) {
                    CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(mSelectDevice.getDid());
                    EPCookStatus epCookStatus = cookStatus.toEPCookStatus();
                    if (epCookStatus.isOffline()) {
                        ToastUtils.showToast(getContext(), getString(R.string.epc_toast_device_disconnect_action_fail));
                    } else {
                        if ((epCookStatus.isStandBy() && !epCookStatus.isPressureRelief()) || epCookStatus.isCookingFinish() || epCookStatus.isCookingStageFinish() || epCookStatus.isCoverUnlockStandby()) {
                            // Clears any schedule left on the reused editable profile by an
                            // earlier schedule attempt before starting at once.
                            mEditCookProfile.setScheduleDuration(0);
                            mEditCookProfile.setScheduleEnabled(false);
                            startCooking(mSelectDevice);
                        } else {
                            ToastUtils.showToast(getContext(), getString(R.string.epc_toast_device_running_action_fail));
                        }
                    }
                }
            }
        }).showAndStart();
    }

    /**
     * Hides the keyboard using the window's decor view token, so it works whichever view holds
     * focus.
     */
    private void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Searches the stored check result for the device id and returns its isExist flag from the
     * first match. It returns false when the add check has not run, has no device list or does not
     * contain the device.
     */
    private boolean isFunctionAlreadyAddToDevice(CDevice device) {
        boolean isFunctionAlreadyAddToDevice = false;
        List<DeviceFunctionCheck.Device> checkDeviceList = null;
        if (mCheckFunction != null) {
            checkDeviceList = mCheckFunction.devices;
        }

        if (checkDeviceList != null) {
            for (int i = 0; i < checkDeviceList.size(); i++) {
                DeviceFunctionCheck.Device checkDevice = checkDeviceList.get(i);
                if (checkDevice.did.equals(device.getDid())) {
                    isFunctionAlreadyAddToDevice = checkDevice.isExist;
                    break;
                }
            }
        }
        return isFunctionAlreadyAddToDevice;
    }
}
