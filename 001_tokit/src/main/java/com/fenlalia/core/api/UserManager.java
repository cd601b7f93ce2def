/*
 * Reads user data from a remote `IUserManager` that is attached and detached at runtime.
 * `getAccessToken`, `getUserId` and `getServiceHost` return an empty string both when detached and
 * when the remote call fails, printing the failure. `getUserInfo` instead returns null when
 * detached and passes `RemoteException` on to the caller.
 */
package com.fenlalia.core.api;

import android.os.RemoteException;

public class UserManager {

    /**
     * Null until attached and after detaching; every getter checks it first.
     */
    private IUserManager iUserManager;

    public void attachManager(IUserManager iUserManager) {

        this.iUserManager = iUserManager;
    }

    public void unAttachManager() {

        this.iUserManager = null;
    }

    public String getAccessToken() {
        if (iUserManager != null) {
            try {
                return iUserManager.getAccessToken();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
        return "";
    }

    /**
     * Unlike the other getters, a remote failure reaches the caller, and detachment shows as null
     * rather than an empty string.
     */
    public String getUserInfo() throws RemoteException {
        if (iUserManager != null) {
            return iUserManager.getUserInfo();
        }
        return null;
    }

    public String getUserId() {
        String id = "";
        if (iUserManager != null) {
            try {
                id = iUserManager.getUserId();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    /**
     * A remote call that fails leaves the empty-string default in place.
     */
    public String getServiceHost() {
        String url = "";
        try {
            if (iUserManager != null) {
                url = iUserManager.getServiceHost();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return url;
    }
}
