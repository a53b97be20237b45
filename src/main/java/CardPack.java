/*
 * Shows a card pack image two thirds as wide as it is tall, with a quantity label in its lower
 * third and a hidden asterisk marker near the top-left corner. setQuantity sets the label text,
 * picks one of four pack images by count (0, 1, under 10, 10 or more) and shifts the label right
 * by a margin plus a tenth of the width.
 */
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class CardPack extends ImagePanel {
	private int quantity;
	private JLabel lbQty;
	private ImagePanel asterisk;
	//-----------------------------------------------------------
	public CardPack(int hgt) {
		this.setSize(hgt*2/3, hgt);
		lbQty = new JLabel("100", SwingConstants.LEFT);
		lbQty.setOpaque(false);
		lbQty.setForeground(Color.BLACK);
		add(lbQty);
		int mrg = getWidth() <= 60 ? MRG1 : MRG2;
		// The label gets two thirds of the width less the margin: width 60 and margin 2 give 38.
		lbQty.setSize(getWidth()/3*2-mrg, getHeight()/3);
		Util.fitFont(lbQty, "Verdana", true, false, 30, 5);
		asterisk = new ImagePanel();
		asterisk.setImage("asterisk.png");
		asterisk.setSize(hgt/5, hgt/5);
		asterisk.setLocation(7, 7);
		asterisk.setVisible(false);
		add(asterisk);
	}

	/**
	 * Packs 60 pixels wide or narrower use the smaller margin.
	 */
	static final int MRG1 = 2;
	static final int MRG2 = 5;

	//-----------------------------------------------------------
	public void setQuantity(int qty) {
	    int mrg = getWidth()<=60 ? MRG1 : MRG2, dpmrg = 0;
		quantity = qty;
		lbQty.setText(Integer.toString(quantity));
		String fileName = "";
		if (qty == 0)
			fileName = "pack0.png";
		else if (qty == 1)
			fileName = "pack1.png";
		else if (qty < 10)
			fileName = "pack2.png";
		else
			fileName = "pack3.png";
		// For a width of 90 the label moves right by 5 + 9, to x 14.
		dpmrg = getWidth()*10/100;
		setImage(fileName);
		lbQty.setLocation(mrg+
				dpmrg, getHeight()/3*2);
	}

	//-----------------------------------------------------------
	public void setAsterisk(boolean yes) {
		asterisk.setVisible(yes);
	}
}
