/*
 * Static helpers that compute positions on screen from the client area of the display a shell
 * belongs to.
 */
package org.melnenor.client;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public class GuiPositionUtil {

	/**
	 * constructor
	 */
	private GuiPositionUtil() {

	}
	/**
	 * Returns the centre point of the client area, not a top-left corner for placing a window.
	 */
	public static Point getCentreOfWindow(Shell shell) {

		Device device = shell.getDisplay();// deferencing display device

		int iX = device.getClientArea().x + device.getClientArea().width / 2;
		int iY = device.getClientArea().y + device.getClientArea().height / 2;

		return new Point(iX, iY);
	}

	/**
	 * Returns the top-left corner that centres a w-by-h window; for example, an area with x 0 and
	 * width 1920 and a w of 400 gives x = (1920 - 400) / 2 = 760.
	 */
	public static Point getCentreOfWindow(Shell shell, int w, int h) {

		Device device = shell.getDisplay();// deferencing display device

		int iX = device.getClientArea().x + (device.getClientArea().width - w)/ 2;
		int iY = device.getClientArea().y + (device.getClientArea().height - h)/ 2;

		return new Point(iX, iY);
	}

	/**
	 * This ignores the client area's x and y origin, unlike getCentreOfWindow(Shell), so the two
	 * give different results when the area does not start at 0,0.
	 */
	public static Point getCentreOfDesktop(Shell shell) {

		Device device = shell.getDisplay();// deferencing display device

		int iX = device.getClientArea().width / 2;
		int iY = device.getClientArea().height / 2;

		return new Point(iX, iY);
	}
}
