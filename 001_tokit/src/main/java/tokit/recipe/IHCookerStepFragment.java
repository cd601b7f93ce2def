/*
 * Shows a recipe's steps as a horizontally paged, snapping list of step cards and drives an
 * induction cooker through them. onCreateView reads the recipe, device id and recipe id from the
 * arguments, then wires the pager, the page indicator and the adapter; when a device id is already
 * present it jumps to that device's current step. Clicks on the adapter's buttons reach onClick,
 * which opens confirm popups or calls IHCookerDevice after showing the loading dialog; the
 * handlers close it and, on success, ask the device manager to fetch properties for did again.
 * Between onResume and onPause a receiver turns those property broadcasts into step updates and
 * tells the hosting RecipeActivity whether cooking is running.
 */
package tokit.recipe;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlalia.core.Constants;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.method.IHCookerDevice;
import com.fenlalia.core.iot.profile.IHCookProfile;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.IHCookStatus;
import com.fenlalia.core.utils.DisplayUtils;
import com.fenlalia.core.utils.TextUtils;
import com.fenlalia.core.widget.LinearSelector;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.dialog.LoadingDialog;
import com.fenlalia.core.widget.popup.ConfirmPopup;
import com.fenlalia.core.widget.popup.SelectDevicePopup;

import java.util.Arrays;

import tokit.net.api.PostDataService;
import tokit.net.bean.RecipeDetailInfo;
import tokit.recipe.adapter.GifRecipeAdapter;
import tokit.recipe.base.BaseRecipeFragment;

/**
 * 电磁炉步骤
 */
public class IHCookerStepFragment extends BaseRecipeFragment implements View.OnClickListener {
    private LinearLayoutManager linearLayoutManager;
    private PagerSnapHelper pagerSnapHelper;
    private RecyclerView rv_gif_recipe;
    private LinearSelector ls_select;
    /**
     * Holds the step list and the per-step state (selected step, current step, cook status, finish
     * and first-run flags) that the click and broadcast paths read and change.
     */
    private GifRecipeAdapter gifRecipeAdapter;
    /**
     * Preference file that stores the "recipe_init" flag; it is read once in onCreateView and
     * cleared when cooking starts or the start popup is tapped.
     */
    private SharedPreferences preferences;

    /**
     * Comes from the arguments and is dereferenced in onCreateView without a check, so the
     * "recipe_detail" argument must be supplied.
     */
    private RecipeDetailInfo mRecipeDetail;
    private int recipe_id;

    private LoadingDialog loadingDialog;

    /**
     * Default cooking profile parsed from a fixed hex payload; startCook replaces it with the
     * recipe's cookscript when that is non-empty, and then overwrites the recipe type, menu index
     * and weigh flag before sending it.
     */
    private IHCookProfile profile = IHCookProfile.fromData("03100200000002e2000304000000932d000102020000000000000000008001c8b4011414008001c8b4011414008001c8b4011414008000c8b4001414008000c8b4001414008000c8b4001414008000c8b4001414008000c8b4001414008000c8b4001414008000c8b4001414008000c8b4001414008000c8b4001414008000c8b4001414008000c8b4001414008000c8b400141400000000000000000000371e",
            "");
    /**
     * Target device id, taken from the arguments or from the device picked in startCook; the
     * receiver ignores property broadcasts for any other id.
     */
    private String did;

    /**
     * Shared by start, end, pause and play; a success requests a property fetch so the receiver
     * can redraw the step state, while a failure only closes the dialog, with no message.
     */
    private IHCookerDevice.CommonHandler<String> commonHandler = new IHCookerDevice.CommonHandler<String>() {
        @Override
        public void onSucceed(String result) {
            if (TokitManager.getDeviceManager() != null) {
                TokitManager.getDeviceManager().setGetProp(did);
            }
            loadingDialog.dismiss();

        }

        @Override
        public void onFailed(int code, String msg) {
            loadingDialog.dismiss();
        }
    };

    private IHCookerDevice.CommonHandler<String> nextCommonHandler = new IHCookerDevice.CommonHandler<String>() {
        @Override
        public void onSucceed(String result) {
            if (TokitManager.getDeviceManager() != null) {
                TokitManager.getDeviceManager().setGetProp(did);
            }
            // Advances to one past the adapter's selected step, e.g. selected 2 gives nextStep(3),
            // which moves only if 3 is inside the step list.
            nextStep(gifRecipeAdapter.getSelectStep() + 1);
            loadingDialog.dismiss();

        }

        @Override
        public void onFailed(int code, String msg) {
            loadingDialog.dismiss();
            ToastUtils.showToast(getContext(), "操作失效");
        }
    };

