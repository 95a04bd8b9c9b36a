package unnamed;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;

/** Named query parameters: name (without the colon) and value. */
public class ParamFactory {

    public static ArrayList newParams() {
        return new ArrayList();
    }

    public static Map.Entry<String, Object> param(String name, Object value) {
        return new AbstractMap.SimpleImmutableEntry<>(name, value);
    }
}
