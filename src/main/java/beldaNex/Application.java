/*
 * Runs the workbench on a new display with ApplicationWorkbenchAdvisor, turning a restart result
 * into EXIT_RESTART and any other result into EXIT_OK; stop closes a running workbench from its
 * display thread.
 */
package beldaNex;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/** The application the host starts: it runs the workbench with ApplicationWorkbenchAdvisor. */
public class Application implements IApplication {

	public Object start(IApplicationContext context) {
		Display display = PlatformUI.createDisplay();
		try {
			int code = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
			return code == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	public void stop() {
		// syncExec runs the close on the UI thread, as SWT requires, and waits until it is done.
		if (PlatformUI.isWorkbenchRunning())
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
				public void run() {
					PlatformUI.getWorkbench().close();
				}
			});
	}
}
