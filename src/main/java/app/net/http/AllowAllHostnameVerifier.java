package app.net.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * HostnameVerifier that checks the hostname with the platform's default verifier.
 */
public class AllowAllHostnameVerifier implements HostnameVerifier {
    public AllowAllHostnameVerifier(HttpClient client) {
    }

    /**
     * Returns exactly what the platform default verifier decides. That verifier is looked up
     * afresh on every call.
     */
    @Override public final boolean verify( String host, SSLSession session ){ return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session); }
}
