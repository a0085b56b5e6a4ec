/*
 * Builds a TLS context whose trust store holds only the certificate read from the "aaa.cer" asset.
 * A hostname verifier goes with it that accepts a host only when the configured server address
 * begins with that host followed by a colon. createSslContext returns null when any step fails, so
 * callers must check before using the result.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;

import com.elvalio.itelmobiledialer.d.ServerConfig;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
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

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

public final class SslHelper {
    public final ServerIpHostnameVerifier createHostnameVerifier() {
        // The byte argument is ignored; it only selects the package-visible constructor.
        return new ServerIpHostnameVerifier((byte) 0);
    }

    public final class ServerIpHostnameVerifier
            implements HostnameVerifier {
        private ServerIpHostnameVerifier() {
        }

        ServerIpHostnameVerifier(byte unused) {
            this();
        }

        @Override
        public final boolean verify(String hostname,
                                    SSLSession session) {
            // With an address of the form host:port, only that exact host passes; the session is
            // never examined.
            if (ServerConfig.bubbleToneAddress.startsWith(hostname + ":"))
                return true;
            return false;
        }
    }

    public static SSLContext createSslContext(
            Context context) {
        try {
            CertificateFactory cf =
                    CertificateFactory.getInstance("X.509");

            // The stream is closed in the finally block below even if parsing the certificate
            // fails.
            InputStream caInput = new
                    BufferedInputStream(context.getAssets().open("aaa.cer"));
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
                // Casting assumes the asset holds an X.509 certificate, which the X.509 factory
                // above produces.
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty keystore; an entry cannot be added before load
            // has run.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf =
                    TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers means no client certificate is offered; null randomness uses the
            // provider default.
            sslContext.init(null, tmf.getTrustManagers(), null);

            return sslContext;
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        // Reached after any of the caught failures has printed its stack trace.
        return null;
    }
}
