/*
 * Handles two intent actions without a window of its own and finishes at once either way. For one
 * action it shows a short toast naming the source and target apps; for the other it forwards a
 * copy of the intent to AskLinkOpenActivity.
 */
package com.dorrirel.actvityopenmanager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import util.IntentHelper;

public final class AskRouteActivity extends Activity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        CharSequence targetLabel;
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (IntentHelper.decode(new byte[]{}, new byte[]{}).equals(intent.getAction())) {
            String sourcePackage = intent.getStringExtra(IntentHelper.decode(new byte[]{}, new byte[]{}));
            String targetPackage = intent.getStringExtra(IntentHelper.decode(new byte[]{}, new byte[]{}));
            intent.getIntExtra(IntentHelper.decode(new byte[]{}, new byte[]{}), 0);
            PackageManager packageManager = getPackageManager();
            // The toast is skipped when either package extra is missing; labels fall back to
            // package names when IntentHelper.getAppInfo returns null.
            if (sourcePackage != null && targetPackage != null) {
                PackageItemInfo sourceInfo = IntentHelper.getAppInfo(packageManager, sourcePackage);
                CharSequence sourceLabel = sourceInfo != null ? sourceInfo.loadLabel(packageManager) : sourcePackage;
                PackageItemInfo targetInfo = IntentHelper.getAppInfo(packageManager, targetPackage);
                if (targetInfo != null) {
                    targetLabel = targetInfo.loadLabel(packageManager);
                } else {
                    targetLabel = targetPackage;
                }
                Toast.makeText(getApplicationContext(), getString(R.string.intent_use_detail, sourceLabel, targetLabel), Toast.LENGTH_SHORT).show();
            }
        } else if (IntentHelper.decode(new byte[]{}, new byte[]{}).equals(intent.getAction())) {
            Intent intent2 = new Intent(intent);
            intent2.setClassName(IntentHelper.decode(new byte[]{}, new byte[]{}), AskLinkOpenActivity.class.getName());
            // setFlags replaces any flags copied from the incoming intent; single-top lets a
            // prompt already on top receive this through onNewIntent instead of a second instance
            // opening.
            intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent2);
        }
        // Reached on every path, including an unmatched action.
        finish();
    }
}
