/*
 * Provides localized message strings whose static fields Eclipse NLS fills from a properties
 * bundle.
 */
package com.garmedor.update.internal;

import org.eclipse.osgi.util.NLS;

public class Msg extends NLS {
    
    private static final String BUNDLE_NAME = Msg.class.getName(); //$NON-NLS-1$
    
    public static String UpdateAction_check;
    public static String UpdateAction_newRelease;
    public static String UpdateAction_tipTitle;
    public static String UpdateAction_upToDate;
    
    static {
        // Each public static String field gets the bundle value whose key matches its name.
        NLS.initializeMessages(BUNDLE_NAME, Msg.class);
    }
    
    private Msg() {
    }
    
}
