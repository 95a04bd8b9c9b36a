package unnamed;

import java.util.Map;
import java.util.TreeMap;

/** One result row by column name, the name's case ignored (PostgreSQL reports lower case). */
public class RowReader {

    private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    RowReader(Map<String, Object> values) {
        this.values.putAll(values);
    }

    public Object get(String column) {
        return values.get(column);
    }

    public Integer getInt(String column) {
        return ValueConverter.toInteger(values.get(column));
    }

    public String getString(String column) {
        Object value = values.get(column);
        return value == null ? null : value.toString();
    }

    Map<String, Object> asMap() {
        return values;
    }
}
