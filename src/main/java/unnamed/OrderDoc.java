/*
 * Holds a Dok row as a map from column name to value. The map is filled either by find, which
 * copies a whole select * row, or by reset followed by setters. save turns exactly the keys
 * present into an insert or update, so a new document writes only the columns that were set and
 * leaves the rest to the database. Integer columns are read back through ValueConverter.toInteger.
 * Date columns are stored as java.sql.Date and returned as a ScheduleTime at midnight.
 */
package unnamed;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * A row of the accounting system's Dok table: KSeF orders and imported KSeF invoices. Only the
 * columns that were set or loaded are written back.
 */
public class OrderDoc {

    /**
     * Volatile, because ensureTable may set it on one thread while isReady reads it on another.
     */
    private static volatile boolean ready;

    /**
     * Case-insensitive keys let a driver's column label such as "dokid" match getId's "DokId". The
     * TreeMap also gives save its columns in sorted order.
     */
    private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /** Dok belongs to the accounting schema (src/main/resources/db/schema-postgresql.sql); only its presence is noted. */
    public static void ensureTable(DbSession session, boolean close) throws Exception {
        try {
            ready = session.ensureTable("Dok", null);
        } finally {
            if (close) {
                session.close();
            }
        }
    }

    public static boolean isReady() {
        return ready;
    }

    public static OrderDoc findById(Integer id, DbSession session, boolean close) throws Exception {
        return find("DokId", id, session, close);
    }

    public static OrderDoc findByUuid(DbSession session, String uuid, boolean close) throws Exception {
        return find("Uuid", uuid, session, close);
    }

    private static OrderDoc find(String column, Object value, DbSession session, boolean close) throws Exception {
        ArrayList params = ParamFactory.newParams();
        params.add(ParamFactory.param("dValue", value));
        // The column is one of the two fixed names passed by findById and findByUuid, while the
        // value is bound as a parameter.
        RowReader row = session.querySingle("select * from Dok where " + column + " = :dValue", params, null, close);
        if (row == null) {
            return null;
        }
        OrderDoc doc = new OrderDoc();
        // Every loaded column is copied, so a later save writes all of them back, not only the
        // ones that changed.
        doc.values.putAll(row.asMap());
        return doc;
    }

    /** Clears every column; a new document gets an empty note and the database's defaults. */
    public void reset() {
        values.clear();
        values.put("Uwagi", "");
    }

    /** Inserts a document without an id, with a new uuid, else updates it; refresh reads the new id back. */
    public void save(boolean refresh, DbSession session, boolean close) throws Exception {
        try {
            // The id is read before DokId is removed, so DokId never appears in the column list
            // and only reaches the where clause.
            Integer id = getId();
            values.remove("DokId");
            ArrayList params = ParamFactory.newParams();
            StringBuilder columns = new StringBuilder();
            StringBuilder names = new StringBuilder();
            // A new uuid is added only on insert. It also guarantees at least one column, so even
            // an empty map yields a valid insert.
            if (id == null && values.get("Uuid") == null) {
                values.put("Uuid", UUID.randomUUID().toString());
            }
            for (Map.Entry<String, Object> e : values.entrySet()) {
                String sep = columns.length() == 0 ? "" : ", ";
                // For an update with id 7 and values {Opcja2=5, Uwagi=""}, this builds "update Dok
                // set Opcja2 = :Opcja2, Uwagi = :Uwagi where DokId = :DokId". The names list is
                // used only by insert, and each parameter is named after its column.
                columns.append(sep).append(e.getKey()).append(id == null ? "" : " = :" + e.getKey());
                names.append(sep).append(':').append(e.getKey());
                params.add(ParamFactory.param(e.getKey(), e.getValue()));
            }
            if (id == null) {
                Integer newId = session.insert("insert into Dok (" + columns + ") values (" + names + ")", params);
                // Without refresh, DokId is put back as null, so getId stays null and the next
                // save on this object inserts again.
                id = refresh ? newId : null;
            } else {
                params.add(ParamFactory.param("DokId", id));
                session.execute("update Dok set " + columns + " where DokId = :DokId", params);
            }
            values.put("DokId", id);
        } finally {
            if (close) {
                session.close();
            }
        }
    }

    private Integer intValue(String column) {
        return ValueConverter.toInteger(values.get(column));
    }

    private ScheduleTime dateValue(String column) {
        Object d = values.get(column);
        // The value must be a java.sql.Date, or the cast throws. The time of day is always
        // midnight, because times are kept separately in seconds.
        return d == null ? null : new ScheduleTime(((Date) d).toLocalDate().atStartOfDay());
    }

