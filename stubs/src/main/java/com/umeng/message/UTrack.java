// Stand-in for the Umeng push SDK: alias call-back type.
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean success, String message);
    }
}
