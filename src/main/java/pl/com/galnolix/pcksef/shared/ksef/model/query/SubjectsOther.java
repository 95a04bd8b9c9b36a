/*
 * Holds three query values: an issued-to identifier, an issued-to name and a subject type string.
 * Each has a plain getter and setter.
 */
package pl.com.galnolix.pcksef.shared.ksef.model.query;

import unnamed.IssuedToIdentifier;
import unnamed.IssuedToName;

public class SubjectsOther {

	/**
	 * The class has no constructor, so all three fields stay null until their setters are called,
	 * and the getters return them exactly as stored.
	 */
	private IssuedToIdentifier issuedToIdentifier;
	private IssuedToName issuedToName;
	/**
	 * This is a free-form string, and this class does not check its value.
	 */
	private String subjectOtherType;

	public IssuedToIdentifier getIssuedToIdentifier() {
		return issuedToIdentifier;
	}

	public void setIssuedToIdentifier(IssuedToIdentifier issuedToIdentifier) {
		this.issuedToIdentifier = issuedToIdentifier;
	}

	public IssuedToName getIssuedToName() {
		return issuedToName;
	}

	public void setIssuedToName(IssuedToName issuedToName) {
		this.issuedToName = issuedToName;
	}

	public String getSubjectOtherType() {
		return subjectOtherType;
	}

	public void setSubjectOtherType(String subjectOtherType) {
		this.subjectOtherType = subjectOtherType;
	}

}
