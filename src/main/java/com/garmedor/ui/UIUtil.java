package com.garmedor.ui;

/**
 * Holds shared keys only; never instantiated.
 */
public class UIUtil {
    /** Shell data: a boolean[1] that a check for updates sets once it has run. */
    public static final String CHECK_FOR_UPDATES_IS_RUN_KEY = "com.garmedor.ui.checkForUpdatesIsRun";

    private UIUtil() {}
}
