/*
 * Holds the library's version string and build number as public constants.
 */
package com.my.mcsocial;

public class MCSVersion {
	public static final String LIB_VERSION = "1.4.2";
	public static final String LIB_BUILD = "7925";
}
