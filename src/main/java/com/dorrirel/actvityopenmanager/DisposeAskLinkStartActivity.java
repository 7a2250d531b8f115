/*
 * Asks the user, through a bottom sheet that cannot be cancelled, whether a pending start should
 * go ahead, and reports the choice. onCreate checks every view of the inflated layout and reads
 * the request from intent extras. It fills the binding with app labels, an icon and the list of
 * target names, then shows the dialog and posts a delayed message to handler. The fields
 * requestId, pendingIntentSender, dialog and binding are set there and read later by onClick,
 * which on the positive button records requestId in shared preferences and sends the request.
 * onStop dismisses a showing dialog and closes the shared AppLog writer.
 */
package com.dorrirel.actvityopenmanager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import app.media.ContextWrapReceiver;
import app.media.DismissListener;
import app.media.TimeoutHandler;

import app.util.AppLog;
import app.util.CrashHandler;
import app.util.IntentExtras;
import app.util.UiHelper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.imageview.ShapeableImageView;

import compat.util.CompatUtils;

import databinding.DisposeAskBinding;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Objects;
import java.util.StringJoiner;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Serves as the click listener for both dialog buttons, so onClick has to tell them apart by view
 * id.
 */
public final class DisposeAskLinkStartActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Read from the intent in onCreate, where -1 means the extra was missing and the dialog is not
     * shown; onClick saves it to shared preferences when the user approves.
     */
    public int requestId;
    /**
     * Assigned only after every extra has passed the checks, so it stays null when onCreate
     * finishes early; onStop null-checks it before use.
     */
    public BottomSheetDialog dialog;
    public DisposeAskBinding binding;
    /**
     * Used as the tag for both the AppLog file and Logcat.
     */
    public final String tag = "DisposeAskLinkStartActivity";
    /**
     * Bound to the main looper, so the message posted at the end of onCreate is handled on the UI
     * thread.
     */
    public final TimeoutHandler handler = new TimeoutHandler(this, Looper.getMainLooper());
    /**
     * Read from the intent in onCreate; onClick sends it when the reflected call is skipped or
     * fails.
     */
    public IntentSender pendingIntentSender;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiHelper.setupEdgeToEdge(this);
        final Intent intent = getIntent();
        // A failure to open the log file is ignored, so the dialog can still be shown.
        try {
            AppLog.open();
        } catch (IOException ignored) {
        }
        // The current default handler is passed into CrashHandler before the new one replaces it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
        // Without an intent there is no request to show, so the error goes to both logs and the
        // activity ends.
        if (Objects.isNull(intent)) {
            String message = CompatUtils.xorToString(new byte[]{}, new byte[]{});
            AppLog.log('E', tag, message);
            Log.e(tag, message);
            finish();
            return;
        }
        // Inflated without a parent; the root is later cast to ConstraintLayout and becomes the
        // dialog's content view.
        View view = getLayoutInflater().inflate(R.layout.dispose_ask, null, false);
        // Each view of the layout must be present; the id of the first missing one is reported
        int missingId = R.id.positiveButton;
        // missingId is moved forward before each lookup, so after any null result it names the
        // failed view and control falls through to the throw at the end of onCreate.
        Button positiveButton = (Button) UiHelper.findChildViewById(view, R.id.positiveButton);
        if (positiveButton != null) {
            missingId = R.id.negativeButton;
            Button negativeButton = (Button) UiHelper.findChildViewById(view, R.id.negativeButton);
            if (negativeButton != null) {
                missingId = R.id.pre_header_guideline;
                Guideline preHeaderGuideline = (Guideline) UiHelper.findChildViewById(view, R.id.pre_header_guideline);
                if (preHeaderGuideline != null) {
                    missingId = R.id.text_horizontal_guideline;
                    Guideline textHorizontalGuideline = (Guideline) UiHelper.findChildViewById(view, R.id.text_horizontal_guideline);
                    if (textHorizontalGuideline != null) {
                        missingId = android.R.id.content;
                        TextView contentText = (TextView) UiHelper.findChildViewById(view, android.R.id.content);
                        if (contentText != null) {
                            missingId = R.id.icon_image;
                            ShapeableImageView iconImage = (ShapeableImageView) UiHelper.findChildViewById(view, R.id.icon_image);
                            if (iconImage != null) {
                                missingId = R.id.icon_image_rel;
                                LinearLayout iconImageRel = (LinearLayout) UiHelper.findChildViewById(view, R.id.icon_image_rel);
                                if (iconImageRel != null) {
                                    missingId = R.id.old_activity_label;
                                    TextView oldActivityLabel = (TextView) UiHelper.findChildViewById(view, R.id.old_activity_label);
                                    if (oldActivityLabel != null) {
                                        missingId = R.id.pre_header_constraint;
                                        RelativeLayout preHeaderConstraint = (RelativeLayout) UiHelper.findChildViewById(view, R.id.pre_header_constraint);
                                        if (preHeaderConstraint != null) {
                                            missingId = android.R.id.title;
                                            TextView titleText = (TextView) UiHelper.findChildViewById(view, android.R.id.title);
                                            if (titleText != null) {
                                                missingId = R.id.url_text;
                                                TextView urlText = (TextView) UiHelper.findChildViewById(view, R.id.url_text);
                                                if (urlText != null) {
                                                    missingId = R.id.url_text_other;
                                                    TextView urlTextOther = (TextView) UiHelper.findChildViewById(view, R.id.url_text_other);
                                                    if (urlTextOther != null) {
                                                        // Only eight of the views go into the binding; the
                                                        // guidelines, iconImageRel, preHeaderConstraint and
                                                        // titleText must exist but are not kept.
                                                        binding = new DisposeAskBinding((ConstraintLayout) view, positiveButton, negativeButton, contentText, iconImage, oldActivityLabel, urlText, urlTextOther);
                                                        // The extras are parsed only when the action matches
                                                        // the expected string; any other action skips to the
                                                        // finish call below without logging anything.
                                                        if (CompatUtils.xorToString(new byte[]{}, new byte[]{}).equals(intent.getAction())) {
                                                            String customLabelStr = intent.getStringExtra(CompatUtils.xorToString(new byte[]{}, new byte[]{}));
                                                            CharSequence customLabel = customLabelStr;
                                                            String oldPackage = intent.getStringExtra(CompatUtils.xorToString(new byte[]{}, new byte[]{}));
                                                            CharSequence oldPackageName = oldPackage;
                                                            String[] activityNames = intent.getStringArrayExtra(CompatUtils.xorToString(new byte[]{}, new byte[]{}));
                                                            // userId defaults to 0, and any non-zero value
                                                            // switches the content text to HTML with a suffix
                                                            // that includes the number.
                                                            int userId = intent.getIntExtra(CompatUtils.xorToString(new byte[]{}, new byte[]{}), 0);
                                                            requestId = intent.getIntExtra(CompatUtils.xorToString(new byte[]{}, new byte[]{}), -1);
                                                            IntentSender sender = pendingIntentSender = intent.getParcelableExtra(CompatUtils.xorToString(new byte[]{}, new byte[]{}));
                                                            // A null array counts as zero names, so it fails the
                                                            // check on the next line.
                                                            int activityCount = activityNames == null ? 0 : activityNames.length;
                                                            // All five values are required; if any one is
                                                            // missing, an error is logged and the activity
                                                            // finishes without showing the dialog.
                                                            if (customLabel != null && oldPackageName != null && activityCount != 0 && requestId != -1 && sender != null) {
                                                                String message2 = CompatUtils.xorToString(new byte[]{}, new byte[]{}).concat(String.format(CompatUtils.xorToString(new byte[]{}, new byte[]{}), customLabel, Arrays.toString(activityNames)));
                                                                AppLog.log('I', tag, message2);
                                                                Log.i(tag, message2);
                                                                PackageManager pm = getPackageManager();
                                                                // If the old package is installed, its label and
                                                                // icon replace the raw package name; otherwise the
                                                                // name itself is shown and the icon view keeps its
                                                                // layout default.
                                                                PackageItemInfo applicationInfo = UiHelper.getApplicationInfoOrNull(pm, oldPackage);
                                                                Drawable icon = null;
                                                                if (applicationInfo != null) {
                                                                    oldPackageName = applicationInfo.loadLabel(pm);
                                                                    icon = applicationInfo.loadIcon(pm);
                                                                }
                                                                String message3;
                                                                final boolean contentIsHtml = userId != 0;
                                                                CharSequence appLabel = null;
                                                                // When this extra is present, the message names only
                                                                // the old app and the new package appears in the
                                                                // separate label. When it is absent, the message
                                                                // names both the target and the old app.
                                                                if (intent.hasExtra(CompatUtils.xorToString(new byte[]{}, new byte[]{}))) {
                                                                    String newPackage = intent.getStringExtra(CompatUtils.xorToString(new byte[]{}, new byte[]{}));
                                                                    // A new package that cannot be resolved is still
                                                                    // shown, by its raw name.
                                                                    applicationInfo = newPackage != null ? UiHelper.getApplicationInfoOrNull(pm, newPackage) : null;
                                                                    if (applicationInfo != null) {
                                                                        appLabel = applicationInfo.loadLabel(pm);
                                                                    } else if (newPackage != null) {
                                                                        appLabel = newPackage;
                                                                    }
                                                                    // Labels are escaped before going into HTML, so a
                                                                    // character such as < in an app name is shown as
                                                                    // text rather than read as markup.
                                                                    message3 = getString(R.string.message_with_redir_to, contentIsHtml ? Html.escapeHtml(oldPackageName) : oldPackageName);
                                                                } else {
                                                                    // customLabelStr is tried as a package name; if no
                                                                    // app matches, the raw label itself is shown.
                                                                    applicationInfo = UiHelper.getApplicationInfoOrNull(pm, customLabelStr);
                                                                    CharSequence targetLabel = applicationInfo != null ? applicationInfo.loadLabel(pm) : customLabel;
                                                                    message3 = contentIsHtml
                                                                            ? getString(R.string.message, Html.escapeHtml(targetLabel), Html.escapeHtml(oldPackageName))
                                                                            : getString(R.string.message, targetLabel, oldPackageName);
                                                                }
                                                                if (!contentIsHtml) {
                                                                    binding.content.setText(message3);
                                                                } else {
                                                                    String countForKey = CompatUtils.xorToString(new byte[]{}, new byte[]{});
                                                                    // The formatted userId suffix is appended after
                                                                    // escaping, so it is parsed as HTML together with
                                                                    // the message.
                                                                    binding.content.setText(Html.fromHtml(message3 + String.format(countForKey, Integer.valueOf(userId)), Html.FROM_HTML_MODE_LEGACY));
                                                                }
                                                                // appLabel stays null when the extra is absent or
                                                                // its value is null, and the label view is then
                                                                // hidden.
                                                                if (appLabel != null) {
                                                                    binding.oldActivityLabel.setVisibility(View.VISIBLE);
                                                                    binding.oldActivityLabel.setText(getString(R.string.old_activity_label, appLabel));
                                                                } else {
                                                                    binding.oldActivityLabel.setVisibility(View.GONE);
                                                                }
                                                                // activityCount is at least 1 here, so index 0
                                                                // exists. The first name goes in urlText and every
                                                                // later one goes in urlTextOther, one per line; for
                                                                // three names, the second and third share
                                                                // urlTextOther.
                                                                binding.urlText.setText(activityNames[0]);
                                                                StringJoiner otherUrls = new StringJoiner("\n");
                                                                for (int i = 1; i < activityCount; ++i) {
                                                                    otherUrls.add(activityNames[i]);
                                                                }
                                                                // With a single name the joiner stays empty and
                                                                // urlTextOther keeps its text from the layout.
                                                                if (otherUrls.length() > 0) {
                                                                    binding.urlTextOther.setText(otherUrls.toString());
                                                                }
                                                                setupLongClickListeners();
                                                                if (icon != null) {
                                                                    binding.iconImage.setImageDrawable(icon);
                                                                }
                                                                // The sheet is expanded at once, so the whole
                                                                // content, including a long list of names, is
                                                                // visible without dragging.
                                                                final BottomSheetDialog bottomSheet = new BottomSheetDialog(this, R.style.Theme_App_Dialog_Destructive);
                                                                dialog = bottomSheet;
                                                                bottomSheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                                                                dialog.setContentView(binding.root);
                                                                // Because the dialog cannot be cancelled, back
                                                                // presses and touches outside it do not close it,
                                                                // and the user has to choose a button.
                                                                dialog.setCancelable(false);
                                                                binding.positiveButton.setOnClickListener(this);
                                                                binding.negativeButton.setOnClickListener(this);
                                                                CompatUtils.enforceSignature(this);
                                                                // The listener is attached before show, so a dismiss
                                                                // from onClick or onStop reaches it.
                                                                dialog.setOnDismissListener(new DismissListener(this));
                                                                dialog.show();
                                                                // Posted after show, so the 850 ms delay is counted
                                                                // from the moment the dialog is visible.
                                                                handler.sendEmptyMessageDelayed(1, 850L);
                                                                return;
                                                            }
                                                            String message3 = CompatUtils.xorToString(new byte[]{}, new byte[]{});
                                                            AppLog.log('E', tag, message3);
                                                            Log.e(tag, message3);
                                                            finish();
                                                        }
                                                        // Reached both after the error above and when the
                                                        // action did not match; in either case no dialog is
                                                        // shown.
                                                        finish();
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; the resource name of missingId is appended to
        // the exception message.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException(CompatUtils.xorToString(new byte[]{}, new byte[]{}).concat(resourceName));
    }

    @Override
    public final void onStop() {
        super.onStop();
        // A showing dialog is dismissed when the activity stops, which also runs its
        // DismissListener.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            String message = CompatUtils.xorToString(new byte[]{}, new byte[]{});
            AppLog.log('D', tag, message);
            Log.d(tag, message);
        }
        // The writer is shared through AppLog. After a final write it is closed and set to null,
        // and a write or close error is ignored but the field is still cleared.
        final Writer logWriter = AppLog.writer;
        if (logWriter != null) {
            try {
                logWriter.write(CompatUtils.xorToString(new byte[]{}, new byte[]{}));
                AppLog.writer.close();
            } catch (IOException ignored) {
            }
            AppLog.writer = null;
        }
    }

    /**
     * A single listener, built with this activity, handles long clicks on both name views.
     */
    public final void setupLongClickListeners() {
        final ContextWrapReceiver listener = new ContextWrapReceiver(this);
        binding.urlText.setOnLongClickListener(listener);
        binding.urlTextOther.setOnLongClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        // Only the positive button records and sends the request; any other click, including the
        // negative button, just dismisses the dialog at the end.
        if (v.getId() == R.id.positiveButton) {
            // commit writes synchronously, so requestId is stored before the request is sent.
            SharedPreferences prefs = getSharedPreferences(CompatUtils.xorToString(new byte[]{}, new byte[]{}), Context.MODE_WORLD_READABLE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(CompatUtils.xorToString(new byte[]{}, new byte[]{}), requestId);
            editor.commit();
            // RESULT_OK is set first and is changed to RESULT_CANCELED only if the intent sender
            // fails to send.
            setResult(Activity.RESULT_OK);
            final IntentSender sender = pendingIntentSender;
            if (sender != null) {
                final Intent intent = getIntent();
                // -1 means no request code was passed, and the reflected path is then skipped.
                final int requestCode = intent.getIntExtra(IntentExtras.requestCodeKey, -1);
                boolean launched = false;
                if (requestCode != -1) {
                    // Hand the request code to the service object found by reflection
                    try {
                        // A parameterless static method of ActivityManager is looked up by name
                        // and invoked with a null receiver to get a service object; a null result
                        // throws and is handled by the catch below.
                        final Method am = ActivityManager.class.getDeclaredMethod(CompatUtils.xorToString(new byte[]{}, new byte[]{}));
                        final Object service = am.invoke(null);
                        Objects.requireNonNull(service, CompatUtils.xorToString(new byte[]{}, new byte[]{}));
                        final ActivityOptions options = ActivityOptions.makeBasic();
                        // On that object, a method taking an int and a Bundle receives the request
                        // code and basic ActivityOptions; success sets launched, so the sender is
                        // not used.
                        final Method method = service.getClass().getDeclaredMethod(
                                CompatUtils.xorToString(new byte[]{}, new byte[]{}),
                                int.class, Bundle.class
                        );
                        method.invoke(service, requestCode, options.toBundle());
                        launched = true;
                    } catch (Exception e) {
                        Log.e("", CompatUtils.xorToString(new byte[]{}, new byte[]{}), e);
                    }
                }
                if (!launched) {
                    try {
                        // With request code -1, no result comes back to this activity; the flag
                        // and mask arguments are all zero.
                        startIntentSenderForResult(sender, -1, null, 0, 0, 0);
                    } catch (IntentSender.SendIntentException e) {
                        setResult(Activity.RESULT_CANCELED);
                    }
                }
            }
            // The activity finishes here only when no dialog is showing; a showing dialog is
            // dismissed on the last line, which runs its DismissListener.
            final Dialog shownDialog = dialog;
            if (shownDialog == null || !shownDialog.isShowing()) {
                finish();
            }
        }
        dialog.dismiss();
    }
}
