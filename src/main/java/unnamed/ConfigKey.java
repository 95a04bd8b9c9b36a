package unnamed;

/** Keys of the KSeFKonfig and Sprzedaz entries; the code is the stored key. */
public enum ConfigKey {
    CzyImportFaktur, DataImportu, GodzinaMinutaImportu, TypPodmiotu, CzasOdswierzania, TypDatyOd,
    CzyImportOdWskazanejDaty, CzyZalaczniki, DataOstImportuFakturKsef, TrybObslugiKsef, SrvUzId;

    public String code() {
        return name();
    }
}
