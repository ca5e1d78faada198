package beldaNex;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * The workbench window: a File menu with New (the new-keystore wizard among the new wizards), Save
 * (the active editor's doSave) and Exit, since the window has no navigator view.
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}

	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		return new ActionBarAdvisor(configurer) {
			protected void makeActions(IWorkbenchWindow window) {
				IWorkbenchAction newAction = ActionFactory.NEW.create(window);
				// The action's own label is "Other...", as in the IDE's New submenu.
				newAction.setText("&New");
				register(newAction);
				register(ActionFactory.SAVE.create(window));
				register(ActionFactory.QUIT.create(window));
			}

			protected void fillMenuBar(IMenuManager menuBar) {
				MenuManager fileMenu = new MenuManager("&File", IWorkbenchActionConstants.M_FILE);
				fileMenu.add(getAction(ActionFactory.NEW.getId()));
				fileMenu.add(getAction(ActionFactory.SAVE.getId()));
				fileMenu.add(getAction(ActionFactory.QUIT.getId()));
				menuBar.add(fileMenu);
			}
		};
	}

	public void preWindowOpen() {
		getWindowConfigurer().setTitle("BeldaNex");
	}
}
