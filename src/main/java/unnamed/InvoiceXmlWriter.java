/*
 * Writes an invoice as XML text; the context names the caller in the writer's log lines.
 */
package unnamed;

import jakarta.xml.bind.JAXBException;

public interface InvoiceXmlWriter {

    void setContext(String context);

    String toXml() throws JAXBException;
}
