/*
 * Reads an IntentSender array extra with the typed getParcelableArrayExtra, which exists from API
 * 33.
 */
package components;

import android.content.Intent;
import android.content.IntentSender;

public final class TypedExtras {
    public static IntentSender[] getParcelableArrayExtra(Intent intent, String key) {
        return intent.getParcelableArrayExtra(key, IntentSender.class);
    }
}
