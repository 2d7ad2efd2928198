/*
 * Describes one PEM block: a type label, a read-only view of its header list and the raw bytes
 * that PemWriter encodes.
 */
package app.pem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PemObject
    implements PemElement
{

    public static final List EMPTY_HEADERS = Collections.unmodifiableList(new ArrayList());
    public byte[] data;
    public List headers;
    public String type;

    public PemObject(String type, List headers, byte[] data)
    {
        this.type = type;
        // Wraps the caller's list in an unmodifiable view.
        this.headers = Collections.unmodifiableList(headers);
        this.data = data;
    }

    public PemObject(byte[] data)
    {
        // Defaults to type CERTIFICATE with no headers.
        this("CERTIFICATE", EMPTY_HEADERS, data);
    }
}
