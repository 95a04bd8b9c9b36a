/*
 * Integer TypTekstu code; tdzTXT, the only constant, stores 1.
 */
package unnamed;

/** DlugiZasob.TypTekstu. */
public enum TextType {
    tdzTXT(1);

    private final int code;

    TextType(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
