package org.melnenor.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** Answers the program's dialogs from the display thread, one step every 300 ms, on the innermost open dialog. */
public class Robot {

	/** Presses Enter in a native message box (its default button). */
	public static final Object ENTER = new Object();

	/**
	 * A String[] fills the dialog's text fields in order (null leaves one as it is); a String
	 * presses, or for a radio button selects, the button of that text; a Consumer<Shell> reads the
	 * dialog. A step waits for its dialog for up to six seconds.
	 */
	public static void answer(Display display, Object... steps) {
		generation++;
		tick(display, steps, 0, 0);
	}

	private static int generation = 0;

	@SuppressWarnings("unchecked")
	private static void tick(Display display, Object[] steps, int i, int tries) {
		if (i == steps.length) {
			// whatever a failing run leaves open is closed, so that the test ends
			int current = generation;
			display.timerExec(3000, () -> {
				for (Shell left = dialog(display); current == generation && left != null; left = dialog(display))
					left.dispose();
			});
			return;
		}
		display.timerExec(300, () -> {
			Shell dialog = dialog(display);
			Object step = steps[i];
			Runnable act = null;
			if (step == ENTER) {
				act = () -> {
					for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
						Event e = new Event();
						e.type = type;
						e.character = '\r';
						e.keyCode = SWT.CR;
						display.post(e);
					}
				};
			} else if (dialog == null) {
				// not up yet
			} else if (step instanceof String[]) {
				List<Text> texts = find(dialog, Text.class);
				String[] values = (String[]) step;
				act = () -> {
					for (int k = 0; k < values.length; k++)
						if (values[k] != null)
							texts.get(k).setText(values[k]);
				};
			} else if (step instanceof String) {
				for (Button b : find(dialog, Button.class)) {
					if (act == null && step.equals(b.getText())) {
						act = () -> {
							if ((b.getStyle() & SWT.RADIO) != 0) {
								for (Control c : b.getParent().getChildren())
									if (c instanceof Button)
										((Button) c).setSelection(c == b);
							}
							b.notifyListeners(SWT.Selection, new Event());
						};
					}
				}
			} else {
				act = () -> ((Consumer<Shell>) step).accept(dialog);
			}
			// the next step is due before this one runs, since a press may open a dialog whose loop runs on
			tick(display, steps, act != null || tries > 20 ? i + 1 : i, act != null ? 0 : tries + 1);
			if (act != null)
				act.run();
		});
	}

	/** The visible dialog that has no visible dialog of its own; the main window is none. */
	static Shell dialog(Display display) {
		for (Shell shell : display.getShells()) {
			if (shell.isDisposed() || !shell.isVisible() || shell instanceof BeldaNexShell)
				continue;
			boolean inner = true;
			for (Shell child : shell.getShells())
				inner &= !child.isVisible();
			if (inner)
				return shell;
		}
		return null;
	}

	public static <T> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Composite)
				found.addAll(find((Composite) c, type));
		}
		return found;
	}
}
