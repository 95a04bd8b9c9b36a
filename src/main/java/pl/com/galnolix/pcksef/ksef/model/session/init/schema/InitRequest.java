package pl.com.galnolix.pcksef.ksef.model.session.init.schema;

/** Session initialisation request; InitSessionXmlBuilder only keeps a field of this type. */
public class InitRequest {
}
