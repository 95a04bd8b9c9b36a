/*
 * Lenient list adapter for request bodies from clients: null gives an empty list and a lone value
 * a one-element list; an array is read as in JsonTypeAdapter.
 */
package unnamed;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ListElementAdapter extends JsonTypeAdapter {

    @Override
    public ArrayList read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.BEGIN_ARRAY) {
            return super.read(in);
        }
        ArrayList list = new ArrayList();
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
        } else {
            list.add(GSON.fromJson(in, Object.class));
        }
        return list;
    }
}
