/*
 * Checks that the client from HttpClientFactory refuses a host name when a session presents the
 * app's own CA certificate as the peer certificate.
 */
package com.solrifen.urgencycall.http;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLSession;

public class HttpClientFactoryTest {

    @Test
    public void certificateOfAnotherHostIsRefused() throws Exception {
        Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(HttpClientFactory.caCertificatePem.getBytes()));
        // A dynamic proxy implements SSLSession: getPeerCertificates returns the CA certificate
        // and every other method returns null.
        SSLSession session = (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SSLSession.class},
                (proxy, method, args) -> method.getName().equals("getPeerCertificates") ? new Certificate[] {cert} : null);
        assertFalse(HttpClientFactory.createHttpClient().hostnameVerifier().verify("api.service.example", session));
    }
}
