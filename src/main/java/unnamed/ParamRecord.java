/*
 * Maps one DlugiZasob row onto fields and writes it through a DbSession with named parameters.
 * ensureTable creates the table when missing and keeps the session's boolean answer in a static
 * flag that isReady returns. nextId yields one above the highest stored WlascId, and save inserts
 * a row that has no id yet or updates it by Id otherwise. Each static method and save takes a
 * close flag; ensureTable and save close the session in finally, so it is released even when the
 * statement fails.
 */
package unnamed;

import java.util.ArrayList;

/** A DlugiZasob row: the holder under which a long text is stored. */
public class ParamRecord {

    /**
     * The flag is shared by all instances and threads, and volatile makes a value set by
     * ensureTable visible to other threads calling isReady.
     */
    private static volatile boolean ready;

    private Integer id;
    private int kind;
    private int textType;
    private int seq;
    private String name;
    private String description;
    private String valueText;
    private Integer ownerId;

    /** Creates DlugiZasob when it is missing. */
    public static void ensureTable(DbSession session, boolean close) throws Exception {
        try {
            ready = session.ensureTable("DlugiZasob", "create table DlugiZasob (Id " + session.dialect().identity()
                    + ", Rodzaj int, TypTekstu int, Lp int, Nazwa varchar(255), Opis varchar(255), Wartosc varchar(255), WlascId int)");
        } finally {
            if (close) {
                session.close();
            }
        }
    }

    public static boolean isReady() {
        return ready;
    }

    /** The next free owner id: one above the highest stored. */
    public static Integer nextId(DbSession session, boolean close) throws Exception {
        // coalesce turns the null max of an empty table into 0, so the first id is 1; with a
        // highest WlascId of 7 the result is 8.
        RowReader row = session.querySingle("select coalesce(max(WlascId), 0) + 1 as NextId from DlugiZasob", ParamFactory.newParams(), null, close);
        return row.getInt("NextId");
    }

    public void save(boolean refresh, DbSession session, boolean close) throws Exception {
        try {
            ArrayList params = ParamFactory.newParams();
            params.add(ParamFactory.param("dRodzaj", kind));
            params.add(ParamFactory.param("dTypTekstu", textType));
            params.add(ParamFactory.param("dLp", seq));
            params.add(ParamFactory.param("dNazwa", name));
            params.add(ParamFactory.param("dOpis", description));
            params.add(ParamFactory.param("dWartosc", valueText));
            params.add(ParamFactory.param("dWlascId", ownerId));
            // A null id means the row has not been saved through this object, so it is inserted;
            // otherwise the existing row is updated.
            if (id == null) {
                Integer newId = session.insert("insert into DlugiZasob (Rodzaj, TypTekstu, Lp, Nazwa, Opis, Wartosc, WlascId) "
                        + "values (:dRodzaj, :dTypTekstu, :dLp, :dNazwa, :dOpis, :dWartosc, :dWlascId)", params);
                // With refresh false the generated key is dropped and id stays null, so a later
                // save on this object inserts another row instead of updating this one.
                id = refresh ? newId : null;
            } else {
                // The Id parameter is added only in this branch because only the update's where
                // clause uses it.
                params.add(ParamFactory.param("dId", id));
                session.execute("update DlugiZasob set Rodzaj = :dRodzaj, TypTekstu = :dTypTekstu, Lp = :dLp, Nazwa = :dNazwa, "
                        + "Opis = :dOpis, Wartosc = :dWartosc, WlascId = :dWlascId where Id = :dId", params);
            }
        } finally {
            if (close) {
                session.close();
            }
        }
    }

    public Integer getId() {
        return id;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setTextType(int textType) {
        this.textType = textType;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setValueText(String valueText) {
        this.valueText = valueText;
    }

    public void setOwnerId(Integer ownerId) {
        this.ownerId = ownerId;
    }
}
