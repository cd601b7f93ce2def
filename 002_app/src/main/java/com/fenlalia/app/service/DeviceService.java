/*
 * Serves device operations across the IDeviceManager binder interface. It forwards each call to
 * CiotManager and relays the async result to the remote handler, logging a RemoteException when
 * the caller is gone. It also keeps a per-device CookStatus cache. setGetProp picks the property
 * list for the device's model group and sends get_prop; each reply either stores the values or
 * counts a timeout, and three timeouts in a row mark the device offline. It then broadcasts the
 * caller's action with the did. A login broadcast refreshes the WAN device list and then
 * broadcasts GET_DEVICE_ACTION, which CookStatusService listens for.
 */
package com.fenlalia.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;

import com.google.gson.reflect.TypeToken;
import com.fenlalia.app.bean.MiotResult;
import com.fenlalia.app.manager.CiotManager;
import com.fenlalia.app.ui.SearchDeviceActivity;
import com.fenlalia.core.Constants;
import com.fenlalia.core.api.ICompletionHandler;
import com.fenlalia.core.api.IDeviceHandler;
import com.fenlalia.core.api.IDeviceManager;
import com.fenlalia.core.api.IFirmwareHandler;
import com.fenlalia.core.api.IProgressHandler;
import com.fenlalia.core.api.ISendMethodHandler;
import com.fenlalia.core.http.GsonUtils;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.device.Firmware;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.utils.CookUtils;

