package unnamed;

public class ValueConverter {

    /** Numbers and numeric text as Integer; null stays null. */
    public static Integer toInteger(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return Integer.valueOf(value.toString().trim());
    }
}
