/*
 * Release descriptor of the application: year, major and minor number, e.g. 2026.1.1.
 */
package pl.com.galnolix.pcksef.shared.appinfo;

public record AppDescriptor(int year, int major, int minor) {

	@Override
	public String toString() {
		return year + "." + major + "." + minor;
	}

}
