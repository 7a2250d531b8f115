/*
 * Holds the XSharedPreferences that rule lookups read, as one shared instance reached through
 * store(). lookup reloads the file when it has changed, splits the stored string into lines and
 * returns the decision of the first well-formed line whose caller and target match. parse turns
 * one line's fields into a LaunchDecision and throws IllegalArgumentException for a malformed
 * line, which lookup logs and skips.
 */
package compat.util;

import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedBridge;

// The rules that MainActivity saves, one per line (README.md):
// <caller package> <target package>[/<activity class>] allow|deny|ask [<cool-down seconds>] [indirect]
public final class SharedPrefsHolder {
    public static SharedPrefsHolder instance = new SharedPrefsHolder();

    public XSharedPreferences prefs;

    public static SharedPrefsHolder store() {
        return instance;
    }

    // The first rule for this caller and target, or null.
    public LaunchDecision lookup(String callerPkg, String targetPkg, String targetActivity) {
        // Until prefs is assigned, every lookup returns null.
        if (prefs == null) {
            return null;
        }
        if (prefs.hasFileChanged()) {
            prefs.reload();
        }
        String rules = prefs.getString(CompatUtil.decode(new byte[]{}, new byte[]{}), null);
        if (rules == null) {
            return null;
        }
        for (String line : rules.split("\n")) {
            // Runs of whitespace separate fields. A blank line gives a single empty field, which
            // the next check skips.
            String[] fields = line.trim().split("\\s+");
            if (fields[0].isEmpty() || fields[0].startsWith("#")) {
                continue;
            }
            try {
                // Parsing comes before matching, so a malformed line is logged even when its
                // packages would not match. Once parse succeeds, fields[1] exists.
                LaunchDecision decision = parse(fields);
                String target = fields[1];
                int slash = target.indexOf('/');
                // A bare package target matches any activity of that package; package/class needs
                // both parts to match. Example: com.d/com.d.Share matches com.d with com.d.Share,
                // but not with com.d.Main.
                if (fields[0].equals(callerPkg) && (slash < 0 ? target.equals(targetPkg)
                        : target.substring(0, slash).equals(targetPkg)
                        && target.substring(slash + 1).equals(targetActivity))) {
                    return decision;
                }
            } catch (IllegalArgumentException e) {
                XposedBridge.log("rule skipped: " + line);
            }
        }
        return null;
    }

    private static LaunchDecision parse(String[] fields) {
        if (fields.length < 3 || fields.length > 5) {
            throw new IllegalArgumentException();
        }
        byte action;
        switch (fields[2]) {
            case "allow": action = 1; break;
            case "deny": action = -1; break;
            case "ask": action = 0; break;
            default: throw new IllegalArgumentException();
        }
        short cooldown = 0;
        boolean indirect = false;
        for (int i = 3; i < fields.length; i++) {
            // indirect is accepted only as the last field, and a number only at position 3.
            // Example: "ask 5 indirect" gives cooldown 5 and indirect true. "deny soon" fails
            // parseShort, and its NumberFormatException is an IllegalArgumentException.
            if (fields[i].equals("indirect") && i == fields.length - 1) {
                indirect = true;
            } else if (i == 3) {
                cooldown = Short.parseShort(fields[i]);
            } else {
                throw new IllegalArgumentException();
            }
        }
        return new LaunchDecision(action, cooldown, indirect);
    }
}
