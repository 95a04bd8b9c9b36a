/**
 * JAXB model of the FA(3) e-invoice, limited to a plain VAT invoice with line items.
 */
@XmlSchema(namespace = "http://crd.gov.pl/wzor/2025/06/25/13775/", elementFormDefault = XmlNsForm.QUALIFIED,
		xmlns = @XmlNs(prefix = "", namespaceURI = "http://crd.gov.pl/wzor/2025/06/25/13775/"))
@XmlAccessorType(XmlAccessType.FIELD)
package pl.com.galnolix.pcksef.shared.client.fa.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlNs;
import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
