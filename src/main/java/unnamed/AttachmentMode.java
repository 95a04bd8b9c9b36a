package unnamed;

/** KSeFKonfig CzyZalaczniki: which invoices the import takes. */
public enum AttachmentMode {
    Wszystkie, BezZalacznika, ZZalacznikiem;

    /** The constant named by the stored text. */
    public static AttachmentMode fromText(String text) {
        return valueOf(text.trim());
    }
}
