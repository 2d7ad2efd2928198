/*
 * Decodes the embedded Base64 text once, when the class initialises, into the DER bytes held in
 * ca.
 */
package core;

import java.util.Base64;

/**
 * CA certificate (DER) that the IKEv2 profile trusts: a self-signed P-256 CA, "CN=VPN Stand-in CA".
 */
public final class Certificates {
    /**
     * The basic decoder accepts no line breaks; a malformed string throws here, and the class then
     * fails to initialise.
     */
    public static final byte[] ca = Base64.getDecoder().decode(
            "MIIBiTCCAS+gAwIBAgIUcHd7O0/kOXmxu2pfmWYLSOQ5ajUwCgYIKoZIzj0EAwIwGjEYMBYGA1UEAwwPVlBOIFN0YW5kLWluIENBMB4XDTI2MTIxNjA2NDIyOVoXDTM2MTIxMzA2NDIyOVowGjEYMBYGA1UEAwwPVlBOIFN0YW5kLWluIENBMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEc4jOVNQnqw3CPA++kyWxzQhaT8l7m+vS1PcgAob8q4bNjgzfOqDeQ6AX02wzmr9E/BTr9EeMTtHhZD2myo6goaNTMFEwHQYDVR0OBBYEFM4K6eRWv+497Q7L8hOsXYuAuzhaMB8GA1UdIwQYMBaAFM4K6eRWv+497Q7L8hOsXYuAuzhaMA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDSAAwRQIgNiqrmd5OoKACq5s2gV05gAQaQWIg0T9uO2DcjM7PZfsCIQCtbQGWzrK8AwFgKgMZ5kvuo2L5SC0duacW5jt+puDXsA==");
}
