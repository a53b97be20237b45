/*
 * Shows chat lines as FadingLabel components stacked in a transparent panel on the chat layer,
 * with an input field that handleInput toggles on and off. Pressing Enter closes the field, shows
 * the typed line locally and sends it either to the "chat" attribute over the internet or appended
 * to the chat file. fireChat parses such records, shows only those from other players whose
 * counter is above the last one seen, and plays a sound once if anything new appeared. defSize
 * shrinks the panel to its minimum layout height, removing FadingLabels until the layout fits, and
 * anchors it above the bottom panel.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextField;

import util.BoxUtils;

//-----------------------------------------------------------------
public class Chat extends JPanel {
	static Font font = new Font("Verdana", Font.BOLD, 24);
	JTextField input;
	Component inputStrut;
	//-----------------------------------------------------------
	public Chat() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setOpaque(false);
		Constants.lPane.add(this);
		Constants.lPane.setLayer(this, Desk.ZLEV_CHAT);
	}

	//-----------------------------------------------------------
	static final int MARGIN = 15;
	public void defSize() {
		int ht = getMaximumSize().height;
		int wd = getMaximumSize().width;
		// Each pass removes the first FadingLabel in component order and measures the layout
		// again.
		while (true) {
			Dimension opt = getLayout().minimumLayoutSize(this);
			if (opt.height <= ht) {
				ht = opt.height;
				break;
			}
			for (int i = 0; i < getComponentCount(); i++)
				if (getComponent(i) instanceof FadingLabel) {
					((FadingLabel) getComponent(i)).remove();
					break;
				}
		}
		setSize(new Dimension(wd, ht));
		validate();
		// The left edge sits 2 + MARGIN right of the left panel; the bottom edge sits 22 pixels
		// above the bottom panel.
		setLocation(Desk.pnBackL.getWidth() + 2 + MARGIN,
				Desk.pnBackB.getLocation().y-2-getSize().height-20);
	}

	//-----------------------------------------------------------
	public void handleInput() {
		if (input == null)
			addInput();
		else
			removeInput(false);
	}

	//-----------------------------------------------------------
	public void addInput() {
		input = new JTextField("");
		input.setFont(font);
		input.setForeground(new Color(0, 0, 0, 254));
		input.setOpaque(false);
		input.setBorder(null);
		// The minimum width is set to the full maximum width so the box layout stretches the field
		// across the panel.
		input.setMinimumSize(new Dimension(getMaximumSize().width,
				input.getMinimumSize().height));
		add(input);
		inputStrut = BoxUtils.createVerticalStrut(5);
		add(inputStrut);
		validate();
		defSize();
		input.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				int key = e.getKeyCode();
				if (key == KeyEvent.VK_ENTER) {
					String txt = input.getText();
					// Relayout is skipped when a message is about to be shown.
					removeInput(txt.length() != 0);
					// Empty text only closes the input and is not sent.
					if (txt.length() == 0)
						return;
					new FadingLabel(Player.myself.toString() + ": " + txt);
					// Record format is player index, counter and text, separated by commas and
					// ended by \r; the counter rises with each message so receivers skip ones
					// already shown.
					String ms = Player.Players.indexOf(Player.myself) + "," + ++Player.myself.cntChat
							+ "," + txt + "\r";
					if (Evolution.internet)
						Util.replaceAttrib("chat", ms);
					else
						Util.strToFile(ms, Evolution.chatFile, true);
				}
			}
		});
		input.requestFocusInWindow();
	}

	//-----------------------------------------------------------
	public void removeInput(boolean noValidate) {
		// Requires an open input; handleInput only calls this when input is set.
		remove(input);
		remove(inputStrut);
		input = null;
		Evolution.winMain.requestFocus();
		if (!noValidate) {
			validate();
			defSize();
		}
	}

	//-----------------------------------------------------------
	public static void fireChat(String strk) {
		if (strk == null)
			return;
		boolean wasNew = false;
		StringTokenizer tz = new StringTokenizer(strk, "\r");
		while (tz.hasMoreTokens()) {
			String stms = tz.nextToken();
			StringTokenizer tzm = new StringTokenizer(stms, ",");
			// A record such as "2,7,hi" names player index 2 and counter 7.
			Player pl = Player.Players.get(Integer.parseInt(tzm.nextToken()));
			if (pl == Player.myself)
				continue;
			int cnt = Integer.parseInt(tzm.nextToken());
			// A counter at or below the last one seen means this message was already shown.
			if (pl.cntChat >= cnt)
				continue;
			pl.cntChat = cnt;
			int n = Util.at(stms, ",", 2);
			if (n == -1)
				continue;
			// The text is everything after position n, so commas inside it are kept.
			String txt = stms.substring(n + 1);
			new FadingLabel(pl.toString() + ": " + txt);
			wasNew = true;
		}
		if (wasNew)
			Util.playSound("message");
	}

}
