/*
 * Status of one invoice: the same code, description and details as a session status.
 */
package pl.com.galnolix.pcksef.shared.ksef.model.invoice.status;

import pl.com.galnolix.pcksef.shared.ksef.model.context.session.StatusModel;

public class InvoiceStatus extends StatusModel {
}
