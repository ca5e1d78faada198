/*
 * Perspective factory that leaves the initial page layout exactly as it is given.
 */
package beldaNex;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory {
    public void createInitialLayout(IPageLayout layout) {
    }
}
