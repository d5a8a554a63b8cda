/*
 * Starts the product once against the newer site and keeps the notice from the automatic check
 * made when the window opened. Before each test every tray item is disposed, so notice reads the
 * one the test's own menu check creates. Each test points the product at another site first, and
 * the product is closed once after all tests.
 */
package com.garmedor.update;

import static com.garmedor.update.Product.*;
import static org.junit.Assert.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TrayItem;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** One start against a site with a newer release, then checks from the Help menu. */
public class UpdateCheckIT {
    private static String automaticNotice;

    @BeforeClass
    public static void startProduct() throws Exception {
        start("newer");
        automaticNotice = notice();
    }

    @Before
    public void removeNotices() throws Exception {
        display.syncExec(() -> {
            for (TrayItem item : display.getSystemTray().getItems())
                item.dispose();
        });
        // Disposal runs on the display thread; the wait makes sure the tray is empty before the
        // test begins.
        waitFor(() -> trayItems().length == 0);
    }

    @AfterClass
    public static void closeProduct() throws Exception {
        close();
    }

    @Test
    public void automaticCheckAnnouncesNewRelease() {
        assertEquals("GarmeDor 1.3.0 is available. Click here to see what is new.", automaticNotice);
    }

    @Test
    public void menuCheckSaysUpToDateAndClickRemovesNotice() throws Exception {
        setSite("uptodate");
        checkForUpdates();
        assertEquals(UP_TO_DATE, notice());
        // A selection on the notice, as a click would send, must make the tray empty again.
        display.syncExec(() -> display.getSystemTray().getItem(0).notifyListeners(SWT.Selection, null));
        waitFor(() -> trayItems().length == 0);
    }

    @Test
    public void newestGarmedorOrDelopiaReleaseCountsWithoutQualifier() throws Exception {
        setSite("rules");
        checkForUpdates();
        assertEquals("GarmeDor 1.4.0 is available. Click here to see what is new.", notice());
    }

    @Test
    public void missingUpdateSiteMeansUpToDate() throws Exception {
        // With the site property cleared, the check must still post the up-to-date notice.
        setSite(null);
        checkForUpdates();
        assertEquals(UP_TO_DATE, notice());
    }
}
