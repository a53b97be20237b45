/*
 * A transparent, hidden, null-layout panel with a fixed 2-pixel frame width constant.
 */
import javax.swing.JPanel;

public class FramePanel extends JPanel implements EvolConstants{
    //кадр для выделении существа
    static final int FRAME_WIDTH = 2;

    public FramePanel () {
        setLayout(null);
        setOpaque(false);
        setVisible(false);
    }
}
