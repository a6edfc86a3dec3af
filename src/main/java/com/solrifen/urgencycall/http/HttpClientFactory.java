/*
 * Builds the OkHttpClient used for HTTPS calls, trusting only the CA certificate embedded in
 * caCertificatePem. createHttpClient parses that PEM into an in-memory key store and turns it into
 * trust managers for a TLS SSLContext. It then gives the OkHttp builder that context's socket
 * factory and the first trust manager, along with a hostname check, a 15-second connect timeout
 * and an interceptor that sets fixed headers on every request. Any setup exception is logged and
 * null is returned, so callers must check for null.
 */
package com.solrifen.urgencycall.http;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

import okio.Buffer;

import com.common.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpClientFactory {
    /**
     * PEM text of the single CA certificate placed in the client's trust store. createHttpClient
     * parses it on every call, so a replacement must stay a valid X.509 PEM block or client
     * creation returns null.
     */
    static String caCertificatePem =
            "-----BEGIN CERTIFICATE-----\n" +
            "MIIFlTCCA32gAwIBAgIJAIWg5jWpxmV1MA0GCSqGSIb3DQEBBQUAMGExCzAJBgNV\n" +
            "BAYTAkNOMRAwDgYDVQQIDAdCZWlqaW5nMRAwDgYDVQQHDAdCZWlqaW5nMREwDwYD\n" +
            "VQQKDAhRaWFuZ1l1bjEbMBkGA1UEAwwSd3d3LnVyZ2VuY3ljYWxsLmNuMB4XDTE2\n" +
            "MDcyMDIzNTUyOFoXDTI2MDcxODIzNTUyOFowYTELMAkGA1UEBhMCQ04xEDAOBgNV\n" +
            "BAgMB0JlaWppbmcxEDAOBgNVBAcMB0JlaWppbmcxETAPBgNVBAoMCFFpYW5nWXVu\n" +
            "MRswGQYDVQQDDBJ3d3cudXJnZW5jeWNhbGwuY24wggIiMA0GCSqGSIb3DQEBAQUA\n" +
            "A4ICDwAwggIKAoICAQCn7+irybRwUhAHi7popY/4miCQ7VTCcPqx0aIU5exe60xY\n" +
            "xEzSwmXhgo6wQRbJ6NHXyXllAMEwnHNN4YhowYbZIqJutn37MTOEEpKPThX2N1B9\n" +
            "T8Mtvfl1PEUrLTnA3+IbR6t4qiPaRdJnGgjGrfiWu4mrd06GLKX/HlWvpXDKkHjf\n" +
            "JfkEfPHQTQ0I+Xs5JFiggunO/bugWSx2UQ6DQfgzIBKmll2CR7WSulk8Q7uZgZfn\n" +
            "6AbeWHCQWHhH9RfkVOf8br505tUzcMpE30Lb5Jvcsyh4afeIwfmA9WFJbMGoeVeP\n" +
            "CPUr7GKx1lAM2RSockRRdCeGX3vftpG60vCgXDcPR40WsUrbhvhZtH70kzdOaA8Y\n" +
            "71IEtZcK5LHuaI/NVckPsHbCyZFTjdx5ppTdcb0UPTVXIql1olO2irPPeTFRU+kS\n" +
            "oKd6bkHGAGrSyWqQKyutWDSHfmCfLThAxQmxIqgJ+FV/UOvFYNXWmF+/xxe54Zrd\n" +
            "olcSkXFGfakgRn31hhAVECsR2Go05z9snwpxqyOBgstZe+QuZU7kLRoJ1BZ481A+\n" +
            "W4vqi/d3F3AKMKNvkU1mhronnthyGPH967nnbImwlS3vcWfpGqFTk/NWByXQgQbl\n" +
            "5sKCDQVWLPfAEWG+GtOglFUPQusxWftdlX5JxKM4q2fosE+fEv6oWmej81qJOQID\n" +
            "AQABo1AwTjAdBgNVHQ4EFgQUpWdAhHKDm0g3V48M132RJTZXpZQwHwYDVR0jBBgw\n" +
            "FoAUpWdAhHKDm0g3V48M132RJTZXpZQwDAYDVR0TBAUwAwEB/zANBgkqhkiG9w0B\n" +
            "AQUFAAOCAgEABFKxPeeZE09S04IMpPb14v1EVqlNcuOXzpd3EBp7SkzjqigZh4AK\n" +
            "6Po+jEqRO5zqHvm7hcyK3wMAW9Il829bTjm+Ew0khNXWYvytjX8A1dPdefHEg6hb\n" +
            "gunglfjn2UbviUHIlTw9kd16Qiym2Jp7XF4efnEK5qJbN/RHGzRP6cdVgztiyxBV\n" +
            "n8bBmnkzDQPVeUyzR9KX6A2oJEuyzaJxXCkH284R1dl50PChaW6vfFZl1H3vhOKw\n" +
            "7GwYVyuG4F8OJmhq+KdumNQ5YXtlnTRbZz2Foz6wFb1DITD41f7lPyHiEQXhfnIn\n" +
            "j5Brd8ejmywFCj16UHq1WzGAm1U5/yNArBaSv6y4MUJo5SBJ4EEE1n6HGOC5G0+m\n" +
            "m/0CB83GUhhfK2mUmAP9tMPlyBHxuyoAM3ReyqLIkv6wx7Q/YqwcsG2OpAlFtWdC\n" +
            "6hAnZUBN1wSCY2H2qEpOVrmtL/QXyaI5AnUpWK5mqBkX/rthwc+6ahVg9sqD1vIx\n" +
            "yA0TKcpKQm/FocwqEmH0lxsVy+EEnslxRknQhIYroqVwyYEmUzsgC0M73V/jmGXF\n" +
            "QiMCtSE2b44iSdOTkapz5ftPElWA/W4ScoelvbhOugtOH9y8q/rke5d0C0LQ4ubq\n" +
            "Ghc0fvR0hkJ5e05Ml4W7HUZ2xDQC4lVKewlWqxGvqlSH5cBGCCeZKss=\n" +
            "-----END CERTIFICATE-----";

    static String clientCertificatePem =
            "-----BEGIN CERTIFICATE-----\n" +
            "MIIDSDCCAjACCQCd3Z0yrc05tTANBgkqhkiG9w0BAQUFADBmMQswCQYDVQQGEwJDTjEQMA4GA1UE\n" +
            "CAwHQmVpamluZzEVMBMGA1UEBwwMRGVmYXVsdCBDaXR5MRAwDgYDVQQKDAdQaG9lbml4MRwwGgYD\n" +
            "VQQDDBN3d3cucGhvZW5peC1pbm5vLmNuMB4XDTE2MDMzMDA3MTIwM1oXDTI2MDMyODA3MTIwM1ow\n" +
            "ZjELMAkGA1UEBhMCQ04xEDAOBgNVBAgMB0JlaWppbmcxFTATBgNVBAcMDERlZmF1bHQgQ2l0eTEQ\n" +
            "MA4GA1UECgwHUGhvZW5peDEcMBoGA1UEAwwTd3d3LnBob2VuaXgtaW5uby5jbjCCASIwDQYJKoZI\n" +
            "hvcNAQEBBQADggEPADCCAQoCggEBALW+UJ8g3y5L4oio+ewGJKUMjoQdat8YGb7Ra7eJFFTG/7/i\n" +
            "KQRwdfaDdVpPeF6v3RrSB4iCJnR//R4aIZ+oeg701RfEkYX8QK+jmXNlILisUYrhib7SnXsybWSm\n" +
            "NkUsAaTzU8GHMr1rmkkoR2HXlaeziG7E+42qiwOxBNPNUQW+oVCwDFVBp2xOKXTPO26T5dNokPjd\n" +
            "luqy/DGxK3E36EBimg04yhpMIBcWjfbYrMx4MpyJ5AS/vYAhInxiB9TsgSLIKoL2c5pbBqEHa0UT\n" +
            "TiDrJUjrweT3ltR6ZXpITjOMqf8M0jIsKhLiK0EOb2UY2GcpPZPMOMOtFeJ77vCzDp8CAwEAATAN\n" +
            "BgkqhkiG9w0BAQUFAAOCAQEALrFU+OEjMcXQdyn5/m68X9a9WELMnIobqk/OcBSP0nmEK9Q7Osz4\n" +
            "bsMv72k0CTq3uyZ6miM4h88oGqU0YrFUa5dhfDbonV+FGa+22kpPzTcZlWp8T66tpJRbCsYRouGO\n" +
            "JB7il7MsL8Wf3sQYpALgS2xtWMmnP/e9relh7xguB857f+gRHxPTvqhuNjyYKShvmkXdQglRKpNg\n" +
            "4U3Rdr6DCsHR+/lXrxEsfx7NXf3cA8MVcmTEpHtTKz3KGgpzNXssvCBR2Xg9QlxNws3lBaQ2IeG2\n" +
            "h0XhS5RMwfoLTSSyi5Q1u3DtL9R6SEkT7MSC9JdSWrRi6gaxxe9QI1fvrpCr9A==\n" +
            "-----END CERTIFICATE-----";

    /**
     * Builds a fresh client on each call and repeats certificate parsing and TLS setup every time,
     * because nothing is cached here.
     */
    public static OkHttpClient createHttpClient() {
        OkHttpClient client = null;
        try {
            // CA证书库
            InputStream caIn = new Buffer().writeUtf8(caCertificatePem).inputStream();
            CertificateFactory caCf = CertificateFactory.getInstance("X.509");
            KeyStore caKs = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null) initializes an empty key store; setCertificateEntry throws
            // KeyStoreException on a store that was never loaded.
            caKs.load(null);
            java.security.cert.Certificate ca = caCf.generateCertificate(caIn);
            // This alias is the store's only entry, so it is the only trust anchor the factory
            // sees.
            caKs.setCertificateEntry("ca", ca);
            caIn.close();

            SSLContext ctx = SSLContext.getInstance("TLS");
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initializing with caKs replaces the platform's default trust anchors with the
            // embedded CA.
            tmf.init(caKs);

            // Null key managers leave key material to the provider default; only the trust side is
            // customized, so server chains must lead to the embedded CA.
            ctx.init(null, tmf.getTrustManagers(), null);

            // 主机名须与证书相符
            HostnameVerifier hv = new HostnameVerifier() {

                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Delegates to OkHttp's standard verifier, which matches the host name against
                    // the names in the server certificate.
                    return OkHostnameVerifier.INSTANCE.verify(hostname, session);
                }
            };

            // The trust manager passed with the socket factory must be the one backing ctx, so
            // both come from the same tmf. Element 0 of a default-algorithm factory is an
            // X509TrustManager.
            client = new OkHttpClient.Builder()
                    .sslSocketFactory(ctx.getSocketFactory(), (X509TrustManager) tmf.getTrustManagers()[0])
                    .hostnameVerifier(hv)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();

                            // header() replaces any existing value, so these four override what
                            // callers set. Because Accept-Encoding is supplied here, OkHttp
                            // neither adds its own gzip header nor decompresses response bodies
                            // transparently.
                            Request.Builder builder = request.newBuilder()
                                    .header("Accept-Encoding", "gzip, deflate")
                                    .header("Connection", "keep-alive")
                                    .header("Accept", "application/json")
                                    .header("User-Agent", "UrgencyCall");

                            request = builder.build();
                            return chain.proceed(request);
                        }
                    })
                    .build();
        } catch (CertificateException | KeyStoreException e) {
            Logger.error(e);
        } catch (NoSuchAlgorithmException e) {
            Logger.error(e);
        } catch (IOException e) {
            Logger.error(e);
        } catch (KeyManagementException e) {
            Logger.error(e);
        }

        return client;
    }
}
