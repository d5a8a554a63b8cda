package com.garmedor.update.internal;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.actions.CommandAction;

@SuppressWarnings("restriction")
public class UpdateAction extends CommandAction
		implements IActionDelegate2, IWorkbenchWindowActionDelegate {
	
	private static final String NEW_UPDATES_DISPLAY_URL =
			"http://updates.example/new-and-noteworthy.jsp";
	private static final int NO_UPDATES_NOTIFICATION_MILLISECONDS = 30000;
	
	
	private IWorkbenchWindow window;
	
	
	public UpdateAction() { }
	
	
	@Override
	public void dispose() { }
	
	@Override
	public void init(IAction action) { }
	
	@Override
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}
	
	@Override
	public void run(IAction action) {
		runWithEvent(action, null);
	}
	
	private void run(IWorkbenchWindow window, Event event) {
		// does nothing
	}
	
	@Override
	public void runWithEvent(Event event) {
		runWithEvent(null, event);
	}
	
	@Override
	public void runWithEvent(IAction action, Event event) {
		IWorkbenchWindow window = this.window;
		
		if (window == null) {
			window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		}
		
		run(window, event);
	}
	
	@Override
	public void selectionChanged(IAction action, ISelection selection) { }
	
}
