/*
 * Fixed integer codes, 1 to 3, that code() returns for storing as a holder's Rodzaj value.
 */
package unnamed;

/** DlugiZasob.Rodzaj of a long-text holder. */
public enum ParamKind {
    zdzKSeFParametryZlecenia(1), zdzKSeFListaFakturDoImportu(2), zdzKsefFakturaDoImp(3);

    private final int code;

    ParamKind(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
