package app.pem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PemObject
    implements PemElement
{

    public static final List EMPTY_HEADERS = Collections.unmodifiableList(new ArrayList());
    public byte data[];
    public List headers;
    public String type;

    /**
     * The header list is wrapped read-only. A null list fails here.
     */
    public PemObject(String s, List list, byte abyte0[])
    {
        type = s;
        headers = Collections.unmodifiableList(list);
        data = abyte0;
    }

    /**
     * Defaults to type CERTIFICATE with no headers.
     */
    public PemObject(byte abyte0[])
    {
        this("CERTIFICATE", ((List) (EMPTY_HEADERS)), abyte0);
    }
}
