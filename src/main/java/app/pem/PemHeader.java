/*
 * Holds one name and value pair of a PEM header and compares pairs by both strings, so two headers
 * are equal only when each field matches or both are null.
 */
package app.pem;

public final class PemHeader
{
    public String name;
    public String value;

    public PemHeader(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public final boolean equals(Object obj)
    {
        if (!(obj instanceof PemHeader)) {
            return false;
        }
        PemHeader other = (PemHeader) obj;
        // A header compared with itself skips the field checks and is equal.
        if (other != this)
        {
            String ours = name;
            String theirs = other.name;
            boolean differs;
            // The same reference, including both null, counts as equal; one null and one non-null
            // counts as different.
            if (ours == theirs)
            {
                differs = false;
            } else
            {
                if (ours != null && theirs != null)
                {
                    differs = !ours.equals(theirs);
                } else
                {
                    differs = true;
                }
            }
            if (differs)
            {
                return false;
            }
            ours = value;
            theirs = other.value;
            if (ours == theirs)
            {
                differs = false;
            } else
            {
                if (ours != null && theirs != null)
                {
                    differs = !ours.equals(theirs);
                } else
                {
                    differs = true;
                }
            }
            if (differs)
            {
                return false;
            }
        }
        return true;
    }

    public final int hashCode()
    {
        int i;
        // A null field hashes as 1 rather than 0, so headers that equals treats as equal still get
        // the same hash.
        if (name == null)
            i = 1;
        else
            i = name.hashCode();
        int j;
        if (value == null)
            j = 1;
        else
            j = value.hashCode();
        // Value hash times 31 plus name hash; for example, a name hash of 2 and a value hash of 3
        // give 3 * 31 + 2 = 95.
        return j * 31 + i;
    }
}
