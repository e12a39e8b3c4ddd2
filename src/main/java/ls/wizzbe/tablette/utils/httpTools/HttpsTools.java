/*
 * Sets the process-wide default SSL socket factory and hostname verifier used by
 * HttpsURLConnection, picking one of two setups from ServerVO's certificate-check flag when init
 * runs. With the check on, a ModifiedX509TrustManager built on the platform trust store validates
 * server chains and a verifier compares the requested host with the leaf certificate's CN. With it
 * off, a trust manager that accepts every chain and a verifier that accepts every host are
 * installed. Because these defaults are static, init must run before the connections they should
 * govern are opened. getQuery separately builds URL-encoded form strings.
 */
package ls.wizzbe.tablette.utils.httpTools;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.AbstractMap;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import ls.wizzbe.tablette.bo.ServerVO;

public class HttpsTools
{
  /**
   * Created on the first getInstance call and reused afterwards.
   */
  private static HttpsTools INSTANCE = null;

  boolean isNuke = false;
  boolean isSslCheck = false;
  /**
   * Set by trustOurHosts to the manager it installs and cleared by nuke, so it is non-null only
   * while the checking setup is active.
   */
  ModifiedX509TrustManager mod509;

  //Delegates to the default trust manager; an untrusted chain still passes when accepted is set
  public class ModifiedX509TrustManager implements X509TrustManager {

    /**
     * Stays null if the factory fails or offers no X509TrustManager; every check then throws
     * NullPointerException.
     */
    X509TrustManager defaultTrustMgr = null;
    boolean accepted;

    public ModifiedX509TrustManager() {
      TrustManager[] tmfs = {null};
      try {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trusted CAs.
        trustManagerFactory.init((KeyStore) null);
        tmfs = trustManagerFactory.getTrustManagers();
      } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
      } catch (KeyStoreException e) {
        e.printStackTrace();
      }

      // Takes the first X509 manager; tmfs starts as {null} so the loop still runs if factory
      // setup threw.
      for (int i = 0; i < tmfs.length; i++) {
        if (tmfs[i] instanceof X509TrustManager) {
          defaultTrustMgr = (X509TrustManager) tmfs[i];
          break;
        }
      }
    }

    public X509Certificate[] getAcceptedIssuers() {
      return this.defaultTrustMgr.getAcceptedIssuers();
    }

    @Override
    public void checkClientTrusted(X509Certificate[] certificates, String authType)
            throws CertificateException {
      this.defaultTrustMgr.checkClientTrusted(certificates, authType);

    }

    @Override
    public void checkServerTrusted(X509Certificate[] certificates, String authType)
            throws CertificateException {
      try

      {
        this.defaultTrustMgr.checkServerTrusted(certificates, authType);
      } catch (CertificateException ce) {
        // Only server checks get this fallback; client checks always propagate the default
        // manager's result.
        if (!accepted) {
          Log.e("Device Not trusted!", "Check Settings.");
          throw ce;
        }
      }
    }

    public void setAccepted(boolean acc) {
      accepted = acc;

    }
  }

  private HttpsTools() {
  }

  public static HttpsTools getInstance() {

    if (INSTANCE == null) {
      INSTANCE = new HttpsTools();
    }

    return INSTANCE;
  }

  //force HttpURLConnection to ignore site verification
  private void nuke() {
    try {

      this.mod509 = null;
      // Both check methods return without throwing, so any chain passes, and no issuers are
      // advertised.
      TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
        public X509Certificate[] getAcceptedIssuers() {
          return new X509Certificate[0];
        }

        public void checkClientTrusted(X509Certificate[] certs,
                                       String authType) {
        }

        public void checkServerTrusted(X509Certificate[] certs,
                                       String authType) {
        }
      }
      };

      // Install the all-trusting trust manager
      SSLContext sc = SSLContext.getInstance("SSL");
      sc.init(null, trustAllCerts, new java.security.SecureRandom());
      HttpsURLConnection
              .setDefaultSSLSocketFactory(sc.getSocketFactory());

      // Create all-trusting host name verifier
      HostnameVerifier hv = new HostnameVerifier() {

        @Override
        public boolean verify(String hostname, SSLSession session) {
          return true;
        }
      };

      HttpsURLConnection.setDefaultHostnameVerifier(hv);

    } catch (Exception e) {
      // Failures are only printed, leaving whatever defaults were installed before.
      e.printStackTrace();
    }
  }

  //force HttpURLConnection to check the host name against the certificate CN
  private void trustOurHosts() throws Exception {

    this.mod509 = new ModifiedX509TrustManager();
    TrustManager[] trustAllCerts = new TrustManager[]{mod509};
    // Starts strict, so a chain the default store rejects fails the handshake until
    // setAccepted(true) is called on mod509.
    mod509.setAccepted(false);

    // Install the custom trust manager
    try {
      SSLContext sc = SSLContext.getInstance("SSL");
      sc.init(null, trustAllCerts, new java.security.SecureRandom());
      HttpsURLConnection
              .setDefaultSSLSocketFactory(sc.getSocketFactory());

      // Create host name verifier matching the host name with the certificate CN
      HostnameVerifier hv = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {

          String hostnameForCertificate = "";

          try {
            X509Certificate cert = (X509Certificate) session.getPeerCertificates()[0];
            Principal principal = cert.getSubjectDN();
            String subjectDN = principal.getName();
            Properties prop = new Properties();

            // Puts one key=value pair per line so Properties can parse the subject; for example
            // CN=host.example,O=Org yields CN mapped to host.example.
            subjectDN = subjectDN.replaceAll(",", "\n");

            StringReader sr = new StringReader(subjectDN);

            prop.load(sr);
            // Prints the parsed attributes to standard output on every verification.
            prop.list(System.out);

            // Null when the subject has no CN attribute, which makes the verifier return false.
            hostnameForCertificate = (String) prop.get("CN");
          } catch (SSLPeerUnverifiedException e) {
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
          }

          // Case-insensitive exact match against the CN only; on a caught exception the initial
          // value is compared instead.
          return hostnameForCertificate != null && hostname.equalsIgnoreCase(hostnameForCertificate);
        }
      };

      HttpsURLConnection.setDefaultHostnameVerifier(hv);

    } catch (Exception e1) {
      e1.printStackTrace();
      // Rethrown so init sees it; if the context fails before the setters run, the earlier
      // defaults stay.
      throw e1;
    }
  }

  /**
   * Joins pairs as key=value with & between them, each part form-encoded as UTF-8, so (a, "x y")
   * and (b, null) give a=x+y&b=; an empty list gives an empty string, and keys and values must be
   * Strings or the cast throws.
   */
  public String getQuery(List<AbstractMap.SimpleEntry> params) throws UnsupportedEncodingException {
    StringBuilder result = new StringBuilder();
    boolean first = true;

    for (AbstractMap.SimpleEntry pair : params) {
      if (first)
        first = false;
      else
        result.append("&");

      result.append(URLEncoder.encode((String) pair.getKey(), "UTF-8"));
      result.append("=");

      String value = pair.getValue() != null ? (String) pair.getValue() : "";
      result.append(URLEncoder.encode(value, "UTF-8"));
    }

    return result.toString();
  }

  //do initialisation
  public void init() {

    // Each call reinstalls the defaults, so calling init again after the flag changes switches
    // setups.
    if (ServerVO.getInstance().isHttpsCheckCert()) {
      try {
        trustOurHosts();
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      nuke();
    }

  }
}
