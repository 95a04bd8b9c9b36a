/*
 * One offline certificate entry of the offline config: the X.509 certificate and the
 * password-protected PKCS#8 private key as PEM text, and the key's password.
 */
package pl.com.galnolix.pcksef.server;

public class CertificateModel {

    /** PEM text of a certificate or key, held under "str" in the JSON file. */
    public static class Pem {
        private String str;

        public String getStr() {
            return str;
        }
    }

    private Pem crt;
    private Pem key;
    private String pass;

    public Pem getCrt() {
        return crt;
    }

    public Pem getKey() {
        return key;
    }

    public String getPass() {
        return pass;
    }
}
