/*
 * Forwards static calls to ApplicationInfo. getDescriptor runs loadInfo on every call, with its
 * fallback to the default.
 */
package pl.com.galnolix.pcksef.shared.appinfo;

import unnamed.ProgramVersion;

public class ApplicationInfoFacade {

	public static ProgramVersion getInfo() {
		return ApplicationInfo.getInfo();
	}

	public static AppDescriptor getDescriptor() {
		return ApplicationInfo.loadInfo();
	}

}
