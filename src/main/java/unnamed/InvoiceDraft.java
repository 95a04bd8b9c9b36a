/*
 * Holds the values of one invoice read for an import order as a plain bean: each field is set and
 * read through its own accessor, with no checks or conversions in between.
 */
package unnamed;

import java.math.BigDecimal;

/** One invoice read for an import order, as saveInvoiceDoc stores it. */
public class InvoiceDraft {

    /** What came with the invoice; in automatic mode its text is kept as the last import date. */
    public static class Attachment {
        /**
         * The text is fixed when the attachment is made; there is no setter.
         */
        private final String fileText;

        public Attachment(String fileText) {
            this.fileText = fileText;
        }

        public String getFileText() {
            return fileText;
        }
    }

    /** The invoice's KSeF number; required. */
    private String ksefNumber;
    /**
     * Boxed Integer ids, so they stay null until set instead of reading as 0.
     */
    private Integer buyerId;
    private String buyerNip;
    private Integer payerId;
    private Integer receiverId;
    private String sellerNip;
    private String sellerName;
    private String note;
    /**
     * Dates are held as ScheduleTime references and stay null until set.
     */
    private ScheduleTime issueDate;
    private ScheduleTime saleDate;
    /**
     * flagD and flagE are primitives and read false until set; flagF is a boxed Integer and reads
     * null.
     */
    private boolean flagD;
    private boolean flagE;
    private Integer flagF;
    /**
     * BigDecimal keeps decimal amounts exact; each amount is null until set.
     */
    private BigDecimal amountA;
    private BigDecimal amountB;
    private BigDecimal amountC;
    private BigDecimal amountD;
    /** Reference stored in the document's KSeF number column. */
    private String ksefRef;
    /** Texts tried against KontrOpis to find a contractor. */
    private String[] labels;
    /** References attached to the stored document; never null. */
    private InvoiceRef[] invoiceRefs = new InvoiceRef[0];
    /** The invoice content stored as long text. */
    private String invoiceText;
    /**
     * Null until setAttachment is called.
     */
    private Attachment attachment;

    public String getKsefNumber() {
        return ksefNumber;
    }

    public void setKsefNumber(String ksefNumber) {
        this.ksefNumber = ksefNumber;
    }

    /**
     * getBuyerId and the other Integer getters return null when nothing was set, so unboxing the
     * result into an int would throw.
     */
    public Integer getBuyerId() {
        return buyerId;
    }

    public void setBuyerId(Integer buyerId) {
        this.buyerId = buyerId;
    }

    public String getBuyerNip() {
        return buyerNip;
    }

    public void setBuyerNip(String buyerNip) {
        this.buyerNip = buyerNip;
    }

    public Integer getPayerId() {
        return payerId;
    }

    public void setPayerId(Integer payerId) {
        this.payerId = payerId;
    }

    public Integer getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(Integer receiverId) {
        this.receiverId = receiverId;
    }

    public String getSellerNip() {
        return sellerNip;
    }

    public void setSellerNip(String sellerNip) {
        this.sellerNip = sellerNip;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public ScheduleTime getIssueDate() {
        return issueDate;
    }

    /**
     * Stores the reference itself, not a copy of the ScheduleTime.
     */
    public void setIssueDate(ScheduleTime issueDate) {
        this.issueDate = issueDate;
    }

    public ScheduleTime getSaleDate() {
        return saleDate;
    }

    public void setSaleDate(ScheduleTime saleDate) {
        this.saleDate = saleDate;
    }

    public boolean isFlagD() {
        return flagD;
    }

    public void setFlagD(boolean flagD) {
        this.flagD = flagD;
    }

    public boolean isFlagE() {
        return flagE;
    }

    public void setFlagE(boolean flagE) {
        this.flagE = flagE;
    }

    public Integer getFlagF() {
        return flagF;
    }

    public void setFlagF(Integer flagF) {
        this.flagF = flagF;
    }

    public BigDecimal getAmountA() {
        return amountA;
    }

    public void setAmountA(BigDecimal amountA) {
        this.amountA = amountA;
    }

    public BigDecimal getAmountB() {
        return amountB;
    }

    public void setAmountB(BigDecimal amountB) {
        this.amountB = amountB;
    }

    public BigDecimal getAmountC() {
        return amountC;
    }

    public void setAmountC(BigDecimal amountC) {
        this.amountC = amountC;
    }

    public BigDecimal getAmountD() {
        return amountD;
    }

    public void setAmountD(BigDecimal amountD) {
        this.amountD = amountD;
    }

    public String getKsefRef() {
        return ksefRef;
    }

    public void setKsefRef(String ksefRef) {
        this.ksefRef = ksefRef;
    }

    public String[] getLabels() {
        return labels;
    }

    /**
     * Keeps the caller's array itself, not a copy, so later changes to it show here; getLabels
     * likewise hands out the stored array.
     */
    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    public InvoiceRef[] getInvoiceRefs() {
        return invoiceRefs;
    }

    /**
     * Stores the array as given; the empty array the field starts with is replaced, not added to.
     */
    public void setInvoiceRefs(InvoiceRef[] invoiceRefs) {
        this.invoiceRefs = invoiceRefs;
    }

    public String getInvoiceText() {
        return invoiceText;
    }

    /**
     * The content is kept as one String; nothing parses it here.
     */
    public void setInvoiceText(String invoiceText) {
        this.invoiceText = invoiceText;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }
}
