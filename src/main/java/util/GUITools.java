package util;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class GUITools {
	/**
	 * Make all the given components the same size as the widest of them.
	 * 
	 * @param cs the components to manipulate
	 */
	public static void makeSameSize(JComponent ... cs) {
		// At least one component is required, or indexing cs[0] throws.
		Dimension maxSize = cs[0].getPreferredSize();
		for (JComponent c : cs) {
			if (c.getPreferredSize().width > maxSize.width) {
				// The widest component's whole size is taken, so its height applies to all.
				maxSize = c.getPreferredSize();
			}
		}
		for (JComponent c : cs) {
			c.setPreferredSize(maxSize);
			c.setMinimumSize(maxSize);
			c.setMaximumSize(maxSize);
		}
	}
	
	/**
	 * Fix the text field height to its preferred height.
	 * 
	 * @param field the text field to alter
	 */
	public static void fixTextFieldSize(JTextField field) {
		// Height comes from the preferred viewport size and the width is kept, so only horizontal
		// stretching remains.
		Dimension size = field.getPreferredScrollableViewportSize();
		size.width = field.getMaximumSize().width;
		field.setMaximumSize(size);
	}
}
