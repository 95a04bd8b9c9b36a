package unnamed;

import java.util.ArrayList;

/** The document numbering (Numeracja) KSeF documents are numbered in. */
public class NumberingLookup {

    /** The lowest id of a default numbering, or null when none is marked default. */
    public static Integer findDefault(DbSession session, boolean close) throws Exception {
        RowReader row = session.querySingle("select NumeracjaId from Numeracja where Domyslna = 1 order by NumeracjaId",
                ParamFactory.newParams(), null, close);
        return row == null ? null : row.getInt("NumeracjaId");
    }

    /** Creates the default KSeF numbering and returns its id. */
    public static Integer create(DbSession session, boolean close) throws Exception {
        try {
            ArrayList params = ParamFactory.newParams();
            params.add(ParamFactory.param("dNazwa", "KSeF"));
            return session.insert("insert into Numeracja (Nazwa, Domyslna) values (:dNazwa, 1)", params);
        } finally {
            if (close) {
                session.close();
            }
        }
    }
}
