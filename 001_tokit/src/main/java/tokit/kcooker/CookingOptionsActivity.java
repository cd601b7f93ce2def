/*
 * Shows one rice-cooker cooking function fetched by the "id" extra, lets the user adjust duration,
 * rice type, taste and keep-warm, then sends the cook to a chosen device. setViewInfo turns the
 * function's cook script into the shared KCookProfile, and the user's choices are written into it
 * and saved to this activity's preferences. One device popup serves three actions (start now,
 * reservation, add the function to a device), chosen by selectType. startCook sends the profile as
 * hex, directly or after getRiceCook swaps in a rice curve for recipes 1 and 2. commonHandler then
 * requests device properties, and the receiver opens CookingActivity once the matching device
 * reports running.
 */
package tokit.kcooker;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.core.Constants;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.method.KCookerDevice;
import com.fenlalia.core.iot.profile.KCookProfile;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.KCookStatus;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.utils.TextUtils;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.dialog.LoadingDialog;
import com.fenlalia.core.widget.popup.ChoseTimePopup;
import com.fenlalia.core.widget.popup.ConfirmPopup;
import com.fenlalia.core.widget.popup.PreTimePopup;
import com.fenlalia.core.widget.popup.SelectCookingTimePopup;
import com.fenlalia.core.widget.popup.SelectDevicePopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import tokit.kcooker.widget.popup.DeviceRecipePopup;
import tokit.net.api.PostDataService;
import tokit.net.api.ProductService;
import tokit.net.bean.DeviceFunction;
import tokit.net.bean.DeviceFunctionCheck;
import tokit.net.bean.RiceProfile;

/**
 * 开始烹饪
 */
