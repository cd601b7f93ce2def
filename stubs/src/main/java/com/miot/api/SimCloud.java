// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.api;

import android.os.Handler;
import android.os.Looper;

import com.miot.common.abstractdevice.AbstractDevice;
import com.miot.common.device.Device;
import com.miot.common.device.Service;
import com.miot.common.device.firmware.MiotFirmware;
import com.miot.common.device.invocation.PropertyInfo;
import com.miot.common.exception.MiotException;
import com.miot.common.people.OwnerInfo;
import com.miot.common.people.People;
import com.miot.common.people.UserInfo;
import com.miot.common.share.ShareStatus;
import com.miot.common.share.SharedRequest;
import com.miot.common.share.SharedUser;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The process-wide simulated cloud: the signed-in account, one device of each supported model,
 * who owns which device, the shares between accounts and the property listeners. Every answer is
 * posted to the main looper.
 */
final class SimCloud {
    static final int ERR_SHARE_SELF = -1;
    static final int ERR_NO_DEVICE = -2;
    static final int ERR_NOT_LOGIN = -5;
    static final int ERR_NOT_ALLOWED = -6;
    static final int ERR_BAD_REQUEST = -8;
    static final int ERR_ALREADY_SHARED = -12;

    private static final String RPC_PATH = "/device/rpc/";
    /** The seed's Xiaomi accounts (stubs/server seed.json, "xiaomiAccounts"): the users the cloud knows. */
    private static final List<String> XIAOMI_ACCOUNTS = Arrays.asList("1001", "1002");
    /** Made on first use; a new process (or clearing this field) starts from the seed state. */
    private static SimCloud instance;

    /** A share of one device from one account to another. */
    private static final class Share {
        final String did;
        final String from;
        final String to;
        ShareStatus status = ShareStatus.pending;

        Share(String did, String from, String to) {
            this.did = did;
            this.from = from;
            this.to = to;
        }
    }

    /**
     * Devices, shares and listeners live only in this object's memory, unlike the SDK, whose calls
     * go to the remote cloud; the state is gone when the process ends.
     */
    private final Map<String, SimDevice> devices = new LinkedHashMap<>();
    private final List<Share> shares = new ArrayList<>();
    private final List<Object[]> listeners = new ArrayList<>();
    private People people;
    private boolean lanCtrl;
    private Handler handler;

    private SimCloud() {
        add(SimDevice.IH, "tokit.ihcooker.tkpro1", "电磁炉Pro", 1);
        add(SimDevice.IH, "tokit.ihcooker.tkv1", "电磁炉", 2);
        add(SimDevice.K, "tokit.cooker.tk4001", "电饭煲", 3);
        add(SimDevice.SK, "tokit.cooker.tk20l01", "小电饭煲", 4);
        add(SimDevice.EP, "tokit.pre_cooker.tkih1", "电压力锅", 5);
        add(SimDevice.OVEN, "tokit.oven.tk32pro1", "电烤箱Pro", 6);
        add(SimDevice.SOVEN, "tokit.oven.tk12l01", "小烤箱", 7);
    }

    private void add(int kind, String model, String name, int n) {
        SimDevice d = new SimDevice(kind, "sim." + model, model, name, String.format("5C:E5:0C:00:00:%02X", n));
        devices.put(d.did, d);
    }

    static synchronized SimCloud get() {
        if (instance == null) {
            instance = new SimCloud();
        }
        return instance;
    }

    static <T> T check(T handler) throws MiotException {
        if (handler == null) {
            throw new MiotException("handler is null");
        }
        return handler;
    }

    static AbstractDevice check(AbstractDevice device, Object handler) throws MiotException {
        if (device == null || handler == null) {
            throw new MiotException("device or handler is null");
        }
        return device;
    }

