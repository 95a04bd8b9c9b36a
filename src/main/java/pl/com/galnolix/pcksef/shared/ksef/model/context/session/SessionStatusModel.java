/*
 * Holds a session's status as mostly string fields: start date, authentication method, a nested
 * StatusModel, a token-redeemed flag and two refresh-date strings. Only the start date has parsing
 * helpers, which call JsonUtil.parseDate on every call. toString builds a line-per-field text for
 * logging.
 */
package pl.com.galnolix.pcksef.shared.ksef.model.context.session;

import java.util.Date;

import unnamed.JsonUtil;

public class SessionStatusModel {
	
	private String startDate;
	private String authenticationMethod;
	private StatusModel status;
	private boolean isTokenRedeemed;
	private String lastTokenRefreshDate;
	private String refreshTokenValidUntil;
	
	/**
	 * The constructor gives default values to the start date, method, status and flag only.
	 * lastTokenRefreshDate and refreshTokenValidUntil stay null until set, which is why toString
	 * checks those two for null.
	 */
	public SessionStatusModel() {
		setStartDate("");
		setAuthenticationMethod("");
		// A fresh StatusModel means getStatus does not return null on a new instance unless
		// setStatus is later given null.
		setStatus(new StatusModel());
		setTokenRedeemed(false);
	}
	
	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getAuthenticationMethod() {
		return authenticationMethod;
	}

	public void setAuthenticationMethod(String authenticationMethod) {
		this.authenticationMethod = authenticationMethod;
	}

	public StatusModel getStatus() {
		return status;
	}

	public void setStatus(StatusModel status) {
		this.status = status;
	}

	public Date getStartDateAsDate() {
		return JsonUtil.parseDate(getStartDate());
	}

	public boolean isTokenRedeemed() {
		return isTokenRedeemed;
	}

	/**
	 * The parameter has the same name as the field, so this. is needed to assign the field.
	 */
	public void setTokenRedeemed(boolean isTokenRedeemed) {
		this.isTokenRedeemed = isTokenRedeemed;
	}
	
	public String getLastTokenRefreshDate() {
		return lastTokenRefreshDate;
	}

	public void setLastTokenRefreshDate(String lastTokenRefreshDate) {
		this.lastTokenRefreshDate = lastTokenRefreshDate;
	}

	public String getRefreshTokenValidUntil() {
		return refreshTokenValidUntil;
	}

	public void setRefreshTokenValidUntil(String refreshTokenValidUntil) {
		this.refreshTokenValidUntil = refreshTokenValidUntil;
	}

	public long getStartDateAsLong() {
		// Gives epoch milliseconds from the parsed start date.
		return getStartDateAsDate().getTime();
	}

	@Override
	public String toString() {
		 
		StringBuilder strInfo = new StringBuilder();
		
		strInfo.append("StartDate: ");
		strInfo.append(getStartDate());
		strInfo.append("\n");
		strInfo.append("AuthenticationMethod: ");
		strInfo.append(getAuthenticationMethod());
		strInfo.append("\n");
		strInfo.append("Status: ");
		// StringBuilder appends the StatusModel through its own toString, or the text "null" if
		// the status was set to null.
		strInfo.append(getStatus());
		strInfo.append("\n");
		strInfo.append("IsTokenRedeemed: ");
		strInfo.append(isTokenRedeemed);
		strInfo.append("\n");
		strInfo.append("LastTokenRefreshDate: ");
		// These two refresh dates are the only fields with no constructor default, so they are the
		// only ones guarded here.
		if (getLastTokenRefreshDate() != null) {
			strInfo.append(getLastTokenRefreshDate());
		}
		strInfo.append("\n");
		strInfo.append("RefreshTokenValidUntil:");
		if (getRefreshTokenValidUntil() != null) {
			strInfo.append(getRefreshTokenValidUntil());
		}
		strInfo.append("\n");

		return strInfo.toString();
	}

}
