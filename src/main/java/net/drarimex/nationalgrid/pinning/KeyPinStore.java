/*
 * Builds, once per process, a TLS context that trusts only three certificates bundled as app
 * assets. The constructor parses each asset as X.509 and stores it in an empty in-memory key
 * store. That store then seeds the default trust manager factory. getInstance creates and caches
 * the instance, and getSslContext exposes the context.
 */
package net.drarimex.nationalgrid.pinning;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class KeyPinStore {

    /**
     * Assets are read in this order; a missing one makes open throw IOException, which aborts
     * construction.
     */
    private static final String[] certificateFileNames = new String[]{
            "us4onecontact.cer",
            "onecontactglobal.cer",
            "gmsonecontact.cer"
    };

    private static KeyPinStore instance = null;
    private SSLContext sslContext;

    private KeyPinStore(Context context) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        sslContext = SSLContext.getInstance("TLS");

        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null stream yields an empty store; setCertificateEntry throws on a store
        // that was never loaded.
        keyStore.load(null, null);

        for (String certificateFileName : certificateFileNames) {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            InputStream caInput = new BufferedInputStream(context.getAssets().open(certificateFileName));
            Certificate ca;
            try {
                ca = certificateFactory.generateCertificate(caInput);
                String certificateSubject = ((X509Certificate) ca).getSubjectX500Principal().getName();
                System.out.println(certificateSubject  + "=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                caInput.close();
            }
            // The alias is the subject name, so two assets with an identical subject leave only
            // the later one in the store.
            keyStore.setCertificateEntry(((X509Certificate) ca).getSubjectX500Principal().getName(), ca);
        }

        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm);
        trustManagerFactory.init(keyStore);
        // Null key managers means no client certificate is offered; a null random source selects
        // the default one.
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);

    }

    /**
     * Synchronized so concurrent first callers build a single instance; context matters only on
     * the first successful call, and a throwing constructor leaves instance null so the next call
     * retries.
     */
    public synchronized static KeyPinStore getInstance(Context context) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {

        if (instance == null) {
            instance = new KeyPinStore(context);
        }
        return instance;
    }

    public SSLContext getSslContext() {
        return sslContext;
    }
}
