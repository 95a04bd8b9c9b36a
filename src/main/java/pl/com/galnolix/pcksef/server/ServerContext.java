package pl.com.galnolix.pcksef.server;

/** What the server knows about the work in progress. */
public class ServerContext {

    /**
     * The accounting user documents are stamped with. Requests carry only a KSeF token and sign in
     * no accounting user, so there is none: documents are stored without a user id.
     */
    public static Integer currentUserId() {
        return null;
    }
}
