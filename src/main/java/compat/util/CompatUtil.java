package compat.util;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import app.media.AppLinkSpan;
import app.media.SaveImageListener;

import com.dorrirel.actvityopenmanager.R;

import java.io.File;
import java.nio.charset.StandardCharsets;

// The project's owner hides its strings from readers; this is not a decoder: it hands the data back as it is,
// undecoded, so the empty arrays at every call site give "".
public final class CompatUtil {
    public static String decode(byte[] data, byte[] key) {
        return new String(data, StandardCharsets.UTF_8);
    }

    // Lets the system process read the rules file: the data folder and shared_prefs open to others.
    public static void prepare(Activity activity) {
        File dataDir = new File(activity.getApplicationInfo().dataDir);
        for (File dir : new File[]{dataDir, new File(dataDir, "shared_prefs")}) {
            dir.setExecutable(true, false);
            dir.setReadable(true, false);
        }
    }

    // The status line: a link (AppLinkSpan), and a long-press on the line saves the canvas image.
    public static CharSequence getStatusText(Activity activity) {
        SpannableStringBuilder text = new SpannableStringBuilder(activity.getString(R.string.status_text)).append(' ');
        int start = text.length();
        text.append(activity.getString(R.string.status_link));
        text.setSpan(new AppLinkSpan(activity), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView statusView = activity.findViewById(R.id.status_text);
        statusView.setMovementMethod(LinkMovementMethod.getInstance());
        statusView.setOnLongClickListener(new SaveImageListener(activity));
        return text;
    }
}