public class CookingOptionsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Labels indexed by taste_index; setTaste clamps any index of 3 or more to 2, so only these
	 * three entries are read.
	 */
	public static final String[] TASTE_HARDNESS_MODE = { "松软可口", "香糯适口", "劲道Q弹" };

	/**
	 * Default profile used only until queryFunction succeeds; setViewInfo replaces it with the
	 * function's own cook script.
	 */
	private KCookProfile profile = KCookProfile.fromData(
			"01100100000001e101000400000000800000000000aa0000000000000000052d0a0f3c0a1e91ff820e01ff05ff78826eff10ff786e02690f0fff826eff691000ff826eff69100069ff55ff00500069030103690000085a020000af006b0401036c0000095a04000119006e0701046f00000a5a0401ffff00700801047100000c5a0401d2ea", "");

	private LoadingDialog loadingDialog;
	/**
	 * Activity-private store for riceId, riceName, taste, taste_value, taste_index,
	 * "autoKeepWarm_" plus funId, and "kc_function" plus the function id (duration in minutes).
	 */
	private SharedPreferences preferences;
	private TextView tv_name,tv_time;
	private TextView tv_taste;
	private TextView tv_rice_name;
	/**
	 * Kept as a string for the rice query and the picker extra, and parsed to an int only when
	 * written into the profile in startCook.
	 */
	private String riceId;
	private String riceName;
	/**
	 * Code string sent to queryRiceProfile; setTaste derives it from taste_index.
	 */
	private String taste;

	/**
	 * Function id from the "id" extra; it keys the server queries and the per-function keep-warm
	 * preference.
	 */
	private String funId;
	/**
	 * Device id of the start in progress; the receiver reacts only to broadcasts for this id, and
	 * openCooking resets it to "" so later broadcasts are ignored.
	 */
	private String did = "";
	/**
	 * Value written into the profile as taste; its default 50 matches the fallback used when
	 * reading preferences and the taste result.
	 */
	private int taste_value = 50;
	private int taste_index = 1;
	private PreTimePopup preTimePopup;
	/**
	 * Read by the reservation popup's confirm listener, which is created once, so each
	 * showSetOrder call must update this field for the latest device to be used.
	 */
	private CDevice orderDevice;
	private ChoseTimePopup choseTimePopup;
	private SelectCookingTimePopup selectCookingTimePopup;
	private SelectDevicePopup selectDevicePopup;
	/**
	 * Action the device popup is serving; its bind and click callbacks are created once and read
	 * this field, so showSelectDevice sets it before showing the popup.
	 */
	private int selectType = 2;
	private int SELECT_TYPE_START = 1;
	private int SELECT_TYPE_PRE = 2;
	private int SELECT_TYPE_ADD = 3;
	private DeviceFunction function;
	private CheckBox autoKeepWarm;
	/**
	 * Server answer on which devices already hold this function; stays null until loaded, and
	 * getCheckAdd only queries while it is null.
	 */
	private DeviceFunctionCheck deviceFunctionCheck;
	private ImageView iv_add;
	/**
	 * Optional device id from the "did" extra; when present, the popup preselects it for start and
	 * reservation and the add button stays hidden.
	 */
	private String newDid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_activity_start_cooking);

		upScreen("/电饭煲烹饪页", "电饭煲烹饪页", "");
		loadingDialog = new LoadingDialog(this);
		preferences = getPreferences(MODE_PRIVATE);
		tv_name = (TextView) getView(R.id.tv_name);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_taste = (TextView) findViewById(R.id.tv_taste);
		tv_rice_name = (TextView) findViewById(R.id.tv_rice_name);
		autoKeepWarm = findViewById(R.id.cb_auto_keep_warm);
		findViewById(R.id.tv_title).setVisibility(View.GONE);
		iv_add = (ImageView) getView(R.id.iv_edit);
		// Starts hidden; setViewInfo shows it only for recipes other than 1–4 and only when no
		// device id was passed in.
		iv_add.setVisibility(View.INVISIBLE);
		iv_add.setImageResource(R.mipmap.ic_nav_save);
		Intent intent = getIntent();
		funId = intent.getStringExtra("id");
		newDid = intent.getStringExtra("did");
		// These defaults apply on first use; "4111" and index 1 are the same pair setTaste
		// produces for index 1.
		riceId = preferences.getString("riceId", "1");
		riceName = preferences.getString("riceName", "东北米");
		taste = preferences.getString("taste", "4111");
		taste_value = preferences.getInt("taste_value", 50);
		taste_index = preferences.getInt("taste_index", 1);
		// Each tap logs the new state and stores it per function, and setViewInfo restores it the
		// next time this function is opened.
		autoKeepWarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (autoKeepWarm.isChecked()) {
					upEvent("烹饪页", "操作", "烹饪页-操作-电饭煲.自动保温开", "");
				}else{
					upEvent("烹饪页", "操作", "烹饪页-操作-电饭煲.自动保温关", "");
				}
				preferences.edit().putBoolean("autoKeepWarm_" + funId, autoKeepWarm.isChecked()).commit();
			}
		});
		// Both requests run at the same time; if the device check answers after the popup is open,
		// its success callback refreshes the list.
		getFunInfo();
		getCheckAdd();
	}



	/**
	 * The loading dialog is dismissed in onFinish; a failed query leaves function null, which
	 * later makes showSelectDevice show a toast and return.
	 */
	private void getFunInfo() {
		loadingDialog.show();
		ProductService.queryFunction(funId, new HttpCallback<DeviceFunction>() {
			@Override
			public void onSuccess(DeviceFunction result) {
				setViewInfo(result);
			}

			@Override
			public void onFailure(int code, String msg) {

			}

			@Override
			public void onFinish() {
				super.onFinish();
				loadingDialog.dismiss();
			}
		});
	}

	/**
	 * Only reached for recipes 1 and 2; recipe 2 asks for cook style "1200" and recipe 1 for
	 * "1100", with fixed group type and level codes.
	 */
	private void getRiceCook(CDevice device) {
		long id = profile.getRecipeId();
		String cookStyle = "1100";
		if (id == 2) {
			cookStyle = "1200";
		}
		String proGroupType = "1";
		String elelevel = "3100";
		ProductService.queryRiceProfile(cookStyle, proGroupType, riceId, taste, elelevel, new HttpCallback<RiceProfile>() {
			@Override
			public void onSuccess(RiceProfile result) {
				if (result != null) {
					// A returned script replaces the profile only if it is hex and exactly 266
					// characters long; otherwise the function's own profile is kept.
					if (CookUtils.checkStrIsHexStr(result.cookscript) && result.cookscript.length() == 266) {
						KCookProfile rice = KCookProfile.fromData(result.cookscript, "");
						// The reservation set for this start goes on with the rice curve.
						rice.setOrderTimeHour(profile.getOrderTimeHour());
						rice.setOrderTimeMinute(profile.getOrderTimeMinute());
						rice.setOrder(profile.isOrder());
						profile = rice;
					}
				}
			}

			@Override
			public void onFailure(int code, String msg) {

			}

			@Override
			public void onFinish() {
				// Starting here rather than in onSuccess means a failed or rejected rice query
				// still leads to a start with the profile already in place.
				startRiceCook(device);
			}
		});
	}

	/**
	 * Returns the manager's devices whose model is in K_MODELS, or an empty list when there is no
	 * device manager.
	 */
	private List<CDevice> getDevice() {
		List<CDevice> tDevices = TokitManager.getDeviceManager() == null ? new ArrayList<>() : TokitManager.getDeviceManager().getDevices();
		List<CDevice> tDevice = new ArrayList<>();
		for (CDevice device : tDevices) {
			if (CookUtils.isInGroupModels(device.getModel(), Arrays.asList(Constants.K_MODELS))) {
				tDevice.add(device);
			}
		}
		return tDevice;
	}

	/**
	 * A failed query leaves the field null, so the next showSelectDevice call asks again.
	 */
	private void getCheckAdd() {
		if (deviceFunctionCheck == null) {
			List<CDevice> devices = getDevice();
			ProductService.queryFuncAddDevice(funId, "2", devices, new HttpCallback<DeviceFunctionCheck>() {
				@Override
				public void onSuccess(DeviceFunctionCheck result) {
					CookingOptionsActivity.this.deviceFunctionCheck = result;
					if (selectDevicePopup != null)
						selectDevicePopup.notifyDataSetChanged();
				}

				@Override
				public void onFailure(int code, String msg) {

				}
			});
		}
	}

	/**
	 * Null results are ignored; otherwise the profile is rebuilt from cookScript, so every choice
	 * the profile must carry is applied after this line, such as setTaste below and the saved
	 * duration.
	 */
	private void setViewInfo(DeviceFunction result) {
		if (result != null) {
			this.function = result;
			profile = KCookProfile.fromData(result.cookScript, "");
			TextView tips = (TextView) getView(R.id.tv_tips);
			if (profile.isCanAutoKeepWarm()) {
				findViewById(R.id.ll_keep_war).setVisibility(View.VISIBLE);
				boolean savedAutoKeepWarm = preferences.getBoolean("autoKeepWarm_" + funId, true);
				autoKeepWarm.setChecked(savedAutoKeepWarm);
			} else {
				findViewById(R.id.ll_keep_war).setVisibility(View.GONE);
			}
			findViewById(R.id.iv_next_icon).setVisibility(result.allowEdit ? View.VISIBLE : View.GONE);
			findViewById(R.id.tv_order).setVisibility(profile.isCanOrder() ? View.VISIBLE : View.GONE);
			// Device-default functions use deviceFuncId as recipe id, others their own id; the
			// rice row, taste row and rice query all depend on this value.
			if (result.isDeviceDef()) {
				profile.setRecipeId(result.deviceFuncId);
			} else {
				profile.setRecipeId(result.id);
			}
			long recipeId = profile.getRecipeId();
			// The rice row shows for recipes 1 and 2, and the taste row only for recipe 1.
			if (recipeId == 1L || recipeId == 2L) {
				findViewById(R.id.ll_rice).setVisibility(View.VISIBLE);
				if (recipeId == 1L) {
					findViewById(R.id.ll_taste).setVisibility(View.VISIBLE);
				}
				setTaste(taste_index,taste_value);
				tv_rice_name.setText(riceName);
			} else {
				findViewById(R.id.ll_rice).setVisibility(View.GONE);
				findViewById(R.id.ll_taste).setVisibility(View.GONE);
			}
			tv_name.setText(result.functionName);
			// The tips row shows only when the function name equals the literal in this check.
			if ("热饭".equals(result.functionName)) {
				findViewById(R.id.ll_tips).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.ll_tips).setVisibility(View.GONE);
			}
			// Recipes 1–4 never get the add button; when newDid is set, the button keeps the
			// hidden state from onCreate.
			if (recipeId == 1L
					|| recipeId == 2L
					|| recipeId == 3L
					|| recipeId == 4L
					) {
				iv_add.setVisibility(View.INVISIBLE);
			}else if (android.text.TextUtils.isEmpty(newDid)) {
				iv_add.setVisibility(View.VISIBLE);
			}
			tips.setText(result.functionTips);
			// A stored value is in minutes, and -1 means none was saved; for example 95 shows
			// "01:35:00" and sets 1 hour 35 minutes in the profile.
			long time = preferences.getLong("kc_function"+result.id, -1);
			if(time >= 0){
				tv_time.setText(String.format("%02d:%02d:00", (time / 60), (time % 60)));
				profile.setDurationHour((int) (time / 60));
				profile.setDurationMinute((int) (time % 60));
			} else {
				tv_time.setText(String.format("%02d:%02d:00", profile.getDurationHour(), profile.getDurationMinute()));
			}
		}
	}

	/**
	 * Stops at the first entry with a matching did and returns true only if that entry has isExist
	 * set; no data or no match gives false.
	 */
	private boolean isDeviceAdd(String did) {
		if (deviceFunctionCheck != null && deviceFunctionCheck.devices != null && deviceFunctionCheck.devices.size() > 0) {
			for (DeviceFunctionCheck.Device device : deviceFunctionCheck.devices) {
				if (did.equals(device.did)) {
					if (device.isExist) {
						return true;
					}
					break;
				}
			}
		}
		return false;
	}

	/**
	 * Marks the device locally after a successful add, so the popup shows it as added without a
	 * new query.
	 */
	private void setDeviceAdd(String did) {
		if (deviceFunctionCheck != null && deviceFunctionCheck.devices != null && deviceFunctionCheck.devices.size() > 0) {
			for (DeviceFunctionCheck.Device device : deviceFunctionCheck.devices) {
				if (did.equals(device.did)) {
					device.isExist = true;
					break;
				}
			}
		}
	}

	/**
	 * The popup is built once; on each call the current duration is passed in again, since a time
	 * change may have altered it.
	 */
	private void showSetOrder(final CDevice device) {
		orderDevice = device;
		if (preTimePopup == null) {
			preTimePopup = new PreTimePopup(this).setConfirmOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setStartPre(orderDevice, preTimePopup.getHourValue(), preTimePopup.getMinuteValue()); // 设置预约
				}
			});
		}
		preTimePopup.setFunId(funId, profile.getDuration());
		preTimePopup.show();
	}

	private void showSelectTime() {
		// Does nothing unless the function is loaded and allows editing.
		if (function != null && function.allowEdit) { // 允许编辑
			if (selectCookingTimePopup == null) {
				selectCookingTimePopup = new SelectCookingTimePopup(this)
						.setTitle("设置烹饪时长")
						.setOnSelectListener(new SelectCookingTimePopup.onSelectClickListener() {
							@Override
							public void onChanged(String str, Object object) {
								// A Map carries a preset hour and minute; any other object means
								// the custom entry was picked, so the custom time popup opens.
								if(object instanceof Map){
									Map<String, String> map = (Map<String, String>) object;
									int hour = CookUtils.strToInt(map.get("hour"));
									int minute = CookUtils.strToInt(map.get("minute"));
									tv_time.setText(String.format("%02d:%02d:00", hour, minute));
									profile.setDurationHour(hour);
									profile.setDurationMinute(minute);
									// Stored in minutes, for example 1 hour 30 minutes gives 90,
									// which setViewInfo splits back into hours and minutes.
									long time = (hour * 60 + minute);
									preferences.edit().putLong("kc_function"+function.id, time).commit();
								} else {
									selectCookingTimePopup.setBgHide(false);
									showChoseTime();
								}
							}
						});
			}
			selectCookingTimePopup.setRecipeType((int)profile.getRecipeId());
			selectCookingTimePopup.setItem(funId, profile.getDuration(), profile.getMinDuration(), profile.getMaxDuration());
			selectCookingTimePopup.setChoseTime("自定义烹饪时长");
			selectCookingTimePopup.setBgHide(true);
			selectCookingTimePopup.show();
		}
	}


	/**
	 * The duration and its limits are passed only when the popup is first created; confirming
	 * updates the profile, the label and the preset popup, and saves the minutes.
	 */
	private void showChoseTime() {
		if (choseTimePopup == null) {
			choseTimePopup = new ChoseTimePopup(this)
					.setDuration(profile.getDuration(), profile.getMinDuration(), profile.getMaxDuration())
					.setTitle("自定义烹饪时长")
					.setConfirmOnClick(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							profile.setDurationHour(choseTimePopup.getHourValue());
							profile.setDurationMinute(choseTimePopup.getMinuteValue());
							tv_time.setText(String.format("%02d:%02d:00", choseTimePopup.getHourValue(),
									choseTimePopup.getMinuteValue()));
							selectCookingTimePopup.setSaveChoseTime(choseTimePopup.getHourValue(), choseTimePopup.getMinuteValue());
							long time = (choseTimePopup.getHourValue() * 60 + choseTimePopup.getMinuteValue());
							preferences.edit().putLong("kc_function"+function.id, time).commit();
						}
					});
		}
		choseTimePopup.show();
	}

	/**
	 * Marks the function as type "2" before handing it to the add popup; a successful add updates
	 * the local device check.
	 */
	private void showAddFunc(final CDevice device) {
		function.type = "2";
		new DeviceRecipePopup(this).setDevice(device).setFunction(function).setOnAddListener(new DeviceRecipePopup.OnAddListener() {
			@Override
			public void notify(boolean add) {
				if (add) {
					setDeviceAdd(device.getDid());
				}
			}
		}).show();
	}

	/**
	 * Confirming starts at once; the profile's order flag stays unset on this path, so the cook is
	 * not a reservation.
	 */
	private void showTimeOut(final CDevice device) {
		new ConfirmPopup(this).setTitle("设置预约时间过短，建议立即开始")
				.setConfirmTitle("立即开始")
				.setConfirmOnClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startCook(device);
					}
				}).show();
	}

	/**
	 * Every call retries the device check and refreshes the list; the popup is created once, and
	 * later calls only update its title, devices and background.
	 */
	private void showSelectDevice(int type) {
		if (function == null) {
			ToastUtils.showToast(getContext(), "获取失败");
			return;
		}
		this.selectType = type;
		String title = "选择电饭煲";
		if (selectType == SELECT_TYPE_ADD) {
			title = "选择添加到的设备";
		}
		// 获取电饭煲设备
		List<CDevice> tDevices = getDevice();
		getCheckAdd();
		if (null != selectDevicePopup) {
			selectDevicePopup.setTitle(title);

			// Preselection by newDid applies to start and reservation, never to adding.
			if(!android.text.TextUtils.isEmpty(newDid)&&selectType!=SELECT_TYPE_ADD){
				selectDevicePopup.setDevicesDid(tDevices,newDid);
			}else {
				selectDevicePopup.setDevices(tDevices);
			}

			selectDevicePopup.setBgHide(true);
			selectDevicePopup.showAndStart();
		} else {
			selectDevicePopup = new SelectDevicePopup(this)
					.setModels(Arrays.asList(Constants.K_MODELS))
					.setOnBindDeviceInfoView(new SelectDevicePopup.OnBindDeviceInfoView() {
						// Busy, reserved and offline devices are dimmed, and in add mode so are
						// idle devices that already have the function; the "added" suffix appears
						// only in add mode.
						@Override
						public void onBindView(BaseViewHolder holder, CDevice device) {
							holder.setText(R.id.tv_name, device.getName());
							CookStatus status = TokitManager.getDeviceManager().getCookStatus(device.getDid());
							KCookStatus cookStatus = status.toKCookStatus();
							String add = "";
							if (selectType == SELECT_TYPE_ADD) {
								add = "-已添加到设备";
							}
							if (cookStatus.isCooking()) {
								holder.setText(R.id.tv_state, "烹饪中");
								holder.itemView.setAlpha(0.4f);
							} else if (cookStatus.isPre()) {
								holder.setText(R.id.tv_state, "预约中");
								holder.itemView.setAlpha(0.4f);
							} else if (!cookStatus.isOnline()) {
								holder.setText(R.id.tv_state, "离线中" + (isDeviceAdd(device.getDid())?add:""));
								holder.itemView.setAlpha(0.4f);
							} else {
								boolean isAdd = isDeviceAdd(device.getDid());
								holder.setText(R.id.tv_state, "待机中" + (isAdd?add:""));
								if (isAdd && selectType == SELECT_TYPE_ADD) {
									holder.itemView.setAlpha(0.4f);
								} else {
									holder.itemView.setAlpha(1f);
								}
							}
						}
					})
					.setOnClickDevice(new SelectDevicePopup.OnClickDeviceListener() {
						@Override
						public void onClick(View view, CDevice device) {
							if (device != null) {
								CookStatus status = TokitManager.getDeviceManager().getCookStatus(device.getDid());
								KCookStatus cookStatus = status.toKCookStatus();
								// Offline devices are refused only for start and reservation, so a
								// function can still be added to them; cooking or reserved devices
								// are refused for every action.
								if (!cookStatus.isOnline()) {   // 设备离线中
									if (selectType == SELECT_TYPE_START || selectType == SELECT_TYPE_PRE) {
										ToastUtils.showToast(getContext(), "设备离线中");
										return;
									}
								} else if (cookStatus.isCooking() || cookStatus.isPre()) { // 设备已开启烹饪  预约中
									ToastUtils.showToast(getContext(), "设备运行中");
									return;
								}
								// A device that already has the function only gets a toast in add
								// mode; otherwise the action chosen by selectType runs.
								if (isDeviceAdd(device.getDid()) && selectType == SELECT_TYPE_ADD) {
									ToastUtils.showToast(getContext(), "已添加到设备");
								} else {
									if (selectType == SELECT_TYPE_PRE) {
										selectDevicePopup.setBgHide(false);
										showSetOrder(device);
									} else if (selectType == SELECT_TYPE_START) {
										startCook(device);
									} else if (selectType == SELECT_TYPE_ADD) {
										selectDevicePopup.setBgHide(false);
										showAddFunc(device);
									}
								}
							}
						}
					});
			if(!android.text.TextUtils.isEmpty(newDid)&&selectType!=SELECT_TYPE_ADD){
				selectDevicePopup.setDevicesDid(tDevices,newDid);
			}else {
				selectDevicePopup.setDevices(tDevices);
			}
			selectDevicePopup.setTitle(title);
			selectDevicePopup.setBgHide(true);
			selectDevicePopup.showAndStart();
		}
	}

	/**
	 * c_hour and c_minute are the wall-clock reservation time, and they are what goes into the
	 * profile, not the offset from now.
	 */
	private void setStartPre(CDevice device, int c_hour, int c_minute) {

		Calendar calendar = Calendar.getInstance();
		int cd_hour = calendar.get(Calendar.HOUR_OF_DAY);
		int cd_minute = calendar.get(Calendar.MINUTE);
		int duration = profile.getDuration();
		int cT = cd_hour * 60 + cd_minute; // 当前时间
		int fT = c_hour * 60 + c_minute; // 用户选择的时间
		if (fT < cT) {
			fT += 1440;
		}
		// cT and fT are minutes since midnight. With now 18:00 (cT = 1080) and a 60-minute
		// duration, any chosen time from 18:00 to 19:00 (fT 1080–1140) is too close and leads to
		// the start-now prompt. A time earlier than now (fT < cT) is taken as the next day.
		if (cT + duration >= fT) { // 选择时间小于当前时间+烹饪时长，提示立即开始
			showTimeOut(device);
			// Only the prompt is shown here; the profile's order fields stay as they were.
			preTimePopup.setBgHide(false);
		} else {
			profile.setOrderTimeHour(c_hour);
			profile.setOrderTimeMinute(c_minute);
			profile.setOrder(true);
			startCook(device);
		}
	}

	/**
	 * The loading dialog stays up until openCooking or commonHandler.onFailed dismisses it.
	 */
	private void startCook(CDevice device) {
		loadingDialog.show();
		did = device.getDid();
		// Copies the user's keep-warm, rice and taste choices into the profile and sets menu index
		// 9 with saving off before sending.
		profile.setAutoKeepWarm(autoKeepWarm.isChecked());
		profile.setFunctionType();
		profile.setMenuIndex(9);
		profile.setSaveMenu(false);
		profile.setRiceId(CookUtils.strToInt(riceId));
		profile.setTaste(taste_value);
		// Recipes 1 and 2 go through getRiceCook first; others are sent as they are.
		if (profile.getRecipeId() == 1L || profile.getRecipeId() == 2L) { // 先查询米种烹饪曲线
			getRiceCook(device);
		} else {
			KCookerDevice.setStart(device.getDid(), function.functionName, profile.toHexData(), commonHandler);
			String tId = TokitManager.getUserManager().getUserId();
			PostDataService.pushStartCookData("1",device.getModel(),device.getDid(),tId,profile.getDuration(),String.valueOf(profile.getRecipeId()),profile.isOrder());
			// Clearing the order flag after sending makes a later start from this page immediate
			// unless a reservation is set again.
			profile.setOrder(false);
		}
	}

	/**
	 * Repeats the setters from startCook because getRiceCook may have replaced the profile with a
	 * fresh one that lacks the user's keep-warm, rice and taste choices.
	 */
	private void startRiceCook(CDevice device) {
		did = device.getDid();
		profile.setAutoKeepWarm(autoKeepWarm.isChecked());
		profile.setFunctionType();
		profile.setMenuIndex(9);
		profile.setSaveMenu(false);
		profile.setRiceId(CookUtils.strToInt(riceId));
		profile.setTaste(taste_value);
		KCookerDevice.setStart(device.getDid(), function.functionName, profile.toHexData(), commonHandler);
		String tId = TokitManager.getUserManager().getUserId();
		PostDataService.pushStartCookData("1",device.getModel(),device.getDid(),tId,profile.getDuration(),String.valueOf(profile.getRecipeId()),profile.isOrder());
		profile.setOrder(false);
	}

	/**
	 * On success it only asks the device manager for fresh properties of did; the result comes
	 * back as a broadcast handled by receiver.
	 */
	private KCookerDevice.CommonHandler commonHandler = new KCookerDevice.CommonHandler<String>() {
		@Override
		public void onSucceed(String data) {
			TokitManager.getDeviceManager().setGetProp(did);
		}

		@Override
		public void onFailed(int code, String errorMessage) {
			loadingDialog.dismiss();
		}
	};

	/**
	 * Only GET_DEVICE_PROP_ACTION is handled; a device that is not running yet leaves the page
	 * open for a later broadcast.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
				case "GET_DEVICE_PROP_ACTION":{
					String getDid= intent.getStringExtra("did");
					if(TextUtils.isEquals(getDid, did)) {
						CookStatus status = TokitManager.getDeviceManager().getCookStatus(did);
						KCookStatus cookStatus = status.toKCookStatus();
						if (cookStatus.isRunning()) {
							openCooking(did);
						}
					}
					break;
				}
			}
		}
	};

	/**
	 * Opens the cooking screen for the device, then clears did and closes this page.
	 */
	private void openCooking(String did) {
		Intent intent = new Intent();
		intent.setClass(getContext(), CookingActivity.class);
		intent.putExtra("did",did);
		intent.putExtra("tag","cooking");
		startActivity(intent);
		this.did = "";
		loadingDialog.dismiss();
		finish();
	}

	/**
	 * Index 0 gives "4011", 1 gives "4111" and 2 gives "4121"; for example index 5 is clamped to
	 * 2, giving "4121" and the third label. All three values are saved for the next launch.
	 */
	private void setTaste(int taste_index,int taste_value) {
		if(taste_index >= 3){
			taste_index = 2;
		}
		if(taste_index == 0){
			taste = "4011";
		} else if(taste_index == 1){
			taste = "4111";
		}else if(taste_index == 2){
			taste = "4121";
		}
		tv_taste.setText(TASTE_HARDNESS_MODE[taste_index]);
		this.taste_value = taste_value;
		this.taste_index = taste_index;
		// Also written into the current profile, though startCook writes it again before sending.
		profile.setTaste(taste_value);
		preferences.edit().putString("taste", taste)
				.putInt("taste_value",this.taste_value)
				.putInt("taste_index",this.taste_index).commit();
	}

	/**
	 * Request 1024 is the rice picker (returns id and name) and 1023 is the taste screen (returns
	 * index and value); the two checks are separate ifs and are tested independently.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 1024){
			riceId = data.getStringExtra("id");
			String name = data.getStringExtra("name");
			tv_rice_name.setText(name);
			preferences.edit().putString("riceId", riceId).putString("riceName", name).commit();
		} if (resultCode == RESULT_OK && requestCode == 1023){
			int index = data.getIntExtra("taste",1);
			int value = data.getIntExtra("taste_value", 50);
			setTaste(index,value);
		}
	}

	/**
	 * Dispatches by clicked view id; the three device actions go through showSelectDevice with
	 * their selectType.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		int id = v.getId();
		if (id == R.id.iv_edit) {
			upEvent("烹饪页", "操作", "烹饪页-操作-电饭煲.选择添加到的设备", "");
			showSelectDevice(SELECT_TYPE_ADD);
		} else if (id == R.id.iv_back) {
			finish();
		} else if (id == R.id.tv_order) { // 预约
			upEvent("烹饪页", "操作", "烹饪页-操作-电饭煲.预约", "");
			showSelectDevice(SELECT_TYPE_PRE);
		} else if (id == R.id.tv_start) {
			upEvent("烹饪页", "操作", "烹饪页-操作-电饭煲.开始烹饪", "");
			showSelectDevice(SELECT_TYPE_START);
		} else if (id == R.id.ll_time) { // 烹饪时长
			showSelectTime();
		} else if (id == R.id.ll_rice) { // 米种
			upEvent("烹饪页", "操作", "烹饪页-操作-电饭煲.米种", "");
			// The rice picker is opened by explicit component name in another package and receives
			// the current riceId.
			ComponentName componentName = new ComponentName("com.fenlalia.app","com.fenlalia.app.ui.ChooseRiceActivity");
			intent.setComponent(componentName);
			intent.putExtra("riceId",riceId);
			startActivityForResult(intent, 1024);
		} else if (id == R.id.ll_taste) { // 口感
			upEvent("烹饪页", "操作", "烹饪页-操作-电饭煲.口感", "");
			intent.setClass(this,TasteActivity.class);
			intent.putExtra("taste_value", taste_value);
			startActivityForResult(intent, 1023);
		}
	}

	/**
	 * The receiver is registered only while resumed, so property broadcasts that arrive while
	 * paused are not handled here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("GET_DEVICE_ACTION");
		filter.addAction("GET_DEVICE_PROP_ACTION");
		registerReceiver(receiver, filter);
		// Starts property polling so the receiver can see the device begin running after a start.
		TokitManager.getDeviceManager().startGetProp(getContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

}
