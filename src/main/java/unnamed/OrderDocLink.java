/*
 * Rows of DokDlugizasob that link a document id to a long-text holder id, the DlugiZasobId also
 * used by LongText, together with a type number. ensureTable creates the table when missing and
 * records the outcome in ready. listByDoc reads all of a document's links, and save inserts one
 * more. Nothing checks for duplicates, so saving the same link twice stores it twice.
 */
package unnamed;

import java.util.ArrayList;

/** DokDlugizasob: links a document to a long-text holder, with the link's type. */
public class OrderDocLink {

    /**
     * Volatile so that a value written by ensureTable is seen by isReady on every thread.
     */
    private static volatile boolean ready;

    private Integer docId;
    private Integer paramId;
    private int linkType;

    /** Creates DokDlugizasob when it is missing. */
    public static void ensureTable(DbSession session, boolean close) throws Exception {
        try {
            // The identity column comes from the dialect, and its rising values give listByDoc its
            // storage order.
            ready = session.ensureTable("DokDlugizasob", "create table DokDlugizasob (Id " + session.dialect().identity()
                    + ", DokId int, DlugiZasobId int, Typ int)");
        } finally {
            if (close) {
                session.close();
            }
        }
    }

    public static boolean isReady() {
        return ready;
    }

    /** The document's links in the order they were stored. */
    public static ArrayList<OrderDocLink> listByDoc(DbSession session, Integer docId, boolean close) throws Exception {
        ArrayList<OrderDocLink> links = new ArrayList<>();
        ArrayList params = ParamFactory.newParams();
        params.add(ParamFactory.param("dDokId", docId));
        // The try-with-resources block closes the result set after reading, and the close flag is
        // handed on to the query.
        try (ResultSetWrapper rs = session.query("select * from DokDlugizasob where DokId = :dDokId order by Id", params, null, close)) {
            while (rs.next()) {
                OrderDocLink link = new OrderDocLink();
                link.docId = rs.current().getInt("DokId");
                link.paramId = rs.current().getInt("DlugiZasobId");
                link.linkType = rs.current().getInt("Typ");
                links.add(link);
            }
        }
        return links;
    }

    public void save(boolean refresh, DbSession session, boolean close) throws Exception {
        try {
            ArrayList params = ParamFactory.newParams();
            params.add(ParamFactory.param("dDokId", docId));
            params.add(ParamFactory.param("dId", paramId));
            params.add(ParamFactory.param("dTyp", linkType));
            // A link whose fields were never set is written with null ids and type 0.
            session.execute("insert into DokDlugizasob (DokId, DlugiZasobId, Typ) values (:dDokId, :dId, :dTyp)", params);
        } finally {
            if (close) {
                session.close();
            }
        }
    }

    public void setDocId(Integer docId) {
        this.docId = docId;
    }

    public Integer getParamId() {
        return paramId;
    }

    public void setParamId(Integer paramId) {
        this.paramId = paramId;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }
}
