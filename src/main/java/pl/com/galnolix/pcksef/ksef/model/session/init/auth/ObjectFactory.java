package pl.com.galnolix.pcksef.ksef.model.session.init.auth;

import jakarta.xml.bind.annotation.XmlRegistry;

/** JAXB factory of the authorisation token request classes. */
@XmlRegistry
public class ObjectFactory {

    public AuthTokenRequest createAuthTokenRequest() {
        return new AuthTokenRequest();
    }

    public TContextIdentifier createTContextIdentifier() {
        return new TContextIdentifier();
    }
}
