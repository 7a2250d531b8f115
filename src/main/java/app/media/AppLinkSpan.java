/*
 * Handles a tap on a span by opening a URI through an implicit intent whose action, URI, target
 * package and extra key are all decoded at click time. The intent goes to one named package only
 * when that package is installed and enabled. Otherwise it stays unbound, and the system picks a
 * handler.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import text.StringDecoder;

////////////////////////////////////////////////////////////
public final class AppLinkSpan extends ClickableSpan {

    /**
     * Kept only as the Context for package lookup and for starting the activity.
     */
    public final Activity activity;

    ////////////////////////////////////////////////////////////
    public AppLinkSpan(final Activity act) {
        this.activity = act;
    }

    ////////////////////////////////////////////////////////////
    @Override
    public final void onClick(final View view) {
        final Context context = this.activity;

        // Decoded value is not used
        StringDecoder.decode(new byte[]{}, new byte[]{});

        // Launch the decoded uri
        final var linkURI = StringDecoder.decode(new byte[]{}, new byte[]{});
        // Uri.parse does not validate, so a malformed decoded string still yields a Uri and only
        // fails when an activity tries to handle it.
        final Uri uri = Uri.parse(linkURI);

        ////////////////////////////////////////////////////////////
        final String packageAction = StringDecoder.decode(new byte[]{}, new byte[]{});
        Intent intent = new Intent(packageAction, uri);
        // setFlags replaces any flags the intent already had rather than adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Check if package exists and is enabled
        try {
            // An installed but disabled package takes neither branch, so the intent is sent with
            // no package and no extra.
            if (context.getPackageManager().getApplicationInfo(StringDecoder.decode(new byte[]{}, new byte[]{}), 0).enabled) {
                intent.setPackage(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Package missing: pass our own package name instead
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), context.getPackageName());
        }

        // If no activity resolves the intent, startActivity throws ActivityNotFoundException,
        // which is not caught here.
        context.startActivity(intent);
    }
}
