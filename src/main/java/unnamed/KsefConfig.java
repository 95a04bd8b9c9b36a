/*
 * Plain settings bean for a KSeF import, read by loadKsefConfig and also carried as an import
 * order's parameters. The nested Filter says which invoices are wanted, and the outer fields say
 * when and how often to import, how results are delivered, and which sender and numbering the
 * created documents use. Apart from the filter's subject kind, every field starts null, so callers
 * must treat each boxed getter as possibly unset.
 */
package unnamed;

/** The KSeF import settings of loadKsefConfig, also an import order's parameters. */
public class KsefConfig {

    /** Which invoices the import asks for. */
    public static class Filter {
        /**
         * The only field with a default, so a new config asks for kstSubject1 unless a setter
         * changes it.
         */
        private SubjectKind subjectKind = SubjectKind.kstSubject1;
        private DateRangeType dateRangeType;
        /**
         * Kept as Boolean, so null (not chosen) stays distinct from false.
         */
        private Boolean withAttachments;

        public SubjectKind getSubjectKind() {
            return subjectKind;
        }

        public void setSubjectKind(SubjectKind subjectKind) {
            this.subjectKind = subjectKind;
        }

        public DateRangeType getDateRangeType() {
            return dateRangeType;
        }

        public void setDateRangeType(DateRangeType dateRangeType) {
            this.dateRangeType = dateRangeType;
        }

        public Boolean getWithAttachments() {
            return withAttachments;
        }

        public void setWithAttachments(Boolean withAttachments) {
            this.withAttachments = withAttachments;
        }
    }

    /**
     * Final and created with the config, so getFilter never returns null; callers change the
     * filter through its setters instead of replacing it.
     */
    private final Filter filter = new Filter();
    private ScheduleTime schedule;
    /** Seconds between imports. */
    private Long refreshInterval;
    private DeliveryType deliveryType;
    private Integer senderId;
    private Integer numberingId;

    public Filter getFilter() {
        return filter;
    }

    public ScheduleTime getSchedule() {
        return schedule;
    }

    public void setSchedule(ScheduleTime schedule) {
        this.schedule = schedule;
    }

    public Long getRefreshInterval() {
        return refreshInterval;
    }

    /**
     * Null leaves the interval unset, and unboxing it into a long would throw
     * NullPointerException.
     */
    public void setRefreshInterval(Long refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public DeliveryType getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(DeliveryType deliveryType) {
        this.deliveryType = deliveryType;
    }

    public Integer getSenderId() {
        return senderId;
    }

    public void setSenderId(Integer senderId) {
        this.senderId = senderId;
    }

    public Integer getNumberingId() {
        return numberingId;
    }

    public void setNumberingId(Integer numberingId) {
        this.numberingId = numberingId;
    }
}
