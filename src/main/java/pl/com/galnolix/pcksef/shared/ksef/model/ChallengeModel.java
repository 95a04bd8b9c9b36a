/*
 * Holds a challenge string and the timestamp string that came with it. The timestamp is parsed
 * through JsonUtil on each call, and toString writes both values with null guards.
 */
package pl.com.galnolix.pcksef.shared.ksef.model;

import java.util.Date;

import unnamed.JsonUtil;

public class ChallengeModel {

	/**
	 * There is no constructor, so both fields start as null until set.
	 */
	private String timestamp;
	private String challenge;

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getChallenge() {
		return challenge;
	}

	public void setChallenge(String challenge) {
		this.challenge = challenge;
	}
	
	public Date getTimestampAsDate() {
		return JsonUtil.parseDate(getTimestamp());
	}

	public long getTimestampAsLong() {
		// Gives epoch milliseconds from the parsed timestamp, the same value Date.getTime would
		// return.
		return getTimestampAsDate().toInstant().toEpochMilli();
	}
	
	@Override
	public String toString() {
		StringBuilder strInfo = new StringBuilder();

		strInfo.append("Timestamp: ");
		// The null check leaves the label with an empty value, so "null" is not printed for a
		// field that was never set.
		if (getTimestamp() != null) {
			strInfo.append(getTimestamp());
		}
		strInfo.append("\n");
		strInfo.append("Challenge: ");
		if (getChallenge() != null){
			strInfo.append(getChallenge());
		}
		strInfo.append("\n");
		return strInfo.toString();
	}

}
