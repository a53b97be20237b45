/*
 * A horizontal separator, Desk.gScrlArea wide and 2 pixels tall, that adds itself to the layered
 * pane.
 */
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class GSeparator extends JSeparator{
    public GSeparator() {
        setOrientation(SwingConstants.HORIZONTAL);
        setSize(Desk.gScrlArea,2);
        setVisible(true);
        Constants.lPane.add(this);
    }
}