    private void setDate(String column, ScheduleTime t) {
        // Only the date part of the ScheduleTime is stored.
        values.put(column, t == null ? null : Date.valueOf(t.toLocalDate()));
    }

    public Integer getId() {
        return intValue("DokId");
    }

    public void setId(Integer id) {
        values.put("DokId", id);
    }

    public String getUuid() {
        return (String) values.get("Uuid");
    }

    public int getType() {
        // TypDok is unboxed to int, so an unset column throws NullPointerException. The same holds
        // for getFlagB, getState, getPackageCount and both time getters.
        return intValue("TypDok");
    }

    public void setType(int type) {
        values.put("TypDok", type);
    }

    public Integer getOrderTypeCode() {
        // The Opcja columns hold raw codes: order type, status and delivery type. They are
        // returned as Integer and may be null.
        return intValue("Opcja1");
    }

    public void setOrderType(int code) {
        values.put("Opcja1", code);
    }

    public Integer getStatusCode() {
        return intValue("Opcja2");
    }

    public void setStatus(int code) {
        values.put("Opcja2", code);
    }

    public Integer getDeliveryTypeCode() {
        return intValue("Opcja3");
    }

    public void setDeliveryType(int code) {
        values.put("Opcja3", code);
    }

    public int getFlagB() {
        return intValue("FlagaB");
    }

    public void setFlagB(int flag) {
        values.put("FlagaB", flag);
    }

    public void setFlagC(int flag) {
        values.put("FlagaC", flag);
    }

    public void setFlagD(int flag) {
        values.put("FlagaD", flag);
    }

    public void setFlagF(Integer flag) {
        values.put("FlagaF", flag);
    }

    public Integer getMode() {
        return intValue("Tryb");
    }

    public void setMode(int mode) {
        values.put("Tryb", mode);
    }

    /** The Aktywny column: 1 while the document is in use. */
    public int getState() {
        return intValue("Aktywny");
    }

    public void setState(int state) {
        values.put("Aktywny", state);
    }

    public int getPackageCount() {
        return intValue("IloscPaczek");
    }

    public void setPackageCount(int count) {
        values.put("IloscPaczek", count);
    }

    public String getPendingInfo() {
        return (String) values.get("InfoOczekujace");
    }

    public void setPendingInfo(String info) {
        values.put("InfoOczekujace", info);
    }

    public ScheduleTime getStartDateValue() {
        return dateValue("DataOd");
    }

    public void setStartDate(ScheduleTime date) {
        setDate("DataOd", date);
    }

    /** Seconds since midnight. */
    public int getStartTimeValue() {
        return intValue("CzasOd");
    }

    /**
     * For example, 8:30 is stored as 8·3600 + 30·60 = 30600.
     */
    public void setStartTime(int seconds) {
        values.put("CzasOd", seconds);
    }

    public ScheduleTime getEndDateValue() {
        return dateValue("DataDo");
    }

    public void setEndDate(ScheduleTime date) {
        setDate("DataDo", date);
    }

    public int getEndTimeValue() {
        return intValue("CzasDo");
    }

    public void setEndTime(int seconds) {
        values.put("CzasDo", seconds);
    }

    public Integer getSenderId() {
        return intValue("NadawcaId");
    }

    public void setSenderId(Integer id) {
        values.put("NadawcaId", id);
    }

    public Integer getNumberingId() {
        return intValue("NumeracjaId");
    }

    public void setNumberingId(Integer id) {
        values.put("NumeracjaId", id);
    }

    public String getNote() {
        return (String) values.get("Uwagi");
    }

    /** Uwagi is never null: a missing note is kept empty. */
    public void setNote(String note) {
        values.put("Uwagi", note == null ? "" : note);
    }

    public void setUserId(Integer id) {
        values.put("UzId", id);
    }

    public void setIssueDate(ScheduleTime date) {
        setDate("DataWyst", date);
    }

    public void setSaleDate(ScheduleTime date) {
        setDate("DataSprzed", date);
    }

    public void setAmountA(BigDecimal amount) {
        values.put("KwotaA", amount);
    }

    public void setAmountB(BigDecimal amount) {
        values.put("KwotaB", amount);
    }

    public void setAmountC(BigDecimal amount) {
        values.put("KwotaC", amount);
    }

    public void setAmountD(BigDecimal amount) {
        values.put("KwotaD", amount);
    }

    public void setKsefNumberRef(String ref) {
        values.put("NrKsef", ref);
    }
}
