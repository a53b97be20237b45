/*
 * A transparent-looking button whose text comes from the messages bundle by key, sized to its
 * preferred size.
 */
import javax.swing.JButton;

public class HelpButton extends JButton{
    public HelpButton(String lbCode) {
        setText(Evolution.messages.getString(lbCode));
        setFocusPainted(false);
        setContentAreaFilled(false);
        validate();
        setSize(getPreferredSize());
    }
}
