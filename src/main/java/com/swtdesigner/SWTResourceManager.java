/*
 * Keeps one static map per resource kind and returns the cached object on a repeat request,
 * creating it only on first use.
 */
package com.swtdesigner;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Caches the colours, fonts and cursors of the designer-built windows, so that each is made once.
 */
public class SWTResourceManager {

	private static Map<RGB, Color> colors = new HashMap<RGB, Color>();
	private static Map<String, Font> fonts = new HashMap<String, Font>();
	private static Map<Integer, Cursor> cursors = new HashMap<Integer, Cursor>();

	public static Color getColor(int r, int g, int b) {
		RGB rgb = new RGB(r, g, b);
		Color color = colors.get(rgb);
		if (color == null) {
			// Made on the display of the calling thread, so callers are expected to be on an SWT
			// UI thread.
			color = new Color(Display.getCurrent(), rgb);
			colors.put(rgb, color);
		}
		return color;
	}

	public static Font getFont(String name, int height, int style) {
		// Name, height and style joined with '|' form the key, so Arial at height 10 in bold
		// becomes "Arial|10|1".
		String key = name + '|' + height + '|' + style;
		Font font = fonts.get(key);
		if (font == null) {
			font = new Font(Display.getCurrent(), name, height, style);
			fonts.put(key, font);
		}
		return font;
	}

	public static Cursor getCursor(int id) {
		Cursor cursor = cursors.get(id);
		if (cursor == null) {
			cursor = new Cursor(Display.getDefault(), id);
			cursors.put(id, cursor);
		}
		return cursor;
	}
}
