// Stand-in for the AndPermission library (com.yanzhenjie.permission), written from this project's callers.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One request for runtime permissions. start() runs onGranted at once when every permission is
 * already granted; otherwise it asks Android (through a headless fragment of the activity) and
 * then runs onGranted or onDenied with the permissions that are still refused. Where no system
 * dialog can answer (no activity, or Robolectric), the current grant state is the answer.
 */
public class PermissionRequest {
    private static final String FRAGMENT_TAG = "com.yanzhenjie.permission.request";

    private final Context context;
    private final List<String> permissions = new ArrayList<>();
    private Action<List<String>> onGranted;
    private Action<List<String>> onDenied;

    PermissionRequest(Context context, String... permissions) {
        this.context = context;
        if (permissions != null) {
            this.permissions.addAll(Arrays.asList(permissions));
        }
    }

    public PermissionRequest onGranted(Action<List<String>> granted) {
        this.onGranted = granted;
        return this;
    }

    public PermissionRequest onDenied(Action<List<String>> denied) {
        this.onDenied = denied;
        return this;
    }

    public void start() {
        List<String> denied = deniedPermissions();
        if (denied.isEmpty()) {
            dispatch(denied);
            return;
        }
        Activity activity = findActivity(context);
        boolean noDialog = Build.VERSION.SDK_INT < 23 || "robolectric".equals(Build.FINGERPRINT);
        if (activity == null || activity.isFinishing() || noDialog) {
            dispatch(denied);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.request = this;
        fragment.names = denied.toArray(new String[0]);
        FragmentManager fm = activity.getFragmentManager();
        fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    private List<String> deniedPermissions() {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private void dispatch(List<String> denied) {
        if (denied.isEmpty()) {
            if (onGranted != null) {
                onGranted.onAction(new ArrayList<>(permissions));
            }
        } else if (onDenied != null) {
            onDenied.onAction(denied);
        }
    }

    void onRequestResult() {
        dispatch(deniedPermissions());
    }

    static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Asks for the permissions once it is added, then reports and removes itself. */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 0x5A5;
        PermissionRequest request;
        String[] names;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (request == null || names == null) {
                // Re-created by the system after the request was lost: nothing to report to.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(names, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            PermissionRequest pending = request;
            request = null;
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (pending != null) {
                pending.onRequestResult();
            }
        }
    }
}
