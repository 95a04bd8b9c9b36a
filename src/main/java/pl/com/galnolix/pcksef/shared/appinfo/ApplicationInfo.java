/*
 * Holds the program's version data as static state shared by every caller. A ProgramVersion built
 * once when the class loads is returned by both getters, and getVersionString formats it through
 * asString. The year, major and minor numbers are passed to AppDescriptors.create by loadInfo.
 */
package pl.com.galnolix.pcksef.shared.appinfo;

import unnamed.ProgramVersion;
import unnamed.ProgramVersionFactory;

public class ApplicationInfo {
	
	private static ProgramVersion appInfo = ProgramVersionFactory.create(7, 9, 131, 142);
	private static int versionYear = 2026;
	private static int versionMajor = 1;
	private static int versionMinor = 1;

	public static String getVersionString() {
		return appInfo.asString();
	}

	public static ProgramVersion getInfo() {
		return appInfo;
	}
	/**
	 * Creates the descriptor from the configured version numbers; falls back to the
	 * default descriptor when that fails.
	 */
	public static AppDescriptor loadInfo() {
		try {
			return AppDescriptors.create(versionYear, versionMajor, versionMinor);
		} catch (Exception e) {
			// The stack trace goes only to standard error, so callers cannot tell the default
			// descriptor from a successfully built one.
			e.printStackTrace();
			return AppDescriptors.createDefault();
		}
	}

}
