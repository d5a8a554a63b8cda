/*
 * Exposes localized update-check messages as static strings, which Eclipse NLS fills from a
 * properties bundle when the class loads.
 */
package com.garmedor.update;

import org.eclipse.osgi.util.NLS;

public class UpdateMessages extends NLS {
	private static final String BUNDLE_NAME = UpdateMessages.class.getName();

	private UpdateMessages() {
	}

	/**
	 * NLS assigns each field the bundle value whose key matches the field name exactly, so
	 * renaming a field requires renaming its key.
	 */
	public static String UpdateAction_checkForUpdates;
	public static String UpdateAction_newUpdatesWithVersion;
	public static String UpdateAction_newUpdatesText;
	public static String UpdateAction_noNewUpdates;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, UpdateMessages.class);
	}

}
