package util;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class BoxUtils {
	/**
	 * A panel that lays its children out from top to bottom.
	 */
	public static JPanel createVerticalPanel() {
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		return p;
	}

	/**
	 * A panel that lays its children out from left to right.
	 */
	public static JPanel createHorizontalPanel() {
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		return p;
	}

	public static Component createVerticalStrut(int height) {
		return Box.createVerticalStrut(height);
	}

	public static Component createHorizontalStrut(int width) {
		return Box.createHorizontalStrut(width);
	}

	public static void setGroupAlignmentX(float alignment, JComponent ... cs) {
		for (JComponent c : cs) {
			c.setAlignmentX(alignment);
		}
	}

	public static void setGroupAlignmentY(float alignment, JComponent ... cs) {
		for (JComponent c : cs) {
			c.setAlignmentY(alignment);
		}
	}
}
