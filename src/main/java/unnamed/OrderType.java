package unnamed;

/** Dok.Opcja1 codes: batch import or export of invoices. */
public enum OrderType {
    ktzImpWsadFaktur(1), ktzEkspWsadFaktur(2);

    private final int code;

    OrderType(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }

    /** The constant with that code, or null for an unknown one. */
    public static OrderType fromCode(Integer code) {
        for (OrderType v : values()) {
            if (code != null && v.code == code) {
                return v;
            }
        }
        return null;
    }
}
