/*
 * Integration tests of KsefOrderService against a live PostgreSQL database. One connection pool is
 * built in openPool and passed to every service call, while the sql helper opens its own
 * DriverManager connection to seed and clean tables. The tests save, update and reload import and
 * export orders, and link an invoice draft to an order and a contractor. They also read rows of
 * the Konfig table into a KsefConfig and write, list and delete package files under a JUnit
 * temporary directory. closePool deletes the settings rows that the config test inserts, then
 * closes the pool, so the database must be reachable with the pcksef credentials before any test
 * starts.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.UUID;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs against the pcksef PostgreSQL database that .ci/run and the README create. */
class KsefOrderServiceTest {

    /**
     * Both the pool and the sql helper connect here, with pcksef as user name and password.
     */
    static final String URL = "jdbc:postgresql://localhost:5432/pcksef";
    static DbSessionFactory pool;

    /**
     * An instance field, so JUnit gives each test method a new empty directory; package files
     * written by one test are never seen by another.
     */
    @TempDir
    Path baseDir;

    @BeforeAll
    static void openPool() {
        // Caps the pool at four connections; maxIdleTime and checkInterval are both 30, in
        // whatever units the config class uses.
        DirectDbPoolConfig cfg = new DirectDbPoolConfig();
        cfg.maxConnections = 4;
        cfg.maxIdleTime = 30;
        cfg.checkInterval = 30;
        // The connector is built from the PostgreSQL driver class, the pcksef credentials and URL,
        // and the pool draws its connections from it.
        pool = DbPoolFactory.create(cfg, DbConnectorFactory.create("org.postgresql.Driver", "pcksef", "pcksef", URL));
    }

    @AfterAll
    static void closePool() throws Exception {
        // Runs on its own connection before the pool closes, so the cleanup does not depend on the
        // pool.
        sql("delete from Konfig where Sekcja in ('KSeFKonfig', 'Sprzedaz')");
        pool.close();
    }

