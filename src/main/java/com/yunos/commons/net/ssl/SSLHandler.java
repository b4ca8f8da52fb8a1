/*
 * Builds the HTTPS socket factory for the HTTP client: the default one when no certificate file is
 * given, or one that trusts only the certificates loaded from the given file into an empty key
 * store.
 */
package com.yunos.commons.net.ssl;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

public final class SSLHandler {

    private SSLHandler() {
    }

    /**
     * HTTPS is verified against the platform's trust store, so there is nothing to install.
     */
    public static void handleHttpsCertification() {
    }

    /**
     * With no file the platform's trusted authorities are used; otherwise only the certificates in
     * the given X.509 file (PEM or DER) are trusted.
     */
    public static SocketFactory newSSLSocketFactory(String certFilePath) {
        if (certFilePath == null) {
            return SSLSocketFactory.getSocketFactory();
        }
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty key store, so only the file's certificates go
            // into it.
            trustStore.load(null, null);
            InputStream in = new FileInputStream(certFilePath);
            try {
                int i = 0;
                // Every certificate in the file is read, stored under the aliases cert0, cert1 and
                // so on.
                for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                    trustStore.setCertificateEntry("cert" + i++, cert);
                }
            } finally {
                // The stream is closed whether reading succeeds or fails.
                in.close();
            }
            return new SSLSocketFactory(trustStore);
        } catch (Exception e) {
            // Any failure to read or trust the file surfaces as one unchecked exception with the
            // cause kept.
            throw new IllegalArgumentException("Can not read certificates from " + certFilePath, e);
        }
    }
}
