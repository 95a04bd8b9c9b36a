/*
 * JSON and text helpers on Gson shared by the API models and the endpoints. fromJson registers the
 * given adapter for exactly the given list type; both Gson instances read and write
 * XMLGregorianCalendar as its XML text, so JAXB invoice classes travel through JSON.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Date;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class JsonUtil {

    private static final Gson GSON = builder().create();

    private static GsonBuilder builder() {
        return new GsonBuilder().disableHtmlEscaping()
                .registerTypeHierarchyAdapter(XMLGregorianCalendar.class, new TypeAdapter<XMLGregorianCalendar>() {
                    @Override
                    public void write(JsonWriter out, XMLGregorianCalendar value) throws IOException {
                        out.value(value.toXMLFormat());
                    }

                    @Override
                    public XMLGregorianCalendar read(JsonReader in) throws IOException {
                        try {
                            return DatatypeFactory.newInstance().newXMLGregorianCalendar(in.nextString());
                        } catch (Exception ex) {
                            throw new IOException(ex);
                        }
                    }
                }.nullSafe());
    }

    public static <T> T fromJson(Class<T> cls, String json, Type listType, TypeAdapter<?> adapter) {
        return builder().registerTypeAdapter(listType, adapter).create().fromJson(json, cls);
    }

    static <T> T fromJson(Class<T> cls, String json) {
        return GSON.fromJson(json, cls);
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    /**
     * Parses an ISO-8601 date-time with an offset or Z; null when the text is null, empty or
     * malformed.
     */
    public static Date parseDate(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }
        try {
            return Date.from(OffsetDateTime.parse(text.trim()).toInstant());
        } catch (DateTimeParseException ex) {
            return null;
        }
    }

    /** Replaces every literal occurrence of what. */
    public static String replace(String text, String what, String with) {
        return text.replace(what, with);
    }

    /** Class and message of the throwable and of each cause, for error texts. */
    public static String describe(Throwable ex) {
        StringBuilder str = new StringBuilder();
        for (Throwable t = ex; t != null; t = t.getCause()) {
            if (str.length() > 0) {
                str.append(" <- ");
            }
            str.append(t.getClass().getSimpleName()).append(": ").append(t.getMessage());
        }
        return str.toString();
    }

    public static String stackTrace(Throwable ex) {
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
