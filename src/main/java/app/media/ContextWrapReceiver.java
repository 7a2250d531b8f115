/*
 * Long-press listener that puts one plain-text clip on the activity's ClipboardManager. The
 * one-argument constructor leaves preset null, so the pressed view's own text is used.
 */
package app.media;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.TextView;

// Long-press copies the given text, or else the pressed TextView's text, to the clipboard.
public final class ContextWrapReceiver implements View.OnLongClickListener {
    private final Activity activity;
    private final String preset;

    public ContextWrapReceiver(Activity activity) {
        this(activity, null);
    }

    public ContextWrapReceiver(Activity activity, String preset) {
        this.activity = activity;
        this.preset = preset;
    }

    @Override
    public boolean onLongClick(View view) {
        // Without a preset, the pressed view must be a TextView, or this cast throws
        // ClassCastException.
        CharSequence text = preset != null ? preset : ((TextView) view).getText();
        activity.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText(null, text));
        // Returning true consumes the long press, so no other long-click handling follows.
        return true;
    }
}
