/*
 * Workbench advisor that gives each new window its own window advisor and opens the first window
 * in one fixed perspective.
 */
package beldaNex;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {
 
    private static final String PERSPECTIVE_ID = "BeldaNex.perspective";
 
    /**
     * Called by the workbench for each window it opens; the configurer is handed on unchanged.
     */
    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        return new ApplicationWorkbenchWindowAdvisor(configurer);
    }
 
    public String getInitialWindowPerspectiveId() {
        return PERSPECTIVE_ID;
    }
 
    }
