/*
 * Shared base for the app's screens. It provides a spinner dialog shown around network calls, a
 * connectivity check that can warn with a toast, runtime permission requests chosen by request
 * code, an OK-only alert and up-navigation that closes the screen. Subclasses plug in through
 * onClick, onLocationPermissionStatus and onLocationSettingStatus. The one dialog field is built
 * once and reused by every show and dismiss call, and onDestroy dismisses it before the window
 * goes away.
 */
package com.brimedor;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = "BrimeDor";
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void showProgressDialog() {
        // A screen that is already finishing gets no new dialog window attached to it.
        if (isFinishing()) {
            return;
        }
        // The dialog is built on first use and kept for later calls. Its transparent background
        // leaves only the ProgressBar visible, and it cannot be cancelled, so only
        // dismissProgressDialog closes it.
        if (dialog == null) {
            dialog = new Dialog(this);
            dialog.setContentView(new ProgressBar(this));
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // This guard makes repeated calls harmless, for example two requests started back to back.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismissProgressDialog() {
        // Any exception from dismiss is printed and swallowed, so network listeners can call this
        // without checking whether the screen is still usable.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when there is an active network that reports itself connected. A missing
     * ConnectivityManager or no active network counts as offline. The toast appears only when
     * offline and showMessage is true.
     */
    public boolean isOnline(boolean showMessage) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean online = info != null && info.isConnected();
        if (!online && showMessage) {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_LONG).show();
        }
        return online;
    }

    /**
     * Request code 1001 checks fine and coarse location, and 1003 checks external storage write.
     * Any other code returns true without a check. If any permission in the set is missing, the
     * whole set is requested and false is returned, and the answer comes later to
     * onRequestPermissionsResult with the same code.
     */
    boolean hasPermission(int requestCode) {
        String[] permissions;
        if (requestCode == 1001) {
            permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        } else if (requestCode == 1003) {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        } else {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, requestCode);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001) {
            // An empty result array, as from an interrupted request, counts as denied. Otherwise
            // every entry must be granted. Other request codes are left to subclasses.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            onLocationPermissionStatus(granted);
        }
    }

    public void onLocationPermissionStatus(boolean granted) {
    }

    public void onLocationSettingStatus(boolean enabled) {
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out. When finishOnOk is set, it is
     * this activity that finishes, even if ctx is a different context.
     */
    void showAlertDialog(Context ctx, String title, String message, final boolean finishOnOk) {
        new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        if (finishOnOk) {
                            finish();
                        }
                    }
                }).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow closes the current screen instead of navigating to a declared
        // parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Left empty so subclasses can call super.onClick and then handle their own view ids.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy so the spinner closes while its window still exists.
        dismissProgressDialog();
        super.onDestroy();
    }
}
