/*
 * Runs the product inside the test JVM: the Eclipse launcher runs on its own thread while the test
 * drives the workbench through the SWT Display that thread creates. start must come first, since
 * thread and display are set only there. Each other method hands its UI work to the display thread
 * with syncExec or syncCall, and waits poll through waitFor. The update site is a system property,
 * so setSite can change it between checks while the product runs. close closes the workbench shell
 * and waits for the launcher thread.
 */
package com.garmedor.update;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TrayItem;

/** Starts the GarmeDor product laid out under target/garmedor in this JVM, sharing SWT with the test. */
class Product {
    static final String UP_TO_DATE = "GarmeDor is up to date.";

    static Thread thread;
    static Display display;

    static void start(String site) throws Exception {
        setSite(site);
        // The install directory comes from the install system property; without it new File throws
        // NullPointerException.
        File install = new File(System.getProperty("install"));
        Map<String, String> properties = new HashMap<>();
        properties.put("osgi.install.area", install.toURI().toString());
        properties.put("osgi.syspath", new File(install, "plugins").getPath());
        properties.put("osgi.instance.area", new File(install, "../workspace").toURI().toString());
        // The app class loader becomes the bundles' parent and SWT packages are boot-delegated to
        // it, so product and test share one set of SWT classes and the test can touch the
        // product's widgets.
        properties.put("osgi.parentClassloader", "app");
        properties.put("org.osgi.framework.bootdelegation", "org.eclipse.swt.*");
        EclipseStarter.setInitialProperties(properties);
        // EclipseStarter.run blocks until the framework stops, so it gets its own thread; a
        // failure there ends only that thread.
        thread = new Thread(() -> {
            try {
                EclipseStarter.run(new String[0], null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        thread.start();
        // findDisplay gives the display bound to the launcher thread once it exists; the
        // assignment inside the condition keeps it.
        waitFor(() -> (display = Display.findDisplay(thread)) != null);
        waitFor(() -> {
            try {
                return display.syncCall(() -> workbenchShell() != null && workbenchShell().isVisible());
            } catch (NullPointerException e) {
                return false; // found before the Display's constructor has ended
            }
        });
    }

    /**
     * join waits up to 60 s and returns without failing if the launcher thread is still running.
     */
    static void close() throws Exception {
        display.syncExec(() -> workbenchShell().close());
        thread.join(60000);
    }

    /** Points garmedor.updatesite at a site under the test resources, or clears it for null. */
    static void setSite(String site) {
        // For an unknown site name getResource gives null and toString throws
        // NullPointerException.
        if (site == null)
            System.clearProperty("garmedor.updatesite");
        else
            System.setProperty("garmedor.updatesite", Product.class.getResource("/sites/" + site + "/").toString());
    }

    /** Help > Check for Updates, as a click would. */
    static void checkForUpdates() {
        // Sending SWT.Show to each top menu first lets menus that fill themselves on show create
        // their items; no item titled Check for Updates fails the test.
        assertTrue(display.syncCall(() -> {
            for (MenuItem menu : workbenchShell().getMenuBar().getItems()) {
                menu.getMenu().notifyListeners(SWT.Show, new Event());
                for (MenuItem item : menu.getMenu().getItems()) {
                    if (item.getText().equals("Check for Updates")) {
                        item.notifyListeners(SWT.Selection, new Event());
                        return true;
                    }
                }
            }
            return false;
        }));
    }

    /** Waits for the tray notice and gives its text. */
    static String notice() throws Exception {
        waitFor(() -> trayItems().length > 0);
        // Only item 0 is read, so with several notices the first one's tooltip is returned.
        return display.syncCall(() -> display.getSystemTray().getItem(0).getToolTipText());
    }

    static TrayItem[] trayItems() {
        return display.syncCall(() -> display.getSystemTray().getItems());
    }

    /**
     * The first shell with a menu bar, or null before the workbench window exists; must run on the
     * display thread.
     */
    static Shell workbenchShell() {
        for (Shell shell : display.getShells())
            if (shell.getMenuBar() != null)
                return shell;
        return null;
    }

    /**
     * A condition that throws ends the wait with that exception; otherwise it fails with timed out
     * once 60 s have passed.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; !condition.call(); Thread.sleep(100))
            assertTrue("timed out", System.currentTimeMillis() < end);
    }
}
