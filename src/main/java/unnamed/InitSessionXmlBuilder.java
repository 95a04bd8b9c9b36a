/*
 * Builds the XML text of an authorisation token request from a challenge and a typed context
 * identifier, sets the subject identifier type to certificate subject, and marshals it with JAXB.
 * On success it returns formatted XML. On a JAXB failure it returns an empty string and stores a
 * Polish description for the caller to read through getErrorMessage. Logging goes through a
 * prefixed AppLogger and is skipped while the logger is null.
 */
package unnamed;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import java.io.StringWriter;
import java.util.logging.Level;

import pl.com.galnolix.pcksef.ksef.model.session.init.auth.AuthTokenRequest;
import pl.com.galnolix.pcksef.ksef.model.session.init.auth.ObjectFactory;
import pl.com.galnolix.pcksef.ksef.model.session.init.auth.SubjectIdentifierTypeEnum;
import pl.com.galnolix.pcksef.ksef.model.session.init.auth.TContextIdentifier;
import pl.com.galnolix.pcksef.ksef.model.session.init.schema.InitRequest;
import pl.com.galnolix.pcksef.ksef.model.session.init.schema.InitSessionTokenRequest;

public class InitSessionXmlBuilder {
    
    private InitSessionTokenRequest sessionTokenRequest = null;
    private InitRequest initRequest = null;
    private AppLogger logger = null;
    private String logPrefix = "XMLInitSession"; 
    
    /**
     * Set only when marshalling fails; a later successful call does not clear it, so it holds the
     * most recent failure, not necessarily the result of the most recent call.
     */
    private String errorMessage;
    
    public String getErrorMessage() {
        return errorMessage;      
    }
    
    private void setErrorMessage(String value) {
        errorMessage = value;         
    }
    
    /**
     * With no logger, both helpers return without doing anything. Otherwise each message is
     * prefixed with logPrefix and " |" before it is handed to AppLogger.
     */
    private void log(Level level, String msg) {       
        if (logger == null) {
            return;
        }     
        String loggedMessage = logPrefix.concat(" |").concat(msg);
        logger.log(level, loggedMessage, true);
    }
    
    private void logWithException (Level level, String msg, Throwable ex) {       
        if (logger == null) {
           return;
        }     
        String loggedMessage = logPrefix.concat(" |").concat(msg);
        logger.logException(level, loggedMessage, ex);
    }
       
    public String buildAuthTokenXml(String challenge, String contextIdentifierType, String contextIdentifierValue) {
                 
        ObjectFactory of = new ObjectFactory();
       
        TContextIdentifier contextIdentifier = of.createTContextIdentifier();
        // The type string must match one of the four case labels exactly. Any other value leaves
        // the identifier with no field set, and a null type throws NullPointerException from the
        // string switch.
        switch (contextIdentifierType) {
        case "Nip" -> {contextIdentifier.setNip(contextIdentifierValue);}
        case "InternalId" -> {contextIdentifier.setInternalId(contextIdentifierValue);}
        case "NipVatUe" -> {contextIdentifier.setNipVatUe(contextIdentifierValue);}            
        case "PeppolId" -> {contextIdentifier.setPeppolId(contextIdentifierValue); }                       
        default -> {}
        }
        
        AuthTokenRequest tokenRequest = of.createAuthTokenRequest();
        tokenRequest.setChallenge(challenge);
        tokenRequest.setContextIdentifier(contextIdentifier);
        // The subject identifier type is fixed here; callers cannot choose it.
        tokenRequest.setSubjectIdentifierType(SubjectIdentifierTypeEnum.CERTIFICATE_SUBJECT);
                  
        log(Level.INFO, "Generowanie pliku XML dla inicjalizacji sesji");       
        
        String xmlSource;
        try {
        
            // A new JAXBContext bound only to AuthTokenRequest is created on every call.
            JAXBContext context = JAXBContext.newInstance(AuthTokenRequest.class);
            Marshaller marshaller = context.createMarshaller();

            // Formatted output adds line breaks and indentation. The encoding property sets the
            // encoding declared in the XML header, while the returned String itself holds
            // characters.
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");

            StringWriter writer = new StringWriter();
            marshaller.marshal(tokenRequest, writer);

            // Zwracanie wygenerowanego XML jako String
            xmlSource = writer.toString();

        } catch (JAXBException ex) {
           setErrorMessage("Błąd generowania pliku XML. Błąd: " + JsonUtil.describe(ex));
           logWithException(Level.WARNING, "Błąd generowania pliku XML dla sesji", ex);
           // An empty string signals failure; the caller should check for it and then read
           // getErrorMessage.
           return "";
        }
        
        log(Level.INFO, "Pliku XML dla inicjalizacji sesji został utworzony"); 

        return xmlSource;   
   }
                
}
