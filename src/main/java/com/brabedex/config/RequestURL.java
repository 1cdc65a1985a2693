package com.brabedex.config;

public class RequestURL {

	/**
	 * The magazine server's address. The system property "magazine.server" points runs and tests
	 * at another server, such as the stand-in on this machine.
	 */
	public static String getServer() {
		return System.getProperty("magazine.server", "https://www.magazine-platform.example");
	}

	public static String PLATFORM(boolean isTablet) {
		return isTablet ? "androidtablet" : "androidphone";
	}
}
