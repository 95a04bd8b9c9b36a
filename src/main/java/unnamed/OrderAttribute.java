/*
 * Inserts one DokAtrybut row that ties a document id to an attribute id with a type number. Each
 * save adds a new row without looking for existing ones, and a true close flag closes the session
 * afterwards, even when the insert fails.
 */
package unnamed;

import java.util.ArrayList;

/** DokAtrybut: a typed id attached to a document (1 receiver, 2 contractor found by label). */
public class OrderAttribute {

    private Integer docId;
    private Integer attrId;
    private int attrType;

    public void save(boolean refresh, DbSession session, boolean close) throws Exception {
        try {
            ArrayList params = ParamFactory.newParams();
            params.add(ParamFactory.param("dDokId", docId));
            params.add(ParamFactory.param("dAtrId", attrId));
            params.add(ParamFactory.param("dTyp", attrType));
            // An attribute type that was never set is written as 0, and ids that were never set
            // are written as null.
            session.execute("insert into DokAtrybut (DokId, AtrId, Typ) values (:dDokId, :dAtrId, :dTyp)", params);
        } finally {
            if (close) {
                session.close();
            }
        }
    }

    public void setDocId(Integer docId) {
        this.docId = docId;
    }

    public void setAttrId(Integer attrId) {
        this.attrId = attrId;
    }

    public void setAttrType(int attrType) {
        this.attrType = attrType;
    }
}
