/*
 * Checks for newer product releases and reports the result through a system tray balloon. An
 * invocation resolves a workbench window, sets the shell's run flag, and builds an update search
 * limited to the site given by a system property. A user job opens the installer at once.
 * Otherwise a completion listener picks the highest new version among matching features and
 * compares it with the product bundle's version. It then hands a message to the UI thread, where
 * the tray item and tooltip dispose of each other on a click or on disposal.
 */
package com.garmedor.update.internal;

import com.garmedor.ui.TrayItemHelper;
import com.garmedor.ui.UIUtil;
import com.garmedor.update.Msg;
import com.deltopia.util.OS;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.TrayItem;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.actions.CommandAction;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.VersionedIdentifier;
import org.eclipse.update.operations.IInstallFeatureOperation;
import org.eclipse.update.search.BackLevelFilter;
import org.eclipse.update.search.EnvironmentFilter;
import org.eclipse.update.search.UpdateSearchRequest;
import org.eclipse.update.search.UpdateSearchScope;
import org.eclipse.update.ui.UpdateJob;
import org.eclipse.update.ui.UpdateManagerUI;

@SuppressWarnings("restriction")
public class UpdateAction extends CommandAction implements IActionDelegate2,
        IWorkbenchWindowActionDelegate {
    /**
     * Opened in the browser when the user clicks a notification that announced a new release.
     */
    private static final String NEW_UPDATES_DISPLAY_URL =
            "http://www.vendor.example/new-and-noteworthy.jsp";

    /**
     * How long the 'up to date' notice stays before it removes itself: 30000 ms is thirty seconds.
     */
    private static final int NO_UPDATES_NOTIFICATION_MILLISECONDS = 30000;

    /**
     * Set by init(IWorkbenchWindow); while null, runWithEvent falls back to the active workbench
     * window.
     */
    private IWorkbenchWindow window;

    public void dispose() {}

    /**
     * Adds the two filters, then replaces the scope given to the constructor with one that holds
     * only the site named by the garmedor.updatesite property.
     */
    private UpdateSearchRequest getSearchRequest() {
        UpdateSearchRequest sr =
                new UpdateSearchRequest(UpdateSearchRequest.createDefaultSiteSearchCategory(),
                        new UpdateSearchScope());
        sr.addFilter(new BackLevelFilter());
        sr.addFilter(new EnvironmentFilter());
        UpdateSearchScope scope = new UpdateSearchScope();
        try {
            scope.addSearchSite("GarmeDor update site", new URL(System.getProperty("garmedor.updatesite")), null);
        } catch (MalformedURLException ex) {
            // Missing or invalid update site: search with an empty scope.
        }
        sr.setScope(scope);
        return sr;
    }

    public void init(IAction action) {}

    public void init(IWorkbenchWindow window) {
        this.window = window;
    }

    /**
     * Called when the update job finishes; any result other than OK_STATUS ends it with no notice.
     * Otherwise it finds the best offered version among features with the two id prefixes and
     * decides whether it is newer than the running product.
     */
    private void jobDone(final UpdateJob job, IJobChangeEvent event, final Shell ui, boolean automatic) {
        if (!Status.OK_STATUS.equals(event.getResult()))
            return;

        IInstallFeatureOperation[] updates = job.getUpdates();
        PluginVersionIdentifier newestVersion = null;

        if (updates != null) {
            for (int i = 0; i < updates.length; i++) {
                IInstallFeatureOperation op = updates[i];
                VersionedIdentifier vi = op.getFeature().getVersionedIdentifier();
                String id = vi.getIdentifier();

                // Features with other id prefixes are left out of the notification.
                if (id.startsWith("com.delopia") || id.startsWith("com.garmedor")) {
                    PluginVersionIdentifier oldestVersion = null;
                    IFeature oldFeature = op.getOldFeature();
                    if (oldFeature != null)
                        oldestVersion = oldFeature.getVersionedIdentifier().getVersion();

                    PluginVersionIdentifier thisNewestVersion = vi.getVersion();

                    // A candidate must beat both the version it replaces (any version wins when
                    // there is no old feature) and the best so far; e.g. old 1.2.0 with candidates
                    // 1.3.0 then 1.2.5 leaves 1.3.0.
                    if ((oldestVersion == null || thisNewestVersion.isGreaterThan(oldestVersion))
                            && (newestVersion == null || thisNewestVersion.isGreaterThan(newestVersion)))
                        newestVersion = thisNewestVersion;
                }
            }
        }

        boolean newUpdates;
        final String message;

        if (newestVersion != null) {
            // The installed version comes from the product's defining bundle; with no
            // Bundle-Version header, any found version counts as new.
            Object oldVer =
                    Platform.getProduct().getDefiningBundle().getHeaders().get("Bundle-Version");
            newUpdates = oldVer == null || newestVersion.isGreaterThan(
                            new PluginVersionIdentifier(oldVer.toString()));

            if (newUpdates) {
                // Shown as major.minor.service, without the qualifier.
                StringBuffer sb = new StringBuffer();
                sb.append(newestVersion.getMajorComponent());
                sb.append('.');
                sb.append(newestVersion.getMinorComponent());
                sb.append('.');
                sb.append(newestVersion.getServiceComponent());
                // The assembled text, e.g. 2.1.3, fills the placeholder of the new-release
                // message.
                message = NLS.bind(Msg.UpdateAction_newRelease, sb);
            } else {
                message = Msg.UpdateAction_upToDate;
            }
        } else {
            newUpdates = false;
            message = Msg.UpdateAction_upToDate;
        }

        // An automatic check (no triggering event) stays quiet when nothing is new, while an
        // event-driven check always reports; asyncExec moves the tray work onto the display's UI
        // thread.
        if (!ui.isDisposed() && (newUpdates || !automatic)) {
            ui.getDisplay().asyncExec(new Runnable() {
                public void run() {
                    jobDoneInUi(Msg.UpdateAction_tipTitle, message, ui, newUpdates);
                }
            });
        }
    }

    /**
     * Shows the message as a balloon on a tray item created for the shell; if no tray item can be
     * made, nothing is shown.
     */
    private void jobDoneInUi(String title, String message, final Shell ui, final boolean newUpdates) {
        final TrayItem trayItem = TrayItemHelper.createTrayItem(ui);
        if (trayItem == null)
            return;

        // The plain tray tooltip text is set on every platform except OS X.
        if (!OS.OSX)
            trayItem.setToolTipText(message);

        final ToolTip toolTip = new ToolTip(ui, 6208);
        // With auto-hide off, the balloon stays until the listener or the timer below disposes it.
        toolTip.setAutoHide(false);
        toolTip.setMessage(message);
        toolTip.setText(title);
        trayItem.setToolTip(toolTip);

        // One listener serves both widgets. A click on either opens the release page only when a
        // new release was announced, then falls through to disposal. Disposal of either one
        // schedules disposal of both, so neither outlives the other.
        Listener listener = new Listener() {
            public void handleEvent(Event event) {
                switch (event.type) {
                    case SWT.Selection:
                        if (newUpdates)
                            Program.launch(NEW_UPDATES_DISPLAY_URL);
                    // Fall through.
                    case SWT.Dispose:
                        // Disposal of both is deferred to a later turn of the UI loop and skipped
                        // once the source widget or the shell is already disposed.
                        if (!event.widget.isDisposed() && !ui.isDisposed()) {
                            ui.getDisplay().asyncExec(new Runnable() {
                                public void run() {
                                    trayItem.dispose();
                                    toolTip.dispose();
                                }
                            });
                        }
                }
            }
        };

        trayItem.addListener(SWT.Dispose, listener);
        trayItem.addListener(SWT.Selection, listener);
        toolTip.addListener(SWT.Dispose, listener);
        toolTip.addListener(SWT.Selection, listener);

        // Show the tooltip after a short delay.
        toolTip.getDisplay().timerExec(100, new Runnable() {
            public void run() {
                // The balloon may already be gone if it was clicked or disposed within those 100
                // ms.
                if (!toolTip.isDisposed()) {
                    toolTip.setVisible(true);
                }
            }
        });

        // Only the 'up to date' notice times out; a new-release notice stays until it is clicked
        // or disposed.
        if (!newUpdates) {
            trayItem.getDisplay().timerExec(
                            NO_UPDATES_NOTIFICATION_MILLISECONDS,
                            new Runnable() {
                                public void run() {
                                    // This will dispose everything.
                                    if (!trayItem.isDisposed()) {
                                        // The synthetic Selection runs the listener, which skips
                                        // the browser launch because newUpdates is false here.
                                        trayItem.notifyListeners(SWT.Selection, null);
                                    }
                                }
                            });
        }
    }

    /**
     * Passes a null event, so jobDone treats the check as automatic and reports only a new
     * release.
     */
    public void run(IAction action) {
        runWithEvent(action, null);
    }

    /**
     * Sets the shell's shared run flag, if one is stored under the UIUtil key, then starts the
     * update search.
     */
    private void run(IWorkbenchWindow window, Event event) {
        final Shell shell = window.getShell();

        // The flag is a one-element array, so it can be changed in place; the write happens under
        // the array's own monitor.
        boolean[] running = (boolean[])shell.getData(UIUtil.CHECK_FOR_UPDATES_IS_RUN_KEY);
        if (running != null) {
            synchronized (running) {
                running[0] = true;
            }
        }

        final UpdateJob job = new UpdateJob(Msg.UpdateAction_check, getSearchRequest());
        // A user job goes straight to the installer dialog under a busy cursor; any other job runs
        // in the background and reports through jobDone.
        if (job.isUser()) {
            job.setPriority(Job.INTERACTIVE);
            BusyIndicator.showWhile(shell.getDisplay(), new Runnable() {
                public void run() {
                    UpdateManagerUI.openInstaller(shell, job);
                }
            });
        } else {
            boolean automatic = event == null;
            // The listener is added before schedule() so the done notification cannot be missed.
            job.addJobChangeListener(new JobChangeAdapter() {
                public void done(IJobChangeEvent event) {
                    jobDone(job, event, shell, automatic);
                }
            });
            job.schedule();
        }
    }

    /**
     * With an event and no action, the check is not automatic and always reports its result.
     */
    public void runWithEvent(Event event) {
        runWithEvent(null, event);
    }

    /**
     * Uses the window from init, or the active workbench window if init was never called.
     */
    public void runWithEvent(IAction action, Event event) {
        IWorkbenchWindow window = this.window;

        if (window == null) {
            window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        }

        run(window, event);
    }

    public void selectionChanged(IAction action, ISelection selection) {}
}
