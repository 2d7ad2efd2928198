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

    /**
     * Equal only when both name and value match. Two null fields count as a match; one null and
     * one non-null do not.
     */
    public final boolean equals(Object obj)
    {
        if (!(obj instanceof PemHeader)) {
            return false;
        }
        PemHeader other = (PemHeader) obj;
        if (other != this)
        {
            String s = name;
            String s1 = other.name;
            boolean flag;
            if (s == s1)
            {
                flag = false;
            } else
            {
                if (s != null && s1 != null)
                {
                    flag = !s.equals(s1);
                } else
                {
                    flag = true;
                }
            }
            if (flag)
            {
                return false;
            }
            s = value;
            s1 = other.value;
            if (s == s1)
            {
                flag = false;
            } else
            {
                if (s != null && s1 != null)
                {
                    flag = !s.equals(s1);
                } else
                {
                    flag = true;
                }
            }
            if (flag)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * A null field hashes as 1. For name "a" and value "b" the hash is 98 * 31 + 97 = 3135.
     */
    public final int hashCode()
    {
        int i;
        if (name == null)
            i = 1;
        else
            i = name.hashCode();
        int j;
        if (value == null)
            j = 1;
        else
            j = value.hashCode();
        return j * 31 + i;
    }
}
