/*
 * The program's four-part version; asString joins the parts with dots.
 */
package unnamed;

public record ProgramVersion(int major, int minor, int release, int build) {

	public String asString() {
		return major + "." + minor + "." + release + "." + build;
	}

}
