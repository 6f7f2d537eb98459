/*
 * Installs process-wide HTTPS defaults that accept any server certificate and any host name for
 * HttpsURLConnection.
 */
package pac1.Bean;

import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HttpsRequestResolver
{
  private static final Logger logger = LogManager.getLogger(HttpsRequestResolver.class);

  /**
   * Makes every HttpsURLConnection of this JVM accept any certificate and host name, since the
   * data centers' dashboard servers may use self-signed certificates.
   */
  public static void disableSslVerification()
  {
    try
    {
      // The check methods are empty, so every certificate chain passes, and no issuers are
      // advertised.
      TrustManager[] trustAll = new TrustManager[] { new X509TrustManager() {
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        public X509Certificate[] getAcceptedIssuers() {
          return new X509Certificate[0];
        }
      } };
      SSLContext sc = SSLContext.getInstance("TLS");
      // Null key managers and a null random source make the context use the platform defaults for
      // both.
      sc.init(null, trustAll, null);
      // Changes the JVM-wide default, which applies only to HttpsURLConnections created after this
      // call.
      HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
      // The host name check returns true for any name.
      HttpsURLConnection.setDefaultHostnameVerifier((hostname, session) -> true);
    }
    catch (Exception e)
    {
      // If setup fails, the exception is logged and the previous defaults stay in place.
      logger.error("printStackTrace -> ", e);
    }
  }
}
