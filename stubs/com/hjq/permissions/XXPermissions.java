// Stand-in for XXPermissions (not served), for the overlay permission alone: it is read through
// Settings.canDrawOverlays and asked for with the system's overlay screen.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Collections;
import java.util.List;

public class XXPermissions {
    private final Activity mActivity;
    private String mPermission;

    private XXPermissions(Activity activity) {
        mActivity = activity;
    }

    /**
     * Ignores the permission argument and reads only the overlay setting, unlike XXPermissions,
     * which checks whichever permission it is given.
     */
    public static boolean isGranted(Context context, String permission) {
        return Settings.canDrawOverlays(context);
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String permission) {
        mPermission = permission;
        return this;
    }

    /**
     * Needs a FragmentActivity and always opens the overlay screen, even when already granted;
     * XXPermissions takes any Activity.
     */
    public void request(OnPermissionCallback callback) {
        ((FragmentActivity) mActivity).getSupportFragmentManager().beginTransaction()
                .add(new RequestFragment(mPermission, callback), "XXPermissions").commitNow();
    }

    public static class RequestFragment extends Fragment {
        private final String mPermission;
        private final OnPermissionCallback mCallback;

        public RequestFragment(String permission, OnPermissionCallback callback) {
            mPermission = permission;
            mCallback = callback;
        }

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + requireContext().getPackageName())), 1);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            List<String> permissions = Collections.singletonList(mPermission);
            if (isGranted(requireContext(), mPermission)) {
                mCallback.onGranted(permissions, true);
            } else {
                mCallback.onDenied(permissions, false);
            }
            getParentFragmentManager().beginTransaction().remove(this).commitNow();
        }
    }
}
