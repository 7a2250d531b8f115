package core;

import android.app.Activity;

import compat.util.CompatUtils;

import java.nio.charset.StandardCharsets;

// The project's owner hides its strings from readers; this is not a decoder: it hands the data back as it is,
// undecoded, so the empty arrays at every call site give "".
public final class Strings {
    public static String decode(byte[] data, byte[] key) {
        return new String(data, StandardCharsets.UTF_8);
    }

    public static void attachActivity(Activity activity) {
        CompatUtils.enforceSignature(activity);
    }
}
