package com.garmedor.update;

import static com.garmedor.update.Product.*;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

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
        waitFor(() -> ((Object[]) find.invoke(manager, family)).length == 0);
        ui(() -> {});
        assertEquals(0, trayItems().length);
        close();
    }
}
