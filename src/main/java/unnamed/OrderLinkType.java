package unnamed;

/** DokDlugizasob.Typ: what a long text linked to a document holds. */
public enum OrderLinkType {
    dokdzParametryZlecenia(1), dokdzListaPaczekFaktur(2), dokdzFakturaDoImportu(3);

    private final int code;

    OrderLinkType(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
