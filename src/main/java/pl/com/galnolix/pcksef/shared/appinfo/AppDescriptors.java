/*
 * Creates AppDescriptor values; create rejects a non-positive year or negative numbers, and
 * createDefault gives the all-zero descriptor used when that happens.
 */
package pl.com.galnolix.pcksef.shared.appinfo;

public class AppDescriptors {

	public static AppDescriptor create(int year, int major, int minor) {
		if (year < 1 || major < 0 || minor < 0) {
			throw new IllegalArgumentException("Niepoprawna wersja: " + year + "." + major + "." + minor);
		}
		return new AppDescriptor(year, major, minor);
	}

	public static AppDescriptor createDefault() {
		return new AppDescriptor(0, 0, 0);
	}

}
