/*
 * Reads and writes one text setting of the Konfig table, keyed by section and key. find fills an
 * entry from the stored row or returns null, while a new entry gets its section, key and value
 * through the setters before save.
 */
package unnamed;

import java.util.ArrayList;

/** Konfig: a text setting under a section and key. */
public class ConfigEntry {

    private String section;
    private String key;
    private String value;

    /** The entry, or null when it is not stored. */
    public static ConfigEntry find(DbSession session, String section, String key, boolean close) throws Exception {
        ArrayList params = ParamFactory.newParams();
        params.add(ParamFactory.param("dSekcja", section));
        params.add(ParamFactory.param("dKlucz", key));
        // The close flag is passed to querySingle, so with it set the session is closed along with
        // the result.
        RowReader row = session.querySingle("select Wartosc from Konfig where Sekcja = :dSekcja and Klucz = :dKlucz", params, null, close);
        if (row == null) {
            return null;
        }
        ConfigEntry entry = new ConfigEntry();
        entry.section = section;
        entry.key = key;
        entry.value = row.getString("Wartosc");
        return entry;
    }

    /** Updates the stored entry, or inserts it when there is none. */
    public void save(boolean refresh, DbSession session, boolean close) throws Exception {
        try {
            ArrayList params = ParamFactory.newParams();
            params.add(ParamFactory.param("dSekcja", section));
            params.add(ParamFactory.param("dKlucz", key));
            params.add(ParamFactory.param("dWartosc", value));
            // An update count of 0 means no row exists yet for this section and key, so the same
            // parameters are reused for the insert.
            if (session.execute("update Konfig set Wartosc = :dWartosc where Sekcja = :dSekcja and Klucz = :dKlucz", params) == 0) {
                session.execute("insert into Konfig (Sekcja, Klucz, Wartosc) values (:dSekcja, :dKlucz, :dWartosc)", params);
            }
        } finally {
            // With close set, the session is closed even when the update or insert throws.
            if (close) {
                session.close();
            }
        }
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
