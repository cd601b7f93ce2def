// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.api;

import com.miot.common.device.invocation.PropertyInfo;
import com.miot.common.exception.MiotException;

/** Property subscriptions and LAN control; the simulated cloud records them and pushes nothing. */
public class DeviceManipulator {
    public interface CompletionHandler {
        void onSucceed();

        void onFailed(int errorCode, String message);
    }

    public interface PropertyChangedListener {
        void onPropertyChanged(PropertyInfo propertyInfo, String value);
    }

    DeviceManipulator() {
    }

    public void addPropertyChangedListener(PropertyInfo propertyInfo, final CompletionHandler handler,
                                           PropertyChangedListener listener) throws MiotException {
        if (propertyInfo == null || handler == null) {
            throw new MiotException("propertyInfo or handler is null");
        }
        SimCloud.get().addListener(propertyInfo, listener);
        SimCloud.get().post(new Runnable() {
            @Override
            public void run() {
                handler.onSucceed();
            }
        });
    }

    public void enableLanCtrl(boolean enable) throws MiotException {
        SimCloud.get().setLanCtrl(enable);
    }
}
