package unnamed;

import java.util.Iterator;

/** Gives invoice documents as JSON one at a time; close releases what it holds. */
public interface InvoiceJsonProvider extends Iterator<String>, AutoCloseable {
}
