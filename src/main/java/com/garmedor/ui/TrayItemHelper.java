package com.garmedor.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;

public class TrayItemHelper {
    /** A new item in the display's system tray, or null where the display has none. */
    public static TrayItem createTrayItem(Shell shell) {
        Display display = shell.getDisplay();
        Tray tray = display.getSystemTray();
        // Some platforms have no system tray; callers must handle null.
        if (tray == null)
            return null;
        // The caller owns the item and must dispose it.
        TrayItem item = new TrayItem(tray, SWT.NONE);
        item.setImage(display.getSystemImage(SWT.ICON_INFORMATION));
        return item;
    }

    private TrayItemHelper() {}
}
