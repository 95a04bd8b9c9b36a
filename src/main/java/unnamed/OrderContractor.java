/*
 * Inserts one DokKontr row that pairs a document id with a contractor id. Every save adds a row,
 * so saving twice stores the pair twice, and a true close flag closes the session in finally.
 */
package unnamed;

import java.util.ArrayList;

/** DokKontr: the contractor (buyer) of a document. */
public class OrderContractor {

    private Integer docId;
    private Integer contractorId;

    public void save(boolean refresh, DbSession session, boolean close) throws Exception {
        try {
            ArrayList params = ParamFactory.newParams();
            params.add(ParamFactory.param("dDokId", docId));
            params.add(ParamFactory.param("dKontrId", contractorId));
            session.execute("insert into DokKontr (DokId, KontrId) values (:dDokId, :dKontrId)", params);
        } finally {
            if (close) {
                session.close();
            }
        }
    }

    public void setDocId(Integer docId) {
        this.docId = docId;
    }

    public void setContractorId(Integer contractorId) {
        this.contractorId = contractorId;
    }
}
