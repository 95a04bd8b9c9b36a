/*
 * Static factory that passes the four version parts unchanged to the ProgramVersion record.
 */
package unnamed;

/** Builds ProgramVersion values. */
public class ProgramVersionFactory {

	public static ProgramVersion create(int major, int minor, int release, int build) {
		return new ProgramVersion(major, minor, release, build);
	}

}
