/*
 * Holds a token string and its expiry as a string. The date getters parse that expiry on each call
 * through JsonUtil.parseDate, and toString writes both values for logging.
 */
package pl.com.galnolix.pcksef.shared.ksef.model;

import java.util.Date;

import unnamed.JsonUtil;

public class AuthenticationTokenModel {
	
	private String token;
	private String validUntil;
	
	/**
	 * Starting with empty strings keeps toString from printing "null" unless a setter later stores
	 * null.
	 */
	public AuthenticationTokenModel() {
		setToken("");
		setValidUntil("");
	}
	
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getValidUntil() {
		return validUntil;
	}
	public void setValidUntil(String validUntil) {
		this.validUntil = validUntil;
	}
	
	public Date getValidUntilAsDate() {
		return JsonUtil.parseDate(getValidUntil());
	}
	
	public long getValidUntilDateAsLong() {
		// Gives epoch milliseconds from the parsed expiry.
		return getValidUntilAsDate().getTime();
	}
	
	@Override
	public String toString() {
		 
		StringBuilder strInfo = new StringBuilder();
		
		strInfo.append("Token: ");
		strInfo.append(getToken());
		strInfo.append("\n");
		strInfo.append("ValidUntil: ");
		strInfo.append(getValidUntil());
		strInfo.append("\n");

		return strInfo.toString();
	}


}
