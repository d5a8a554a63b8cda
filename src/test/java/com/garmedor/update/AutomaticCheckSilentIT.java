/*
 * Starts the product against the up-to-date site and checks that the automatic check leaves no
 * tray notice. It reaches the job classes by reflection on the bundles loaded in the framework, so
 * it asks the same job manager the product uses. It then waits until no job of the update job
 * family remains, flushes the UI thread and counts tray items.
 */
package com.garmedor.update;

import static com.garmedor.update.Product.*;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.Test;
import org.osgi.framework.Bundle;

public class AutomaticCheckSilentIT {
    @Test
    public void automaticCheckIsSilentWhenUpToDate() throws Exception {
        start("uptodate");
        Bundle jobs = bundle("org.eclipse.core.jobs");
        Object family = bundle("org.eclipse.update.ui").loadClass("org.eclipse.update.ui.UpdateJob")
                .getField("FAMILY").get(null);
        Object manager = jobs.loadClass("org.eclipse.core.runtime.jobs.Job").getMethod("getJobManager").invoke(null);
        Method find = jobs.loadClass("org.eclipse.core.runtime.jobs.IJobManager").getMethod("find", Object.class);
        // Polls every 100 ms for up to 60 s until find returns no job of that family.
        waitFor(() -> ((Object[]) find.invoke(manager, family)).length == 0);
        display.syncExec(() -> {}); // runs after what the finished job handed to the UI thread
        assertEquals(0, trayItems().length);
        close();
    }

    /**
     * Looks a bundle up by symbolic name among those installed in the running framework; a missing
     * one fails the test with its name.
     */
    private static Bundle bundle(String symbolicName) {
        for (Bundle bundle : EclipseStarter.getSystemBundleContext().getBundles())
            if (bundle.getSymbolicName().equals(symbolicName))
                return bundle;
        throw new AssertionError(symbolicName);
    }
}
