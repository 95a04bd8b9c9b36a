package unnamed;

/** A batch export order as KsefOrderService stores and loads it. */
public class ExportOrder {

    public Integer id;
    public String uuid;
    public OrderType orderType = OrderType.ktzEkspWsadFaktur;
    public ExportStatus status;
    public DeliveryType deliveryType;
    public boolean active;
    public ImportMode mode = ImportMode.krzAutomatyczne;
    public ScheduleTime scheduleTime;
    public ScheduleTime timeWindow;
    public Integer senderId;
    public Integer numberingId;
    public String note;
    /** The order's parameters, stored as long text. */
    private String payload;

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
