/*
 * Delegates every certificate check to the platform's default X509TrustManager, found once at
 * construction. Checked CertificateExceptions are rethrown as IllegalArgumentException, so a
 * rejected chain still fails. The service passed to the constructor is not stored.
 */
package app.media;

import com.z9.jur.latvianradioonline.service.ForegroundMusicService;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

// checks certificate chains with the platform's default trust manager
public class PermissiveTrustManager implements X509TrustManager {
    /**
     * This is the first X509TrustManager from the default-algorithm factory. If none exists, or
     * the factory fails, construction throws IllegalStateException.
     */
    private final X509TrustManager platformTrustManager;

    public PermissiveTrustManager(ForegroundMusicService foregroundMusicService) {
        this.platformTrustManager = loadPlatformTrustManager();
    }

    private static X509TrustManager loadPlatformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
        try {
            platformTrustManager.checkClientTrusted(chain, authType);
        } catch (CertificateException e) {
            // The overrides declare no checked exception, so a rejection is wrapped unchecked with
            // the original cause.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
        try {
            platformTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platformTrustManager.getAcceptedIssuers();
    }
}
