package pl.com.galnolix.pcksef.ksef.model.session.init.auth;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/** How the authenticating subject is read from the signing certificate. */
@XmlType(name = "SubjectIdentifierTypeEnum")
@XmlEnum
public enum SubjectIdentifierTypeEnum {

    @XmlEnumValue("certificateSubject")
    CERTIFICATE_SUBJECT
}
