/*
 * Identifier (NIP) read from a certificate's subject; empty when the subject carries none.
 */
package pl.com.galnolix.pcksef.server;

public class CertificateIdentifier {

    private final String identifier;

    public CertificateIdentifier(String identifier) {
        this.identifier = identifier == null ? "" : identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public boolean hasIdentifier() {
        return !identifier.isEmpty();
    }
}
