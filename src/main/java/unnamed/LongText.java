/*
 * Keeps one long text per holder id in the DlugiZasobTxt table. ensureTable creates the table when
 * it is missing and stores the outcome in ready. writeText replaces the holder's text and readText
 * fetches it. Each method takes a close flag; in ensureTable and writeText a true flag closes the
 * session in a finally block, so it is closed even when the statement throws.
 */
package unnamed;

import java.util.ArrayList;

/** DlugiZasobTxt: one long text per DlugiZasob holder. */
public class LongText {

    /**
     * Volatile so that a value set by ensureTable on one thread is seen by isReady on others.
     */
    private static volatile boolean ready;

    /** Creates DlugiZasobTxt when it is missing. */
    public static void ensureTable(DbSession session, boolean close) throws Exception {
        try {
            // The identity column type comes from the session's dialect, so the same statement
            // works for each database the dialect supports.
            ready = session.ensureTable("DlugiZasobTxt", "create table DlugiZasobTxt (Id " + session.dialect().identity()
                    + ", DlugiZasobId int, Tekst text)");
        } finally {
            if (close) {
                session.close();
            }
        }
    }

    public static boolean isReady() {
        return ready;
    }

    /** Replaces the text stored under the holder. */
    public static void writeText(DbSession session, Integer paramId, String text, boolean close) throws Exception {
        try {
            ArrayList params = ParamFactory.newParams();
            params.add(ParamFactory.param("dId", paramId));
            // Deleting first means a rewrite leaves a single row for the holder instead of adding
            // a second one. dTekst is added only after the delete has run, so the delete is bound
            // to dId alone.
            session.execute("delete from DlugiZasobTxt where DlugiZasobId = :dId", params);
            params.add(ParamFactory.param("dTekst", text));
            session.execute("insert into DlugiZasobTxt (DlugiZasobId, Tekst) values (:dId, :dTekst)", params);
        } finally {
            if (close) {
                session.close();
            }
        }
    }

    /** The text under the holder, or null when none is stored. */
    public static String readText(DbSession session, Integer paramId, boolean close) throws Exception {
        ArrayList params = ParamFactory.newParams();
        params.add(ParamFactory.param("dId", paramId));
        RowReader row = session.querySingle("select Tekst from DlugiZasobTxt where DlugiZasobId = :dId", params, null, close);
        return row == null ? null : row.getString("Tekst");
    }
}
