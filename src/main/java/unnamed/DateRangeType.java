package unnamed;

/** KSeFKonfig TypDatyOd: which invoice date the import range applies to. */
public enum DateRangeType {
    Issue, Invoicing, PermanentStorage;

    /** The constant named by the stored text. */
    public static DateRangeType fromText(String text) {
        return valueOf(text.trim());
    }
}
