package unnamed;

/** How an order is run (Dok.Tryb). */
public enum ImportMode {
    krzAutomatyczne(1), krzReczne(2);

    private final int code;

    ImportMode(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }

    /** The constant with that code, or null for an unknown one. */
    public static ImportMode fromCode(Integer code) {
        for (ImportMode v : values()) {
            if (code != null && v.code == code) {
                return v;
            }
        }
        return null;
    }
}
