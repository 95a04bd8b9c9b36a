package unnamed;

/** KSeFKonfig TypPodmiotu: the side of the invoice the imported invoices are read as. */
public enum SubjectType {
    Podmiot1, Podmiot2Nabywca, Podmiot3, PodmiotUpowazniony;

    /** The constant named by the stored text. */
    public static SubjectType fromText(String text) {
        return valueOf(text.trim());
    }
}
