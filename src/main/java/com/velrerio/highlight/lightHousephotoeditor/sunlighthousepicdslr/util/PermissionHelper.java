/*
 * Checks the two storage permissions. When one is missing, it either shows the rationale snackbar
 * or adds a GrantFragment with no view, which asks the system. The callback travels in the
 * fragment's field, and the fragment runs it from onRequestPermissionsResult only after checking
 * again that both permissions are held.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;

/**
 * Runs an action that needs the storage permission: at once when it is granted, otherwise after
 * the user grants it (asked through a small fragment without a view, which hears the answer).
 */
public class PermissionHelper {
    /**
     * Both are always asked for together; the rationale check looks only at the first.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** When the user has refused before, the rationale shows on a snackbar first, with an OK to ask again. */
    public static void requestStoragePermission(Activity activity, View snackbarAnchor, String rationale, Runnable onGranted) {
        if (isGranted(activity)) {
            onGranted.run();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, STORAGE[0])) {
            Snackbar.make(snackbarAnchor, rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok, v -> request(activity, onGranted))
                    .show();
        } else {
            request(activity, onGranted);
        }
    }

    /**
     * True only when every entry of STORAGE is granted.
     */
    private static boolean isGranted(Activity activity) {
        for (String permission : STORAGE) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Needs a FragmentActivity for the cast. The commit is asynchronous, so the request starts
     * when the fragment is created, after this method has returned.
     */
    private static void request(Activity activity, Runnable onGranted) {
        GrantFragment fragment = new GrantFragment();
        // The callback lives only in this field and is not saved, so a fragment recreated by the
        // system has none.
        fragment.onGranted = onGranted;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, "storage_permission").commit();
    }

    public static class GrantFragment extends Fragment {
        private Runnable onGranted;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A recreated fragment does not ask again, so only one request is ever pending.
            if (savedInstanceState == null) {
                requestPermissions(STORAGE, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // The fragment removes itself whatever the answer, so every request uses a fresh one.
            getParentFragmentManager().beginTransaction().remove(this).commit();
            // grantResults is not read; the permissions are checked again, and a refusal or a lost
            // callback ends here without running anything.
            if (onGranted != null && isGranted(requireActivity())) {
                onGranted.run();
            }
        }
    }
}
