// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.api;

import com.miot.common.abstractdevice.AbstractDevice;
import com.miot.common.device.firmware.MiotFirmware;
import com.miot.common.exception.MiotException;
import com.miot.common.people.UserInfo;
import com.miot.common.share.SharedRequest;
import com.miot.common.share.SharedUser;

import org.json.JSONObject;

import java.util.List;

/**
 * Cloud device calls. Every result reaches its handler later, on the main thread. Error codes:
 * -1 share to oneself, -2 unknown device or share, -5 not signed in, -6 not allowed (someone
 * else's device), -8 bad request, -12 already shared with that user.
 */
public class DeviceManager {
    public interface DeviceHandler {
        void onSucceed(List<AbstractDevice> devices);

        void onFailed(int errorCode, String message);
    }

    public interface QueryFirmwareHandler {
        void onSucceed(MiotFirmware firmware);

        void onFailed(int errorCode, String message);
    }

    DeviceManager() {
    }

    /**
     * JSON-RPC to a device: path "/device/rpc/<did>", body {did, id, method, params}. The reply is
     * the string {"code":0,"message":"ok","result":[...]}; an unknown did fails with -2.
     */
    public void callSmarthomeApi(String path, JSONObject body, CommonHandler<String> handler)
            throws MiotException {
        if (path == null || body == null || handler == null) {
            throw new MiotException("path, body or handler is null");
        }
        SimCloud.get().rpc(path, body, handler);
    }

    /** Devices the signed-in account owns, has been shared (accepted) or has put on the cloud. */
    public void getRemoteDeviceList(DeviceHandler handler) throws MiotException {
        SimCloud.get().remoteList(SimCloud.check(handler));
    }

    /** Finds every simulated device nearby (ownership as seen from the signed-in account). */
    public void startScan(DeviceHandler handler) throws MiotException {
        SimCloud.get().scan(SimCloud.check(handler));
    }

    public void stopScan() throws MiotException {
    }

    public void renameDevice(AbstractDevice device, String name, CompletionHandler handler)
            throws MiotException {
        SimCloud.get().rename(SimCloud.check(device, handler), name, handler);
    }

    /** Unbinds an own device (and its shares), or drops a device shared with the account. */
    public void disclaimOwnership(AbstractDevice device, CompletionHandler handler) throws MiotException {
        SimCloud.get().disclaim(SimCloud.check(device, handler), handler);
    }

    /** Binds an unowned device to the signed-in account. */
    public void takeOwnership(AbstractDevice device, CompletionHandler handler) throws MiotException {
        SimCloud.get().take(SimCloud.check(device, handler), handler);
    }

    public void shareDevice(AbstractDevice device, String userId, CompletionHandler handler)
            throws MiotException {
        SimCloud.get().share(SimCloud.check(device, handler), userId, handler);
    }

    public void cancelShare(AbstractDevice device, String userId, CompletionHandler handler)
            throws MiotException {
        SimCloud.get().cancelShare(SimCloud.check(device, handler), userId, handler);
    }

    /** Shares other accounts made to the signed-in one (pending until replied to). */
    public void querySharedRequests(CommonHandler<List<SharedRequest>> handler) throws MiotException {
        SimCloud.get().sharedRequests(SimCloud.check(handler));
    }

    /** Stores the status set on the request (accept or reject). */
    public void replySharedRequest(SharedRequest request, CompletionHandler handler) throws MiotException {
        if (request == null || request.getSharedDevice() == null) {
            throw new MiotException("request is null");
        }
        SimCloud.get().reply(request, SimCloud.check(handler));
    }

    public void querySharedUsers(AbstractDevice device, CommonHandler<List<SharedUser>> handler)
            throws MiotException {
        SimCloud.get().sharedUsers(SimCloud.check(device, handler), handler);
    }

    /** Only the seed's Xiaomi accounts are users; any other id gives a UserInfo with an empty MiId. */
    public void getUserProfile(String userId, CommonHandler<UserInfo> handler) throws MiotException {
        SimCloud.get().userProfile(userId, SimCloud.check(handler));
    }

    /** Current "1.0.0", latest "1.0.1"; while upgrading each query moves the progress 20 on. */
    public void queryFirmwareUpgradeInfo(AbstractDevice device, QueryFirmwareHandler handler)
            throws MiotException {
        SimCloud.get().firmware(SimCloud.check(device, handler), handler);
    }

    public void startUpgradeFirmware(AbstractDevice device, CompletionHandler handler) throws MiotException {
        SimCloud.get().upgrade(SimCloud.check(device, handler), handler);
    }
}
