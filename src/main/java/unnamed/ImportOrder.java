package unnamed;

/** A batch import order as KsefOrderService stores and loads it. */
public class ImportOrder {

    public Integer id;
    public String uuid;
    public OrderType orderType = OrderType.ktzImpWsadFaktur;
    public ImportStatus status;
    public DeliveryType deliveryType;
    public boolean active;
    public ImportMode mode = ImportMode.krzAutomatyczne;
    public int packageCount;
    public String pendingInfo;
    public ScheduleTime scheduleTime;
    public ScheduleTime timeWindow;
    public Integer senderId;
    public Integer numberingId;
    public String note;
    /** The list of invoice packages to import, stored as long text. */
    public String fileListText;
    /** The order's parameters: its KsefConfig as JSON, stored as long text. */
    private String payload;

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getFileList() {
        return fileListText;
    }

    public void setFileList(String fileList) {
        this.fileListText = fileList;
    }

    /** The parameters read from the payload; a new KsefConfig when there is none. */
    public KsefConfig getConfig() {
        return payload == null ? new KsefConfig() : JsonUtil.fromJson(KsefConfig.class, payload);
    }

    public void setConfig(KsefConfig config) {
        this.payload = JsonUtil.toJson(config);
    }
}
