/*
 * install makes a new TLS SSLContext and sets its socket factory and a hostname verifier as the
 * process-wide defaults for HttpsURLConnection. Certificate checks go to the first
 * X509TrustManager of the default TrustManagerFactory. Host names go to the verifier that was the
 * default when the class loaded. The trust manager and verifier are built on the first install and
 * reused on later ones. A setup exception is printed and leaves the previous defaults in place.
 */
package com.quavitec.http;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

class SslTrustHelper {
    /**
     * Captured at class initialisation, before install replaces the default, so the delegating
     * verifier points at the platform one rather than at itself.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();
    private static final X509Certificate[] NO_CERTIFICATES = new X509Certificate[0];
    private static TrustManager[] trustManagers;
    private static DelegatingHostnameVerifier hostnameVerifier;

    static void install() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            if (trustManagers == null) {
                trustManagers = new TrustManager[] {new DelegatingTrustManager(platformTrustManager())};
            }
            if (hostnameVerifier == null) {
                hostnameVerifier = new DelegatingHostnameVerifier();
            }
			/*
			 * Create an ssl socket factory with the platform's trust manager
			 */
            sslContext.init(null, trustManagers, new SecureRandom());

            SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
            sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            // Both defaults are set only after init succeeds, so a failure above changes neither.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
        } catch (NoSuchAlgorithmException e) {e.printStackTrace();
        } catch (KeyStoreException e) {e.printStackTrace();
        } catch (KeyManagementException e) {e.printStackTrace();}
    }

    private static X509TrustManager platformTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system's default trusted certificates.
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        // Thrown as NoSuchAlgorithmException so that install's existing catch handles it.
        throw new NoSuchAlgorithmException("No X509TrustManager available");
    }

    private static class DelegatingTrustManager implements X509TrustManager {
        private final X509TrustManager delegate;

        DelegatingTrustManager(X509TrustManager delegate) {
            this.delegate = delegate;
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate.checkClientTrusted(chain, authType);
        }
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate.checkServerTrusted(chain, authType);
        }
        public X509Certificate[] getAcceptedIssuers() {
            X509Certificate[] issuers = delegate.getAcceptedIssuers();
            // Returns an empty array rather than null to callers of getAcceptedIssuers.
            return issuers != null ? issuers : NO_CERTIFICATES;
        }
    }

    private static class DelegatingHostnameVerifier implements HostnameVerifier {
        public boolean verify(String string, SSLSession ssls) {
            return PLATFORM_HOSTNAME_VERIFIER.verify(string, ssls);
        }
    }
}
