/*
 * Runs the JDK schema validator over small invoice documents against fa-mini.xsd from the test
 * classpath. Each reported error passes through ValidationMessageTranslator.translateMessage, and
 * the Polish results are compared in order. The expected texts depend on the validator's English
 * wording, which errors forces by changing the default locale before validating.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.junit.jupiter.api.Test;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

class ValidationMessageTranslatorTest {

    /**
     * Added to each root element so its elements match the schema's namespace.
     */
    private static final String NS = " xmlns=\"http://crd.gov.pl/wzor/2025/06/25/13775/\"";

    /** Validates the XML against fa-mini.xsd and returns the translated messages of its errors. */
    private static List<String> errors(String xml) throws Exception {
        // This changes the default locale for the whole JVM, and it stays changed after the test.
        Locale.setDefault(Locale.ENGLISH);
        Validator validator = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
                .newSchema(ValidationMessageTranslatorTest.class.getResource("/fa-mini.xsd")).newValidator();
        List<String> out = new ArrayList<>();
        // Only error is overridden. DefaultHandler ignores warnings and rethrows fatal errors, so
        // malformed XML makes validate throw instead of returning messages.
        validator.setErrorHandler(new DefaultHandler() {
            @Override
            public void error(SAXParseException e) {
                out.add(ValidationMessageTranslator.translateMessage(e.getMessage()));
            }
        });
        validator.validate(new StreamSource(new StringReader(xml)));
        return out;
    }

    @Test
    void translatesRealValidatorMessages() throws Exception {
        // One bad value yields two messages: first the failed type facet, then the element-level
        // rejection.
        assertEquals(List.of("Wartość '123' nie spełnia warunków schematu '[1-9]((\\d[1-9])|([1-9]\\d))\\d{7}' dla pola typu 'TNrNIP'.",
                "Wartość '123' dla pola 'NIP' jest niepoprawna."),
                errors("<Faktura" + NS + "><NIP>123</NIP><P_1>2026-01-15</P_1><P_2>FV/1</P_2><P_16>1</P_16></Faktura>"));
        // missing element: two sentences in one message
        assertEquals(List.of("Znaleziono nieprawidłową treść zaczynającą się od elementu 'P_2'. Jedno z pól 'P_1' jest wymagane."),
                errors("<Faktura" + NS + "><NIP>5260250274</NIP><P_2>FV/1</P_2><P_16>1</P_16></Faktura>"));
        // The enumeration message lists the allowed values as [1, 2]; for P_2 and P_16 the element
        // message also appends the field's description.
        assertEquals(List.of("Wartość '' nie spełnia warunków minimalnej długości równej '1' dla pola typu 'TZnakowy'.",
                "Wartość '' dla pola 'P_2' jest niepoprawna. 'P_2' - numer dokumentu faktury, pole obowiązkowe",
                "Wartość '3' nie spełnia warunków wartości wyliczeniowej '[1, 2]'. Musi być to wartość z wyliczenia.",
                "Wartość '3' dla pola 'P_16' jest niepoprawna. 'P_16' - Adnotacja \"metoda kasowa\". Jeśli występuje podać 1 jeśli nie podać 2."),
                errors("<Faktura" + NS + "><NIP>5260250274</NIP><P_1>2026-01-15</P_1><P_2></P_2><P_16>3</P_16></Faktura>"));
        // maxLength: the limit is the condition and the type comes last
        String p2 = "x".repeat(257);
        assertEquals(List.of("Wartość '" + p2 + "' nie spełnia warunków maksymalnej długości równej '256' dla pola typu 'TZnakowy'.",
                "Wartość '" + p2 + "' dla pola 'P_2' jest niepoprawna. 'P_2' - numer dokumentu faktury, pole obowiązkowe"),
                errors("<Faktura" + NS + "><NIP>5260250274</NIP><P_1>2026-01-15</P_1><P_2>" + p2 + "</P_2><P_16>1</P_16></Faktura>"));
        // no template: the sentence stays as the validator wrote it
        assertEquals(List.of("cvc-elt.1.a: Cannot find the declaration of element 'Fakt'."), errors("<Fakt" + NS + "/>"));
    }
}
