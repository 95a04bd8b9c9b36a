/*
 * Checks that JSON from the e-invoice API reads into the shared model classes through JsonUtil
 * with a null-safe JsonTypeAdapter. It covers the epoch-millisecond values derived from their date
 * strings and the exact text their toString methods build. It also checks the fixed version and
 * descriptor values and a request body read through CommonUtils.fromJson.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.pcksef.shared.appinfo.AppDescriptors;
import pl.com.galnolix.pcksef.shared.appinfo.ApplicationInfo;
import pl.com.galnolix.pcksef.shared.appinfo.ApplicationInfoFacade;
import pl.com.galnolix.pcksef.shared.client.request.RequestMessageGetInvoiceCommon;
import pl.com.galnolix.pcksef.shared.ksef.model.AuthenticationTokenModel;
import pl.com.galnolix.pcksef.shared.ksef.model.ChallengeModel;
import pl.com.galnolix.pcksef.shared.ksef.model.context.session.SessionStatusModel;
import pl.com.galnolix.pcksef.shared.ksef.model.invoice.status.InvoiceStatusModel;
import pl.com.galnolix.pcksef.shared.ksef.model.query.SubjectsOther;

class SharedModelsTest {

    /** Reads API JSON (written with ' for ") the way KsefSendInvoiceRequest does. */
    private static <T> T read(Class<T> cls, String json) {
        // Every apostrophe becomes a double quote before parsing, so a test value cannot contain
        // one.
        return JsonUtil.fromJson(cls, json.replace('\'', '"'), ArrayList.class, new JsonTypeAdapter().nullSafe());
    }

    /**
     * Converts an ISO instant to epoch milliseconds, to compare with the models' AsLong getters.
     */
    private static long ms(String instant) {
        return Instant.parse(instant).toEpochMilli();
    }

    @Test
    void apiResponsesReadIntoModels() {
        ChallengeModel ch = read(ChallengeModel.class,
                "{'challenge':'20250711-CR-A','timestamp':'2025-07-11T12:23:56.0154302+00:00'}");
        // The seven-digit fraction .0154302 is kept only to the millisecond, .015.
        assertEquals(ms("2025-07-11T12:23:56.015Z"), ch.getTimestampAsLong());
        assertEquals("Timestamp: 2025-07-11T12:23:56.0154302+00:00\nChallenge: 20250711-CR-A\n", ch.toString());

        AuthenticationTokenModel token = read(AuthenticationTokenModel.class,
                "{'token':'eyJ0','validUntil':'2025-07-11T14:23:56+02:00'}");
        // 14:23:56 at offset +02:00 is 12:23:56 UTC, so the getter normalises the offset.
        assertEquals(ms("2025-07-11T12:23:56Z"), token.getValidUntilDateAsLong());
        assertEquals("Token: eyJ0\nValidUntil: 2025-07-11T14:23:56+02:00\n", token.toString());

        SessionStatusModel session = read(SessionStatusModel.class, "{'startDate':'2025-07-11T12:23:56Z',"
                + "'authenticationMethod':'QualifiedSeal','status':{'code':450,'description':'Błąd','details':['Nieważny certyfikat']},"
                + "'isTokenRedeemed':true,'refreshTokenValidUntil':'2025-07-18T12:23:56Z'}");
        assertEquals(ms("2025-07-11T12:23:56Z"), session.getStartDateAsLong());
        // Nested status fields print inline, and a field absent from the JSON, like
        // LastTokenRefreshDate, prints with an empty value.
        assertEquals("StartDate: 2025-07-11T12:23:56Z\nAuthenticationMethod: QualifiedSeal\n"
                + "Status: Code: 450\nDescription: Błąd\nDetails: Nieważny certyfikat\nIsTokenRedeemed: true\n"
                + "LastTokenRefreshDate: \nRefreshTokenValidUntil:2025-07-18T12:23:56Z\n", session.toString());

        InvoiceStatusModel invoice = read(InvoiceStatusModel.class, "{'ordinalNumber':1,'invoiceNumber':'FV/1',"
                + "'ksefNumber':'5260250274-20250711-010080615740-E4','acquisitionDate':'2025-07-11T07:23:56.5-05:00',"
                + "'status':{'code':200,'description':'Sukces'}}");
        // 07:23:56.5 at offset -05:00 is 12:23:56.500 UTC.
        assertEquals(ms("2025-07-11T12:23:56.500Z"), invoice.getAcquisitionDateAsTimeStamp());
        // Only the start and end of the text are pinned; the absent referenceNumber prints empty.
        assertTrue(invoice.toString().startsWith("ordinalNumber: 1\ninvoiceNumber: FV/1\n"
                + "ksefNumber: 5260250274-20250711-010080615740-E4\nreferenceNumber: \n"), invoice.toString());
        assertTrue(invoice.toString().endsWith("Status: \nCode: 200\nDescription: Sukces\n"), invoice.toString());

        SubjectsOther[] subjects = read(SubjectsOther[].class, "[{'subjectOtherType':'Odbiorca',"
                + "'issuedToIdentifier':{'type':'onip','identifier':'5260250274'},'issuedToName':{'type':'fn','fullName':'ABC Sp. z o.o.'}}]");
        assertEquals("Odbiorca", subjects[0].getSubjectOtherType());
        assertEquals("5260250274", subjects[0].getIssuedToIdentifier().getIdentifier());
        assertEquals("ABC Sp. z o.o.", subjects[0].getIssuedToName().getFullName());

        // A date that is not in ISO form gives null instead of an exception.
        assertNull(JsonUtil.parseDate("11.07.2025"));
    }

    @Test
    void versionAndDescriptor() {
        assertEquals("7.9.131.142", ApplicationInfo.getVersionString());
        assertEquals("2026.1.1", ApplicationInfoFacade.getDescriptor().toString());
        // A negative middle part is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> AppDescriptors.create(2026, -1, 1));
    }

    @Test
    void getInvoiceRequestBodyReadsWithDetails() {
        // fromJson returns a value that must be cast; the nested details object is read into the
        // request's typed details.
        RequestMessageGetInvoiceCommon req = (RequestMessageGetInvoiceCommon) CommonUtils.fromJson(
                RequestMessageGetInvoiceCommon.class, "{\"authToken\":\"tok-1\",\"details\":{\"ksefNumber\":\"K-1\"}}",
                ArrayList.class, new ListElementAdapter());
        assertEquals("tok-1", req.getAuthToken());
        assertEquals("K-1", req.getDetails().getKsefNumber());
    }
}
