package unnamed;

/** KSeF delivery mode (Dok.Opcja3 and the Sprzedaz TrybObslugiKsef entry). */
public enum DeliveryType {
    ONLINE(1), OFFLINE(2);

    private final int code;

    DeliveryType(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }

    /** The constant with that code, or null for an unknown one. */
    public static DeliveryType fromCode(Integer code) {
        for (DeliveryType v : values()) {
            if (code != null && v.code == code) {
                return v;
            }
        }
        return null;
    }
}
