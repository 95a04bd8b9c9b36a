package unnamed;

/** Status of an import order (Dok.Opcja2). */
public enum ImportStatus {
    spzWTrakcie(1), spzBladPrzetwarzania(2), spzZakonczone(3);

    private final int code;

    ImportStatus(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }

    /** The constant with that code, or null for an unknown one. */
    public static ImportStatus fromCode(Integer code) {
        for (ImportStatus v : values()) {
            if (code != null && v.code == code) {
                return v;
            }
        }
        return null;
    }
}
