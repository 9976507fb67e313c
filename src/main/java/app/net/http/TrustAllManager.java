/*
 * Wraps the platform's default X509 trust manager and forwards client checks, server checks and
 * issuer queries to it unchanged. The result is that acceptance is exactly the default platform
 * validation. The HttpClient constructor argument is not read.
 */
package app.net.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

 /**
 * This Trust Manager checks X509 certificates with the platform's default trust manager.
 */
public class TrustAllManager implements X509TrustManager {

    /**
     * This is resolved once per instance and never replaced.
     */
    private final X509TrustManager delegate;

    public TrustAllManager(HttpClient client) {
        this.delegate = defaultTrustManager();
    }

    /**
     * Initialising the factory with a null KeyStore loads the system default trust store. The
     * first X509TrustManager found is returned. Both a security exception and a missing X509
     * manager turn into an IllegalStateException, so the constructor fails.
     */
    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No default X509TrustManager");
    }

    @Override
    public final void checkClientTrusted( X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted( X509Certificate[] chain, String authType) throws CertificateException {
        // This throws CertificateException whenever the default manager rejects the chain.
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
