package unnamed;

import java.util.ArrayList;
import java.util.NoSuchElementException;

/**
 * Reads the given Dok documents on a connection it keeps until closed: each as a JSON object of
 * its columns, with the invoice text linked to it under "Faktura" when there is one.
 */
public class DbInvoiceJsonProvider implements InvoiceJsonProvider {

    private final DbConnection conn;
    private final Integer[] docIds;
    private int next;

    public DbInvoiceJsonProvider(DbConnection conn, Integer[] docIds) {
        this.conn = conn;
        this.docIds = docIds;
    }

    @Override
    public boolean hasNext() {
        return next < docIds.length;
    }

    @Override
    public String next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        try {
            DbSession session = conn.openSession();
            ArrayList params = ParamFactory.newParams();
            params.add(ParamFactory.param("dDokId", docIds[next++]));
            RowReader row = session.querySingle("select * from Dok where DokId = :dDokId", params, null, false);
            if (row == null) {
                return null;
            }
            for (OrderDocLink link : OrderDocLink.listByDoc(session, row.getInt("DokId"), false)) {
                if (link.getLinkType() == OrderLinkType.dokdzFakturaDoImportu.code()) {
                    row.asMap().put("Faktura", LongText.readText(session, link.getParamId(), false));
                }
            }
            return JsonUtil.toJson(row.asMap());
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public void close() {
        conn.close();
    }
}
