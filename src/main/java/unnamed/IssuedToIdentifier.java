/*
 * Identifier of a subject in an API subject list: its type (e.g. onip) and the identifier itself.
 */
package unnamed;

public class IssuedToIdentifier {

	private String type;
	private String identifier;

	public String getType() {
		return type;
	}

	public String getIdentifier() {
		return identifier;
	}

}
