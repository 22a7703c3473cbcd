package com.syvonix.finochat.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * Asks for runtime permissions and calls back: granted once all are granted; otherwise denied, or
 * neverAskAgain when the system will not ask again (denied when that callback is absent). rationale
 * is called first when the system advises explaining the request. The request runs in a headless
 * fragment that receives the result.
 */
public final class PermissionUtils {

    private static final String FRAGMENT_TAG = "com.syvonix.finochat.util.PermissionUtils";
    private static final int REQUEST_CODE = 0x5eed;

    private PermissionUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, String[] permissions, Function0<?> granted) {
        requestPermissions(activity, permissions, granted, null, null, null);
    }

    /**
     * The form of a Kotlin call with defaults: the arguments whose bit is set in mask (counted
     * from permissions = 0) are left out and taken as null.
     */
    public static void requestPermissions(Activity activity, String[] permissions, Function0<?> granted,
                                          Function0<?> rationale, Function0<?> denied, Function0<?> neverAskAgain,
                                          int mask, Object unused) {
        requestPermissions(activity, permissions,
                (mask & 2) != 0 ? null : granted,
                (mask & 4) != 0 ? null : rationale,
                (mask & 8) != 0 ? null : denied,
                (mask & 16) != 0 ? null : neverAskAgain);
    }

    public static void requestPermissions(Activity activity, String[] permissions, Function0<?> granted,
                                          Function0<?> rationale, Function0<?> denied, Function0<?> neverAskAgain) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (granted != null) {
                granted.invoke();
            }
            return;
        }
        if (rationale != null) {
            for (String permission : missing) {
                if (activity.shouldShowRequestPermissionRationale(permission)) {
                    rationale.invoke();
                    break;
                }
            }
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = missing.toArray(new String[0]);
        fragment.granted = granted;
        fragment.denied = denied;
        fragment.neverAskAgain = neverAskAgain;
        FragmentManager manager = activity.getFragmentManager();
        manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        manager.executePendingTransactions();
    }

    /** Headless fragment that makes one request and removes itself when the answer comes. */
    public static final class RequestFragment extends Fragment {
        String[] permissions;
        Function0<?> granted;
        Function0<?> denied;
        Function0<?> neverAskAgain;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions != null) {
                requestPermissions(permissions, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] requested, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            boolean allGranted = grantResults.length > 0;
            boolean permanentlyDenied = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    if (!shouldShowRequestPermissionRationale(requested[i])) {
                        permanentlyDenied = true;
                    }
                }
            }
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (allGranted) {
                if (granted != null) {
                    granted.invoke();
                }
            } else if (permanentlyDenied && neverAskAgain != null) {
                neverAskAgain.invoke();
            } else if (denied != null) {
                denied.invoke();
            }
        }
    }
}
