/*
 * Checks the auth-token request XML: the declaration, the namespace and the challenge, a
 * ContextIdentifier child named after each supported identifier type with four-space indentation,
 * and an empty ContextIdentifier with the value dropped for an unknown type.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class InitSessionXmlBuilderTest {

    @Test
    void buildsAuthTokenRequestForEachContextType() {
        InitSessionXmlBuilder builder = new InitSessionXmlBuilder();
        String xml = builder.buildAuthTokenXml("20250711-CR-1", "Nip", "5260250274");
        assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\""), xml);
        assertTrue(xml.contains("<AuthTokenRequest xmlns=\"http://ksef.mf.gov.pl/auth/token/2.0\">"), xml);
        // The newline and spaces are asserted as well, so the builder's indentation is part of
        // what this test fixes.
        assertTrue(xml.contains("\n    <Challenge>20250711-CR-1</Challenge>"), xml);
        assertTrue(xml.contains("<ContextIdentifier>\n        <Nip>5260250274</Nip>\n    </ContextIdentifier>"), xml);
        assertTrue(xml.contains("<SubjectIdentifierType>certificateSubject</SubjectIdentifierType>"), xml);
        for (String type : new String[] {"InternalId", "NipVatUe", "PeppolId"}) {
            String other = builder.buildAuthTokenXml("c", type, "X-1");
            assertTrue(other.contains("<ContextIdentifier>\n        <" + type + ">X-1</" + type + ">\n    </ContextIdentifier>"), other);
        }
        // An unrecognised type such as Pesel yields a self-closed ContextIdentifier, and the value
        // X-1 must not appear anywhere in the output.
        String unknown = builder.buildAuthTokenXml("c", "Pesel", "X-1");
        assertTrue(unknown.contains("<ContextIdentifier/>"), unknown);
        assertFalse(unknown.contains("X-1"), unknown);
    }
}