import java.lang.reflect.Type;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceService extends IDeviceManager.Stub {

	private Context mContext;
	/**
	 * A Hashtable keyed by did, with synchronized methods. Entries are created lazily in getStatus
	 * and are never removed here.
	 */
	private Hashtable<String, CookStatus> statuses = new Hashtable<>();

	public DeviceService(Context context) {
		mContext = context;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.fenlalia.app.user.login");
		context.registerReceiver(receiver, intentFilter);
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
				case "com.fenlalia.app.user.login":
					// The broadcast goes out whether the refresh succeeds or fails, so listeners
					// always get a chance to read status.
					sendGetDevices("GET_DEVICE_ACTION");
					break;
			}
		}

	};

	/**
	 * A successful read replaces the cached values, resets the consecutive-timeout count to zero
	 * and marks the device online. getStatus must find the did in CiotManager for a status to
	 * exist.
	 */
	public void putStatus(String did, List<String> result) {
		CookStatus status = getStatus(did);
		status.setData(result);
		status.count = 0;

		CDevice device = getDevice(did);
		if (device != null) {
			device.setOnline(true);
		}
	}

	/**
	 * Counts consecutive failed reads. Starting from 0, the third timeout in a row makes count 3,
	 * clears the data and marks the device offline. Each further timeout clears it again. Any
	 * success in between resets count through putStatus.
	 */
	public void putStatusTimeOut(String did) {
		CookStatus status = getStatus(did);
		status.count++;
		if (status.count >= 3) {//认为三次失败，设备离线
			status.setData(null);

			CDevice device = getDevice(did);
			if (device != null) {
				device.setOnline(false);
			}
		}
	}

	/**
	 * Returns the cached status, or on first use creates one with the device's model and empty
	 * data. It returns null, and caches nothing, when CiotManager does not know the did.
	 */
	public CookStatus getStatus(String did) {
		CookStatus status = statuses.get(did);
		if (status == null) {

			CDevice device = CiotManager.getInstance().getDevice(did);
			if (device != null) {
				status = new CookStatus(did, device.getModel());
				status.setData(null);
				statuses.put(did, status);
			}
		}
		return status;
	}

	/**
	 * Reads the WAN device list that CiotManager already holds, without waiting; getDeviceList
	 * instead asks CiotManager to fetch the list and answers through the handler.
	 */
	@Override public List<CDevice> getDevices() {
		return CiotManager.getInstance().getWanDevices();
	}

	@Override public CDevice getDevice(String did) {
		return CiotManager.getInstance().getDevice(did);
	}

	@Override public void getDeviceList(final IDeviceHandler handler) throws RemoteException {
		CiotManager.getInstance().getWanDevices(new CiotManager.DeviceHandler() {
			@Override public void onSucceed(List<CDevice> devices) {
				try {
					handler.onSucceed(devices);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			@Override public void onFailed(int error, String message) {
				try {
					handler.onFailed(error, message);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override public void sendGetDevices(final String action) {
		CiotManager.getInstance().getWanDevices(new CiotManager.DeviceHandler() {
			@Override public void onSucceed(List<CDevice> devices) {
				// Both outcomes send the same action, so receivers cannot tell a fresh list from a
				// failed refresh.
				mContext.sendBroadcast(new Intent(action));
			}

			@Override public void onFailed(int error, String message) {
				mContext.sendBroadcast(new Intent(action));
			}
		});
	}

	@Override public void openToCloud() throws RemoteException {
		Intent intent = new Intent();
		intent.setClass(mContext, SearchDeviceActivity.class);
		// Needed because mContext is a service context, which has no task of its own to start an
		// activity into.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	@Override public void editDeviceName(String did, String name, final ICompletionHandler handler)
			throws RemoteException {
		CiotManager.getInstance().editDeviceName(did, name, new CiotManager.CompletionHandler() {
			@Override public void onSucceed() {
				try {
					handler.onSucceed();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			@Override public void onFailed(int error, String message) {
				try {
					handler.onFailed(error, message);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override public void unBindDevice(String did, final ICompletionHandler handler) throws RemoteException {
		CiotManager.getInstance().unBindDevice(did, new CiotManager.CompletionHandler() {
			@Override public void onSucceed() {
				try {
					handler.onSucceed();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			@Override public void onFailed(int error, String message) {
				try {
					handler.onFailed(error, message);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override public void getDeviceFirmware(String did, final IFirmwareHandler handler) throws RemoteException {
		CiotManager.getInstance().getFirmwareNet(did, new CiotManager.CommonHandler<Firmware>() {
			@Override public void onSucceed(Firmware firmware) {
				try {
					handler.onSucceed(firmware);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			@Override public void onFailed(int error, String desc) {
				try {
					handler.onFailed(error, desc);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override public void updateDeviceFirmware(String did, final ICompletionHandler handler) throws RemoteException {
		CiotManager.getInstance().updateFirmware(did, new CiotManager.CompletionHandler() {
			@Override public void onSucceed() {
				try {
					handler.onSucceed();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			@Override public void onFailed(int error, String message) {
				try {
					handler.onFailed(error, message);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override public void getDeviceFirmwareProgress(String did, final IProgressHandler handler) throws RemoteException {
		CiotManager.getInstance().getFirmwareProgress(did, new CiotManager.CommonHandler<Integer>() {
			@Override public void onSucceed(Integer result) {
				try {
					handler.onProgress(result);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			@Override public void onFailed(int error, String desc) {
				try {
					// A failure is reported as progress -1 rather than through a separate error
					// callback, so callers treat -1 as an error.
					handler.onProgress(-1);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void sendMethod(String did, String method, String params, final ISendMethodHandler handler) throws
			RemoteException {
		try {
			CiotManager.CommonHandler<String> commonHandler = new CiotManager.CommonHandler<String>() {
				@Override public void onSucceed(String result) {
					try {
						handler.onSucceed(result);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

				@Override public void onFailed(int error, String desc) {
					try {
						handler.onFailed(error, desc);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			};
			// Params wrapped in braces are sent as a JSON object, and anything else is parsed as
			// an array. For example, {"on":1} becomes a JSONObject and [1,2] a JSONArray, while
			// abc throws JSONException, which is reported to the handler as error -1.
			if (null != params && params.startsWith("{") && params.endsWith("}")) {
				CiotManager.getInstance().sendMethod(did, method, new JSONObject(params), commonHandler);
			} else {
				CiotManager.getInstance().sendMethod(did, method, new JSONArray(params), commonHandler);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// This call sits outside any RemoteException catch, so a dead remote handler here
			// propagates to the binder caller.
			handler.onFailed(-1, e.getMessage());
		}
	}

	@Override
	public void setGetProp(final String did, final String action) {
		// Filled from the first model group that matches, tested in the order IH, K, S_K, EP,
		// OVEN, S_OVEN. A model in no group requests the single key "all".
		JSONArray key = new JSONArray();


		// An unknown did sends nothing and broadcasts nothing, so listeners waiting on the action
		// get no reply.
		CDevice cDevice = CiotManager.getInstance().getDevice(did);
		if (cDevice != null) {
			//判断设备属性
			if (CookUtils.isInGroupModels(cDevice.getModel(), Constants.IH_MODELS)) {
				for (String s : CookStatus.TOKIT_IH_COOKER_PROPERTY) {
					key.put(s);
				}
			} else if (CookUtils.isInGroupModels(cDevice.getModel(), Constants.K_MODELS)) {
				for (String s : CookStatus.TOKIT_K_COOKER_PROPERTY) {
					key.put(s);
				}
			} else if (CookUtils.isInGroupModels(cDevice.getModel(), Constants.S_K_MODELS)) {
				for (String s : CookStatus.TOKIT_S_KOOKER_PROPERTY) {
					key.put(s);
				}
			} else if (CookUtils.isInGroupModels(cDevice.getModel(), Constants.EP_MODELS)) {
				for (String s : CookStatus.TOKIT_EP_COOKER_PROPERTY) {
					key.put(s);
				}
			} else if (CookUtils.isInGroupModels(cDevice.getModel(), Constants.OVEN_MODELS)) {
				for (String s : CookStatus.TOKIT_OVEN_COOKER__PROPERTY) {
					key.put(s);
				}
			} else if (CookUtils.isInGroupModels(cDevice.getModel(), Constants.S_OVEN_MODELS)) {
				for (String s : CookStatus.TOKIT_S_OVEN_COOKER__PROPERTY) {
					key.put(s);
				}

			} else {
				key.put("all");
			}

			CiotManager.getInstance().sendMethod(did, "get_prop", key, new CiotManager.CommonHandler<String>() {
				@Override public void onSucceed(String result) {
					Type type = new TypeToken<MiotResult<List<String>>>() {
					}.getType();

					// The intent is built before parsing, so the broadcast goes out for every
					// reply, whatever its code.
					Intent intent = new Intent();
					intent.setAction(action);
					intent.putExtra("did", did);
					MiotResult<List<String>> miotStatus = GsonUtils.fromJson(result, type);
					// Code 0 stores the values, and -2 and -3 both count as a timeout. Any other
					// code, or a result that Gson cannot parse into a MiotResult, leaves the cache
					// unchanged.
					if (miotStatus != null && miotStatus.getCode() == 0) {
						putStatus(did, miotStatus.getResult());
					} else if (miotStatus != null && miotStatus.getCode() == -2) {
						putStatusTimeOut(did);
					} else if (miotStatus != null && miotStatus.getCode() == -3) {
						putStatusTimeOut(did);
					}
					mContext.sendBroadcast(intent);
				}

				@Override public void onFailed(int error, String desc) {
					// A transport failure counts toward the three-timeout offline rule in the same
					// way as codes -2 and -3.
					putStatusTimeOut(did);
					Intent intent = new Intent();
					intent.setAction(action);
					intent.putExtra("did", did);
					mContext.sendBroadcast(intent);
				}
			});

		}
	}

	/**
	 * Gives binder clients the same lazily created cache entry, so the result is null for a did
	 * that CiotManager does not know.
	 */
	@Override public CookStatus getCookStatus(String did) {
		return getStatus(did);
	}
}
