/*
 * What the server answers as JSON: a result code, a headline message, further messages, the API's
 * exception when it sent one, and the invoice content.
 */
package pl.com.galnolix.pcksef.shared.server.model.response;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.pcksef.shared.ksef.model.error.ExceptionModel;

public class ResponseMessage {

	private String code = "";
	private String message = "";
	private final List<String> messages = new ArrayList<>();
	private ExceptionModel exception;
	private KsefContentInvoiceAccepted content = new KsefContentInvoiceAccepted();

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<String> getMessages() {
		return messages;
	}

	public void setException(ExceptionModel exception) {
		this.exception = exception;
	}

	public KsefContentInvoiceAccepted getContent() {
		return content;
	}

	public void setContent(KsefContentInvoiceAccepted content) {
		this.content = content;
	}

}
