/*
 * Reads a stream to its end into memory, then decodes all the bytes at once with the given
 * charset.
 */
package stream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public final class StreamUtils {
    public static String readString(InputStream in, Charset charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // Decoding only after the loop keeps a multi-byte character that is split across two
        // 8192-byte reads intact. The stream is not closed here.
        return new String(out.toByteArray(), charset);
    }
}
