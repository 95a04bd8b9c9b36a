/*
 * JAXB model of the AuthTokenRequest root element. When marshalled, the challenge, the context
 * identifier and the subject identifier type are written as qualified elements in the package
 * namespace, in the propOrder sequence. There are only setters: callers fill an instance and then
 * marshal it. Because access is by field, JAXB reads the fields, not these setters.
 */
package pl.com.galnolix.pcksef.ksef.model.session.init.auth;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/** Root element AuthTokenRequest: challenge, context identifier and subject identifier type. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"challenge", "contextIdentifier", "subjectIdentifierType"})
@XmlRootElement(name = "AuthTokenRequest")
public class AuthTokenRequest {

    @XmlElement(name = "Challenge", required = true)
    protected String challenge;
    @XmlElement(name = "ContextIdentifier", required = true)
    protected TContextIdentifier contextIdentifier;
    @XmlElement(name = "SubjectIdentifierType", required = true)
    protected SubjectIdentifierTypeEnum subjectIdentifierType;

    public void setChallenge(String value) {
        this.challenge = value;
    }

    public void setContextIdentifier(TContextIdentifier value) {
        this.contextIdentifier = value;
    }

    public void setSubjectIdentifierType(SubjectIdentifierTypeEnum value) {
        this.subjectIdentifierType = value;
    }
}