    /**
     * Used only for continue-cook; it behaves like commonHandler, except that a failure also shows
     * a toast.
     */
    private IHCookerDevice.CommonHandler<String> continueCommonHandler = new IHCookerDevice.CommonHandler<String>() {
        @Override
        public void onSucceed(String result) {
            if (TokitManager.getDeviceManager() != null) {
                TokitManager.getDeviceManager().setGetProp(did);
            }

            loadingDialog.dismiss();
        }

        @Override
        public void onFailed(int code, String msg) {
            loadingDialog.dismiss();
            ToastUtils.showToast(getContext(), "操作失效");
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recipe_fragment_step, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mRecipeDetail = bundle.getParcelable("recipe_detail");
            did = bundle.getString("did");
            recipe_id = bundle.getInt("recipe_id");
        }
        // The analytics page name joins the recipe id and name, e.g. id 12 and name "Soup" give
        // "/食谱详情步骤/12.Soup页".
        upScreen("/食谱详情步骤/" + recipe_id + "." + mRecipeDetail.name + "页", "食谱详情步骤页", "");
        preferences = getContext().getSharedPreferences("recipe_init_in", Context.MODE_PRIVATE);
        loadingDialog = new LoadingDialog(getContext());
        // Defaults to false when the flag was never written; the value goes to the adapter at
        // setInitRecipe below.
        boolean isInitRecipe = preferences.getBoolean("recipe_init", false);

        rv_gif_recipe = view.findViewById(R.id.rv_gif_recipe);

        ls_select = view.findViewById(R.id.ls_select);
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // The snap helper makes each step card settle as one page; the scroll listener uses it to
        // find the card now shown.
        pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(rv_gif_recipe);
        rv_gif_recipe.setLayoutManager(linearLayoutManager);
        gifRecipeAdapter = new GifRecipeAdapter();
        gifRecipeAdapter.setNewData(mRecipeDetail.steps);
        rv_gif_recipe.setAdapter(gifRecipeAdapter);

        rv_gif_recipe.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // While dragging and at rest, the indicator follows the snapped card, but only the
                // rest state below commits it as the adapter's selected step and refreshes the
                // device properties.
                if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    View snapView = pagerSnapHelper.findSnapView(layoutManager);
                    int position = rv_gif_recipe.getChildAdapterPosition(snapView);
                    ls_select.setCurSize(position);
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    View snapView = pagerSnapHelper.findSnapView(layoutManager);
                    int position = rv_gif_recipe.getChildAdapterPosition(snapView);
                    gifRecipeAdapter.setSelectStep(position);
                    if (TokitManager.getDeviceManager() != null && !com.fenlalia.core.utils.TextUtils.isEmpty(did)) {
                        TokitManager.getDeviceManager().setGetProp(did);
                    }
                }
            }
        });
        initRecipeFragment(rv_gif_recipe, R.id.vdeio_play_view, pagerSnapHelper);
        // One indicator mark per step card.
        ls_select.setSize(gifRecipeAdapter.getItemCount());
        gifRecipeAdapter.setOnClickListener(this);
        gifRecipeAdapter.setOnNextStep(new GifRecipeAdapter.OnNextStep() {
            @Override
            public void onNext(int currStep) {
                nextStep(currStep);
            }
        });
        gifRecipeAdapter.setInitRecipe(isInitRecipe);

        // Only an id longer than two characters is treated as a bound device; the adapter scrolls
        // to the step that matches the device state and returns its index for the indicator.
        if (did != null && did.length() > 2) {
            int index = gifRecipeAdapter.nextCookingStep(rv_gif_recipe, did);
            ls_select.setCurSize(index);
            TokitManager.getDeviceManager().setGetProp(did);
        }
        return view;
    }

    /**
     * Lists the connected devices filtered by the IH models; each row shows offline, cooking,
     * sleeping (all at half opacity) or standby (full opacity) from the cached cook status.
     */
    private void showSelectDevice() {
        if (TokitManager.getDeviceManager() != null) {
            new SelectDevicePopup(getActivity()).setTitle("选择热敏炉")
                    .setModels(Arrays.asList(Constants.IH_MODELS))
                    .setDevices(TokitManager.getDeviceManager().getDevices())
                    .setOnBindDeviceInfoView(new SelectDevicePopup.OnBindDeviceInfoView() {
                        @Override
                        public void onBindView(BaseViewHolder holder, CDevice device) {
                            holder.setText(R.id.tv_name, DisplayUtils.setTextViewLine(device.getName(), 12));
                            CookStatus cs = TokitManager.getDeviceManager().getCookStatus(device.getDid());
                            IHCookStatus status = cs.toIHCookStatus();
                            if (!status.isOnline()) {
                                holder.setText(R.id.tv_state, "离线中");
                                holder.itemView.setAlpha(0.5f);
                            } else if (status.isRunning()) {
                                holder.setText(R.id.tv_state, "烹饪中");
                                holder.itemView.setAlpha(0.5f);
                            } else if (status.isSleep()) {
                                holder.setText(R.id.tv_state, "休眠中");
                                holder.itemView.setAlpha(0.5f);
                            } else {
                                holder.setText(R.id.tv_state, "待机中");
                                holder.itemView.setAlpha(1f);
                            }
                        }
                    }).setOnClickDevice(new SelectDevicePopup.OnClickDeviceListener() {
                @Override
                public void onClick(View view, CDevice device) {
                    if (device != null) {
                        CookStatus cs = TokitManager.getDeviceManager().getCookStatus(device.getDid());
                        IHCookStatus status = cs.toIHCookStatus();
                        // Cooking starts only in this standby state; the checks below only show
                        // toasts and run even after a start.
                        if (status.isStandby2()) {
                            startCook(device);
                        }
                        if (!status.isOnline()) {
                            ToastUtils.showToast(getContext(), "设备未连接，无法操作");
                        } else {
                            if (status.isSleep()) {
                                ToastUtils.showToast(getContext(), "设备未连接，无法操作");
                            }
                            if (status.isRunning()) {
                                ToastUtils.showToast(getContext(), "设备运行中，无法操作");
                            }
                        }
                    }

                }
            }).showAndStart();
        }
    }

    /**
     * Logs the event, clears the first-run flag, adopts the chosen device as did and shows the
     * loading dialog before it builds and sends the profile.
     */
    private void startCook(CDevice device) {
        upEvent(
                "食谱详情步骤页", "跳转", "食谱详情步骤页-跳转-开始烹饪." + recipe_id + "." + mRecipeDetail.name, "");
        preferences.edit().putBoolean("recipe_init", false).commit();
        did = device.getDid();
        String unparsedWeigh = mRecipeDetail.weighCookscript;
        loadingDialog.show();
        if (!com.fenlalia.core.utils.TextUtils.isEmpty(mRecipeDetail.cookscript)) {
            profile = IHCookProfile.fromData(mRecipeDetail.cookscript, "");
        }
        gifRecipeAdapter.setCookingFinish(false);
        profile.setRecipeType();
        profile.setMenuIndex(9);
        // A weigh script that is non-empty and not "[]" is sent first, and setStart is chained
        // into its success handler, so the cooker starts only after it accepts the weights; a
        // weight failure closes the dialog without starting.
        if (!com.fenlalia.core.utils.TextUtils.isEmpty(unparsedWeigh) && !"[]".equals(unparsedWeigh)) {
            profile.setWeigh(true);
            IHCookerDevice.setWeight(device.getDid(), unparsedWeigh, new IHCookerDevice.CommonHandler() {
                @Override
                public void onSucceed(Object result) {
                    // Uses the did field, already set to this device above, and serialises the
                    // profile at callback time.
                    IHCookerDevice.setStart(did, mRecipeDetail.name, profile.toHexData(), commonHandler);
                }

                @Override
                public void onFailed(int failed_code, String msg) {
                    loadingDialog.dismiss();
                }
            });
        } else {
            profile.setWeigh(false);
            IHCookerDevice.setStart(did, mRecipeDetail.name, profile.toHexData(), commonHandler);
        }
        // Start data is pushed right after the command is dispatched, before any device reply and
        // whether or not the start succeeds.
        String tId = TokitManager.getUserManager().getUserId();
        PostDataService.pushStartCookData("3", device.getModel(), device.getDid(), tId,
                profile.getDuration(), String.valueOf(profile.getRecipeId()), false);
    }


    /**
     * Moves forward only when currStep is exactly one past the selected step: e.g. selected 1 and
     * currStep 2 scroll to card 2 if there are more than two steps. Any other currStep gives the
     * toast, and when currStep equals the step count nothing happens at all.
     */
    private void nextStep(int currStep) {
        //当前选择的食谱
        int select = gifRecipeAdapter.getSelectStep();

        if (select == currStep - 1) {
            if (currStep < gifRecipeAdapter.getData().size()) {
                rv_gif_recipe.smoothScrollToPosition(currStep);
                gifRecipeAdapter.setSelectStep(currStep);
                gifRecipeAdapter.setCurrStep(currStep);
                gifRecipeAdapter.setNextStep();
                // Passing a payload rebinds every card in place, so all cards redraw the new
                // current-step state instead of only the target card.
                gifRecipeAdapter.notifyItemRangeChanged(0, gifRecipeAdapter.getItemCount(), gifRecipeAdapter.getItemCount());

            }
        } else {
            ToastUtils.showToast(getActivity(), "步骤完成，已进入下一步烹饪");
        }
    }


    /**
     * Opens the share screen of another package through an explicit component, passing the recipe
     * id, title and description; it does nothing when the recipe is null.
     */
    private void openAppShare() {
        if (mRecipeDetail != null) {
            Intent intent = new Intent();
            intent.putExtra("id", mRecipeDetail.id);
            intent.putExtra("title", mRecipeDetail.name);
            intent.putExtra("describe", mRecipeDetail.description);
            intent.setComponent(new ComponentName("com.fenlalia.app", "com.fenlalia.app.ui.ShareActivity"));
            startActivity(intent);
        }
    }

    /**
     * Same popup text as showCancelStep; this one sends next-step, and on success
     * nextCommonHandler advances the pager.
     */
    private void showNextStep() {
        new ConfirmPopup(getActivity()).setConfirmTitle("进入下一步")
                .setTitle("步骤完成，将进入下一步烹饪")
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadingDialog.show();
                        IHCookerDevice.setNextStep(did, nextCommonHandler);
                    }
                }).show();
    }


    /**
     * Sends end-weight rather than next-step, and still uses nextCommonHandler, so a success also
     * advances the pager.
     */
    private void showCancelStep() {
        new ConfirmPopup(getActivity()).setConfirmTitle("进入下一步")
                .setTitle("步骤完成，将进入下一步烹饪")
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadingDialog.show();
                        IHCookerDevice.setEndWeight(did, nextCommonHandler);
                    }
                }).show();
    }

    /**
     * The adapter is reset as soon as end is sent, before the device confirms, so the cards go
     * back to their initial state even if the end command fails.
     */
    private void showCancelCooking() {

        new ConfirmPopup(getActivity()).setTitle("确认终止烹饪吗？").setConfirmTitle("终止烹饪").setConfirmOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.show();
                IHCookerDevice.setEnd(did, commonHandler);
                gifRecipeAdapter.setCookingFinish(false);
                gifRecipeAdapter.init();
            }
        }).show();
    }

    /**
     * Pairs with the registration in onResume; only a NullPointerException (e.g. no context) is
     * caught here.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            getContext().unregisterReceiver(receiver);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts property polling and registers for the broadcast it produces, so step state updates
     * only while the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (TokitManager.getDeviceManager() != null) {
            TokitManager.getDeviceManager().startGetProp(getContext());
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GET_DEVICE_PROP_ACTION");
        getContext().registerReceiver(receiver, intentFilter);
    }

    /**
     * Ignores other devices; the adapter applies the status to its steps and returns it, and
     * cooking counts as running only when that status is non-null and running.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "GET_DEVICE_PROP_ACTION":

                    String did = intent.getStringExtra("did");

                    if (did.equals(IHCookerStepFragment.this.did)) {
                        //更新烹饪状态
                        IHCookStatus status = gifRecipeAdapter.updateStep(did);
                        boolean isCooking = false;
                        if(status != null && status.isRunning()) {
                            isCooking = true;
                        }
                        Activity activity = getActivity();
                        // The flag is written only when the host is a RecipeActivity; other hosts
                        // are left alone.
                        if (activity instanceof RecipeActivity) {
                            ((RecipeActivity) activity).isCooking = isCooking;
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_start_pop) {
            // Dismissing the start popup clears the first-run flag permanently and rebinds all
            // cards with a payload so the popup disappears.
            preferences.edit().putBoolean("recipe_init", false).commit();
            gifRecipeAdapter.setInitRecipe(false);
            gifRecipeAdapter.notifyItemRangeChanged(0, gifRecipeAdapter.getItemCount(), gifRecipeAdapter.getItemCount());

        } else if (id == R.id.tv_btn_finish) {
            // Full opacity marks the finish button as enabled; at any other opacity the tap is
            // ignored.
            if (view.getAlpha() == 1) {
                openAppShare();
            }
        } else if (id == R.id.tv_btn_start) {
            // Device selection opens only when startLogin returns false; this cast assumes the
            // host is a RecipeActivity.
            if (!((RecipeActivity) getActivity()).startLogin()) {
                showSelectDevice();
            }
        } else if (id == R.id.tv_btn_stop_2 || id == R.id.tv_btn_stop) {
            showCancelCooking();
        } else if (id == R.id.tv_btn_next) {
            showNextStep();
        } else if (id == R.id.tv_btn_next_2) {
            showCancelStep();
        } else if (id == R.id.tv_btn_pause) {
            loadingDialog.show();
            // Toggles from the adapter's cached status: a paused device is resumed, while a null
            // or non-paused status sends pause.
            if (gifRecipeAdapter.getCookStatus() != null && gifRecipeAdapter.getCookStatus().isPause()) {
                IHCookerDevice.setPlay(did, commonHandler);
            } else {
                IHCookerDevice.setPause(did, commonHandler);
            }
        } else if (id == R.id.tv_btn_start_next) {
            // As with finish, continue-cook is sent only when the button is fully opaque.
            if (view.getAlpha() == 1) {
                loadingDialog.show();
                IHCookerDevice.setContinueCook(did, continueCommonHandler);
            }
        }
    }

}
