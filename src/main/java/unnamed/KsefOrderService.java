package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.stream.Stream;

import pl.com.galnolix.pcksef.server.ServerContext;

/**
 * Has only static methods and no fields, so callers pass the factory and database name on every
 * call and nothing is shared between calls except what is in the database and on disk.
 */
public class KsefOrderService {

    /**
     * Creates the empty holder row for one piece of long text: kind from the argument, text type
     * tdzTXT, sequence 1, blank name, description and value. Callers use the returned record's
     * getId() both as the key under which LongText stores the text and as the parameter id of the
     * OrderDocLink that attaches it to a document.
     */
    private static ParamRecord createParamRecord(DbSession session, ParamKind kind) throws Exception {
        ParamRecord p = new ParamRecord();
        p.setKind(kind.code());
        p.setTextType(TextType.tdzTXT.code());
        p.setSeq(1);
        p.setName("");
        p.setDescription("");
        p.setValueText("");
        // The owner id is allocated with ParamRecord.nextId on the same session the record is then
        // saved with.
        p.setOwnerId(ParamRecord.nextId(session, false));
        p.save(true, session, false);
        return p;
    }

    /**
     * Returns the uuid of the stored order document. When the order's uuid already names a
     * document, only its note and end date and time are changed; otherwise a new tdZlecenieKSeF
     * document is inserted with resolved sender and numbering ids, and those ids are written back
     * into the order so the caller can reuse them, as saveInvoiceDoc does.
     */
    public static String saveImportOrder(DbSessionFactory factory, String databaseName, ImportOrder order) throws Exception {
        DbConnection conn = null;
        DbSession session = null;
        try {
            conn = factory.open(databaseName);
            session = conn.openSession();
            // All four tables are ensured before isReady is consulted; the check covers
            // ParamRecord, LongText and OrderDocLink but not OrderDoc.
            OrderDoc.ensureTable(session, false);
            ParamRecord.ensureTable(session, false);
            LongText.ensureTable(session, false);
            OrderDocLink.ensureTable(session, false);
            if (!ParamRecord.isReady() || !LongText.isReady() || !OrderDocLink.isReady()) {
                throw new Exception("[zapiszDokZleceniaImportuFaktur] Brak tablic DlugiZasob, DlugiZasobTxt, DokDlugizasob");
            }
            OrderDoc existingDoc = null;
            // A null uuid skips the lookup, so such an order always produces a new document.
            if (order.uuid != null) {
                existingDoc = OrderDoc.findByUuid(session, order.uuid, false);
            }
            // The existing-document branch ignores status, package count, schedule and payload,
            // and saves without opening a transaction of its own.
            if (existingDoc != null) {
                if (order.note != null) {
                    existingDoc.setNote(order.note);
                }
                if (order.timeWindow != null) {
                    existingDoc.setEndDate(order.timeWindow.getDate());
                    // Stores the time of day as seconds since midnight, for example 14:30:15 gives
                    // 14*3600 + 30*60 + 15 = 52215.
                    existingDoc.setEndTime(order.timeWindow.hours() * 3600 + order.timeWindow.minutes() * 60 + order.timeWindow.seconds());
                }
                existingDoc.save(true, session, false);
                return existingDoc.getUuid();
            }
            OrderDoc doc = new OrderDoc();
            doc.setId(null);
            doc.reset();
            doc.setType(DocType.tdZlecenieKSeF.code());
            doc.setOrderType(order.orderType.code());
            doc.setStatus(order.status.code());
            doc.setDeliveryType(order.deliveryType.code());
            // The boolean active flag is stored as 1 or 0 in FlagB; loadImportOrder and
            // loadExportOrder turn only 1 back into true.
            doc.setFlagB(order.active ? 1 : 0);
            doc.setMode(order.mode.code());
            // New orders start in state 1; updateImportOrder and updateExportOrder set state 0
            // once an order ends in error or finishes.
            doc.setState(1);
            doc.setPackageCount(order.packageCount);
            doc.setStartDate(order.scheduleTime.getDate());
            // Same seconds-since-midnight encoding as the end time, which loadImportOrder reverses
            // with withTime.
            doc.setStartTime(order.scheduleTime.hours() * 3600 + order.scheduleTime.minutes() * 60 + order.scheduleTime.seconds());
            if (order.timeWindow != null) {
                doc.setEndDate(order.timeWindow.getDate());
                doc.setEndTime(order.timeWindow.hours() * 3600 + order.timeWindow.minutes() * 60 + order.timeWindow.seconds());
            } else {
                doc.setEndDate(doc.getStartDateValue());
                doc.setEndTime(doc.getStartTimeValue());
            }
            // Sender id is resolved in order: the order's own value, then the one in the order's
            // KsefConfig, then SenderIdLookup.find; the first non-null one wins.
            Integer senderId = order.senderId;
            KsefConfig cfg = order.getConfig();
            if (senderId == null && cfg.getSenderId() != null) {
                senderId = cfg.getSenderId();
            }
            if (senderId == null) {
                senderId = SenderIdLookup.find(session, false);
            }
            // If the config had no sender id, it receives the resolved one and is stored back into
            // the order, so the order and its config agree afterwards.
            if (cfg.getSenderId() == null) {
                cfg.setSenderId(senderId);
                order.setConfig(cfg);
            }
            doc.setSenderId(senderId);
            // The order is updated from the document rather than from the local variable, so it
            // holds exactly what will be saved.
            order.senderId = doc.getSenderId();
            // Numbering id falls back to NumberingLookup.findDefault and, when no default exists,
            // to a newly created numbering from NumberingLookup.create.
            Integer numberingId = order.numberingId;
            if (numberingId == null) {
                numberingId = NumberingLookup.findDefault(session, false);
                if (numberingId == null) {
                    numberingId = NumberingLookup.create(session, false);
                }
            }
            doc.setNumberingId(numberingId);
            order.numberingId = doc.getNumberingId();
            if (order.note != null) {
                doc.setNote(order.note);
            }
            // The document is stamped with the user id taken from ServerContext at the time of the
            // call.
            doc.setUserId(ServerContext.currentUserId());
            // The lookups above run before the transaction is opened; only the document, its
            // parameter record, text and link are written inside it.
            session.beginTransaction();
            doc.save(true, session, false);
            // A null payload leaves the document without a dokdzParametryZlecenia link;
            // updateImportOrder creates one later if it has a payload to store.
            String packageList = order.getPayload();
            if (packageList != null) {
                ParamRecord p = createParamRecord(session, ParamKind.zdzKSeFParametryZlecenia);
                LongText.writeText(session, p.getId(), packageList, false);
                OrderDocLink link = new OrderDocLink();
                link.setDocId(doc.getId());
                link.setParamId(p.getId());
                link.setLinkType(OrderLinkType.dokdzParametryZlecenia.code());
                link.save(true, session, false);
            }
            // Document, parameter record, text and link are committed together, so none of them is
            // kept if any save before this point fails.
            session.commit();
            return doc.getUuid();
        } catch (Throwable e) {
            if (session != null && session.isTransactionActive()) {
                session.rollback();
            }
            throw new Exception(e.getMessage(), e);
        } finally {
            if (session != null) {
                session.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Writes one part of a package into the Download folder and returns the final path. For suffix
     * abc, part 3 of 12 and no prefix the file is abc-paczka-0003-of-0012.bin; with prefix My Db
     * it becomes My-Db-abc-paczka-0003-of-0012.bin.
     */
    public static String writePackageFile(String baseDir, String prefix, String suffix, int partIndex, int totalParts, byte[] zipBytes) throws Exception {
        String dir = ensureDownloadDir(baseDir);
        String tmpPath = dir + String.format("%s-paczka-%04d-of-%04d.tmp", suffix, partIndex, totalParts);
        String binPath = dir + String.format("%s-paczka-%04d-of-%04d.bin", suffix, partIndex, totalParts);
        if (prefix != null && !prefix.isEmpty()) {
            // Spaces become hyphens before URL encoding, and listPackageFiles derives its filter
            // the same way, so both methods must keep this step identical for files to be found.
            String safePrefix = URLEncoder.encode(prefix.replace(" ", "-"), StandardCharsets.UTF_8);
            tmpPath = dir + String.format("%s-%s-paczka-%04d-of-%04d.tmp", safePrefix, suffix, partIndex, totalParts);
            binPath = dir + String.format("%s-%s-paczka-%04d-of-%04d.bin", safePrefix, suffix, partIndex, totalParts);
        }
        // A leftover .tmp of the same part is removed first so the new bytes do not mix with an
        // older file.
        File tmpFile = new File(tmpPath);
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
        // The whole array is written to the .tmp name; listPackageFiles only accepts names ending
        // in .bin, so a partly written part is never listed.
        try (FileOutputStream fos = new FileOutputStream(new File(tmpPath))) {
            fos.write(zipBytes);
        }
        // Files.move without options refuses to overwrite an existing target, so an older .bin of
        // the same part is deleted first.
        File binFile = new File(binPath);
        if (binFile.exists()) {
            binFile.delete();
        }
        // The rename from .tmp to .bin happens only after the stream has been closed by the
        // try-with-resources block.
        Files.move(Paths.get(tmpPath), Paths.get(binPath));
        return binPath;
    }

    /**
     * Returns baseDir plus Download and a trailing separator, for example /data becomes
     * /data/Download/, so callers can append file names directly.
     */
    public static String ensureDownloadDir(String baseDir) throws Exception {
        String base = baseDir;
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        String path = base + "Download";
        path = path + File.separator;
        File dir = new File(path);
        // mkdir creates only the last level, so baseDir itself must already exist; an existing
        // Download directory is accepted as it is.
        if (!dir.exists() && !dir.mkdir()) {
            throw new Exception("Nie udalo sie utworzyc katalogu do importu faktur: " + path);
        }
        return path;
    }

    /**
     * Same as ensureDownloadDir but for the Upload folder, for example /data becomes
     * /data/Upload/.
     */
    public static String ensureUploadDir(String baseDir) throws Exception {
        String base = baseDir;
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        String path = base + "Upload";
        path = path + File.separator;
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdir()) {
            throw new Exception("Nie udalo sie utworzyc katalogu do eksportu faktur: " + path);
        }
        return path;
    }

    /**
     * Returns the full paths, as strings, of the .bin files in the Download folder whose names
     * start with the encoded prefix, a hyphen and the suffix, or with the suffix alone when the
     * prefix is null or empty. Entries come in the order Files.list yields them.
     */
    public static ArrayList<String> listPackageFiles(String baseDir, String prefix, String suffix) throws Exception {
        ArrayList<String> list = new ArrayList<>();
        String dir = ensureDownloadDir(baseDir);
        try (Stream<Path> paths = Files.list(Paths.get(dir))) {
            Iterator<Path> iterator = paths.iterator();
            while (iterator.hasNext()) {
                Path path = iterator.next();
                String name = path.getFileName().toString();
                // The filter is built from the same encoding writePackageFile uses, so prefix My
                // Db and suffix abc match My-Db-abc-paczka-0003-of-0012.bin.
                String filter = suffix;
                if (prefix != null && !prefix.isEmpty()) {
                    String safePrefix = URLEncoder.encode(prefix.replace(" ", "-"), StandardCharsets.UTF_8);
                    filter = String.format("%s-%s", safePrefix, suffix);
                }
                // Only the start and the extension are checked; the part number and total in the
                // middle are not parsed.
                if (name.startsWith(filter) && name.endsWith(".bin")) {
                    list.add(dir + name);
                }
            }
            return list;
        }
    }

    /**
     * Deletes the file at the path when it exists; a missing file is not an error.
     */
    public static void deleteFileIfExists(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Applies a progress update to an existing import order found by uuid and fails when the uuid
     * is null or not found. Note, package count, pending info, status and end time are updated;
     * the payload is rewritten only on spzBladPrzetwarzania, and the file list whenever
     * fileListText is set.
     */
    public static void updateImportOrder(DbSessionFactory factory, String databaseName, ImportOrder order) throws Exception {
        DbConnection conn = null;
        DbSession session = null;
        try {
            conn = factory.open(databaseName);
            session = conn.openSession();
            OrderDoc.ensureTable(session, false);
            ParamRecord.ensureTable(session, false);
            LongText.ensureTable(session, false);
            OrderDocLink.ensureTable(session, false);
            if (!ParamRecord.isReady() || !LongText.isReady() || !OrderDocLink.isReady()) {
                throw new Exception("[aktualizujDokZleceniaImportuFaktur] Brak tablic DlugiZasob, DlugiZasobTxt, DokDlugizasob");
            }
            OrderDoc doc = null;
            if (order.uuid != null) {
                doc = OrderDoc.findByUuid(session, order.uuid, false);
            }
            if (doc == null) {
                // The message includes the database name, or an empty string when it is null,
                // together with the uuid.
                throw new Exception(String.format("[aktualizujDokZleceniaImportuFaktur] Nie znaleziono dokumentu nazwaBazy=%s, uuid=%s", databaseName != null ? databaseName : "", order.uuid));
            }
            session.beginTransaction();
            if (order.note != null) {
                doc.setNote(order.note);
            }
            // Package count and pending info are copied unconditionally, so a caller must send the
            // current values, not only changes.
            doc.setPackageCount(order.packageCount);
            doc.setPendingInfo(order.pendingInfo);
            doc.setStatus(order.status.code());
            if (order.timeWindow != null) {
                doc.setEndDate(order.timeWindow.getDate());
                doc.setEndTime(order.timeWindow.hours() * 3600 + order.timeWindow.minutes() * 60 + order.timeWindow.seconds());
            }
            // Both terminal statuses set state 0; loadExistingOrders also leaves orders with these
            // statuses out of its result.
            if (order.status == ImportStatus.spzBladPrzetwarzania || order.status == ImportStatus.spzZakonczone) {
                doc.setState(0);
            }
            doc.save(true, session, false);
            // On the error status the document change is committed at once and a new transaction
            // begun, so the error status stays saved even if the later text writes fail and are
            // rolled back.
            if (order.status == ImportStatus.spzBladPrzetwarzania) {
                session.commit();
                session.beginTransaction();
            }
            // If several links of one type exist, the loop keeps the last one returned for each
            // type.
            ArrayList<OrderDocLink> links = OrderDocLink.listByDoc(session, doc.getId(), false);
            OrderDocLink paramLink = null;
            OrderDocLink fileLink = null;
            for (int i = 0; i < links.size(); i++) {
                OrderDocLink link = links.get(i);
                if (link.getLinkType() == OrderLinkType.dokdzParametryZlecenia.code()) {
                    paramLink = link;
                } else if (link.getLinkType() == OrderLinkType.dokdzListaPaczekFaktur.code()) {
                    fileLink = link;
                }
            }
            // Only the error status rewrites the payload, reusing the existing parameter record
            // when linked, otherwise creating one and its link first.
            if (order.status == ImportStatus.spzBladPrzetwarzania) {
                String packageList = order.getPayload();
                if (packageList != null) {
                    Integer paramId = null;
                    if (paramLink != null) {
                        paramId = paramLink.getParamId();
                    } else {
                        ParamRecord p = createParamRecord(session, ParamKind.zdzKSeFParametryZlecenia);
                        OrderDocLink link = new OrderDocLink();
                        link.setDocId(doc.getId());
                        link.setParamId(p.getId());
                        link.setLinkType(OrderLinkType.dokdzParametryZlecenia.code());
                        link.save(true, session, false);
                        paramId = p.getId();
                    }
                    LongText.writeText(session, paramId, packageList, false);
                    // Commits the payload separately and starts a new transaction for the
                    // file-list write that may follow.
                    session.commit();
                    session.beginTransaction();
                }
            }
            // The file list goes under a dokdzListaPaczekFaktur link, reusing the linked parameter
            // record or creating a zdzKSeFListaFakturDoImportu one.
            if (order.fileListText != null) {
                Integer paramId = null;
                if (fileLink != null) {
                    paramId = fileLink.getParamId();
                } else {
                    ParamRecord p = createParamRecord(session, ParamKind.zdzKSeFListaFakturDoImportu);
                    OrderDocLink link = new OrderDocLink();
                    link.setDocId(doc.getId());
                    link.setParamId(p.getId());
                    link.setLinkType(OrderLinkType.dokdzListaPaczekFaktur.code());
                    link.save(true, session, false);
                    paramId = p.getId();
                }
                LongText.writeText(session, paramId, order.getFileList(), false);
            }
            // A transaction is open here on every path through the method, since each commit above
            // is followed by beginTransaction.
            if (session.isTransactionActive()) {
                session.commit();
            }
        } catch (Throwable e) {
            if (session != null && session.isTransactionActive()) {
                session.rollback();
            }
            throw new Exception(e.getMessage(), e);
        } finally {
            if (session != null) {
                session.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Counterpart of updateImportOrder for export orders: note, status and end time are updated
     * and the payload is rewritten whenever the order carries one, not only on error.
     */
    public static void updateExportOrder(DbSessionFactory factory, String databaseName, ExportOrder order) throws Exception {
        DbConnection conn = null;
        DbSession session = null;
        try {
            conn = factory.open(databaseName);
            session = conn.openSession();
            OrderDoc.ensureTable(session, false);
            ParamRecord.ensureTable(session, false);
            LongText.ensureTable(session, false);
            OrderDocLink.ensureTable(session, false);
            if (!ParamRecord.isReady() || !LongText.isReady() || !OrderDocLink.isReady()) {
                throw new Exception("[aktualizujDokZleceniaImportuFaktur] Brak tablic DlugiZasob, DlugiZasobTxt, DokDlugizasob");
            }
            OrderDoc doc = null;
            if (order.uuid != null) {
                doc = OrderDoc.findByUuid(session, order.uuid, false);
            }
            if (doc == null) {
                throw new Exception(String.format("[aktualizujDokZleceniaEksportuFaktur] Nie znaleziono dokumentu nazwaBazy=%s, uuid=%s", databaseName != null ? databaseName : "", order.uuid));
            }
            session.beginTransaction();
            if (order.note != null) {
                doc.setNote(order.note);
            }
            doc.setStatus(order.status.code());
            if (order.timeWindow != null) {
                doc.setEndDate(order.timeWindow.getDate());
                doc.setEndTime(order.timeWindow.hours() * 3600 + order.timeWindow.minutes() * 60 + order.timeWindow.seconds());
            }
            // szeBladPrzetwarzania and szeZlecenieZakonczone set state 0; loadExistingOrders skips
            // export orders with these statuses.
            if (order.status == ExportStatus.szeBladPrzetwarzania || order.status == ExportStatus.szeZlecenieZakonczone) {
                doc.setState(0);
            }
            doc.save(true, session, false);
            // As in updateImportOrder, the error status is committed before the payload is written
            // so it survives a failure in that write.
            if (order.status == ExportStatus.szeBladPrzetwarzania) {
                session.commit();
                session.beginTransaction();
            }
            // Only the dokdzParametryZlecenia link is looked for; the last one returned is used.
            ArrayList<OrderDocLink> links = OrderDocLink.listByDoc(session, doc.getId(), false);
            OrderDocLink paramLink = null;
            for (int i = 0; i < links.size(); i++) {
                OrderDocLink link = links.get(i);
                if (link.getLinkType() == OrderLinkType.dokdzParametryZlecenia.code()) {
                    paramLink = link;
                }
            }
            // A null payload leaves any stored payload unchanged.
            String packageList = order.getPayload();
            if (packageList != null) {
                Integer paramId = null;
                if (paramLink != null) {
                    paramId = paramLink.getParamId();
                } else {
                    ParamRecord p = createParamRecord(session, ParamKind.zdzKSeFParametryZlecenia);
                    OrderDocLink link = new OrderDocLink();
                    link.setDocId(doc.getId());
                    link.setParamId(p.getId());
                    link.setLinkType(OrderLinkType.dokdzParametryZlecenia.code());
                    link.save(true, session, false);
                    paramId = p.getId();
                }
                LongText.writeText(session, paramId, packageList, false);
            }
            if (session.isTransactionActive()) {
                session.commit();
            }
        } catch (Throwable e) {
            if (session != null && session.isTransactionActive()) {
                session.rollback();
            }
            throw new Exception(e.getMessage(), e);
        } finally {
            if (session != null) {
                session.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Stores one invoice imported for an order as a tdFakturaKSeF document and returns its uuid.
     * The KSeF number is required, and an active invoice document already referenced by that
     * number is returned instead of creating a second one. Sender and numbering ids come from the
     * order, so the order is expected to have been saved first.
     */
    public static String saveInvoiceDoc(DbSessionFactory factory, String databaseName, ImportOrder order, InvoiceDraft draft) throws Exception {
        DbConnection conn = null;
        DbSession session = null;
        // The number is checked before any connection is opened, so a missing number costs no
        // database work.
        if (draft.getKsefNumber() == null || draft.getKsefNumber().isEmpty()) {
            throw new Exception("Numer faktury Ksef jest wymagany");
        }
        try {
            conn = factory.open(databaseName);
            session = conn.openSession();
            OrderDoc.ensureTable(session, false);
            ParamRecord.ensureTable(session, false);
            LongText.ensureTable(session, false);
            OrderDocLink.ensureTable(session, false);
            if (!ParamRecord.isReady() || !LongText.isReady() || !OrderDocLink.isReady()) {
                throw new Exception("[zapiszDokFaktury] Brak tablic DlugiZasob, DlugiZasobTxt, DokDlugizasob");
            }
            // an active KSeF invoice already saved under this number is reused
            ArrayList<InvoiceRef> refs = InvoiceRef.findRefs(session, 311, draft.getKsefNumber(), false);
            OrderDoc doc = null;
            // The first reference whose document is a tdFakturaKSeF in state 1 wins; references to
            // other documents or inactive ones are passed over.
            for (int i = 0; i < refs.size(); i++) {
                InvoiceRef ref = refs.get(i);
                OrderDoc existing = OrderDoc.findById(ref.getDocId(), session, false);
                if (existing.getType() == DocType.tdFakturaKSeF.code() && existing.getState() == 1) {
                    doc = existing;
                    break;
                }
            }
            if (doc != null) {
                return doc.getUuid();
            }
            Contractor buyer = null;
            Contractor receiver = null;
            // Without a buyer id but with a NIP, the contractor found by NIP becomes the payer; no
            // match leaves the draft unchanged.
            if (draft.getBuyerId() == null && draft.getBuyerNip() != null) {
                buyer = findContractorByNip(session, draft.getBuyerNip(), false);
                if (buyer != null) {
                    draft.setPayerId(buyer.id);
                }
            }
            // A receiver is looked up through findContractorByAssetId only when the draft has a
            // buyer id and no receiver yet.
            if (draft.getReceiverId() == null && draft.getBuyerId() != null) {
                receiver = findContractorByAssetId(session, draft.getBuyerId(), false);
                if (receiver != null) {
                    draft.setReceiverId(receiver.id);
                }
            }
            // The seller NIP and name prefer the contractor found through the asset lookup and
            // fall back to the one found by NIP; with neither, the draft's own values stay.
            if (receiver != null) {
                draft.setSellerNip(receiver.nip);
                draft.setSellerName(receiver.name);
            } else if (buyer != null) {
                draft.setSellerNip(buyer.nip);
                draft.setSellerName(buyer.name);
            }
            doc = new OrderDoc();
            doc.setId(null);
            doc.reset();
            doc.setState(1);
            doc.setType(DocType.tdFakturaKSeF.code());
            doc.setSenderId(order.senderId);
            doc.setNumberingId(order.numberingId);
            doc.setNote(draft.getNote());
            doc.setIssueDate(draft.getIssueDate());
            doc.setSaleDate(draft.getSaleDate());
            // FlagC stores the inverse of the draft's FlagD: true gives 0, false gives 1; FlagD
            // stores FlagE directly as 1 or 0.
            doc.setFlagC(draft.isFlagD() ? 0 : 1);
            doc.setAmountA(draft.getAmountA());
            doc.setAmountB(draft.getAmountB());
            doc.setFlagD(draft.isFlagE() ? 1 : 0);
            doc.setAmountC(draft.getAmountC());
            doc.setAmountD(draft.getAmountD());
            doc.setFlagF(draft.getFlagF());
            doc.setKsefNumberRef(draft.getKsefRef());
            doc.setUserId(ServerContext.currentUserId());
            session.beginTransaction();
            doc.save(true, session, false);
            // The buyer, when known, is stored as an OrderContractor row for the new document.
            if (draft.getBuyerId() != null) {
                OrderContractor oc = new OrderContractor();
                oc.setDocId(doc.getId());
                oc.setContractorId(draft.getBuyerId());
                oc.save(true, session, false);
            }
            // The receiver is stored as an OrderAttribute of type 1.
            if (draft.getReceiverId() != null) {
                OrderAttribute attr = new OrderAttribute();
                attr.setDocId(doc.getId());
                attr.setAttrId(draft.getReceiverId());
                attr.setAttrType(1);
                attr.save(true, session, false);
            }
            // Labels are tried in array order and only the first one that resolves to a contractor
            // through findContractorIdByNote is stored, as an OrderAttribute of type 2.
            if (draft.getLabels() != null) {
                String[] labels = draft.getLabels();
                for (int i = 0; i < labels.length; i++) {
                    Integer contractorId = findContractorIdByNote(session, labels[i], false);
                    if (contractorId != null) {
                        OrderAttribute attr = new OrderAttribute();
                        attr.setDocId(doc.getId());
                        attr.setAttrId(contractorId);
                        attr.setAttrType(2);
                        attr.save(true, session, false);
                        break;
                    }
                }
            }
            // Each reference from the draft is attached to the new document; these are the rows
            // the duplicate check above searches by KSeF number on later calls. The array must not
            // be null; an empty one saves none.
            InvoiceRef[] invoiceRefs = draft.getInvoiceRefs();
            for (int i = 0; i < invoiceRefs.length; i++) {
                InvoiceRef ref = invoiceRefs[i];
                ref.setDocId(doc.getId());
                ref.save(true, session, false);
            }
            // The invoice text is stored as long text under a zdzKsefFakturaDoImp parameter record
            // linked with dokdzFakturaDoImportu.
            if (draft.getInvoiceText() != null) {
                ParamRecord p = createParamRecord(session, ParamKind.zdzKsefFakturaDoImp);
                LongText.writeText(session, p.getId(), draft.getInvoiceText(), false);
                OrderDocLink link = new OrderDocLink();
                link.setDocId(doc.getId());
                link.setParamId(p.getId());
                link.setLinkType(OrderLinkType.dokdzFakturaDoImportu.code());
                link.save(true, session, false);
            }
            // In automatic mode the attachment's text is saved as the DataOstImportuFakturKsef
            // entry of KSeFKonfig, which loadKsefConfig reads and uses as the schedule when
            // present.
            if (order.mode == ImportMode.krzAutomatyczne && draft.getAttachment() != null) {
                ConfigEntry config = new ConfigEntry();
                config.setSection("KSeFKonfig");
                config.setKey(ConfigKey.DataOstImportuFakturKsef.code());
                config.setValue(draft.getAttachment().getFileText());
                config.save(true, session, false);
            }
            // The document, its contractor, attributes, references, text and config entry are
            // committed together.
            session.commit();
            return doc.getUuid();
        } catch (Throwable e) {
            if (session != null && session.isTransactionActive()) {
                session.rollback();
            }
            throw new Exception(e.getMessage(), e);
        } finally {
            if (session != null) {
                session.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Rebuilds an ImportOrder from a stored document and its links. It uses the caller's session,
     * never closes it, and wraps any failure in Exception.
     */
    private static ImportOrder loadImportOrder(DbSession session, String baseDir, String databaseName, int docId) throws Exception {
        try {
            OrderDoc doc = OrderDoc.findById(docId, session, false);
            ImportOrder order = new ImportOrder();
            order.id = doc.getId();
            order.deliveryType = DeliveryType.fromCode(doc.getDeliveryTypeCode());
            order.orderType = OrderType.fromCode(doc.getOrderTypeCode());
            order.status = ImportStatus.fromCode(doc.getStatusCode());
            order.packageCount = doc.getPackageCount();
            order.pendingInfo = doc.getPendingInfo();
            // Start and end are rebuilt from the stored date plus seconds since midnight,
            // reversing the encoding used when saving.
            order.scheduleTime = doc.getStartDateValue().withTime(doc.getStartTimeValue());
            order.timeWindow = doc.getEndDateValue().withTime(doc.getEndTimeValue());
            order.active = doc.getFlagB() == 1;
            // A document without a mode is read as krzAutomatyczne.
            if (doc.getMode() != null) {
                order.mode = ImportMode.fromCode(doc.getMode());
            } else {
                order.mode = ImportMode.krzAutomatyczne;
            }
            order.senderId = doc.getSenderId();
            order.numberingId = doc.getNumberingId();
            order.uuid = doc.getUuid();
            // An empty stored note leaves the order's note at its default instead of setting an
            // empty string.
            if (!doc.getNote().isEmpty()) {
                order.note = doc.getNote();
            }
            // Payload and file list are read from the linked long texts; later links of the same
            // type overwrite earlier ones.
            ArrayList<OrderDocLink> links = OrderDocLink.listByDoc(session, doc.getId(), false);
            for (int i = 0; i < links.size(); i++) {
                OrderDocLink link = links.get(i);
                if (link.getLinkType() == OrderLinkType.dokdzParametryZlecenia.code()) {
                    order.setPayload(LongText.readText(session, link.getParamId(), false));
                } else if (link.getLinkType() == OrderLinkType.dokdzListaPaczekFaktur.code()) {
                    order.setFileList(LongText.readText(session, link.getParamId(), false));
                }
            }
            // The stored package count is replaced by the number of .bin files on disk named with
            // the database name as prefix and the order uuid as suffix; writePackageFile has to be
            // called with the same pair for its files to be counted.
            order.packageCount = listPackageFiles(baseDir, databaseName, order.uuid).size();
            return order;
        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    /**
     * Same mapping as loadImportOrder for export orders, but without package count, pending info
     * or file list, and without looking at files on disk.
     */
    private static ExportOrder loadExportOrder(DbSession session, String baseDir, String databaseName, int docId) throws Exception {
        try {
            OrderDoc doc = OrderDoc.findById(docId, session, false);
            ExportOrder order = new ExportOrder();
            order.id = doc.getId();
            order.deliveryType = DeliveryType.fromCode(doc.getDeliveryTypeCode());
            order.orderType = OrderType.fromCode(doc.getOrderTypeCode());
            order.status = ExportStatus.fromCode(doc.getStatusCode());
            order.scheduleTime = doc.getStartDateValue().withTime(doc.getStartTimeValue());
            order.timeWindow = doc.getEndDateValue().withTime(doc.getEndTimeValue());
            order.active = doc.getFlagB() == 1;
            if (doc.getMode() != null) {
                order.mode = ImportMode.fromCode(doc.getMode());
            } else {
                order.mode = ImportMode.krzAutomatyczne;
            }
            order.senderId = doc.getSenderId();
            order.numberingId = doc.getNumberingId();
            order.uuid = doc.getUuid();
            if (!doc.getNote().isEmpty()) {
                order.note = doc.getNote();
            }
            ArrayList<OrderDocLink> links = OrderDocLink.listByDoc(session, doc.getId(), false);
            for (int i = 0; i < links.size(); i++) {
                OrderDocLink link = links.get(i);
                if (link.getLinkType() == OrderLinkType.dokdzParametryZlecenia.code()) {
                    order.setPayload(LongText.readText(session, link.getParamId(), false));
                }
            }
            return order;
        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    /**
     * Returns the KSeF orders that are still running: active import and export order documents in
     * ascending DokId order, each loaded fully, with error and finished ones left out. The list
     * holds ImportOrder and ExportOrder objects mixed.
     */
    public static ArrayList loadExistingOrders(DbSessionFactory factory, String baseDir, String databaseName) throws Exception {
        DbConnection conn = null;
        DbSession session = null;
        ArrayList items = new ArrayList();
        try {
            conn = factory.open(databaseName);
            session = conn.openSession();
            OrderDoc.ensureTable(session, false);
            ParamRecord.ensureTable(session, false);
            LongText.ensureTable(session, false);
            OrderDocLink.ensureTable(session, false);
            if (!ParamRecord.isReady() || !LongText.isReady() || !OrderDocLink.isReady()) {
                throw new Exception("[wczytajIstniejaceZlecenia] Brak tablic DlugiZasob, DlugiZasobTxt, DokDlugizasob");
            }
            // Only documents of type tdZlecenieKSeF whose Opcja1 is one of the two batch order
            // types and whose Aktywny is 1 are read.
            String sql = "select DokId, Opcja1 from Dok where TypDok=:dTypDok and Opcja1 in (:dOpcja1a, :dOpcja1b) and Aktywny=1 order by DokId";
            ArrayList params = ParamFactory.newParams();
            params.add(ParamFactory.param("dTypDok", DocType.tdZlecenieKSeF.code()));
            params.add(ParamFactory.param("dOpcja1a", OrderType.ktzImpWsadFaktur.code()));
            params.add(ParamFactory.param("dOpcja1b", OrderType.ktzEkspWsadFaktur.code()));
            try (ResultSetWrapper rs = session.query(sql, params, null, false)) {
                while (rs.next()) {
                    RowReader row = rs.current();
                    Integer docId = ValueConverter.toInteger(row.get("DokId"));
                    OrderType orderType = OrderType.fromCode(ValueConverter.toInteger(row.get("Opcja1")));
                    // The query returns only these two order types, so each row reaches one of the
                    // two cases.
                    switch (orderType) {
                        case ktzImpWsadFaktur:
                            ImportOrder importOrder = loadImportOrder(session, baseDir, databaseName, docId);
                            // Orders with spzBladPrzetwarzania or spzZakonczone are dropped even
                            // if their document is still active.
                            if (importOrder.status != ImportStatus.spzBladPrzetwarzania && importOrder.status != ImportStatus.spzZakonczone) {
                                items.add(importOrder);
                            }
                            break;
                        case ktzEkspWsadFaktur:
                            ExportOrder exportOrder = loadExportOrder(session, baseDir, databaseName, docId);
                            if (exportOrder.status != ExportStatus.szeBladPrzetwarzania && exportOrder.status != ExportStatus.szeZlecenieZakonczone) {
                                items.add(exportOrder);
                            }
                            break;
                    }
                }
            }
            return items;
        } catch (Throwable e) {
            if (session != null && session.isTransactionActive()) {
                session.rollback();
            }
            throw new Exception(e.getMessage(), e);
        } finally {
            if (session != null) {
                session.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Finds a contractor by NIP and returns id, name and NIP of the first row with a non-null id,
     * or null when none matches. The plain query prefers active contractors, then the lowest id.
     * The session is closed afterwards only when close is true.
     */
    private static Contractor findContractorByNip(DbSession session, String nip, boolean close) throws Exception {
        Contractor contractor = null;
        try {
            String sql = "select KontrId, Nazwa, Nip from Kontrahent where Nip = :dNip order by Aktywny desc, KontrId asc";
            // With the SetNumberOnly option, MS SQL Server and Sybase compare both sides through
            // that database function and have no ordering; other dialects keep the plain equality
            // query.
            if (session.hasOption("SetNumberOnly")) {
                if (session.dialect() == DbDialect.MS_SQL_SERVER) {
                    sql = "select KontrId, Nazwa, Nip from Kontrahent where dbo.SetNumberOnly(Nip) = dbo.SetNumberOnly(:dNip)";
                } else if (session.dialect() == DbDialect.SYBASE) {
                    sql = "select KontrId, Nazwa, Nip from Kontrahent where SetNumberOnly(Nip) = SetNumberOnly(:dNip)";
                }
            }
            ArrayList params = ParamFactory.newParams();
            params.add(ParamFactory.param("dNip", nip));
            try (ResultSetWrapper rs = session.query(sql, params, null, false)) {
                while (rs.next()) {
                    RowReader row = rs.current();
                    Integer contractorId = row.getInt("KontrId");
                    if (contractorId != null) {
                        contractor = new Contractor();
                        contractor.id = contractorId;
                        contractor.name = row.getString("Nazwa");
                        contractor.nip = row.getString("Nip");
                        break;
                    }
                }
            }
            return contractor;
        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (close) {
                session.close();
            }
        }
    }

    /**
     * Resolves a contractor through rows of the Zasob table with Tabela 1096 and the given id.
     * Each row whose Typ starts with D, in either case, names a contractor id after its first
     * character, for example D42 gives 42, whose name and NIP are then read from Kontrahent.
     */
    private static Contractor findContractorByAssetId(DbSession session, Integer assetId, boolean close) throws Exception {
        Contractor contractor = null;
        try {
            String sql = "select * from Zasob where Tabela = :dTabela and Id = :dKontrId";
            ArrayList params = ParamFactory.newParams();
            params.add(ParamFactory.param("dTabela", 1096));
            params.add(ParamFactory.param("dKontrId", assetId));
            try (ResultSetWrapper rs = session.query(sql, params, null, false)) {
                // There is no break, so when several rows qualify the last one that yields a named
                // contractor is returned.
                while (rs.next()) {
                    String typ = rs.current().getString("Typ");
                    // entries of type "D<id>" point to another contractor
                    if (!typ.toUpperCase().startsWith("D")) {
                        continue;
                    }
                    Integer contractorId = null;
                    String name = null;
                    String nip = null;
                    // A Typ whose tail is not a number makes parseInt throw, which ends the lookup
                    // with the wrapped exception.
                    contractorId = Integer.parseInt(typ.substring(1));
                    String contractorSql = "select Nazwa, Nip from Kontrahent where KontrId = :dKontrId";
                    ArrayList contractorParams = ParamFactory.newParams();
                    contractorParams.add(ParamFactory.param("dKontrId", contractorId));
                    RowReader row = session.querySingle(contractorSql, contractorParams, null, false);
                    if (row != null) {
                        name = row.getString("Nazwa");
                        nip = row.getString("Nip");
                    }
                    // A contractor without a row or with a null name is skipped, leaving any
                    // earlier result in place.
                    if (contractorId != null && name != null) {
                        contractor = new Contractor();
                        contractor.id = contractorId;
                        contractor.name = name;
                        contractor.nip = nip;
                    }
                }
            }
            return contractor;
        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (close) {
                session.close();
            }
        }
    }

    /**
     * Returns the highest KontrId whose KontrOpis entry has the znkoIdWewnSklepuZNipKSeF meaning
     * and text equal to the key, or null when none exists.
     */
    private static Integer findContractorIdByNote(DbSession session, String key, boolean close) throws Exception {
        Integer contractorId = null;
        try {
            String orderBy = "KontrId from KontrOpis where Znaczenie=:dZnaczenie and Tekst=:dTekst order by KontrId desc";
            String sql = "select ";
            // MySQL and PostgreSQL get the limit 1 form; all other dialects get top 1, for example
            // select top 1 KontrId from KontrOpis where ... order by KontrId desc.
            if (session.dialect() == DbDialect.MYSQL || session.dialect() == DbDialect.POSTGRESQL) {
                sql = sql + orderBy + " limit 1";
            } else {
                sql = sql + "top 1 " + orderBy;
            }
            ArrayList params = ParamFactory.newParams();
            params.add(ParamFactory.param("dZnaczenie", ConfigMeaning.znkoIdWewnSklepuZNipKSeF.code()));
            params.add(ParamFactory.param("dTekst", key));
            try (ResultSetWrapper rs = session.query(sql, params, null, false)) {
                if (rs.next()) {
                    contractorId = rs.current().getInt("KontrId");
                }
            }
            return contractorId;
        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (close) {
                session.close();
            }
        }
    }

    /**
     * Builds the KSeF import configuration from the KSeFKonfig entries and the Sprzedaz delivery
     * mode. Returns null when the import flag entry is missing or equals 0; otherwise each entry
     * that exists fills its part of the record and absent ones leave the record's defaults.
     */
    public static KsefConfig loadKsefConfig(DbSessionFactory factory, String databaseName) throws Exception {
        DbConnection conn = null;
        DbSession session = null;
        KsefConfig record = null;
        try {
            conn = factory.open(databaseName);
            session = conn.openSession();
            ConfigEntry importEnabled = ConfigEntry.find(session, "KSeFKonfig", ConfigKey.CzyImportFaktur.code(), false);
            ConfigEntry importDate = ConfigEntry.find(session, "KSeFKonfig", ConfigKey.DataImportu.code(), false);
            ConfigEntry importTime = ConfigEntry.find(session, "KSeFKonfig", ConfigKey.GodzinaMinutaImportu.code(), false);
            ConfigEntry subjectType = ConfigEntry.find(session, "KSeFKonfig", ConfigKey.TypPodmiotu.code(), false);
            ConfigEntry refreshInterval = ConfigEntry.find(session, "KSeFKonfig", ConfigKey.CzasOdswierzania.code(), false);
            ConfigEntry dateRangeType = ConfigEntry.find(session, "KSeFKonfig", ConfigKey.TypDatyOd.code(), false);
            ConfigEntry startFromDate = ConfigEntry.find(session, "KSeFKonfig", ConfigKey.CzyImportOdWskazanejDaty.code(), false);
            ConfigEntry attachments = ConfigEntry.find(session, "KSeFKonfig", ConfigKey.CzyZalaczniki.code(), false);
            ConfigEntry lastImport = ConfigEntry.find(session, "KSeFKonfig", ConfigKey.DataOstImportuFakturKsef.code(), false);
            ConfigEntry deliveryTypeEntry = ConfigEntry.find(session, "Sprzedaz", ConfigKey.TrybObslugiKsef.code(), false);
            ConfigEntry senderEntry = ConfigEntry.find(session, "KSeFKonfig", ConfigKey.SrvUzId.code(), false);
            if (importEnabled == null || importEnabled.getValue().equalsIgnoreCase("0")) {
                return null;
            }
            record = new KsefConfig();
            // Subject types other than the three listed leave the filter's subject kind unchanged.
            if (subjectType != null) {
                SubjectType tp = SubjectType.fromText(subjectType.getValue());
                switch (tp) {
                    case Podmiot2Nabywca:
                        record.getFilter().setSubjectKind(SubjectKind.kstSubject2);
                        break;
                    case Podmiot3:
                        record.getFilter().setSubjectKind(SubjectKind.kstSubject3);
                        break;
                    case PodmiotUpowazniony:
                        record.getFilter().setSubjectKind(SubjectKind.kstSubjectAuthorized);
                        break;
                }
            }
            if (dateRangeType != null) {
                DateRangeType rt = DateRangeType.fromText(dateRangeType.getValue());
                record.getFilter().setDateRangeType(rt);
            }
            // When import from a chosen date is on, the schedule is the stored date moved forward
            // by the stored time, so both entries are read.
            if (startFromDate != null && startFromDate.getValue().equalsIgnoreCase("1")) {
                ScheduleTime st = ScheduleParser.parse(importDate.getValue());
                // import time is stored as "HH:MM"
                String[] parts = importTime.getValue().split("[:]");
                // For 07:45 the offset is 7*60 + 45 = 465 minutes; :30 gives 30 because an empty
                // hour counts as 0. Since split drops trailing empty strings, 07: yields one part
                // and no offset is added.
                if (parts.length == 2) {
                    int minutes = 0;
                    if (!parts[0].isEmpty()) {
                        minutes += Integer.parseInt(parts[0]) * 60;
                    }
                    if (!parts[1].isEmpty()) {
                        minutes += Integer.parseInt(parts[1]);
                    }
                    st = st.addMinutes(minutes);
                }
                record.setSchedule(st);
            }
            // The last-import date, when present, replaces any schedule set from the chosen date
            // above.
            if (lastImport != null) {
                record.setSchedule(ScheduleParser.parse(lastImport.getValue()));
            }
            // Intervals are stored in seconds: 30 minutes is 1800, 1.5 hours 5400, 3 hours 10800;
            // other values leave the interval unchanged.
            if (refreshInterval != null) {
                RefreshInterval rt = RefreshInterval.fromText(refreshInterval.getValue());
                switch (rt) {
                    case CO_30_MIN:
                        record.setRefreshInterval(1800L);
                        break;
                    case CO_1_GODZ:
                        record.setRefreshInterval(3600L);
                        break;
                    case CO_1_30_GODZ:
                        record.setRefreshInterval(5400L);
                        break;
                    case CO_2_GODZ:
                        record.setRefreshInterval(7200L);
                        break;
                    case CO_3_GODZ:
                        record.setRefreshInterval(10800L);
                        break;
                }
            }
            // Wszystkie sets the attachment filter to null, the other two to false and true.
            if (attachments != null) {
                AttachmentMode am = AttachmentMode.fromText(attachments.getValue());
                switch (am) {
                    case Wszystkie:
                        record.getFilter().setWithAttachments(null);
                        break;
                    case BezZalacznika:
                        record.getFilter().setWithAttachments(false);
                        break;
                    case ZZalacznikiem:
                        record.getFilter().setWithAttachments(true);
                        break;
                }
            }
            // The delivery mode is stored as a numeric code; a non-numeric value makes parseInt
            // throw and the whole load fails.
            if (deliveryTypeEntry != null) {
                record.setDeliveryType(DeliveryType.fromCode(Integer.parseInt(deliveryTypeEntry.getValue())));
            }
            // The same stored number becomes both the sender id and the numbering id.
            if (senderEntry != null) {
                Integer senderId = Integer.parseInt(senderEntry.getValue());
                record.setSenderId(senderId);
                record.setNumberingId(senderId);
            }
            return record;
        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (session != null) {
                session.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Export counterpart of saveImportOrder with the same existing-document shortcut and returned
     * uuid. It stores no package count, and the sender id falls back directly to SenderIdLookup
     * without consulting any config.
     */
    public static String saveExportOrder(DbSessionFactory factory, String databaseName, ExportOrder order) throws Exception {
        DbConnection conn = null;
        DbSession session = null;
        try {
            conn = factory.open(databaseName);
            session = conn.openSession();
            OrderDoc.ensureTable(session, false);
            ParamRecord.ensureTable(session, false);
            LongText.ensureTable(session, false);
            OrderDocLink.ensureTable(session, false);
            if (!ParamRecord.isReady() || !LongText.isReady() || !OrderDocLink.isReady()) {
                throw new Exception("[zapiszDokZleceniaEksportuFaktur] Brak tablic DlugiZasob, DlugiZasobTxt, DokDlugizasob");
            }
            OrderDoc existingDoc = null;
            if (order.uuid != null) {
                existingDoc = OrderDoc.findByUuid(session, order.uuid, false);
            }
            if (existingDoc != null) {
                if (order.note != null) {
                    existingDoc.setNote(order.note);
                }
                if (order.timeWindow != null) {
                    existingDoc.setEndDate(order.timeWindow.getDate());
                    existingDoc.setEndTime(order.timeWindow.hours() * 3600 + order.timeWindow.minutes() * 60 + order.timeWindow.seconds());
                }
                existingDoc.save(true, session, false);
                return existingDoc.getUuid();
            }
            OrderDoc doc = new OrderDoc();
            doc.setId(null);
            doc.reset();
            doc.setType(DocType.tdZlecenieKSeF.code());
            doc.setOrderType(order.orderType.code());
            doc.setStatus(order.status.code());
            doc.setDeliveryType(order.deliveryType.code());
            doc.setFlagB(order.active ? 1 : 0);
            doc.setMode(order.mode.code());
            doc.setState(1);
            doc.setStartDate(order.scheduleTime.getDate());
            doc.setStartTime(order.scheduleTime.hours() * 3600 + order.scheduleTime.minutes() * 60 + order.scheduleTime.seconds());
            if (order.timeWindow != null) {
                doc.setEndDate(order.timeWindow.getDate());
                doc.setEndTime(order.timeWindow.hours() * 3600 + order.timeWindow.minutes() * 60 + order.timeWindow.seconds());
            } else {
                doc.setEndDate(doc.getStartDateValue());
                doc.setEndTime(doc.getStartTimeValue());
            }
            Integer senderId = order.senderId;
            if (senderId == null) {
                senderId = SenderIdLookup.find(session, false);
            }
            doc.setSenderId(senderId);
            order.senderId = doc.getSenderId();
            Integer numberingId = order.numberingId;
            if (numberingId == null) {
                numberingId = NumberingLookup.findDefault(session, false);
                if (numberingId == null) {
                    numberingId = NumberingLookup.create(session, false);
                }
            }
            doc.setNumberingId(numberingId);
            order.numberingId = doc.getNumberingId();
            if (order.note != null) {
                doc.setNote(order.note);
            }
            doc.setUserId(ServerContext.currentUserId());
            session.beginTransaction();
            doc.save(true, session, false);
            String packageList = order.getPayload();
            if (packageList != null) {
                ParamRecord p = createParamRecord(session, ParamKind.zdzKSeFParametryZlecenia);
                LongText.writeText(session, p.getId(), packageList, false);
                OrderDocLink link = new OrderDocLink();
                link.setDocId(doc.getId());
                link.setParamId(p.getId());
                link.setLinkType(OrderLinkType.dokdzParametryZlecenia.code());
                link.save(true, session, false);
            }
            session.commit();
            return doc.getUuid();
        } catch (Throwable e) {
            if (session != null && session.isTransactionActive()) {
                session.rollback();
            }
            throw new Exception(e.getMessage(), e);
        } finally {
            if (session != null) {
                session.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Returns a DbInvoiceJsonProvider built on a newly opened connection and the given document
     * ids, after the same table checks as the other methods. The session is closed here; on
     * success the connection is handed to the provider still open, on failure it is closed.
     */
    public static InvoiceJsonProvider createInvoiceJsonProvider(DbSessionFactory factory, String databaseName, Integer[] docIds) throws Exception {
        DbSession session = null;
        DbConnection conn = null;
        try {
            conn = factory.open(databaseName);
            session = conn.openSession();
            OrderDoc.ensureTable(session, false);
            ParamRecord.ensureTable(session, false);
            LongText.ensureTable(session, false);
            OrderDocLink.ensureTable(session, false);
            if (!ParamRecord.isReady() || !LongText.isReady() || !OrderDocLink.isReady()) {
                // When the tables are missing, the connection is closed here because no provider
                // will receive it.
                conn.close();
                throw new Exception("[createFaktJsonProv] Brak tablic DlugiZasob, DlugiZasobTxt, DokDlugizasob");
            }
            // the provider keeps the connection open; only the session is closed here
            return new DbInvoiceJsonProvider(conn, docIds);
        } catch (Throwable e) {
            // no provider received the connection, so it is closed here
            if (conn != null) {
                conn.close();
            }
            throw new Exception(e.getMessage(), e);
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }
}