    /**
     * Binds each argument positionally with setObject: sql("... values (?, ?)", a, b) sets
     * parameter 1 to a and parameter 2 to b. It returns nothing, and because a new JDBC connection
     * is in auto-commit mode, the change is visible to pool connections at once.
     */
    static void sql(String text, Object... args) throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "pcksef", "pcksef"); PreparedStatement st = c.prepareStatement(text)) {
            for (int i = 0; i < args.length; i++) {
                st.setObject(i + 1, args[i]);
            }
            st.execute();
        }
    }

    /**
     * Builds an active, in-progress online import order with sender 7 and a payload setting
     * refreshInterval to 1800; the first test expects these values back after the round trip.
     */
    static ImportOrder newImportOrder() {
        ImportOrder order = new ImportOrder();
        order.status = ImportStatus.spzWTrakcie;
        order.deliveryType = DeliveryType.ONLINE;
        order.active = true;
        order.senderId = 7;
        // The schedule includes seconds, which the load check expects to survive saving.
        order.scheduleTime = ScheduleParser.parse("2026-03-01 07:45:10");
        order.setPayload("{\"refreshInterval\":1800}");
        return order;
    }

    /**
     * The raw list mixes ImportOrder and ExportOrder. Any element that is not an ImportOrder is
     * cast to ExportOrder, and type.cast throws if the match is of the other kind. It returns null
     * when no uuid matches, which the tests use to show an order is no longer loaded.
     */
    static <T> T findByUuid(ArrayList orders, String uuid, Class<T> type) {
        for (Object o : orders) {
            String u = o instanceof ImportOrder ? ((ImportOrder) o).uuid : ((ExportOrder) o).uuid;
            if (uuid.equals(u)) {
                return type.cast(o);
            }
        }
        return null;
    }

    @Test
    void importOrderIsSavedUpdatedAndLoadedBackWithItsLongTexts() throws Exception {
        ImportOrder order = newImportOrder();
        // Saving returns the new uuid and fills numberingId on the order, but the test still
        // copies the uuid into the order itself before updating.
        String uuid = KsefOrderService.saveImportOrder(pool, "pcksef", order);
        assertNotNull(uuid);
        assertNotNull(order.numberingId);

        // The name joins database name, uuid, and part number and total padded to four digits:
        // part 1 of 2 gives paczka-0001-of-0002.bin.
        String bin = KsefOrderService.writePackageFile(baseDir.toString(), "pcksef", uuid, 1, 2, new byte[] {1, 2});
        assertTrue(bin.endsWith("pcksef-" + uuid + "-paczka-0001-of-0002.bin"));
        // The update finds its row through order.uuid, so it must hold the value that save
        // returned.
        order.uuid = uuid;
        order.note = "w toku";
        order.pendingInfo = "1/2";
        // A 5000-character text, which must come back unchanged through getFileList.
        order.fileListText = "x".repeat(5000);
        KsefOrderService.updateImportOrder(pool, "pcksef", order);

        // Loading also takes the base directory; packageCount is expected to be 1, matching the
        // one package file written above for this uuid.
        ImportOrder loaded = findByUuid(KsefOrderService.loadExistingOrders(pool, baseDir.toString(), "pcksef"), uuid, ImportOrder.class);
        assertEquals(ImportStatus.spzWTrakcie, loaded.status);
        assertEquals("w toku", loaded.note);
        // the payload is the order's config, with the resolved sender id written back into it
        assertEquals(1800L, loaded.getConfig().getRefreshInterval());
        assertEquals(7, loaded.getConfig().getSenderId());
        assertEquals(order.fileListText, loaded.getFileList());
        assertEquals(1, loaded.packageCount);
        assertEquals("2026-03-01T07:45:10", loaded.scheduleTime.toString());

        // a finished order drops out of the running ones
        order.status = ImportStatus.spzZakonczone;
        KsefOrderService.updateImportOrder(pool, "pcksef", order);
        assertNull(findByUuid(KsefOrderService.loadExistingOrders(pool, baseDir.toString(), "pcksef"), uuid, ImportOrder.class));
    }

    @Test
    void exportOrderIsSavedUpdatedAndLoadedBack() throws Exception {
        // The payload is set only after saving, so reading it back proves that updateExportOrder
        // writes the payload.
        ExportOrder order = new ExportOrder();
        order.status = ExportStatus.szeWTrakcie;
        order.deliveryType = DeliveryType.OFFLINE;
        order.active = true;
        order.scheduleTime = ScheduleParser.parse("2026-03-02");
        String uuid = KsefOrderService.saveExportOrder(pool, "pcksef", order);
        order.uuid = uuid;
        order.setPayload("{\"faktury\":[1,2]}");
        KsefOrderService.updateExportOrder(pool, "pcksef", order);

        ExportOrder loaded = findByUuid(KsefOrderService.loadExistingOrders(pool, baseDir.toString(), "pcksef"), uuid, ExportOrder.class);
        // OFFLINE delivery and the active flag must round-trip as well.
        assertEquals(DeliveryType.OFFLINE, loaded.deliveryType);
        assertEquals("{\"faktury\":[1,2]}", loaded.getPayload());
        assertTrue(loaded.active);
    }

    @Test
    void updateOfUnknownOrderFails() {
        ImportOrder order = newImportOrder();
        order.uuid = UUID.randomUUID().toString();
        // The uuid was never saved, so the update throws; only the message is pinned, and it must
        // name the uuid.
        Exception e = assertThrows(Exception.class, () -> KsefOrderService.updateImportOrder(pool, "pcksef", order));
        assertTrue(e.getMessage().contains(order.uuid));
    }

    @Test
    void invoiceIsLinkedToOrderAndContractorAndSavedOncePerKsefNumber() throws Exception {
        // Ten digits of System.nanoTime, so repeated runs against the same database insert a new
        // contractor NIP.
        String nip = String.valueOf(System.nanoTime()).substring(0, 10);
        // The contractor is inserted directly; saving the invoice is expected to find it by NIP
        // and copy its name into the draft as the seller name.
        sql("insert into Kontrahent (Nazwa, Nip) values (?, ?)", "Sprzedawca " + nip, nip);
        ImportOrder order = newImportOrder();
        KsefOrderService.saveImportOrder(pool, "pcksef", order);

        String number = nip + "-20260301-ABCDEF-01";
        InvoiceDraft draft = new InvoiceDraft();
        draft.setKsefNumber(number);
        draft.setBuyerNip(nip);
        draft.setInvoiceRefs(new InvoiceRef[] {new InvoiceRef(311, number)});
        draft.setInvoiceText("<Faktura/>");
        String uuid = KsefOrderService.saveInvoiceDoc(pool, "pcksef", order, draft);
        assertEquals("Sprzedawca " + nip, draft.getSellerName());
        assertNotNull(draft.getPayerId());

        // A second draft with only the same KSeF number returns the first uuid, so a document is
        // stored once per KSeF number.
        InvoiceDraft again = new InvoiceDraft();
        again.setKsefNumber(number);
        assertEquals(uuid, KsefOrderService.saveInvoiceDoc(pool, "pcksef", order, again));

        // the provider reads the stored document on its own open connection
        Integer docId;
        // Reads Dok directly to get the document id and to check that the document took the
        // order's numbering id.
        try (Connection c = DriverManager.getConnection(URL, "pcksef", "pcksef");
                PreparedStatement st = c.prepareStatement("select DokId, NumeracjaId from Dok where Uuid = ?")) {
            st.setString(1, uuid);
            ResultSet rs = st.executeQuery();
            assertTrue(rs.next());
            docId = rs.getInt(1);
            assertEquals(order.numberingId, rs.getInt(2));
        }
        // The provider is AutoCloseable; for one document id, next yields a single JSON containing
        // the stored invoice text, and after that hasNext is false.
        try (InvoiceJsonProvider provider = KsefOrderService.createInvoiceJsonProvider(pool, "pcksef", new Integer[] {docId})) {
            String json = provider.next();
            assertTrue(json.contains("<Faktura/>"), json);
            assertFalse(provider.hasNext());
        }

        InvoiceDraft noNumber = new InvoiceDraft();
        // With a null pool, any database access would fail with a different message, so a draft
        // with no KSeF number must be rejected before the pool is used.
        Exception e = assertThrows(Exception.class, () -> KsefOrderService.saveInvoiceDoc(null, "pcksef", order, noNumber));
        assertEquals("Numer faktury Ksef jest wymagany", e.getMessage());
    }

    @Test
    void ksefConfigIsReadFromSettings() throws Exception {
        // With no rows in either section, loadKsefConfig returns null rather than a default
        // config.
        sql("delete from Konfig where Sekcja in ('KSeFKonfig', 'Sprzedaz')");
        assertNull(KsefOrderService.loadKsefConfig(pool, "pcksef"));
        // Expected mappings: DataImportu and GodzinaMinutaImportu combine into the schedule,
        // CZasOdswierzania CO_1_30_GODZ gives 5400, Podmiot3 gives kstSubject3, BezZalacznika
        // gives no attachments, TrybObslugiKsef 2 gives OFFLINE, and SrvUzId 12 becomes the
        // numbering id.
        String[][] entries = {
            {"KSeFKonfig", "CzyImportFaktur", "1"}, {"KSeFKonfig", "CzyImportOdWskazanejDaty", "1"},
            {"KSeFKonfig", "DataImportu", "2026-02-01"}, {"KSeFKonfig", "GodzinaMinutaImportu", "07:45"},
            {"KSeFKonfig", "TypPodmiotu", "Podmiot3"}, {"KSeFKonfig", "CzasOdswierzania", "CO_1_30_GODZ"},
            {"KSeFKonfig", "TypDatyOd", "PermanentStorage"}, {"KSeFKonfig", "CzyZalaczniki", "BezZalacznika"},
            {"KSeFKonfig", "SrvUzId", "12"}, {"Sprzedaz", "TrybObslugiKsef", "2"}};
        for (String[] e : entries) {
            // The cast makes the three strings of a row the three parameters and avoids the
            // compiler warning about an inexact varargs argument.
            sql("insert into Konfig (Sekcja, Klucz, Wartosc) values (?, ?, ?)", (Object[]) e);
        }
        KsefConfig cfg = KsefOrderService.loadKsefConfig(pool, "pcksef");
        assertEquals("2026-02-01T07:45", cfg.getSchedule().toString());
        assertEquals(5400L, cfg.getRefreshInterval());
        assertEquals(SubjectKind.kstSubject3, cfg.getFilter().getSubjectKind());
        assertEquals(DateRangeType.PermanentStorage, cfg.getFilter().getDateRangeType());
        assertEquals(Boolean.FALSE, cfg.getFilter().getWithAttachments());
        assertEquals(DeliveryType.OFFLINE, cfg.getDeliveryType());
        assertEquals(12, cfg.getNumberingId());
    }

    @Test
    void packageFilesAreWrittenListedAndDeleted() throws Exception {
        // Both methods return the directory path, and the directory exists on disk afterwards.
        String download = KsefOrderService.ensureDownloadDir(baseDir.toString());
        String upload = KsefOrderService.ensureUploadDir(baseDir.toString());
        assertTrue(Files.isDirectory(Path.of(download)) && Files.isDirectory(Path.of(upload)));
        // The space in "My Db" becomes a hyphen in the file name. Files for "Other" share the uuid
        // but are not listed under "My Db", so listing filters by both database and uuid: two
        // files before the delete, one after.
        String first = KsefOrderService.writePackageFile(baseDir.toString(), "My Db", "abc", 1, 2, new byte[] {1});
        KsefOrderService.writePackageFile(baseDir.toString(), "My Db", "abc", 2, 2, new byte[] {2});
        KsefOrderService.writePackageFile(baseDir.toString(), "Other", "abc", 1, 1, new byte[] {3});
        assertTrue(first.startsWith(download) && first.endsWith("My-Db-abc-paczka-0001-of-0002.bin"));
        assertEquals(2, KsefOrderService.listPackageFiles(baseDir.toString(), "My Db", "abc").size());
        KsefOrderService.deleteFileIfExists(first);
        assertEquals(1, KsefOrderService.listPackageFiles(baseDir.toString(), "My Db", "abc").size());
    }
}
