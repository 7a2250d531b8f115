/*
 * Shows a short toast saying that a start of one package from another was denied, then logs both
 * package names and finishes without any screen of its own.
 */
package com.dorrirel.actvityopenmanager;

import android.content.Intent;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import app.util.AppLog;
import app.util.UiHelper;

import androidx.appcompat.app.AppCompatActivity;

import compat.util.CompatUtils;

import java.util.Locale;

public class DisposeDenyLinkStartActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        String targetPackage = intent.getStringExtra(CompatUtils.xorToString(new byte[]{}, new byte[]{}));
        String oldPackage = intent.getStringExtra(CompatUtils.xorToString(new byte[]{}, new byte[]{}));
        // userId defaults to 0, and only a positive value appends a suffix to the toast.
        int userId = intent.getIntExtra(CompatUtils.xorToString(new byte[]{}, new byte[]{}), 0);
        CharSequence oldApp = oldPackage;
        final PackageManager pm = getPackageManager();
        // A toast is shown only when both package names are present; otherwise only the log line
        // is written.
        if (targetPackage != null && oldPackage != null) {
            final PackageItemInfo oldAppInfo = UiHelper.getApplicationInfoOrNull(pm, oldPackage);
            if (oldAppInfo != null) {
                oldApp = oldAppInfo.loadLabel(pm);
            }
            String text;
            // Without this extra the toast names both the blocked target and the old app, and a
            // target that cannot be resolved is shown by its package name; with the extra, only
            // the old app is named.
            if (!intent.hasExtra(CompatUtils.xorToString(new byte[]{}, new byte[]{}))) {
                PackageItemInfo blockedAppInfo = UiHelper.getApplicationInfoOrNull(pm, targetPackage);
                text = getString(R.string.prevent_launch_deny_other_case,
                        blockedAppInfo == null ? targetPackage : blockedAppInfo.loadLabel(pm),
                        oldApp);
            } else {
                text = getString(R.string.prevent_launch_deny, oldApp);
            }
            String message = userId > 0
                    ? text + String.format(Locale.ENGLISH, CompatUtils.xorToString(new byte[]{}, new byte[]{}), Integer.valueOf(userId))
                    : text;
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
        String message2 = String.format(CompatUtils.xorToString(new byte[]{}, new byte[]{}), targetPackage, oldPackage);
        AppLog.log('D', "DisposeDenyLinkStartActivity", message2);
        Log.d("DisposeDenyLinkStartActivity", message2);
        // The activity finishes in every case right after logging.
        finish();
    }

}
