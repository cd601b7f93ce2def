// Stand-in for the AndPermission library (com.yanzhenjie.permission), written from this project's callers.
package com.yanzhenjie.permission;

import android.content.Context;

/**
 * Entry point: {@code AndPermission.with(context).runtime().permission(...).onGranted(...)
 * .onDenied(...).start()} asks Android for the permissions and then runs the granted or the
 * denied action.
 */
public final class AndPermission {

    private AndPermission() {
    }

    public static Options with(Context context) {
        return new Options(context);
    }

    /** What can be asked for from this context. */
    public static final class Options {
        private final Context context;

        Options(Context context) {
            this.context = context;
        }

        public Options runtime() {
            return this;
        }

        public PermissionRequest permission(String... permissions) {
            return new PermissionRequest(context, permissions);
        }
    }
}
