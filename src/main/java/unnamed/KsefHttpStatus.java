/*
 * HTTP status codes by which the e-invoice API reports success of a session operation.
 */
package unnamed;

public enum KsefHttpStatus {
    rscPcKSeF_HTTP_OK(200),
    rscPcKSeF_HTTP_CREATED(201),
    rscPcKSeF_HTTP_ACCEPTED(202),
    rscPcKSeF_HTTP_NO_CONTENT(204);

    private final int code;

    KsefHttpStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
