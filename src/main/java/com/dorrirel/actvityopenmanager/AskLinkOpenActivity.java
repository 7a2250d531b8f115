/*
 * Shows a bottom-sheet prompt asking whether one app may open another, built from the launching
 * intent's extras, and acts on the answer. onCreate checks the extras, fills the bound views with
 * app labels, icon and messages, and stores the intent's IntentSender. onNewIntent either appends
 * a further message and sender to the prompt already shown or recreates the activity for the new
 * intent. On allow, onClick records the request id in shared preferences. It then tries to bring
 * the task named by the intent to the front through reflection; if that fails or no task id was
 * given, it sends every stored sender.
 */
package com.dorrirel.actvityopenmanager;

import app.media.ContextWrapReceiver;
import app.media.DismissListener;
import app.media.TimeoutHandler;

import databinding.AskLinkBinding;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import util.ExtraKeys;
import util.IntentHelper;

import com.google.android.material.imageview.ShapeableImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Objects;

public final class AskLinkOpenActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Bound to the main looper at construction; onCreate posts message 1 to it 850 ms after
     * showing the dialog.
     */
    public final TimeoutHandler handler;
    public final String tag;
    /**
     * Read from the launching intent with -1 as the missing value, which makes onCreate finish;
     * written to shared preferences when allow is pressed.
     */
    public int requestId;
    public BottomSheetDialog dialog;
    public boolean recreating;
    public AskLinkBinding binding;
    /**
     * Starts with the launching intent's sender and grows through onNewIntent; on allow every
     * non-null entry is sent, but only when the task could not be brought forward.
     */
    public final ArrayList<IntentSender> intentSenders;

    public AskLinkOpenActivity() {
        this.tag = "AskLinkOpenActivity";
        this.intentSenders = new ArrayList<>();
        this.handler = new TimeoutHandler(this, Looper.getMainLooper());
    }

    /**
     * Both buttons end by dismissing the dialog; only the allow button does work before that.
     */
    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (v.getId() == R.id.allow_btn) {
            // commit writes synchronously, so the request id is stored before the task switch or
            // sender launches below.
            getSharedPreferences(IntentHelper.decode(new byte[]{}, new byte[]{}), MODE_WORLD_READABLE).edit().putInt(IntentHelper.decode(new byte[]{}, new byte[]{}), this.requestId).commit();
            setResult(RESULT_OK);
            // -1 means no task id was passed, which skips straight to the sender fallback.
            int taskId = getIntent().getIntExtra(ExtraKeys.EXTRA_TASK_ID, -1);
            boolean handled = false;
            if (taskId != -1) {
                try {
                    // Gets a service object from a static no-argument ActivityManager method found
                    // by reflection, then calls a method on it taking the task id and an options
                    // bundle; any failure along the way, including a null service, lands in the
                    // catch and leaves handled false.
                    Object service = ActivityManager.class
                            .getDeclaredMethod(IntentHelper.decode(new byte[]{}, new byte[]{}))
                            .invoke(null);
                    Objects.requireNonNull(service, IntentHelper.decode(new byte[]{}, new byte[]{}));
                    ActivityOptions options = ActivityOptions.makeBasic();
                    Method method = service.getClass()
                            .getDeclaredMethod(IntentHelper.decode(new byte[]{}, new byte[]{}), int.class, Bundle.class);
                    method.invoke(service, taskId, options.toBundle());
                    // Set only after the reflective call returns without throwing.
                    handled = true;
                } catch (Exception e) {
                    Log.e(ExtraKeys.class.getSimpleName(), IntentHelper.decode(new byte[]{}, new byte[]{}), e);
                }
            }
            if (!handled) {
                // Fall back to sending the collected intent senders
                for (IntentSender sender : this.intentSenders) {
                    if (sender != null) {
                        try {
                            // A negative request code means no result comes back to this activity
                            // for these launches.
                            startIntentSenderForResult(sender, -1, null, 0, 0, 0);
                        } catch (IntentSender.SendIntentException e) {
                            // A sender that can no longer be sent is skipped
                        }
                    }
                }
            }
            Dialog dialog = this.dialog;
            // Finishes here only when no dialog is showing; otherwise the dismiss below closes it.
            if (dialog == null || !dialog.isShowing()) {
                finish();
            }
        }
        this.dialog.dismiss();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        IntentHelper.initActivity(this);
        Intent intent = getIntent();

        LayoutInflater layoutInflater = getLayoutInflater();
        // Inflated without a parent; the root later becomes the bottom sheet's content view.
        View view = layoutInflater.inflate(R.layout.ask_link, null, false);
        AskLinkBinding inflate = null;
        // missingId is advanced before each lookup, so when the block breaks it names the first
        // view the layout lacks; for example, a layout without cancel_btn leaves missingId at
        // R.id.cancel_btn, and the exception message ends with that view's full resource name.
        int missingId = R.id.allow_btn;
        lookup:
        {
            Button allowBtn = (Button) IntentHelper.findChildViewById(view, R.id.allow_btn);
            if (allowBtn == null) {
                break lookup;
            }
            missingId = R.id.cancel_btn;
            Button cancelBtn = (Button) IntentHelper.findChildViewById(view, R.id.cancel_btn);
            if (cancelBtn == null) {
                break lookup;
            }
            missingId = R.id.header_guideline;
            // The guideline, header and title views are only checked for presence; the binding
            // does not keep them.
            if (IntentHelper.findChildViewById(view, R.id.header_guideline) == null) {
                break lookup;
            }
            missingId = R.id.text_guideline;
            if (IntentHelper.findChildViewById(view, R.id.text_guideline) == null) {
                break lookup;
            }
            missingId = android.R.id.content;
            TextView detailText = (TextView) IntentHelper.findChildViewById(view, android.R.id.content);
            if (detailText == null) {
                break lookup;
            }
            missingId = R.id.icon_view;
            ShapeableImageView iconView = (ShapeableImageView) IntentHelper.findChildViewById(view, R.id.icon_view);
            if (iconView == null) {
                break lookup;
            }
            missingId = R.id.header_layout;
            if (IntentHelper.findChildViewById(view, R.id.header_layout) == null) {
                break lookup;
            }
            missingId = android.R.id.title;
            if (IntentHelper.findChildViewById(view, android.R.id.title) == null) {
                break lookup;
            }
            missingId = R.id.main_text;
            TextView mainText = (TextView) IntentHelper.findChildViewById(view, R.id.main_text);
            if (mainText == null) {
                break lookup;
            }
            missingId = R.id.extra_text;
            TextView extraText = (TextView) IntentHelper.findChildViewById(view, R.id.extra_text);
            if (extraText == null) {
                break lookup;
            }
            inflate = new AskLinkBinding((ConstraintLayout) view, allowBtn, cancelBtn, detailText, iconView, mainText, extraText);
        }
        if (inflate == null) {
            String resourceName = view.getResources().getResourceName(missingId);
            throw new NullPointerException(IntentHelper.decode(new byte[]{}, new byte[]{}).concat(resourceName));
        }
        this.binding = inflate;
        // Any other action skips to the finish at the end without showing anything.
        if (IntentHelper.decode(new byte[]{}, new byte[]{}).equals(intent.getAction())) {
            String sourcePackage = intent.getStringExtra(IntentHelper.decode(new byte[]{}, new byte[]{}));
            String targetPackage = intent.getStringExtra(IntentHelper.decode(new byte[]{}, new byte[]{}));
            String message = intent.getStringExtra(IntentHelper.decode(new byte[]{}, new byte[]{}));
            String extraMessage = intent.getStringExtra(IntentHelper.decode(new byte[]{}, new byte[]{}));
            // Defaults to 0, which selects the plain detail text below.
            int intExtra = intent.getIntExtra(IntentHelper.decode(new byte[]{}, new byte[]{}), 0);
            this.requestId = intent.getIntExtra(IntentHelper.decode(new byte[]{}, new byte[]{}), -1);
            IntentSender sender = intent.getParcelableExtra(IntentHelper.decode(new byte[]{}, new byte[]{}));
            Log.i(IntentHelper.decode(new byte[]{}, new byte[]{}), IntentHelper.decode(new byte[]{}, new byte[]{}).concat(String.format(IntentHelper.decode(new byte[]{}, new byte[]{}), sourcePackage, message)));
            // Only extraMessage may be absent; a missing package, message, sender or request id
            // logs an error and closes the activity before any dialog exists.
            if (sourcePackage == null || targetPackage == null || message == null || this.requestId == -1 || sender == null) {
                String t = IntentHelper.decode(new byte[]{}, new byte[]{});
                Log.e(this.tag, t);
                finish();
                return;
            }
            PackageManager packageManager = getPackageManager();
            Drawable drawable = null;
            // Package names stand in for labels when IntentHelper.getAppInfo returns null, and the
            // icon comes only from the target app.
            CharSequence sourceLabel = sourcePackage;
            CharSequence targetLabel = targetPackage;
            PackageItemInfo sourceInfo = IntentHelper.getAppInfo(packageManager, sourcePackage);
            if (sourceInfo != null) {
                sourceLabel = sourceInfo.loadLabel(packageManager);
            }
            PackageItemInfo targetInfo = IntentHelper.getAppInfo(packageManager, targetPackage);
            if (targetInfo != null) {
                targetLabel = targetInfo.loadLabel(packageManager);
                drawable = targetInfo.loadIcon(packageManager);
            }
            if (intExtra == 0) {
                this.binding.detailText.setText(getString(R.string.intent_ask_detail, sourceLabel, targetLabel));
            } else {
                String countFormat = IntentHelper.decode(new byte[]{}, new byte[]{});
                // A nonzero count, say 3, is formatted into a string appended to the detail text,
                // and the whole is parsed as HTML in legacy mode (flag 0).
                this.binding.detailText.setText(Html.fromHtml(getString(R.string.intent_ask_detail, sourceLabel, targetLabel) + String.format(countFormat, Integer.valueOf(intExtra)), 0));
            }
            this.binding.mainText.setText(message);
            if (extraMessage != null) {
                this.binding.extraText.setText(extraMessage);
            }
            // Both texts share one long-click listener, given a combined message and extra text
            // only when the extra text exists, otherwise null.
            ContextWrapReceiver copyListener = new ContextWrapReceiver(this, extraMessage != null ? String.format(IntentHelper.decode(new byte[]{}, new byte[]{}), message, extraMessage) : null);
            this.binding.mainText.setOnLongClickListener(copyListener);
            this.binding.extraText.setOnLongClickListener(copyListener);
            if (drawable != null) {
                this.binding.iconView.setImageDrawable(drawable);
            }
            // Later intents delivered to onNewIntent add their senders after this one.
            this.intentSenders.clear();
            this.intentSenders.add(sender);
            BottomSheetDialog sheetDialog = new BottomSheetDialog(this, R.style.AlertBottomDialogTheme);
            this.dialog = sheetDialog;
            // Expanded so the whole prompt shows at once without dragging.
            sheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            this.dialog.setContentView(this.binding.root);
            // Not cancelable, so back presses and outside touches leave it open and the buttons
            // are the way to close it.
            this.dialog.setCancelable(false);
            this.binding.allowBtn.setOnClickListener(this);
            this.binding.cancelBtn.setOnClickListener(this);
            IntentHelper.onDialogReady(this);
            this.dialog.setOnDismissListener(new DismissListener(this));
            this.dialog.show();
            this.handler.sendEmptyMessageDelayed(1, 850L);
            return;
        }
        finish();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Dialog dialog = this.dialog;
        // Dismissing a still-showing dialog during teardown avoids Android's leaked-window error.
        if (dialog != null && dialog.isShowing()) {
            this.dialog.dismiss();
            Log.d(this.tag, IntentHelper.decode(new byte[]{}, new byte[]{}));
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, including onClick's task id lookup and onCreate
        // after recreate, see this intent.
        setIntent(intent);
        // With no prompt built yet, or an intent lacking the checked extra, the activity is
        // rebuilt so onCreate processes the new intent from scratch.
        if (this.dialog == null || this.binding == null || !intent.hasExtra(IntentHelper.decode(new byte[]{}, new byte[]{}))) {
            this.recreating = true;
            recreate();
            return;
        }
        CharSequence text = this.binding.extraText.getText();
        String stringExtra = intent.getStringExtra(IntentHelper.decode(new byte[]{}, new byte[]{}));
        // An empty or missing extra text changes nothing, and the intent's sender is then ignored
        // too, since it is read only inside this branch.
        if (!TextUtils.isEmpty(stringExtra)) {
            if (TextUtils.isEmpty(text)) {
                this.binding.extraText.setText(stringExtra);
            } else {
                // Messages stack one per line: "A" followed by "B" shows as "A", newline, "B".
                this.binding.extraText.setText(text + "\n" + stringExtra);
            }
            IntentSender sender = intent.getParcelableExtra(IntentHelper.decode(new byte[]{}, new byte[]{}));
            if (sender != null) {
                this.intentSenders.add(sender);
            }
        }
    }
}
