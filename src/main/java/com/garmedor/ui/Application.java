/*
 * Starts an Eclipse workbench on a new SWT display, opens its first window in a fixed perspective
 * and, once that window is open, runs an update action bound to it. createAndRunWorkbench blocks
 * until the workbench shuts down, and start then reports EXIT_OK whatever that call returned. The
 * display is disposed on both normal return and failure. The nested perspective factory adds
 * nothing, so the perspective starts with an empty layout.
 */
package com.garmedor.ui;

import com.garmedor.update.internal.UpdateAction;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/** The GarmeDor product: a workbench window that checks for updates once it is open. */
public class Application implements IApplication {
    private static final String PERSPECTIVE_ID = "com.garmedor.update.perspective";

    public Object start(IApplicationContext context) {
        Display display = PlatformUI.createDisplay();
        try {
            PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
                public String getInitialWindowPerspectiveId() {
                    return PERSPECTIVE_ID;
                }

                public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
                        IWorkbenchWindowConfigurer configurer) {
                    return new WorkbenchWindowAdvisor(configurer) {
                        // Called once per window after it is shown; the action gets that window
                        // through init before it runs, and run is given null.
                        public void postWindowOpen() {
                            UpdateAction action = new UpdateAction();
                            action.init(getWindowConfigurer().getWindow());
                            action.run(null);
                        }
                    };
                }
            });
            return EXIT_OK;
        } finally {
            // Reached only after the workbench has ended or failed, so nothing still uses the
            // display.
            display.dispose();
        }
    }

    public void stop() {}

    public static class Perspective implements IPerspectiveFactory {
        public void createInitialLayout(IPageLayout layout) {}
    }
}
