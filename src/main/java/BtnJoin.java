/*
 * Builds a transparent, unfocusable button with large bold italic Arial text that turns blue while
 * the mouse is over it and returns to WinMenu.thisBlack when the mouse leaves.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

class BtnJoin extends JButton {
	//-----------------------------------------------------------
	public BtnJoin() {
	    setFocusPainted(false);
	    setBorderPainted(false);
	    setContentAreaFilled(false); // transparent
	    setOpaque(false);
		setFont(new Font("Arial", Font.BOLD | Font.ITALIC, 24));
		setFocusable(false);
	    addMouseListener(new MouseAdapter() {
	      public void mouseEntered(MouseEvent e) {
	        e.getComponent().setForeground(Color.BLUE);
	      }
	      public void mouseExited(MouseEvent e) {
	        e.getComponent().setForeground(WinMenu.thisBlack);
	      }
	    });
	}	
}
