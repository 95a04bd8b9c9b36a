/*
 * Maps each meaning constant to the integer it is stored as, e.g. 1.
 */
package unnamed;

/** KontrOpis.Znaczenie codes. */
public enum ConfigMeaning {
    znkoIdWewnSklepuZNipKSeF(1);

    private final int code;

    ConfigMeaning(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
