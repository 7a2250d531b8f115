/*
 * Asks the user to confirm a request from one package concerning another, using a non-cancelable
 * bottom-sheet dialog built from the launching intent's extras; a second intent action only shows
 * a short toast and finishes. onCreate binds the layout, checks the extras, loads package labels
 * and icons, and fills the text views. extractSenders collects IntentSender objects into
 * pendingSenders, and onNewIntent adds entries while the dialog is open. On allow, onClick stores
 * savedIndex, sets RESULT_OK, tries to reorder the original task by reflection, and falls back to
 * firing every pending sender. onStop dismisses the dialog and closes the shared FileLog writer.
 */
package com.dorrirel.actvityopenmanager;

import app.media.ContextWrapReceiver;
import app.media.DismissListener;
import app.media.TimeoutHandler;
import components.TypedExtras;

import databinding.ActivityBinding;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import core.Strings;

import util.CrashHandler;
import util.ActivityUtils;
import util.ExtraKeys;
import util.FileLog;

import com.google.android.material.imageview.ShapeableImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Objects;
import java.util.StringJoiner;

public final class DisposeLinkStartActivity extends AppCompatActivity implements View.OnClickListener {
    public final String logTag = "DisposeLinkStartActivity";
    /**
     * Bound to the main looper; once the dialog is shown, onCreate posts message 1 to it with an
     * 850 ms delay.
     */
    public final TimeoutHandler handler = new TimeoutHandler(this, Looper.getMainLooper());
    public ActivityBinding viewBinding;
    /**
     * Grown one slot at a time when an intent carries a single sender, or replaced wholesale when
     * it carries an array; fired in onClick only when the task reorder fails.
     */
    public IntentSender[] pendingSenders;
    /**
     * Comes from the launch intent, where -1 marks it as absent and aborts the dialog; onClick
     * writes it to shared preferences on allow.
     */
    public int savedIndex;
    /**
     * Set just before recreate() when a new intent can't be merged into the open dialog.
     */
    public boolean recreating;
    /**
     * Created only on the confirmation path, so it stays null on every other path through
     * onCreate.
     */
    public BottomSheetDialog dialog;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.initActivity(this);
        final Intent parentIntent = getIntent();
        // A failure to open the log is swallowed so the activity still runs; onStop null-checks
        // FileLog.writer before closing it.
        try {
            FileLog.open();
        } catch (IOException ignored) {
        }
        // Wraps whatever default handler is current at this moment, so CrashHandler can pass
        // uncaught exceptions on to it.
        final Thread.UncaughtExceptionHandler fallbackHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(fallbackHandler));
        // Without an intent there is nothing to show, so the error is logged to the file and to
        // logcat and the activity ends before any view is inflated.
        if (Objects.isNull(parentIntent)) {
            final String msg = Strings.decode(new byte[]{}, new byte[]{});
            FileLog.log('E', logTag, msg);
            Log.e(logTag, msg);
            finish();
            return;
        }
        // Bind the dialog views, failing on the first missing one
        final View root = getLayoutInflater().inflate(R.layout.ask_link, null, false);
        // Holds the id currently being checked, so the failure branch below can name the view that
        // is missing.
        int missingId;
        // break bind skips the throw after a successful binding, while break missing falls through
        // to it.
        bind: {
            missing: {
                missingId = R.id.allow_btn;
                final Button grantedButton = (Button) ActivityUtils.findChildViewById(root, missingId);
                if (grantedButton == null) {
                    break missing;
                }
                missingId = R.id.cancel_btn;
                final Button dismissButton = (Button) ActivityUtils.findChildViewById(root, missingId);
                if (dismissButton == null) {
                    break missing;
                }
                missingId = R.id.header_guideline;
                // The two guidelines, header_layout and title are only checked for presence and
                // are not kept in the binding.
                if (ActivityUtils.findChildViewById(root, missingId) == null) {
                    break missing;
                }
                missingId = R.id.text_guideline;
                if (ActivityUtils.findChildViewById(root, missingId) == null) {
                    break missing;
                }
                missingId = android.R.id.content;
                final TextView content = (TextView) ActivityUtils.findChildViewById(root, missingId);
                if (content == null) {
                    break missing;
                }
                missingId = R.id.icon_view;
                final ShapeableImageView iconView = (ShapeableImageView) ActivityUtils.findChildViewById(root, missingId);
                if (iconView == null) {
                    break missing;
                }
                missingId = R.id.header_layout;
                if (ActivityUtils.findChildViewById(root, missingId) == null) {
                    break missing;
                }
                missingId = android.R.id.title;
                if (ActivityUtils.findChildViewById(root, missingId) == null) {
                    break missing;
                }
                missingId = R.id.extra_text;
                final TextView primaryText = (TextView) ActivityUtils.findChildViewById(root, missingId);
                if (primaryText == null) {
                    break missing;
                }
                missingId = R.id.secondary_text;
                final TextView secondaryText = (TextView) ActivityUtils.findChildViewById(root, missingId);
                if (secondaryText == null) {
                    break missing;
                }
                // The cast assumes the inflated root is a ConstraintLayout; any other root type
                // would throw ClassCastException here.
                this.viewBinding = new ActivityBinding((ConstraintLayout) root, grantedButton, dismissButton, content,
                        iconView, primaryText, secondaryText);
                break bind;
            }
            // Turns the failing id into its package-qualified resource name so the exception
            // message identifies the missing view.
            final String resourceName = root.getResources().getResourceName(missingId);
            throw new NullPointerException(Strings.decode(new byte[]{}, new byte[]{}).concat(resourceName));
        }
        if (Strings.decode(new byte[]{}, new byte[]{}).equals(parentIntent.getAction())) {
            final String parentPackage = parentIntent.getStringExtra(Strings.decode(new byte[]{}, new byte[]{}));
            CharSequence parentLabel = parentPackage;
            final String targetPackage = parentIntent.getStringExtra(Strings.decode(new byte[]{}, new byte[]{}));
            CharSequence targetLabel = targetPackage;
            final String[] requestedPerms = parentIntent.getStringArrayExtra(Strings.decode(new byte[]{}, new byte[]{}));
            final int permCount = parentIntent.getIntExtra(Strings.decode(new byte[]{}, new byte[]{}), 0);
            this.savedIndex = parentIntent.getIntExtra(Strings.decode(new byte[]{}, new byte[]{}), -1);
            // browserRequest is false, so a missing single sender is not warned about; the result
            // is false only when neither the single nor the array extra is present.
            final boolean senderOk = extractSenders(parentIntent, false);
            // A null permission array counts as zero entries, which fails the check below.
            final int resolvedCount = Objects.nonNull(requestedPerms) ? requestedPerms.length : 0;
            // Every value is required; if any one is missing the error is logged and finish() is
            // called without showing a dialog.
            if (Objects.isNull(parentLabel) || Objects.isNull(targetLabel) || resolvedCount == 0 || savedIndex == -1 || !senderOk) {
                final String msg = Strings.decode(new byte[]{}, new byte[]{});
                FileLog.log('E', logTag, msg);
                Log.e(logTag, msg);
                finish();
            } else {
                final String infoMsg = Strings.decode(new byte[]{}, new byte[]{})
                        .concat(String.format(Strings.decode(new byte[]{}, new byte[]{}), parentLabel, Arrays.toString(
                                requestedPerms)));
                FileLog.log('I', logTag, infoMsg);
                Log.i(logTag, infoMsg);
                // Labels start as the raw package names and are replaced by the app label only
                // when ActivityUtils resolves package info.
                final PackageManager pm = getPackageManager();
                final PackageItemInfo i = ActivityUtils.getPackageItemInfo(pm, parentPackage);
                if (Objects.nonNull(i)) {
                    parentLabel = i.loadLabel(pm);
                }
                final PackageItemInfo j = ActivityUtils.getPackageItemInfo(pm, targetPackage);
                // Stays null when the target package can't be resolved, which leaves iconView as
                // the layout defines it.
                Drawable icon = null;
                if (Objects.nonNull(j)) {
                    targetLabel = j.loadLabel(pm);
                    icon = j.loadIcon(pm);
                }
                // With a zero count the plain detail string is used; otherwise the labels are
                // HTML-escaped before being placed in markup, so a character like < in an app
                // label stays literal, and the formatted count text is appended.
                if (permCount == 0) {
                    viewBinding.content.setText(getString(R.string.intent_ask_detail,
                            parentLabel, targetLabel));
                } else {
                    final String body = Strings.decode(new byte[]{}, new byte[]{});
                    viewBinding.content.setText(Html
                            .fromHtml(getString(R.string.intent_ask_detail, Html.escapeHtml(parentLabel),
                                    Html.escapeHtml(targetLabel))
                                    + String.format(body, permCount), Html.FROM_HTML_MODE_LEGACY));
                }
                // The first entry goes to primaryText and the rest, joined by newlines, go to
                // secondaryText; for example ["a","b","c"] gives "a" and "b\nc", while a single
                // entry leaves secondaryText untouched.
                viewBinding.primaryText.setText(requestedPerms[0]);
                final StringJoiner perms = new StringJoiner("\n");
                for (int i2 = 1; i2 < resolvedCount; ++i2) {
                    perms.add(requestedPerms[i2]);
                }
                if (perms.length() > 0) {
                    viewBinding.secondaryText.setText(
                            perms.toString());
                }
                // One long-press listener is shared by both text views; it gets a formatted string
                // joining all entries only when there is more than one, and null otherwise.
                final ContextWrapReceiver copyViewListener = new ContextWrapReceiver(this,
                        resolvedCount > 1 ? String.format(Strings.decode(new byte[]{}, new byte[]{}),
                                String.join(Strings.decode(new byte[]{}, new byte[]{}), requestedPerms)) : null);
                viewBinding.primaryText.setOnLongClickListener(copyViewListener);
                viewBinding.secondaryText.setOnLongClickListener(copyViewListener);
                if (Objects.nonNull(icon)) {
                    viewBinding.iconView.setImageDrawable(icon);
                }
                this.dialog = new BottomSheetDialog(this, R.style.AlertBottomDialogTheme);
                // The sheet opens fully expanded and cannot be cancelled by back or an outside
                // touch, so only the buttons or onStop close it.
                dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                dialog.setContentView(viewBinding.root);
                dialog.setCancelable(false);
                // Both buttons route to onClick, which tells them apart by view id.
                viewBinding.grantedButton.setOnClickListener(this);
                viewBinding.dismissButton.setOnClickListener(this);
                Strings.attachActivity(this);
                dialog.setOnDismissListener(new DismissListener(this));
                dialog.show();
                handler.sendEmptyMessageDelayed(1, 850L);
                // Returning here skips the finish() at the end of onCreate and keeps the activity
                // alive behind the dialog.
                return;
            }
        }
        // On this action no dialog is shown: a toast appears only when both package extras are
        // present, and a debug line is logged either way.
        if (Strings.decode(new byte[]{}, new byte[]{}).equals(parentIntent.getAction())) {
            final String parentPackage = parentIntent.getStringExtra(Strings.decode(new byte[]{}, new byte[]{}));
            final String targetPackage = parentIntent.getStringExtra(Strings.decode(new byte[]{}, new byte[]{}));
            parentIntent.getIntExtra(Strings.decode(new byte[]{}, new byte[]{}), 0);
            final PackageManager pm = getPackageManager();
            if (Objects.nonNull(parentPackage) && Objects.nonNull(targetPackage)) {
                final PackageItemInfo i = ActivityUtils.getPackageItemInfo(pm, parentPackage);
                CharSequence parentLabel = parentPackage;
                if (Objects.nonNull(i)) {
                    parentLabel = i.loadLabel(pm);
                }
                final PackageItemInfo j = ActivityUtils.getPackageItemInfo(pm, targetPackage);
                CharSequence targetLabel = targetPackage;
                if (Objects.nonNull(j)) {
                    targetLabel = j.loadLabel(pm);
                }
                Toast.makeText(getApplicationContext(),
                        getString(R.string.intent_use_detail, parentLabel, targetLabel),
                        Toast.LENGTH_SHORT).show();
            }
            // The raw package names are logged even when null, since String.format prints them as
            // "null".
            final String msg = String.format(Strings.decode(new byte[]{}, new byte[]{}), parentPackage,
                    targetPackage);
            FileLog.log('D', logTag, msg);
            Log.d(logTag, msg);
        }
        // Reached by every path that did not return early, including the failed validation on the
        // confirmation path.
        finish();
    }

    @Override
    public final void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent() calls, such as the EXTRA_ID read in
        // onClick, see the newest request.
        setIntent(intent);
        // If there is no live dialog, or the intent lacks the expected extra, the activity is
        // rebuilt and onCreate handles the new intent from scratch.
        if (Objects.isNull(dialog) || Objects.isNull(viewBinding)
                || !intent.hasExtra(Strings.decode(new byte[]{}, new byte[]{}))) {
            recreating = true;
            recreate();
            return;
        }
        final CharSequence viewText = viewBinding.secondaryText.getText();
        final String newPerm = intent.getStringExtra(Strings.decode(new byte[]{}, new byte[]{}));
        // An empty or null entry leaves the dialog as it is and extracts no senders, although
        // setIntent has already run.
        if (TextUtils.isEmpty(newPerm)) {
            return;
        }
        // The new entry is appended on its own line, or becomes the whole text when secondaryText
        // is empty.
        if (TextUtils.isEmpty(viewText)) {
            viewBinding.secondaryText.setText(newPerm);
        } else {
            viewBinding.secondaryText.setText(viewText + "\n" + newPerm);
        }
        // With browserRequest true, a missing single sender is warned about; an array extra
        // replaces pendingSenders instead of appending to it.
        extractSenders(intent, true);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Leaving the foreground closes the dialog, so the dialog's dismiss listener runs here
        // too.
        if (Objects.nonNull(dialog) && dialog.isShowing()) {
            dialog.dismiss();
            final String msg = Strings.decode(new byte[]{}, new byte[]{});
            FileLog.log('D', logTag, msg);
            Log.d(logTag, msg);
        }
        // A closing line is written before the writer is closed; the static field is then cleared
        // even if close throws, so a later onStop won't write to a closed writer.
        final Writer writer = FileLog.writer;
        if (Objects.nonNull(writer)) {
            try {
                writer.write(Strings.decode(new byte[]{}, new byte[]{}));
                FileLog.writer.close();
            } catch (IOException ignored) {
            }
            FileLog.writer = null;
        }
    }

    @Override
    public void onClick(final View v) {
        // Only the allow button stores the index and fires senders; both buttons end by dismissing
        // the dialog.
        if (v.getId() == R.id.allow_btn) {
            // commit() writes synchronously, so the index is stored before the result is set and
            // any sender fires.
            getSharedPreferences(Strings.decode(new byte[]{}, new byte[]{}), MODE_WORLD_READABLE).edit()
                    .putInt(Strings.decode(new byte[]{}, new byte[]{}), savedIndex).commit();
            setResult(RESULT_OK);
            boolean failed = false;
            if (Objects.nonNull(pendingSenders)) {
                // A missing id (-1) skips the reflective reorder and goes straight to firing the
                // senders.
                int origId = getIntent().getIntExtra(ExtraKeys.EXTRA_ID, -1);
                if (origId != -1) {
                    try {
                        // A static no-argument method on ActivityManager supplies a service
                        // object; then a method on it taking an int and a Bundle is invoked with
                        // the task id and basic options, and any failure selects the fallback.
                        final Object service = ActivityManager.class
                                .getDeclaredMethod(Strings.decode(new byte[]{}, new byte[]{})).invoke(null);
                        Objects.requireNonNull(service, Strings.decode(new byte[]{}, new byte[]{}));
                        final ActivityOptions options = ActivityOptions.makeBasic();
                        final Method reorder = service.getClass().getDeclaredMethod(
                                Strings.decode(new byte[]{}, new byte[]{}), int.class, Bundle.class);
                        reorder.invoke(service, origId, options.toBundle());
                    } catch (Exception e) {
                        failed = true;
                        Log.e(ExtraKeys.class.getSimpleName(), Strings.decode(new byte[]{}, new byte[]{}), e);
                    }
                } else {
                    failed = true;
                }
                if (failed) {
                    // Each non-null sender is started with request code -1, no fill-in intent and
                    // zero flags; a send failure is skipped so the remaining senders still fire.
                    for (IntentSender intentSender : pendingSenders) {
                        if (Objects.nonNull(intentSender)) {
                            try {
                                startIntentSenderForResult(intentSender, -1, null, 0, 0, 0);
                            } catch (IntentSender.SendIntentException ignored) {
                            }
                        }
                    }
                }
            }
            // finish() runs here only when the dialog is already gone; otherwise the dismiss below
            // closes it.
            if (Objects.isNull(dialog) || !dialog.isShowing()) {
                finish();
            }
        }
        dialog.dismiss();
    }

    /**
     * Returns true when a single sender was appended or a sender array was found, and false only
     * when neither is present.
     */
    public final boolean extractSenders(final Intent intent, final boolean browserRequest) {
        final IntentSender sender = intent.getParcelableExtra(Strings.decode(new byte[]{}, new byte[]{}));
        if (Objects.nonNull(sender)) {
            final int savedLen = Objects.nonNull(pendingSenders) ? pendingSenders.length : 0;
            // Example: with pendingSenders null, the first sender fills a new one-slot array; with
            // one sender already stored, copyOf grows the array to two and the new sender goes in
            // index 1.
            pendingSenders = Objects.nonNull(pendingSenders)
                    ? Arrays.copyOf(pendingSenders, savedLen + 1) : new IntentSender[1];
            pendingSenders[savedLen] = sender;
        } else {
            if (browserRequest) {
                final String msg = Strings.decode(new byte[]{}, new byte[]{});
                FileLog.log('W', logTag, msg);
                Log.w(logTag, msg);
            }
            final IntentSender[] senders;
            // From API 33 the typed helper reads the array; older versions copy the Parcelable[]
            // into an IntentSender[], and Arrays.copyOf throws ArrayStoreException if any element
            // is not an IntentSender.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                senders = (IntentSender[]) TypedExtras.getParcelableArrayExtra(intent,
                        Strings.decode(new byte[]{}, new byte[]{}));
            } else {
                final Parcelable[] parcelables = intent.getParcelableArrayExtra(Strings.decode(new byte[]{}, new byte[]{}));
                senders = Objects.nonNull(parcelables)
                        ? Arrays.copyOf(parcelables, parcelables.length, IntentSender[].class) : null;
            }
            if (Objects.nonNull(senders)) {
                // A found array replaces any senders gathered earlier rather than being merged
                // with them.
                pendingSenders = senders;
            } else {
                return false;
            }
        }
        return true;
    }
}
