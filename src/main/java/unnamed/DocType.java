package unnamed;

/** Dok.TypDok codes of the KSeF documents. */
public enum DocType {
    tdZlecenieKSeF(310), tdFakturaKSeF(311);

    private final int code;

    DocType(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
