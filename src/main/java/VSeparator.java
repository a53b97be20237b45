import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * This vertical separator is used between the bars.
 */
@SuppressWarnings("serial")
public class VSeparator extends JSeparator {
	
	 /**
	  * The separator adds itself to the layered pane, so constructing it is enough to show it.
	  */
	 public VSeparator() {
		 super.setOrientation(SwingConstants.VERTICAL);
		 super.setSize(2, Desk.GAME_HEIGHT);
		 super.setVisible(true);
		 Constants.lPane.add(this);  // Adds the separator to the layered pane
	 }

}
