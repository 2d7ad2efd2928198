// Stand-in for the strongSwan engine's key store provider: registers under its name and offers no services.
package org.strongswan.android.security;

import java.security.Provider;

/**
 * Offers no KeyStore service, unlike strongSwan's.
 */
public class LocalCertificateKeyStoreProvider extends Provider {
    public LocalCertificateKeyStoreProvider() {
        super("LocalCertificateKeyStore", 1.0, "Local certificate key store (stand-in)");
    }
}
