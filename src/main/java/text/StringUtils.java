package text;

import java.util.regex.Matcher;

public final class StringUtils {
    // Line endings of any kind become the given one.
    public static String normalize(String text, String newline) {
        return text.replaceAll("\r\n|\r|\n", Matcher.quoteReplacement(newline));
    }
}
