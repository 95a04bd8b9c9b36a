/*
 * Marshals a Faktura to FA(3) XML text through JAXB. build() is the form that does not throw: it
 * logs a failure and returns an empty string.
 */
package unnamed;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import java.io.StringWriter;
import java.util.logging.Level;

import pl.com.galnolix.pcksef.shared.client.fa.schema.Faktura;

public class InvoiceXmlBuilder implements InvoiceXmlWriter {

    /**
     * Shared by all instances and made once, on the first toXml; building it is costly, and a
     * JAXBContext may be used from several threads.
     */
    private static JAXBContext jaxbContext;
    private final Faktura faktura;
    /**
     * Label put before each log line; the class name until setContext changes it.
     */
    private String context = "InvoiceXmlBuilder";

    public InvoiceXmlBuilder(Faktura faktura) {
        this.faktura = faktura;
    }

    @Override
    public void setContext(String context) {
        this.context = context;
    }

    @Override
    public String toXml() throws JAXBException {
        // Class-wide lock so two first calls cannot each create a context.
        synchronized (InvoiceXmlBuilder.class) {
            if (jaxbContext == null) {
                jaxbContext = JAXBContext.newInstance(Faktura.class);
            }
        }
        // A new marshaller per call, since one Marshaller must not be used by two threads at once.
        Marshaller marshaller = jaxbContext.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        StringWriter writer = new StringWriter();
        marshaller.marshal(faktura, writer);
        LogManager.getLogger().log(Level.INFO, context + " | Utworzono XML faktury");
        return writer.toString();
    }

    public String build() {
        try {
            return toXml();
        } catch (JAXBException ex) {
            LogManager.getLogger().logException(Level.WARNING, context + " | Błąd tworzenia XML faktury", ex);
            // An empty string marks failure here, so callers must check for it instead of catching
            // an exception.
            return "";
        }
    }
}
