package unnamed;

public class SenderIdLookup {

    /** The server user id of the KSeFKonfig SrvUzId entry, or null when it is not set. */
    public static Integer find(DbSession session, boolean close) throws Exception {
        ConfigEntry entry = ConfigEntry.find(session, "KSeFKonfig", ConfigKey.SrvUzId.code(), close);
        return entry == null ? null : Integer.valueOf(entry.getValue().trim());
    }
}
