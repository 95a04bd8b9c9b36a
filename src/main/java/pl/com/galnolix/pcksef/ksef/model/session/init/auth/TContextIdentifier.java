/*
 * Holds the login context as four optional string elements, always written in the order Nip,
 * InternalId, NipVatUe, PeppolId; a null field is left out of the XML. A setter never clears the
 * other fields, so the caller sets just one of them to send a single choice.
 */
package pl.com.galnolix.pcksef.ksef.model.session.init.auth;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/** Login context: one of Nip, InternalId, NipVatUe or PeppolId. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TContextIdentifier", propOrder = {"nip", "internalId", "nipVatUe", "peppolId"})
public class TContextIdentifier {

    @XmlElement(name = "Nip")
    protected String nip;
    @XmlElement(name = "InternalId")
    protected String internalId;
    @XmlElement(name = "NipVatUe")
    protected String nipVatUe;
    @XmlElement(name = "PeppolId")
    protected String peppolId;

    public void setNip(String value) {
        this.nip = value;
    }

    public void setInternalId(String value) {
        this.internalId = value;
    }

    public void setNipVatUe(String value) {
        this.nipVatUe = value;
    }

    public void setPeppolId(String value) {
        this.peppolId = value;
    }
}
