/*
 * Singleton that sits between the app and the MiotManager SDK. It turns SDK callbacks into the
 * app's own handler interfaces and keeps three device tables. Cloud listing in getWanDevices fills
 * devices and miIotDevices by device id. Local scanning fills localDevices and miIotDevices by
 * address, and connectToCloud takes a scanned entry back out by address. Most device operations
 * first look up the SDK object in miIotDevices, so a listing or a scan must have run first, or
 * they fail with -500 or -999. Login and logout broadcasts use the Context stored by openMiot, so
 * openMiot must run before those calls.
 */
package com.fenlalia.app.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.miot.api.DeviceManager;
import com.miot.api.DeviceManipulator;
import com.miot.api.MiotManager;
import com.miot.common.abstractdevice.AbstractDevice;
import com.miot.common.device.Device;
import com.miot.common.device.Service;
import com.miot.common.device.firmware.MiotFirmware;
import com.miot.common.device.invocation.PropertyInfo;
import com.miot.common.device.invocation.PropertyInfoFactory;
import com.miot.common.exception.MiotException;
import com.miot.common.people.People;
import com.miot.common.people.PeopleFactory;
import com.miot.common.people.UserInfo;
import com.miot.common.property.DataType;
import com.miot.common.property.Property;
import com.miot.common.property.PropertyDefinition;
import com.miot.common.share.SharedRequest;
import com.miot.common.share.SharedUser;
import com.fenlalia.app.manager.device.CDeviceFactory;
import com.fenlalia.app.manager.task.OpenMiotTask;
import com.fenlalia.app.utils.LogUtil;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.device.Firmware;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CiotManager {

    /**
     * Broadcast after a scan batch has been stored in localDevices; receivers then read
     * getLocalDevices().
     */
    public static final String ACTION_GET_LOCAL_DEVICES = "ACTION_GET_LOCAL_DEVICES";
    /**
     * Broadcast when the scan callback reports failure; it carries no error code or message.
     */
    public static final String ACTION_GET_LOCAL_DEVICES_ERROR = "ACTION_GET_LOCAL_DEVICES_ERROR";

    /**
     * Created eagerly when the class loads, so getInstance() never returns null.
     */
    private static final CiotManager ourInstance = new CiotManager();
    /**
     * Set only by openMiot. wifiDeviceHandler checks it for null, but the login and logout paths
     * call sendBroadcast on it directly.
     */
    private Context mContext;
    /**
     * Cloud devices keyed by SDK device id. Each successful getWanDevices rebuilds it, and a
     * successful unBindDevice removes entries from it.
     */
    private Hashtable<String, CDevice> devices = new Hashtable<>();
    /**
     * Keyed by scanned address and emptied by each startScan, so it holds only the results of the
     * current scan.
     */
    private Hashtable<String, CDevice> localDevices = new Hashtable<>();// 局域网设备列表
    /**
     * Holds SDK objects under two kinds of key: the cloud did from getWanDevices and the network
     * address from a scan. Did-based operations therefore find only cloud-listed devices, and
     * connectToCloud finds only scanned ones.
     */
    private Hashtable<String, AbstractDevice> miIotDevices = new Hashtable<>();

    /**
     * Private so that ourInstance is the only instance.
     */
    private CiotManager() {

    }

    public static CiotManager getInstance() {
        return ourInstance;
    }


    /**
     * The context is stored before the task starts, so broadcasts sent from later callbacks have a
     * target.
     */
    public void openMiot(Context context) {
        mContext = context;
        new OpenMiotTask(context).execute();

    }

    /**
     * Builds an OAuth People from the JSON and saves it, then broadcasts the login action. Missing
     * keys fall back to empty strings and 0L, because optString and optLong do so. If the SDK
     * throws, the trace is printed and no broadcast is sent.
     */
    public void saveMiotUserInfo(JSONObject obj) {
        try {
            LogUtil.d("saveMiotUserInfo userId:" + obj.optString("userId", ""));
            String userId = obj.optString("userId", "");
            String openId = obj.optString("openId","");
            String accessToken = obj.optString("accessToken");
            long expiresIn = obj.optLong("expiresIn");
            String macKey = obj.optString("macKey");
            String macAlgorithm = obj.optString("macAlgorithm");
            People people = PeopleFactory.createOauthPeople(accessToken, userId , expiresIn, macKey, macAlgorithm);
            MiotManager.getPeopleManager().savePeople( people);

            Intent intent = new Intent();
            intent.setAction("com.fenlalia.app.user.login");
            mContext.sendBroadcast(intent);

        } catch (MiotException e) {
            e.printStackTrace();
        }

    }
    /**
     * Silent login that only replaces the stored token. It returns early when the token is empty
     * or the same as the saved one. For example, with a saved user "u1" holding a different token,
     * calling it with id "u2" saves a new People under "u1", because the saved user id takes
     * precedence over the argument.
     */
    public void setMiotUserInfo(String accessToken, Long expiresIn, String macKey, String macAlgorithm, String id) {
        try {
            LogUtil.d("静默登录");
            People people = MiotManager.getPeople();
            String userId = id;
            if (accessToken == null || "".equals(accessToken)) {
                LogUtil.d("静默登录 accessToken is null");
                return;
            } else if (people != null && accessToken.equals(people.getAccessToken())) {
                LogUtil.d("静默登录  token===");
                return;
            }
            if(people!=null){
                userId = people.getUserId();
            }
            // A null id can arrive both from the argument and from a saved People, so it is
            // normalized to an empty string before the factory call.
            if (userId == null) {
                userId = "";
            }
            People newPeople = PeopleFactory.createOauthPeople(accessToken, userId, expiresIn, macKey, macAlgorithm);
            // The save and the login broadcast are both skipped when the people manager is absent,
            // and nothing is reported back.
            if (MiotManager.getPeopleManager() != null) {
                MiotManager.getPeopleManager().savePeople(newPeople);
                Intent intent = new Intent();
                intent.setAction("com.fenlalia.app.user.login");
                mContext.sendBroadcast(intent);
            }

        } catch (MiotException e) {
            e.printStackTrace();
        }

    }
    /**
     * The saved People is deleted first. If that throws, the three caches keep their contents and
     * no logout broadcast is sent.
     */
    public void clearMiotUserInfo() {
        try {
            MiotManager.getPeopleManager().deletePeople();
            devices.clear();
            miIotDevices.clear();
            localDevices.clear();

            Intent intent = new Intent();
            intent.setAction("com.fenlalia.app.user.logout");
            mContext.sendBroadcast(intent);

        } catch (MiotException e) {
            e.printStackTrace();
        }

    }

    /**
     * Subscribes to pushed changes of the named properties on a cloud device. Only the first
     * service is used, and each name is declared as a notifiable, gettable string property. The
     * call quietly does nothing when did is empty, the device is not in miIotDevices, or it has no
     * services. Both the outcome and any later pushed values are only logged.
     */
    public void addPushProps(String did, List<String> props) {
        if (!TextUtils.isEmpty(did)) {
            AbstractDevice abstractDevice = miIotDevices.get(did);
            if (abstractDevice != null) {
                List<Service> services = abstractDevice.getDevice().getServices();
                if (services != null && services.size() > 0) {
                    Service service = services.get(0);
                    PropertyInfo propertyInfo = PropertyInfoFactory.create(service); //初始化 propertyInfo
                    //往 propertyInfo 对象增加我们感兴趣的属性
                    for (String prop : props) {
                        PropertyDefinition propertyDefinition = new PropertyDefinition();
                        propertyDefinition.setNotifiable(true);
                        propertyDefinition.setGettable(true);
                        propertyDefinition.setFriendlyName(prop);
                        propertyDefinition.setInternalName(prop);
                        propertyDefinition.setDataType(DataType.STRING);
                        propertyInfo.addProperty(new Property(propertyDefinition));
                    }

                    try {
                        MiotManager.getDeviceManipulator().addPropertyChangedListener(propertyInfo, new DeviceManipulator.CompletionHandler() {

                                    @Override
                                    public void onSucceed() {
                                        LogUtil.d("订阅成功");
                                    }

                                    @Override
                                    public void onFailed(int code, String msg) {
                                        LogUtil.d("订阅失败：code:" + code + " msg:" + msg);
                                    }
                                }
                                ,new DeviceManipulator.PropertyChangedListener() {

                                    @Override
                                    public void onPropertyChanged(PropertyInfo pInfo, String value) {
                                        LogUtil.d("订阅消息:" + value);
                                    }
                                });
                    } catch (MiotException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Wraps the call as an RPC body {did, id: 1, method, params} and posts it to
     * "/device/rpc/<did>". The raw result string goes to the handler unparsed. JSON or SDK
     * exceptions are reported to the handler synchronously with code -99.
     */
    public void sendMethod(String did, String method, JSONArray params, CommonHandler handler) {
        JSONObject json = new JSONObject();
        try {
            json.put("did", did);
            json.put("id", 1);
            json.put("method", method);
            json.put("params", params);
            // The did appears both in the path and in the body.
            String path = "/device/rpc/" + did;
            MiotManager.getDeviceManager().callSmarthomeApi(path, json, new com.miot.api.CommonHandler<String>() {
                @Override
                public void onSucceed(String ret) {
                    handler.onSucceed(ret);
                }

                @Override
                public void onFailed(int code, String msg) {
                    handler.onFailed(code, msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            handler.onFailed(-99, "解析错误");
        } catch (MiotException e) {
            e.printStackTrace();
            handler.onFailed(-99, "iot 异常");
        }
    }


    /**
     * Same RPC call as the JSONArray overload, but params is sent as a JSON object.
     */
    public void sendMethod(String did, String method, JSONObject params, CommonHandler handler) {

        JSONObject json = new JSONObject();
        try {
            json.put("did", did);
            json.put("id", 1);
            json.put("method", method);
            json.put("params", params);
            String path = "/device/rpc/" + did;
            MiotManager.getDeviceManager().callSmarthomeApi(path, json, new com.miot.api.CommonHandler<String>() {
                @Override
                public void onSucceed(String ret) {
                    handler.onSucceed(ret);
                }

                @Override
                public void onFailed(int code, String msg) {
                    handler.onFailed(code, msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            handler.onFailed(-99, "解析错误");
        } catch (MiotException e) {
            e.printStackTrace();
            handler.onFailed(-99, "iot 异常");
        }

    }

    /**
     * Looks only in the cloud table, so scanned-only devices return null.
     */
    public CDevice getDevice(String did) {
        return devices.get(did);
    }

    /**
     * Fetches the account's remote device list and rebuilds the cloud cache from it. Along the way
     * it registers each device, marks offline ones, claims unowned ones and subscribes to status
     * pushes.
     */
    public void getWanDevices(final DeviceHandler handler) {
        if (MiotManager.getDeviceManager() != null) {
            if (!MiotManager.getPeopleManager().isLogin()) {
                // -999 marks the not-logged-in case. If the device manager is absent, the handler
                // is never called.
                handler.onFailed(-999, "is no login");
            } else {
                try {
                    MiotManager.getDeviceManager().getRemoteDeviceList(new DeviceManager.DeviceHandler() {
                        @Override
                        public void onSucceed(List<AbstractDevice> miotDevices) {
                            // Cleared before refilling, so devices that left the account
                            // disappear. miIotDevices is not cleared, so entries from earlier
                            // lists and scans stay in it.
                            devices.clear();
                            for (AbstractDevice miotDevice : miotDevices) {
                                CDevice device = CDeviceFactory.createWanDevice(miotDevice);
                                devices.put(miotDevice.getDeviceId(), device);
                                miIotDevices.put(device.getDid(), miotDevice);
                                // Every listed device is registered with CookRoomManager, each
                                // time the list is fetched.
                                CookRoomManager.getInstance().regDevice(device);

                                // Offline devices get level 999 before the sorted getWanDevices()
                                // view is built.
                                if (!device.isOnline()) {
                                    device.setLevel(999);
                                }
                                // Unowned devices are claimed with takeOwnership. The outcome is
                                // not awaited and does not change the list passed to the handler.
                                if (miotDevice.getOwnership() == Device.Ownership.NOONES) {
                                    bindDevice(miotDevice);
                                }


                                // Each device is subscribed to "runstatus" and "work_status". This
                                // relies on miIotDevices already holding the device, which the put
                                // above guarantees.
                                List<String> props = new ArrayList<>();
                                props.add("runstatus");
                                props.add("work_status");
                                addPushProps(miotDevice.getDeviceId(), props);

                            }
                            // The handler gets a copy in Hashtable order. Only the no-argument
                            // getWanDevices() sorts.
                            handler.onSucceed(new ArrayList<CDevice>(devices.values()));

                        }

                        @Override
                        public void onFailed(int errorCode, String message) {
                            handler.onFailed(errorCode, message);
                        }
                    });
                } catch (MiotException e) {
                    e.printStackTrace();
                    handler.onFailed(-99, "iot 异常");
                }
            }
        }
    }

    /**
     * Scan callback shared by every startScan call. Each found device is stored by address in both
     * tables. The list is not cleared here, so repeated callbacks add to it until the next
     * startScan. The broadcast is sent only when a context has been set.
     */
    final private DeviceManager.DeviceHandler wifiDeviceHandler = new DeviceManager.DeviceHandler() {
        @Override
        public void onSucceed(List<AbstractDevice> miotDevices) {
            for (AbstractDevice miotDevice : miotDevices) {
                CDevice device = CDeviceFactory.createWifiDevice(miotDevice);
                miIotDevices.put(device.getAddress(), miotDevice);
                localDevices.put(miotDevice.getAddress(), device);
            }

            Intent intent = new Intent(ACTION_GET_LOCAL_DEVICES);
            if (mContext != null) {
                mContext.sendBroadcast(intent);
            }

        }

        @Override
        public void onFailed(int errorCode, String message) {
            Intent intent = new Intent(ACTION_GET_LOCAL_DEVICES_ERROR);
            if (mContext != null) {
                mContext.sendBroadcast(intent);
            }
        }
    };

    /**
     * Returns a copy, so callers can change the list without affecting the cache.
     */
    public List<CDevice> getLocalDevices() {
        return new ArrayList<>(localDevices.values());
    }

    /**
     * Sorted copy of the cloud cache, ordered by CDevice's natural ordering.
     */
    public List<CDevice> getWanDevices() {
        List<CDevice> arr = new ArrayList<>(devices.values());
        Collections.sort(arr);
        return arr;
    }

    /**
     * Requests ownership of the device. Both callbacks are empty, so success and failure are
     * ignored, and an SDK exception is only printed.
     */
    public void bindDevice(AbstractDevice device) {
        try {
            MiotManager.getDeviceManager().takeOwnership(device, new com.miot.api.CompletionHandler() {
                @Override
                public void onSucceed() {

                }

                @Override
                public void onFailed(int errorCode, String msg) {

                }
            });
        } catch (MiotException e) {
            e.printStackTrace();
        }
    }


    /**
     * Empties the local list before starting, so the ACTION_GET_LOCAL_DEVICES broadcast reflects
     * only this scan. Address entries in miIotDevices are kept. Nothing happens when the device
     * manager is absent.
     */
    public void startScan() {
        if (MiotManager.getDeviceManager() != null) {
            LogUtil.d("miot.startScan");
            try {
                localDevices.clear();
                MiotManager.getDeviceManager().startScan(wifiDeviceHandler);
            } catch (MiotException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopScan() {
        if (MiotManager.getDeviceManager() != null) {
            LogUtil.d("miot.stopScan");
            try {
                MiotManager.getDeviceManager().stopScan();
            } catch (MiotException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Connects a scanned device to the cloud, looked up by its address. The scan is stopped and
     * the entry removed before connecting. If the connector is absent or the address is unknown,
     * the handler is never called.
     */
    public void connectToCloud(final CDevice device, final CompletionHandler handler) {
        if (MiotManager.getDeviceConnector() != null) {
            AbstractDevice miotDevice = miIotDevices.get(device.getAddress());
            if (miotDevice != null) {
                stopScan();
                miIotDevices.remove(device.getAddress());
                try {
                    MiotManager.getDeviceConnector().connectToCloud(miotDevice, new com.miot.api.CompletionHandler() {
                        @Override
                        public void onSucceed() {
                            handler.onSucceed();
                        }

                        @Override
                        public void onFailed(int errorCode, String message) {
                            handler.onFailed(errorCode, message);
                        }
                    });
                } catch (MiotException e) {
                    e.printStackTrace();
                    // On a synchronous SDK exception the entry is put back so the caller can
                    // retry. An asynchronous onFailed leaves it removed.
                    miIotDevices.put(device.getAddress(), miotDevice);
                    handler.onFailed(-99, "iot 异常");
                }
            }
        }
    }


    /**
     * Renames a cloud-listed device. An unknown did is reported at once with -500, and SDK
     * exceptions with -99.
     */
    public void editDeviceName(String did, String newName, final CompletionHandler handler) {
        AbstractDevice abs = miIotDevices.get(did);
        if (abs == null) {
            handler.onFailed(-500, " did is null");
        } else {
            try {
                MiotManager.getDeviceManager().renameDevice(abs, newName, new com.miot.api.CompletionHandler() {
                    @Override
                    public void onSucceed() {
                        handler.onSucceed();
                    }

                    @Override
                    public void onFailed(int errorCode, String msg) {
                        handler.onFailed(errorCode, msg);
                    }
                });
            } catch (MiotException e) {
                e.printStackTrace();
                handler.onFailed(-99, "iot 异常");
            }
        }
    }


    /**
     * Releases ownership of a cloud device. On success it is removed from miIotDevices and
     * devices, but localDevices is left untouched.
     */
    public void unBindDevice(final String did, final CompletionHandler handler) {
        AbstractDevice abs = miIotDevices.get(did);
        if (abs == null) {
            handler.onFailed(-500, " did is null");
        } else {
            try {
                MiotManager.getDeviceManager().disclaimOwnership(abs, new com.miot.api.CompletionHandler() {
                    @Override
                    public void onSucceed() {
                        // The singleton is the same object as this, so these removals update the
                        // tables read by every caller.
                        CiotManager.getInstance().miIotDevices.remove(did);
                        CiotManager.getInstance().devices.remove(did);
                        handler.onSucceed();
                    }

                    @Override
                    public void onFailed(int errorCode, String msg) {
                        handler.onFailed(errorCode, msg);
                    }
                });
            } catch (MiotException e) {
                e.printStackTrace();
                handler.onFailed(-99, "iot 异常");
            }
        }
    }


    /**
     * Shares a cloud-listed device with the given user id. Error codes are -500 for an unknown did
     * and -99 for an SDK exception.
     */
    public void shareDevice(String did, String userId, final CompletionHandler handler) {
        AbstractDevice abs = miIotDevices.get(did);
        if (abs == null) {
            handler.onFailed(-500, " did is null");
        } else {
            try {
                MiotManager.getDeviceManager().shareDevice(abs, userId, new com.miot.api.CompletionHandler() {
                    @Override
                    public void onSucceed() {
                        handler.onSucceed();
                    }

                    @Override
                    public void onFailed(int errorCode, String msg) {
                        handler.onFailed(errorCode, msg);
                    }
                });
            } catch (MiotException e) {
                e.printStackTrace();
                handler.onFailed(-99, "iot 异常");
            }

        }
    }

    /**
     * Fetches pending share requests and passes the SDK list through unchanged.
     */
    public void getSharedRequests(final CommonHandler<List<SharedRequest>> handler) {
        try {
            MiotManager.getDeviceManager().querySharedRequests(new com.miot.api.CommonHandler<List<SharedRequest>>() {
                @Override
                public void onSucceed(List<SharedRequest> sharedRequests) {
                    handler.onSucceed(sharedRequests);
                }

                @Override
                public void onFailed(int errorCode, String msg) {
                    handler.onFailed(errorCode, msg);
                }
            });

        } catch (MiotException e) {
            e.printStackTrace();
            handler.onFailed(-99, "iot 异常");
        }
    }


    /**
     * Replies to a share request. The SDK's no-result callback is adapted to CommonHandler by
     * passing the fixed string "ok" on success.
     */
    public void setSharedRequest(SharedRequest requestApply, final CommonHandler handler) {
        try {
            MiotManager.getDeviceManager().replySharedRequest(requestApply, new com.miot.api.CompletionHandler() {
                @Override
                public void onSucceed() {
                    handler.onSucceed("ok");
                }

                @Override
                public void onFailed(int errorCode, String msg) {
                    handler.onFailed(errorCode, msg);
                }
            });
        } catch (MiotException e) {
            e.printStackTrace();
            handler.onFailed(-99, "iot 异常");
        }
    }


    /**
     * Lists the users a cloud device is shared with. The did check sits inside the try, but it
     * reports -500 directly without throwing.
     */
    public void querySharedUsers(String did, final CommonHandler<List<SharedUser>> handler) {
        try {
            AbstractDevice abs = miIotDevices.get(did);
            if (abs == null) {
                handler.onFailed(-500, " did is null");
            } else {
                MiotManager.getDeviceManager().querySharedUsers(abs, new com.miot.api.CommonHandler<List<SharedUser>>() {
                    @Override
                    public void onSucceed(List<SharedUser> sharedUsers) {
                        handler.onSucceed(sharedUsers);
                    }

                    @Override
                    public void onFailed(int errorCode, String msg) {
                        handler.onFailed(errorCode, msg);
                    }
                });
            }

        } catch (MiotException e) {
            e.printStackTrace();
            handler.onFailed(-99, "iot 异常");
        }
    }


    /**
     * Revokes the share of a cloud device for one user. Codes match those of shareDevice.
     */
    public void cancelDevcieShare(String did, String userId, final CompletionHandler handler) {
        try {
            AbstractDevice abs = miIotDevices.get(did);
            if (abs == null) {
                handler.onFailed(-500, " did is null");
            } else {
                MiotManager.getDeviceManager().cancelShare(abs, userId, new com.miot.api.CompletionHandler() {
                    @Override
                    public void onSucceed() {
                        handler.onSucceed();
                    }

                    @Override
                    public void onFailed(int errorCode, String msg) {
                        handler.onFailed(errorCode, msg);
                    }
                });
            }

        } catch (MiotException e) {
            e.printStackTrace();
            handler.onFailed(-99, "iot 异常");
        }
    }

    /**
     * Looks up a user profile by mobile number. When the device manager is absent it fails with
     * -999 instead of throwing.
     */
    public void queryXmUserInfo(String mobile, final CommonHandler<UserInfo> handler) {
        try {

            if (MiotManager.getDeviceManager() == null) {
                handler.onFailed(-999, "is null");
            } else {
                MiotManager.getDeviceManager().getUserProfile(mobile, new com.miot.api.CommonHandler<UserInfo>() {
                    @Override
                    public void onSucceed(UserInfo userInfo) {
                        handler.onSucceed(userInfo);
                    }

                    @Override
                    public void onFailed(int errorCode, String msg) {
                        handler.onFailed(errorCode, msg);
                    }
                });
            }
        } catch (MiotException e) {
            e.printStackTrace();
            handler.onFailed(-99, "iot 异常");
        }
    }


    /**
     * Callback for operations that return one result value. Failures use SDK codes, or this
     * class's own codes -99, -500 and -999.
     */
    public interface CommonHandler<T> {


        /**
         * Called when requested action is completed successfully.
         *
         * @param t result of the action
         */
        void onSucceed(T t);

        /**
         * Called when requested action is failed.
         *
         * @param errorCode error code
         * @param msg       result message
         */
        void onFailed(int errorCode, String msg);
    }

    /**
     * Callback for operations that only succeed or fail.
     */
    public interface CompletionHandler {

        /**
         * Called when requested action is completed successfully.
         */
        void onSucceed();

        /**
         * Called when requested action is failed.
         *
         * @param errorCode error code
         * @param msg       result message
         */
        void onFailed(int errorCode, String msg);
    }

    /**
     * Receives the converted cloud device list from getWanDevices.
     */
    public interface DeviceHandler {
        void onSucceed(List<CDevice> devices);

        void onFailed(int errorCode, String msg);
    }


    /**
     * Returns the firmware information cached for the device.
     */
    public Firmware getFirmware(String did) {
        AbstractDevice dev = miIotDevices.get(did);
        CDevice device = devices.get(did);
        // When the SDK object exists, its current, latest and description fields are copied onto
        // the CDevice's firmware before returning. Otherwise whatever the CDevice already holds is
        // returned. The did must be present in devices.
        if (dev != null) {
            MiotFirmware miotFirmware = dev.getMiotFirmware();
            Firmware firmware = new Firmware();
            firmware.setCurrentVersion(miotFirmware.getCurrentVersion());
            firmware.setDescription(miotFirmware.getDescription());
            firmware.setLatestVersion(miotFirmware.getLatestVersion());
            device.setFirmware(firmware);
        }

        return device.getFirmware();
    }


    /**
     * Used to get firmware information from cloud.
     */
    public void getFirmwareNet(String did, final CommonHandler<Firmware> handler) {
        // Converts the SDK firmware result into the app's Firmware, copying the same three fields
        // as getFirmware. An unknown did fails with -999.
        AbstractDevice dev = miIotDevices.get(did);
        if (dev == null) {
            handler.onFailed(-999, "is null device");
        } else {
            try {
                MiotManager.getDeviceManager().queryFirmwareUpgradeInfo(dev, new DeviceManager.QueryFirmwareHandler() {
                    @Override
                    public void onSucceed(MiotFirmware firmware) {
                        Firmware result = new Firmware();
                        result.setCurrentVersion(firmware.getCurrentVersion());
                        result.setDescription(firmware.getDescription());
                        result.setLatestVersion(firmware.getLatestVersion());
                        handler.onSucceed(result);
                    }

                    @Override
                    public void onFailed(int errorCode, String msg) {
                        handler.onFailed(errorCode, msg);
                    }
                });
            } catch (MiotException e) {
                e.printStackTrace();
                // As with the progress and upgrade calls, an SDK exception here is reported to the
                // handler with -999.
                handler.onFailed(-999, "Exception");
            }
        }
    }

    /**
     * Used to get device upgrade progress.
     */
    public void getFirmwareProgress(String did, final CommonHandler<Integer> handler) {
        // Uses the same firmware query as getFirmwareNet but reduces the result to a progress
        // number.
        AbstractDevice dev = miIotDevices.get(did);

        if (dev == null) {
            handler.onFailed(-999, "is null device");
        } else {
            try {
                MiotManager.getDeviceManager().queryFirmwareUpgradeInfo(dev, new DeviceManager.QueryFirmwareHandler() {
                    @Override
                    public void onSucceed(MiotFirmware firmware) {
                        // Equal version strings count as finished. For example, if current equals
                        // latest, the handler gets 100 even if getOtaProgress would report 0.
                        // Otherwise the SDK's OTA progress is passed on.
                        if (firmware.getCurrentVersion().equals(firmware.getLatestVersion())) {
                            handler.onSucceed(100);
                        } else {
                            handler.onSucceed(firmware.getOtaProgress());
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String msg) {
                        handler.onFailed(errorCode, msg);
                    }
                });
            } catch (MiotException e) {
                e.printStackTrace();
                handler.onFailed(-999, "Exception");
            }
        }
    }


    /**
     * Used to try to upgrade the firmware.
     */
    public void updateFirmware(String did, final CompletionHandler handler) {
        // Starts a firmware upgrade, and getFirmwareProgress can then be polled until it reports
        // 100. An unknown did fails with -999.
        AbstractDevice dev = miIotDevices.get(did);
        if (dev == null) {
            handler.onFailed(-999, "is null device");
        } else {
            try {
                MiotManager.getDeviceManager().startUpgradeFirmware(dev, new com.miot.api.CompletionHandler() {
                    @Override
                    public void onSucceed() {
                        handler.onSucceed();
                    }

                    @Override
                    public void onFailed(int errorCode, String msg) {
                        handler.onFailed(errorCode, msg);

                    }
                });
            } catch (MiotException e) {
                e.printStackTrace();
                handler.onFailed(-999, "Exception");
            }
        }
    }


}
