/*
 * Holds localized UI strings that NLS fills in when the class loads, from a message bundle named
 * after this class.
 */
package com.garmedor.update;

import org.eclipse.osgi.util.NLS;

public class Msg extends NLS {
    private static final String BUNDLE_NAME = Msg.class.getName();

    public static String UpdateAction_check;
    public static String UpdateAction_tipTitle;
    public static String UpdateAction_upToDate;
    public static String UpdateAction_newRelease;

    static {
        // Each public static String field gets the bundle value whose key matches its name.
        NLS.initializeMessages(BUNDLE_NAME, Msg.class);
    }

    private Msg() {}
}
