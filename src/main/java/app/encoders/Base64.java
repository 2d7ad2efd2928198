/*
 * Adapts the JDK's standard Base64 encoder to a call that writes to a stream, through one shared
 * instance.
 */
package app.encoders;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Standard Base64 (with padding, no line breaks). PemWriter splits the output into lines.
 */
public final class Base64 {
    public static final Base64 encoder = new Base64();

    /**
     * Encodes data[0..length) to out and returns the number of characters written.
     */
    public final int encode(byte[] data, int length, OutputStream out) throws IOException {
        // Only the first length bytes are encoded, and each started group of three bytes gives
        // four characters, so 3 bytes give 4 characters and 4 bytes give 8.
        byte[] encoded = java.util.Base64.getEncoder().encode(java.util.Arrays.copyOf(data, length));
        out.write(encoded);
        return encoded.length;
    }
}