    void post(Runnable r) {
        Handler h;
        synchronized (this) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            h = handler;
        }
        h.post(r);
    }

    private void ok(final CompletionHandler h) {
        post(new Runnable() {
            @Override
            public void run() {
                h.onSucceed();
            }
        });
    }

    private void fail(final CompletionHandler h, final int code, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                h.onFailed(code, msg);
            }
        });
    }

    private <T> void ok(final CommonHandler<T> h, final T value) {
        post(new Runnable() {
            @Override
            public void run() {
                h.onSucceed(value);
            }
        });
    }

    private void fail(final CommonHandler<?> h, final int code, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                h.onFailed(code, msg);
            }
        });
    }

    private void list(final DeviceManager.DeviceHandler h, final List<AbstractDevice> list, final int code) {
        post(new Runnable() {
            @Override
            public void run() {
                if (list != null) {
                    h.onSucceed(list);
                } else {
                    h.onFailed(code, code == ERR_NOT_LOGIN ? "not login" : "error");
                }
            }
        });
    }

    // ---- account ----

    synchronized void setPeople(People p) {
        people = p;
    }

    synchronized People getPeople() {
        return people;
    }

    private String me() {
        String id = people == null ? null : people.getUserId();
        return id == null || id.isEmpty() ? null : id;
    }

    private static String userName(String userId) {
        return "用户" + userId;
    }

    synchronized void addListener(PropertyInfo info, DeviceManipulator.PropertyChangedListener l) {
        // A listener is only recorded here, and this stub never delivers a property change to it,
        // unlike the SDK, which pushes device property updates to subscribed listeners.
        listeners.add(new Object[]{info, l});
    }

    synchronized void setLanCtrl(boolean enable) {
        // The flag is only stored; no LAN control happens in this stub, and every call still goes
        // through the in-memory cloud.
        lanCtrl = enable;
    }

    // ---- device list, ownership ----

    private AbstractDevice snapshot(SimDevice d) {
        String me = me();
        Device.Ownership own = d.owner == null ? Device.Ownership.NOONES
                : d.owner.equals(me) ? Device.Ownership.MINE : Device.Ownership.OTHERS;
        OwnerInfo owner = d.owner == null ? null : new OwnerInfo(d.owner, userName(d.owner));
        Device device = new Device(new ArrayList<>(Collections.singletonList(new Service())));
        return new AbstractDevice(device, d.did, d.model, d.name, d.address, true, own, owner, d.firmware(false));
    }

    private Share findShare(String did, String from, String to) {
        for (Share s : shares) {
            if (s.did.equals(did) && (from == null || s.from.equals(from)) && s.to.equals(to)) {
                return s;
            }
        }
        return null;
    }

    synchronized void remoteList(DeviceManager.DeviceHandler h) {
        String me = me();
        if (me == null) {
            list(h, null, ERR_NOT_LOGIN);
            return;
        }
        List<AbstractDevice> out = new ArrayList<>();
        for (SimDevice d : devices.values()) {
            Share s = findShare(d.did, d.owner, me);
            if (me.equals(d.owner) || (d.owner == null && me.equals(d.connectedBy))
                    || (d.owner != null && s != null && s.status == ShareStatus.accept)) {
                out.add(snapshot(d));
            }
        }
        list(h, out, 0);
    }

    synchronized void scan(DeviceManager.DeviceHandler h) {
        List<AbstractDevice> out = new ArrayList<>();
        for (SimDevice d : devices.values()) {
            out.add(snapshot(d));
        }
        list(h, out, 0);
    }

    /** Looks the device up and checks the sign-in; reports the failure itself and returns null. */
    private SimDevice find(AbstractDevice device, CompletionHandler h) {
        SimDevice d = devices.get(device.getDeviceId());
        if (d == null) {
            fail(h, ERR_NO_DEVICE, "device not found");
            return null;
        }
        if (me() == null) {
            fail(h, ERR_NOT_LOGIN, "not login");
            return null;
        }
        return d;
    }

    synchronized void connect(AbstractDevice device, CompletionHandler h) {
        SimDevice d = find(device, h);
        if (d == null) {
            return;
        }
        if (d.owner != null && !d.owner.equals(me())) {
            fail(h, ERR_NOT_ALLOWED, "device is bound to another account");
            return;
        }
        if (d.owner == null) {
            d.connectedBy = me();
        }
        ok(h);
    }

    synchronized void take(AbstractDevice device, CompletionHandler h) {
        SimDevice d = find(device, h);
        if (d == null) {
            return;
        }
        if (d.owner != null && !d.owner.equals(me())) {
            fail(h, ERR_NOT_ALLOWED, "device is bound to another account");
            return;
        }
        d.owner = me();
        d.connectedBy = null;
        ok(h);
    }

    synchronized void disclaim(AbstractDevice device, CompletionHandler h) {
        SimDevice d = find(device, h);
        if (d == null) {
            return;
        }
        String me = me();
        Share s = findShare(d.did, d.owner, me);
        if (me.equals(d.owner) || (d.owner == null && me.equals(d.connectedBy))) {
            d.owner = null;
            d.connectedBy = null;
            for (Iterator<Share> it = shares.iterator(); it.hasNext(); ) {
                if (it.next().did.equals(d.did)) {
                    it.remove();
                }
            }
            ok(h);
        } else if (s != null) {
            shares.remove(s);
            ok(h);
        } else {
            fail(h, ERR_NOT_ALLOWED, "not your device");
        }
    }

    synchronized void rename(AbstractDevice device, String name, CompletionHandler h) {
        SimDevice d = find(device, h);
        if (d == null) {
            return;
        }
        if (!me().equals(d.owner)) {
            fail(h, ERR_NOT_ALLOWED, "not your device");
        } else if (name == null || name.trim().isEmpty()) {
            fail(h, ERR_BAD_REQUEST, "empty name");
        } else {
            d.name = name;
            ok(h);
        }
    }

    // ---- shares ----

    synchronized void share(AbstractDevice device, String userId, CompletionHandler h) {
        SimDevice d = find(device, h);
        if (d == null) {
            return;
        }
        String me = me();
        if (!me.equals(d.owner)) {
            fail(h, ERR_NOT_ALLOWED, "not your device");
        } else if (userId == null || userId.trim().isEmpty()) {
            fail(h, ERR_BAD_REQUEST, "empty user id");
        } else if (userId.equals(me)) {
            fail(h, ERR_SHARE_SELF, "cannot share with yourself");
        } else if (findShare(d.did, me, userId) != null) {
            fail(h, ERR_ALREADY_SHARED, "already shared");
        } else {
            shares.add(new Share(d.did, me, userId));
            ok(h);
        }
    }

    synchronized void cancelShare(AbstractDevice device, String userId, CompletionHandler h) {
        SimDevice d = find(device, h);
        if (d == null) {
            return;
        }
        Share s = findShare(d.did, me(), userId == null ? "" : userId);
        if (s == null) {
            fail(h, ERR_NO_DEVICE, "share not found");
        } else {
            shares.remove(s);
            ok(h);
        }
    }

    synchronized void sharedRequests(CommonHandler<List<SharedRequest>> h) {
        String me = me();
        if (me == null) {
            fail(h, ERR_NOT_LOGIN, "not login");
            return;
        }
        List<SharedRequest> out = new ArrayList<>();
        for (Share s : shares) {
            SimDevice d = devices.get(s.did);
            if (s.to.equals(me) && d != null) {
                out.add(new SharedRequest(snapshot(d), userName(s.from), s.status));
            }
        }
        ok(h, out);
    }

    synchronized void reply(SharedRequest request, CompletionHandler h) {
        String me = me();
        Share s = me == null ? null : findShare(request.getSharedDevice().getDeviceId(), null, me);
        if (me == null) {
            fail(h, ERR_NOT_LOGIN, "not login");
        } else if (s == null) {
            fail(h, ERR_NO_DEVICE, "share not found");
        } else {
            if (request.getShareStatus() != null) {
                s.status = request.getShareStatus();
            }
            ok(h);
        }
    }

    synchronized void sharedUsers(AbstractDevice device, CommonHandler<List<SharedUser>> h) {
        String me = me();
        if (me == null) {
            fail(h, ERR_NOT_LOGIN, "not login");
            return;
        }
        List<SharedUser> out = new ArrayList<>();
        for (Share s : shares) {
            if (s.did.equals(device.getDeviceId()) && s.from.equals(me)) {
                out.add(new SharedUser(s.to, userName(s.to), "", s.status));
            }
        }
        ok(h, out);
    }

    void userProfile(String userId, CommonHandler<UserInfo> h) {
        String id = userId == null ? "" : userId.trim();
        ok(h, XIAOMI_ACCOUNTS.contains(id) ? new UserInfo(id, userName(id), "") : new UserInfo("", "-1", ""));
    }

    // ---- firmware ----

    synchronized void firmware(AbstractDevice device, final DeviceManager.QueryFirmwareHandler h) {
        final SimDevice d = devices.get(device.getDeviceId());
        final MiotFirmware fw = d == null ? null : d.firmware(true);
        post(new Runnable() {
            @Override
            public void run() {
                if (fw == null) {
                    h.onFailed(ERR_NO_DEVICE, "device not found");
                } else {
                    h.onSucceed(fw);
                }
            }
        });
    }

    synchronized void upgrade(AbstractDevice device, CompletionHandler h) {
        SimDevice d = devices.get(device.getDeviceId());
        if (d == null) {
            fail(h, ERR_NO_DEVICE, "device not found");
        } else {
            d.startUpgrade();
            ok(h);
        }
    }

    // ---- RPC ----

    void rpc(String path, JSONObject body, CommonHandler<String> h) {
        if (!path.startsWith(RPC_PATH)) {
            fail(h, ERR_BAD_REQUEST, "unknown path " + path);
            return;
        }
        SimDevice d;
        synchronized (this) {
            d = devices.get(path.substring(RPC_PATH.length()));
        }
        if (d == null) {
            fail(h, ERR_NO_DEVICE, "device not found");
            return;
        }
        String reply;
        try {
            String method = body.optString("method");
            JSONObject out = new JSONObject();
            out.put("code", 0);
            out.put("message", "ok");
            out.put("result", d.call(method, body.opt("params")));
            // the Wi-Fi LED commands answer with the LED state alone ("01"/"00")
            reply = method.contains("wifi_led") ? out.getJSONArray("result").getString(0) : out.toString();
        } catch (Exception e) {
            fail(h, ERR_BAD_REQUEST, String.valueOf(e.getMessage()));
            return;
        }
        ok(h, reply);
    }
}
