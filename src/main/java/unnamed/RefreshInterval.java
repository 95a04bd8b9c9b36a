package unnamed;

/** KSeFKonfig CzasOdswierzania. */
public enum RefreshInterval {
    CO_30_MIN, CO_1_GODZ, CO_1_30_GODZ, CO_2_GODZ, CO_3_GODZ;

    /** The constant named by the stored text. */
    public static RefreshInterval fromText(String text) {
        return valueOf(text.trim());
    }
}
