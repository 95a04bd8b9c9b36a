/*
 * Name of a subject in an API subject list: its type (e.g. fn) and the full and trade names.
 */
package unnamed;

public class IssuedToName {

	private String type;
	private String fullName;
	private String tradeName;

	public String getType() {
		return type;
	}

	public String getFullName() {
		return fullName;
	}

	public String getTradeName() {
		return tradeName;
	}

}
