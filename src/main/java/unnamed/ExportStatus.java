package unnamed;

/** Status of an export order (Dok.Opcja2). */
public enum ExportStatus {
    szeWTrakcie(1), szeBladPrzetwarzania(2), szeZlecenieZakonczone(3);

    private final int code;

    ExportStatus(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }

    /** The constant with that code, or null for an unknown one. */
    public static ExportStatus fromCode(Integer code) {
        for (ExportStatus v : values()) {
            if (code != null && v.code == code) {
                return v;
            }
        }
        return null;
    }
}
