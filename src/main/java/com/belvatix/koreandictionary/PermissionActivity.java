/*
 * Checks a fixed set of permissions. When all are granted, the screen finishes at once with
 * RESULT_OK; otherwise a dialog offers to request the runtime ones or to cancel.
 * onRequestPermissionsResult decides the outcome of a request. Any refusal shows a toast and
 * finishes without setting a result, so the caller gets the default cancel code.
 */
package com.belvatix.koreandictionary;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public class PermissionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(final Bundle b) {
        super.onCreate(b);

        // The dialog appears only if a listed permission is missing. It cannot be dismissed
        // without choosing settings or cancel. With all granted, the screen returns RESULT_OK.
        if (!hasPermissions()) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.notification))
                    .setMessage(getString(R.string.permission_required))
                    .setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            requestPerms();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel finishes without setting a result.
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .create().show();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Checks six permissions, including INTERNET and VIBRATE, which are granted at install, for
     * the calling or own process; the first one missing returns false.
     */
    private boolean hasPermissions() {
        String[] perms = {
                Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.VIBRATE,
                Manifest.permission.RECORD_AUDIO,
        };

        for (String perm : perms)
            if (checkCallingOrSelfPermission(perm) != PackageManager.PERMISSION_GRANTED)
                return false;

        return true;
    }

    private void requestPerms() {
        // The runtime permissions that hasPermissions checks are requested, only on API 23 and
        // later, where runtime requests exist.
        String[] perms = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(perms, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean permissionGranted = false;
        // Only request code 0, the one requestPerms uses, can count as granted; every entry must
        // be granted, and an empty grantResults array leaves the flag true.
        if (requestCode == 0) {
            permissionGranted = true;
            for (int grantResult : grantResults)
                permissionGranted = permissionGranted && grantResult == PackageManager.PERMISSION_GRANTED;
        }

        // The screen finishes either way, and only the granted path sets RESULT_OK.
        if (!permissionGranted) {
            Toast.makeText(getApplicationContext(), getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
            finish();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }
}
