/*
 * Gson adapter for raw ArrayList fields: a JSON array becomes a list of plain values (String,
 * BigDecimal, Boolean, Map, ArrayList), numbers kept exact instead of as double. Null is not
 * handled here; wrap with nullSafe().
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class JsonTypeAdapter extends TypeAdapter<ArrayList> {

    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.BIG_DECIMAL).create();

    @Override
    public void write(JsonWriter out, ArrayList value) throws IOException {
        GSON.toJson(value, ArrayList.class, out);
    }

    @Override
    public ArrayList read(JsonReader in) throws IOException {
        return GSON.fromJson(in, ArrayList.class);
    }
}
