/*
 * HTTP status codes the server answers with and checks in replies.
 */
package unnamed;

public enum HttpStatus {
    rscPcKSeF_HTTP_OK(200),
    rscPcKSeF_HTTP_ACCEPTED(202);

    private final int code;

    HttpStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
