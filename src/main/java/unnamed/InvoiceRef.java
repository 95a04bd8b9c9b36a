/*
 * Reads and writes rows of DokRef, each pairing a document id with a type and a number; findRefs
 * builds one object per stored row, and save inserts this object's row.
 */
package unnamed;

import java.util.ArrayList;

/** DokRef: a typed number of a document, such as its KSeF number (type 311). */
public class InvoiceRef {

    /**
     * Null until findRefs or setDocId fills it; save inserts whatever it holds.
     */
    private Integer docId;
    /**
     * Type and number are fixed at construction; only docId can change.
     */
    private final int type;
    private final String number;

    public InvoiceRef(int type, String number) {
        this.type = type;
        this.number = number;
    }

    /** The references of that type and number, in the order they were stored. */
    public static ArrayList<InvoiceRef> findRefs(DbSession session, int type, String number, boolean close) throws Exception {
        ArrayList<InvoiceRef> refs = new ArrayList<>();
        ArrayList params = ParamFactory.newParams();
        params.add(ParamFactory.param("dTyp", type));
        params.add(ParamFactory.param("dNumer", number));
        // Rows come back in Id order, and with no match the list is empty. The close flag goes to
        // query unchanged.
        try (ResultSetWrapper rs = session.query("select DokId from DokRef where Typ = :dTyp and Numer = :dNumer order by Id", params, null, close)) {
            while (rs.next()) {
                InvoiceRef ref = new InvoiceRef(type, number);
                ref.docId = rs.current().getInt("DokId");
                refs.add(ref);
            }
        }
        return refs;
    }

    public void save(boolean refresh, DbSession session, boolean close) throws Exception {
        try {
            ArrayList params = ParamFactory.newParams();
            params.add(ParamFactory.param("dDokId", docId));
            params.add(ParamFactory.param("dTyp", type));
            params.add(ParamFactory.param("dNumer", number));
            session.execute("insert into DokRef (DokId, Typ, Numer) values (:dDokId, :dTyp, :dNumer)", params);
        } finally {
            // The session is closed when close is true, even if the insert throws.
            if (close) {
                session.close();
            }
        }
    }

    public Integer getDocId() {
        return docId;
    }

    public void setDocId(Integer docId) {
        this.docId = docId;
    }
}
