/*
 * Status part of an API response: a numeric code, its description and optional detail lines.
 * toString writes labelled lines for the code, the description and each detail, with no final
 * newline.
 */
package pl.com.galnolix.pcksef.shared.ksef.model.context.session;

import java.util.List;

public class StatusModel {

	private int code;
	private String description;
	private List<String> details;

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		StringBuilder strInfo = new StringBuilder();
		strInfo.append("Code: ").append(code);
		strInfo.append("\nDescription: ").append(description != null ? description : "");
		if (details != null) {
			for (String detail : details) {
				strInfo.append("\nDetails: ").append(detail);
			}
		}
		return strInfo.toString();
	}

}
