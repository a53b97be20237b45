/*
 * Runs the modal game-setup dialog. The hosting player (isMain) uses it to choose additions, card
 * share, pack type, cards-only and timing, and joining players use it to pick a name and color. A
 * non-empty player string switches it to load mode, where only names from that string are
 * accepted. The constructor builds the panels, seeds each control from Rules, and wires listeners
 * that keep the dialog's working fields in step with the controls, calling calcQty whenever the
 * card count may change. The host presses OK twice: the first press records the host in the static
 * tempPlayers list, saves settings, writes NewGame through Util.msgToFile and starts listening,
 * while a joiner's first press writes JoinGame instead. The host's checkJoin validates each join
 * and writes the result, each client applies it in makeJoin, and the host's second OK (or, in load
 * mode, the last expected join) writes StartGame and closes the dialog.
 */
import com.amazonaws.services.dynamodbv2.document.Item;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.time.Instant;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import util.BoxUtils;
import util.GUITools;

/**
 * The dialog is toolkit-modal and shown at the end of its constructor, so the constructor returns
 * only after the dialog closes. Static fields hold state that static helpers and later instances
 * also see.
 */
public class WinSetGame extends JDialog {

	/**
	 * Index 0 has no Rules.Adds value and acts as an always-checked header. Index 2 (CONTINENTS)
	 * also drives the cards-only checkbox. pict is the base name of the icon files.
	 */
	StringAdds[] adds = new StringAdds[] {
		new StringAdds("uiAddition0", null, "cnf_basic_50"), // работает как обозначение заголовка
		new StringAdds("uiAddition1", Rules.Adds.FLIGHT, "cnf_flight_50"),
		new StringAdds("uiAddition2", Rules.Adds.CONTINENTS, "cnf_cont_50"),
		new StringAdds("uiAddition3", Rules.Adds.GIFT, "cnf_gift_50"),
		new StringAdds("uiAddition4", Rules.Adds.PLANTS, "cnf_plant_50") };
		
	/**
	 * Pack share for each radio button. The last entry, 0, means the count is typed into the qty
	 * spinner, and calcQty leaves its label alone because 0 times any pack gives 0.
	 */
	StringDouble[] qtys = new StringDouble[] {
		new StringDouble("uiQtyCards0", 0.5),
		new StringDouble("uiQtyCards1", 1.0),
		new StringDouble("uiQtyCards2", 1.5),
		new StringDouble("uiQtyCards3", 2.0),
		new StringDouble("uiQtyCards4", 0)};
	
	/**
	 * Index 0 is the fixed-pack choice; lstTpp depends on that order.
	 */
	StringBtn[] packType = new StringBtn[] {
		new StringBtn("uiPackType0"),
		new StringBtn("uiPackType1"), };
	
	/**
	 * Selecting the manual-count radio during construction fires lstQty, which uses qty before the
	 * loop replaces it with the real spinner, so it needs a value here.
	 */
	JSpinner qty = new JSpinner();
	JSpinner mnt;
	JSpinner trn;
	JLabel lbMnt;
	JLabel lbTrn;
	JLabel lbID;
	JLabel lbColor;
	JLabel lbWaiting;
	JRadioButton btn0;
	JButton btnOk;
	JTextField jtID;
	JComboBox<String> cmbColor;
	JCheckBox checkTime;
	JCheckBox checkCardsOnly;
	JPanel pnlName;
	JPanel pnlPlayers;
	TitledBorder brdAddition;
	TitledBorder brdType;
	TitledBorder brdPack;

	/**
	 * Working copy of the chosen additions, seeded from Rules.curAdds, fed to
	 * Constants.qtyCardsInPack and written by saveSettings.
	 */
	ArrayList<Rules.Adds> tempAdds = new ArrayList<Rules.Adds>();
	/**
	 * The host clears it on opening, fillTempPlayers replaces it from a received list, and
	 * makePlayers turns it into players. Order matters because drawPlayers may put the first entry
	 * on the name row.
	 */
	static ArrayList<NameColor> tempPlayers = new ArrayList<NameColor>();
	/**
	 * Working values start from Rules and are saved only by a full saveSettings.
	 */
	double packShare = Rules.packShare;
	int packSize = Rules.packSize;
	boolean isPackFixed = Rules.isPackFixed;
	/**
	 * Integer division, so 300 seconds gives 5 and 90 gives 1.
	 */
	int timingMinutes = Rules.timingSeconds / 60;
	int timingTurns = Rules.timingTurns;
	boolean useTiming = Rules.useTiming;
	boolean cardsOnly = Rules.cardsOnly;
	/**
	 * Set once calcQty has frozen the width of the first share button.
	 */
	boolean qSized;
	static boolean isMain;
	/**
	 * True after the host's first OK or after a joiner is accepted; the next OK then starts the
	 * game.
	 */
	static boolean isWaiting;
	static boolean isWaitingForJoin; // ставится в true, на время присоединения к серверной игре
	static boolean startGame;
	static boolean loadMode;
	/**
	 * Keeps setOkEnabled from running while the focus handler rewrites the text.
	 */
	boolean noCheckEnb;

	/**
	 * Saved player names, filled only for the host in load mode and matched exactly by OK and
	 * checkJoin.
	 */
	ArrayList<String> playersList = new ArrayList<String>();

  public WinSetGame(Window winParent, boolean main, String pllist) {
    // The title depends on whether a player string was passed.
    super(winParent, Evolution.messages.getString(pllist.equals("")? "uiSetGame" : "uiLoadGame"), Dialog.ModalityType.TOOLKIT_MODAL);
  	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
  	setResizable(false);
		Util.noIcon(this);
	
		// Set before the controls exist so error dialogs in lstButtons and makeJoin can use this
		// dialog as parent.
		Evolution.objSetGame = this;
		WindowListener wlistener = new SetGameListener();
		addWindowListener(wlistener);
  	
  	// Only the host starts from an empty list; a joiner keeps the entries already in tempPlayers
  	// so drawPlayers can show them.
  	isMain = main;
		if(isMain)
			tempPlayers.clear();
		
		loadMode = !pllist.equals(""); // pllist - это строка передачи игроков

		// Each '*'-separated token is one player whose first '|' field is the name, so "p1|a*p2|b"
		// yields p1 and p2.
		if(loadMode && isMain) {
			StringTokenizer tz_pls = new StringTokenizer(pllist, "*");
			
			while(tz_pls.hasMoreTokens()) {
				String stpl = tz_pls.nextToken();
				
		  	StringTokenizer tz_pl = new StringTokenizer(stpl, "|");
		  	playersList.add(tz_pl.nextToken());
			}			
		}

		for(Rules.Adds ad : Rules.curAdds)
			tempAdds.add(ad);
		
    lbID = new JLabel(Evolution.messages.getString("uiYourName") + ":");
    jtID = new JTextField("", 10);
    
    // setText fires a remove and then an insert, and the flag keeps OK from toggling on the
    // momentarily empty text.
    jtID.addFocusListener(new FocusAdapter() {
  		public void focusLost(FocusEvent e) {
  			noCheckEnb = true;
  			jtID.setText(jtID.getText().trim());
  			noCheckEnb = false;
  		}
  	});

    // The document is installed before setText, so the stored name passes the same character and
    // length filter as typed text.
    jtID.setDocument(new PlainDocument() {
    	String chars = ".,;|\\\"/!#*"; // запрещённые в имени символы
    	
      // An insertion is dropped when it holds any forbidden character, typed or pasted.
      public void insertString(int offs, String insertStr, AttributeSet a) throws BadLocationException {
      	if(insertStr.chars().anyMatch(c -> chars.indexOf(c) != -1))
    	    return;
 
      	// With 12 characters held, a 6-character paste is cut to its first 3; at 15 characters
      	// nothing is inserted.
      	int textLengthLimit = 15;
        int curLength = this.getLength();
 
        if (curLength >= textLengthLimit) // textLengthLimit уже в символах
          return;
 
        int insertLength = insertStr.length();
 
        if (curLength + insertLength > textLengthLimit)
          insertStr = insertStr.substring(0, textLengthLimit - curLength);
 
        super.insertString(offs, insertStr, a);
      }
    });
		jtID.setText(Evolution.myID);

    // Added after the initial text is set, so OK's state is set explicitly once the button exists.
    jtID.getDocument().addDocumentListener(new lstNameD());
    
    pnlName = BoxUtils.createHorizontalPanel();
		pnlName.add(lbID);
    pnlName.add(BoxUtils.createHorizontalStrut(5));
		pnlName.add(jtID);

		// Each combo index equals an index into Player.colors and is the value stored in NameColor
		// and sent in messages.
		String[] sColors = new String[Player.colors.length];

		for(int i = 0; i < Player.colors.length; i++)
			sColors[i] = Evolution.messages.getString(Player.colors[i].code);
		
    lbColor = new JLabel(Evolution.messages.getString("uiYourColor") + ":");
    cmbColor = new JComboBox<String>(sColors);
		cmbColor.setSelectedIndex(Evolution.myColor);

    pnlName.add(BoxUtils.createHorizontalStrut(12));
		pnlName.add(lbColor);
    pnlName.add(BoxUtils.createHorizontalStrut(5));
		pnlName.add(cmbColor);
		
		checkCardsOnly = new JCheckBox(Evolution.messages.getString("uiContinentCards")); // создаётся до цикла дополнений: его использует enDisCKO

		JPanel pnlAddition = new JPanel(new GridLayout(0, 1, 0, 0));
		brdAddition = BorderFactory.createTitledBorder(Evolution.messages.getString("uiAddition"));
		pnlAddition.setBorder(brdAddition);
		lstAdd lsts = new lstAdd();
		
    // The action command carries the index so lstAdd can map the event back to adds.
    for(int i = 0; i < adds.length; i++) {
			JCheckBox check = new JCheckBox(Evolution.messages.getString(adds[i].code));
			adds[i].btn = check;
			check.addItemListener(lsts);
			check.setActionCommand(String.valueOf(i));
			
			// The header is always checked; the others are checked when their value is in
			// tempAdds.
			if(adds[i].val == null || tempAdds.contains(adds[i].val))
				check.setSelected(true);
			
			check.setRolloverEnabled(true);
			// Icon files share the base name with suffixes _ok (selected), _act (rollover),
			// _ok_act and _down (pressed).
			check.setIcon(Util.getIcon(Constants.pPath + adds[i].pict + ".png"));
			check.setDisabledIcon(check.getIcon());
			check.setSelectedIcon(Util.getIcon(Constants.pPath + adds[i].pict + "_ok" + ".png"));
			check.setDisabledSelectedIcon(check.getSelectedIcon());
			check.setRolloverIcon(Util.getIcon(Constants.pPath + adds[i].pict + "_act" + ".png"));
			check.setRolloverSelectedIcon(Util.getIcon(Constants.pPath + adds[i].pict + "_ok" + "_act" + ".png"));
			check.setPressedIcon(Util.getIcon(Constants.pPath + adds[i].pict + "_down" + ".png"));

			// The header shows no rollover or focus, and pressing it looks the same as selected.
			if(i == 0) { // заголовок
				check.setRolloverEnabled(false);
				check.setPressedIcon(check.getSelectedIcon());
				check.setFocusPainted(false);
				check.setFocusable(false);
			}
				
			pnlAddition.add(check);
			
			// Passing true as justSelected unchecks cards-only when continents is on; the checkbox
			// is later set again from cardsOnly.
			if(i == 2) // континенты
				enDisCKO(check.isSelected(), true);
    }

		JPanel pnlQty = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
		JPanel pnlPack = new JPanel(new GridLayout(0, 1, 0, 0));
		brdPack = BorderFactory.createTitledBorder(Evolution.messages.getString("uiQtyCards"));
		pnlPack.setBorder(brdPack);
		ButtonGroup qGroup = new ButtonGroup();
		lstQty lstq = new lstQty();

    for(int i = 0; i < qtys.length; i++) {
			JRadioButton radio = new JRadioButton(Evolution.messages.getString(qtys[i].code));
			qGroup.add(radio);
			qtys[i].btn = radio;
			radio.addItemListener(lstq);
			// The share as text, for example "1.5", or "0.0" for the manual entry; lstQty parses
			// it back.
			radio.setActionCommand(String.valueOf(qtys[i].val));
			
			// Exact comparison; if packShare matches no value, no share is preselected.
			if(qtys[i].val == packShare)
				radio.setSelected(true);
			
			// The last (manual) entry shares a row with the spinner. The spinner range is 1..999,
			// so a packSize outside it makes the model constructor throw.
			if(i < qtys.length - 1)
				pnlPack.add(radio);
			else {
				btn0 = radio;
				pnlQty.add(radio);
				SpinnerModel mdQty = new SpinnerNumberModel(packSize, 1, 999, 1);
				qty = new JSpinner(mdQty);
		    qty.addChangeListener(new lstHandQty());
				pnlQty.add(qty);
				pnlPack.add(pnlQty);
			}
    }
    
    calcQty(); // поправит значения в кнопках на реальные числа

		JPanel pnlType = new JPanel(new GridLayout(0, 1, 0, 0));
		brdType = BorderFactory.createTitledBorder(Evolution.messages.getString("uiPackType"));
		pnlType.setBorder(brdType);
		ButtonGroup tGroup = new ButtonGroup();
		lstTpp lstt = new lstTpp();

    for(int i = 0; i < packType.length; i++) {
			JRadioButton radio = new JRadioButton(Evolution.messages.getString(packType[i].code));
			packType[i].btn = radio;
			tGroup.add(radio);
			radio.addItemListener(lstt);
			radio.setActionCommand(String.valueOf(i));
			
			// The first radio is selected when the pack is fixed, the second otherwise; this fires
			// lstTpp.
			if(isPackFixed == (i == 0))
				radio.setSelected(true);
			
			pnlType.add(radio);
    }

		JPanel pnlRight = BoxUtils.createVerticalPanel();

		pnlRight.add(pnlType);
		pnlRight.add(BoxUtils.createVerticalStrut(12));
		pnlRight.add(pnlPack);
		pnlRight.add(BoxUtils.createVerticalStrut(12));
		pnlRight.add(BoxUtils.createVerticalStrut(12));
		pnlRight.add(BoxUtils.createVerticalStrut(12));
		pnlRight.add(BoxUtils.createVerticalStrut(12));
		pnlRight.add(BoxUtils.createVerticalStrut(12));

		JPanel pnlTop = BoxUtils.createHorizontalPanel();
		pnlTop.add(pnlAddition);
		pnlTop.add(BoxUtils.createHorizontalStrut(12));
		pnlTop.add(pnlRight);
		
		lbMnt = new JLabel();
		lbTrn = new JLabel();
    // The start value differs from the target so the following setValue fires lstMnt and fills
    // lbMnt. For example, 5 starts at 4, and 1 starts at 99. timingMinutes must lie in 1..99 or
    // the model throws.
    SpinnerModel mdMnt = new SpinnerNumberModel(timingMinutes == 1? 99 : timingMinutes-1, 1, 99, 1);
    mnt = new JSpinner(mdMnt);
    mnt.addChangeListener(new lstMnt());
		mnt.setValue(timingMinutes);
    // Same scheme for turns, which must also lie in 1..99.
    SpinnerModel mdTrn = new SpinnerNumberModel(timingTurns == 1? 99 : timingTurns-1, 1, 99, 1);
    trn = new JSpinner(mdTrn);
    trn.addChangeListener(new lstTrn());
		trn.setValue(timingTurns);

		// setSelected fires lstCKO, and so calcQty, only if it changes the checkbox state.
		checkCardsOnly.addItemListener(new lstCKO());
    checkCardsOnly.setSelected(cardsOnly);
		JPanel pnlCKO = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 0));
		pnlCKO.add(checkCardsOnly);
		
		checkTime = new JCheckBox("");
		checkTime.addItemListener(new lstTime());
    checkTime.setSelected(useTiming);
    
    // Called directly because setSelected fires lstTime only when the state changes.
    showHideTiming();

		JPanel pnlTime = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 0));
    pnlTime.add(checkTime);
    pnlTime.add(mnt);
    pnlTime.add(lbMnt);
    pnlTime.add(trn);
    pnlTime.add(lbTrn);

		JPanel pnlChecks = new JPanel(new GridLayout(0, 1, 0, 0));
		pnlChecks.add(pnlCKO);
		pnlChecks.add(pnlTime);
		
		lbWaiting = new JLabel(Evolution.messages.getString("uiWaitingForJoin"));
		lbWaiting.setFont(new Font("Arial", Font.BOLD | Font.ITALIC, 17));
		
		// A one-row grid keeps OK and Cancel the same width.
		JPanel pnlGrid = new JPanel(new GridLayout(1, 2, 5, 0));
		lstButtons lstb = new lstButtons();
    btnOk = new JButton(Evolution.messages.getString("uiOk"));
		btnOk.setActionCommand("ok");
		btnOk.addActionListener(lstb);
    getRootPane().setDefaultButton(btnOk);
    // OK starts enabled only if the stored name is not blank.
    setOkEnabled();
    
    JButton btnCancel = new JButton(Evolution.messages.getString("uiCanc"));
    btnCancel.setActionCommand("cancel");
    btnCancel.addActionListener(lstb);

		pnlGrid.add(btnOk);
		pnlGrid.add(btnCancel);

		JPanel pnlOkCancel = BoxUtils.createHorizontalPanel();
		pnlOkCancel.add(lbWaiting);
		pnlOkCancel.add(BoxUtils.createHorizontalStrut(12));
		// Glue pushes the buttons to the right edge.
		pnlOkCancel.add(Box.createHorizontalGlue());
		pnlOkCancel.add(pnlGrid);
		
		pnlPlayers = BoxUtils.createVerticalPanel();
		pnlPlayers.add(pnlName);

		JPanel pnlMain = BoxUtils.createVerticalPanel();
		pnlMain.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
    pnlMain.add(pnlPlayers);

    // Load mode shows only the name row and buttons, with the color hidden.
    if(!loadMode) {
    	pnlMain.add(BoxUtils.createVerticalStrut(17));
    	pnlMain.add(pnlTop);
    	pnlMain.add(BoxUtils.createVerticalStrut(12));
    	pnlMain.add(pnlChecks);
    } else {
    	lbColor.setVisible(false);
    	cmbColor.setVisible(false);
    }

  	pnlMain.add(BoxUtils.createVerticalStrut(17));
  	pnlMain.add(pnlOkCancel);

		BoxUtils.setGroupAlignmentX(Component.LEFT_ALIGNMENT, pnlPack, pnlQty, pnlAddition, pnlType,
				pnlRight, pnlTop, pnlTime, pnlOkCancel, pnlName, pnlPlayers, pnlChecks, pnlCKO);
		BoxUtils.setGroupAlignmentY(Component.CENTER_ALIGNMENT, jtID, cmbColor, lbID, lbColor);
		GUITools.fixTextFieldSize(jtID);

		add(pnlMain);
		
		// Caps the grid at its preferred size so the horizontal box does not stretch the buttons.
		pnlGrid.setMaximumSize(pnlGrid.getPreferredSize());
		pack();

		lbWaiting.setVisible(false);
		
		if(!btn0.isSelected())
			qty.setVisible(false);
		
		// A joiner may edit only name and color and press OK; players already listed are drawn
		// below.
		if(!isMain) {
			disableAll();
			btnOk.setEnabled(true);
			jtID.setEnabled(true);
			cmbColor.setEnabled(true);			
			drawPlayers();
		}
    
    // setVisible blocks here until the modal dialog is disposed.
    Util.centerWindow(this, winParent);
    setVisible(true);
  }
  
  /**
   * Disables every input, OK included, and greys the border titles; callers re-enable what they
   * need.
   */
  void disableAll() {
		qty.setEnabled(false);
		mnt.setEnabled(false);
		trn.setEnabled(false);
		lbMnt.setEnabled(false);
		lbTrn.setEnabled(false);
		checkTime.setEnabled(false);
		checkCardsOnly.setEnabled(false);
		jtID.setEnabled(false);
		cmbColor.setEnabled(false);
		
		for(StringDouble sd : qtys)
			sd.btn.setEnabled(false);
		
		for(StringAdds sa : adds)
			sa.btn.setEnabled(false);
		
		for(StringBtn sb : packType)
			sb.btn.setEnabled(false);
		
		btnOk.setEnabled(false);
		brdAddition.setTitleColor(EvolConstants.CLR_DISGREY);
		brdPack.setTitleColor(EvolConstants.CLR_DISGREY);
		brdType.setTitleColor(EvolConstants.CLR_DISGREY);
  }
  
  /**
   * Must run after pack, because it copies pnlName's current size and the field positions. The
   * null layout lets the labels sit exactly where the input fields are.
   */
  void drawPlayers() {
  	pnlName.setPreferredSize(pnlName.getSize());
  	pnlName.setMinimumSize(pnlName.getSize());
		pnlName.setLayout(null);

		// Once this player is in, its input fields give way to the first entry's labels.
		if(isWaiting) {
			pnlName.remove(jtID);
			pnlName.remove(cmbColor);
		}

		// Removes every player row except pnlName; i-- offsets the index shift after each removal.
		for(int i = 0; i < pnlPlayers.getComponentCount(); i++)
			if(pnlPlayers.getComponent(i) instanceof JPanel && pnlPlayers.getComponent(i) != pnlName) {
				pnlPlayers.remove(pnlPlayers.getComponent(i));
				i--;
			}

		// The first entry goes on the name row only when its inputs are gone; otherwise every
		// entry gets its own row below the inputs.
		boolean isFirst = isMain || isWaiting;
		
  	for(NameColor pl : tempPlayers) {
			JLabel lbvName = new JLabel(pl.name);
			lbvName.setLocation(jtID.getLocation());
			lbvName.setSize(jtID.getSize());
			// A negative color index, which load-mode joins send, shows the literal "nothing".
			JLabel lbvColor = new JLabel(pl.idxColor < 0? "nothing" : Evolution.messages.getString(Player.colors[pl.idxColor].code));
			lbvColor.setLocation(cmbColor.getLocation());
			lbvColor.setSize(cmbColor.getSize());

  		JPanel pnl;
			
  		if(isFirst) {
  			isFirst = false;
  			pnl = pnlName;
  		} else {
  			pnl = new JPanel(null);
  			pnl.setSize(pnlName.getSize());
  			pnl.setPreferredSize(pnlName.getSize());
  			pnl.setMinimumSize(pnlName.getSize());
  			pnl.setAlignmentX(Component.LEFT_ALIGNMENT);
    		pnlPlayers.add(pnl);
  		}

  		pnl.add(lbvName);
  		pnl.add(lbvColor);
  	}
  	
  	repaint();
		pack();

  }

	/**
	 * Example: with 40 cards per pack, the labels read 20, 40, 60 and 80, and the manual entry
	 * keeps its plain text. Two trailing spaces pad every label except the first when its count
	 * exceeds 99.
	 */
	void calcQty() {
		int inPack = Constants.qtyCardsInPack(tempAdds, cardsOnly);
		Dimension dim = qtys[0].btn.getSize();
		
		for(int i = 0; i < qtys.length; i++) {
			double koef = qtys[i].val;
			int q = (int) (inPack * koef);
			
			if(q != 0)
				qtys[i].btn.setText(Evolution.messages.getString(qtys[i].code) + " (" + String.valueOf(q) + ")" + (q > 99 && i == 0? "" : "  "));
		}
		
		// The first call after packing freezes the first button's width, so later counts of
		// different length do not resize it.
		if(dim.width != 0 && !qSized) { // пока окно не упаковано, размер кнопки нулевой
			qSized = true;
			qtys[0].btn.setPreferredSize(new Dimension((int)dim.getWidth(), (int)qtys[0].btn.getPreferredSize().getHeight()));
			qtys[0].btn.setMinimumSize(qtys[0].btn.getPreferredSize());
		}
			
		// While the spinner is hidden it follows the computed pack size, so choosing manual count
		// starts from that number.
		if(!qty.isVisible())
			qty.setValue(inPack);
	}
	
	class StringDouble {
		String code;
		double val;
		JRadioButton btn;
		public StringDouble(String code, double val) {
			this.code = code;
			this.val = val;
		}
	}

	class StringAdds {
		String code;
		Rules.Adds val;
		String pict;
		JCheckBox btn;
		public StringAdds(String code, Rules.Adds val, String pict) {
			this.code = code;
			this.val = val;
			this.pict = pict;
		}
	}

	class StringBtn {
		String code;
		JRadioButton btn;
		public StringBtn(String code) {
			this.code = code;
		}
	}
	
	/**
	 * idxColor is an index into Player.colors, or -1 when no color was chosen.
	 */
	static class NameColor {
		String name;
		int idxColor;
		public NameColor(String name, int idxColor) {
			super();
			this.name = name;
			this.idxColor = idxColor;
		}
	}

	/**
	 * OK is enabled only for a non-blank name; the button is touched only when its state really
	 * changes.
	 */
	void setOkEnabled() {
		if(noCheckEnb)
			return;
		
		boolean enb = jtID.getText().trim().length() > 0;
		
		if(btnOk.isEnabled() != enb)
			btnOk.setEnabled(enb);
	}
	
	class lstNameD implements DocumentListener {

		public void changedUpdate(DocumentEvent e) {
			setOkEnabled();
		}

		public void removeUpdate(DocumentEvent e) {
			setOkEnabled();
		}

		public void insertUpdate(DocumentEvent e) {
			setOkEnabled();
		}
		
	}
	
	/**
	 * Fires for both the deselected and the selected button; packShare is taken only from the
	 * selected one.
	 */
	class lstQty implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
	    JRadioButton src = (JRadioButton) e.getSource();
	    String s = src.getActionCommand();
	    double d = Double.parseDouble(s);
	    boolean isSelected = src.isSelected();
	    
	    if(d == 0) {
	    	// Only the change from hidden to visible sends a synthetic Tab key, moving keyboard
	    	// focus forward from the radio button. If Robot cannot be created, focus stays where
	    	// it is.
	    	boolean changedToVisible = isSelected && !qty.isVisible();
	    	qty.setVisible(isSelected);
	    	
	    	if(changedToVisible) {
		    	try {
		    		Robot rbt = new Robot();
		    		rbt.keyPress(KeyEvent.VK_TAB);
		    		rbt.keyRelease(KeyEvent.VK_TAB);
		    	} catch (AWTException ex) {}
	    	}
	    }
	    
	    if(isSelected)
	    	packShare = d;
		}
	}
	
	/**
	 * A fixed pack excludes a typed count, so the manual choice is disabled and, if it was
	 * selected, the 1.0 share is selected instead.
	 */
	class lstTpp implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
	    JRadioButton src = (JRadioButton) e.getSource();
	    String s = src.getActionCommand();
	    int n = Integer.parseInt(s);
	    boolean isSelected = src.isSelected();
			isPackFixed = n == 0 && isSelected;
			JRadioButton btn = qtys[4].btn;
			btn.setEnabled(!isPackFixed);
			
			if(!btn.isEnabled() && btn.isSelected())
				qtys[1].btn.setSelected(true); // на 1 порцию
		}
	}
	
	/**
	 * The action command holds the index into adds.
	 */
	class lstAdd implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
	    JCheckBox ch = (JCheckBox) e.getSource();
	    String s = ch.getActionCommand();
	    boolean changedToTrue = false;
	    int n = Integer.parseInt(s);
	    
	    // Unchecking the header immediately re-checks it.
	    if(n == 0) {
	    	ch.setSelected(true);
	    	return;
	    }
	    
	    // The contains checks keep tempAdds free of duplicates and run calcQty only on a real
	    // change. changedToTrue marks continents as just turned on.
	    if(ch.isSelected() && !tempAdds.contains(adds[n].val)) {
	    	tempAdds.add(adds[n].val);
	    	calcQty();
	    	changedToTrue = true;
	    }

	    if(!ch.isSelected() && tempAdds.contains(adds[n].val)) {
	    	tempAdds.remove(adds[n].val);
	    	calcQty();
	    }
	    
	    if(n == 2)
	    	enDisCKO(ch.isSelected(), changedToTrue);
		}
	}
	
	class lstCKO implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
	    JCheckBox ch = (JCheckBox) e.getSource();
	    cardsOnly = ch.isSelected();
	    calcQty();
		}
	}
	
	class lstTime implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
	    JCheckBox ch = (JCheckBox) e.getSource();
	    useTiming = ch.isSelected();
	    showHideTiming();
		}
	}

	/**
	 * The colon is added only when the spinners are shown.
	 */
	void showHideTiming() {
		checkTime.setText(Evolution.messages.getString("uiTimeControl") + (useTiming? ":" : ""));
    mnt.setVisible(useTiming);
    lbMnt.setVisible(useTiming);
    trn.setVisible(useTiming);
    lbTrn.setVisible(useTiming);
	}
	
	/**
	 * Cards-only is editable only with continents selected. Without continents it is forced on,
	 * and when continents is just turned on it is cleared. The null check covers calls made before
	 * the checkbox exists.
	 */
	void enDisCKO(boolean selected, boolean justSelected) {
		if(checkCardsOnly == null) // еще не прогрузилось
			return;
		
		checkCardsOnly.setEnabled(selected);
    if(!selected)
    	checkCardsOnly.setSelected(true);
    if(selected && justSelected)
  		checkCardsOnly.setSelected(false);
	}
	
	class lstHandQty implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			JSpinner js = (JSpinner) e.getSource();
			// Unboxes the spinner's Integer value; the model range keeps it within 1..999.
			packSize = (int) js.getValue();
		}
	}

	class lstMnt implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			JSpinner js = (JSpinner) e.getSource();
			timingMinutes = (int) js.getValue();
			lbMnt.setText(Util.sklon(timingMinutes, "uiMinute", false));
		}
	}
	
	class lstTrn implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			JSpinner js = (JSpinner) e.getSource();
			timingTurns = (int) js.getValue();
			lbTrn.setText(Util.sklon(timingTurns, "uiTurn", false));
		}
	}

  /**
   * On its first OK, a player sends NewGame (host) or JoinGame (joiner) and the dialog stays open.
   * The host's second OK sends StartGame and falls through to dispose. Cancel runs onDispose
   * first.
   */
  class lstButtons implements ActionListener {
 	  public void actionPerformed(ActionEvent e) {
 	  	if(e.getActionCommand().equals("ok")) {
 	  		if(!isWaiting) {
 	  			if(isMain) {
 	  				if(loadMode) {
 	  					// The name must equal a saved name exactly, after focus-loss trimming.
 	  					boolean fnd = false;
 	  					
 	  					for(String impl : playersList) {
 	  						if(jtID.getText().equals(impl)) {
 	  							fnd = true;
 	  						}
 	  					}
 	  					
 	  					if(!fnd) {
 	  						JOptionPane.showMessageDialog(Evolution.objSetGame, Evolution.messages.getString("uiWrongName"), "", JOptionPane.ERROR_MESSAGE);
 	  						return;
 	  					}
 	  				}
 	  				
 	  				// Set before drawPlayers so the host's inputs are replaced by its own entry.
 	  				isWaiting = true;
 	  				
 	  				tempPlayers.add(new NameColor(jtID.getText(), cmbColor.getSelectedIndex()));

 	  				// In load mode only name and color are saved.
 	  				saveSettings(loadMode);
 	  				disableAll();
 	  				drawPlayers();

 	  				if(Evolution.internet) {
 	  					Evolution.defBases();

 		  				// The game id is the first 24 characters of the ISO-8601 timestamp, padded
 		  				// with spaces when the second has no fraction, then '_' and the trimmed name.
 		  				String tim = String.format("%-24.24s", Instant.now());
 		  				String idt = tim + "_" + jtID.getText().trim();

 	   				try {
 										Evolution.gametable.putItem(new Item()
 				  						.withPrimaryKey("id", idt)
 				  						.withString("stat", "new")
 				  						.withLong("expired", System.currentTimeMillis() / 1000 + 172800L));
 	   					Evolution.gameId = idt;
 									} catch (Exception ex) {
 										// On a write failure the dialog is disposed and a
 										// connection error is reported.
 										dispose();
 										Util.connectionError();
 									}
 	  				}

 	  				Evolution.currentMessageNumber = 0;
 	  				// The message is "NewGame," plus exportPlayers, then "|" and either -1 in load
 	  				// mode or share|size|fixed|rules read from Rules.
 	  				Util.msgToFile("NewGame," + exportPlayers() + "|" + (loadMode? "-1" : Rules.packShare + "|" + Rules.packSize + "|" + Rules.isPackFixed + "|" + Rules.exportRules()));
 	  				Evolution.startListening();
 	  			} else {
 	  				// A joiner saves name and color only and stays disabled until the reply. The
 	  				// trailing 1.03 is the version that checkJoin compares.
 	  				saveSettings(true);
 	  				disableAll();
 	  				Util.msgToFile("JoinGame," + jtID.getText() + "," + (loadMode? -1 : cmbColor.getSelectedIndex()) + "," + 1.03);
 	  				// Lets makeJoin act on the reply for this name.
 	  				isWaitingForJoin = true;
 	  			}
 	  			
 	  			// return skips dispose, keeping the dialog open.
 	  			lbWaiting.setVisible(true);
 	  			return;
 	  		} else {
 	  			startGame = true;
 	  			Util.msgToFile("StartGame,");
 	  			setPlayStatus();

 	  			// Ensures a counter item exists, starting at 0, and then calls
 	  			// Util.incrementAttrib on its counter attribute.
 	  			if(!Evolution.debugMode) {
 		  			try {
 									Item item = Evolution.gametable.getItem("id", "counter"); 
 				  				
 									if(item == null) {
 										Evolution.gametable.putItem(new Item()
 						  						.withPrimaryKey("id", "counter")
 						  						.withString("stat", "count")
 						  						.withLong("counter", 0));
 									}

	 	  		  		Util.incrementAttrib("counter", "counter");
 	  					} catch (Exception ex) {
 	  						dispose();
 	  						Util.connectionError();
 	  					}
 	  			}
 	  		}
 	  	}

 	  	// Cancel clears startGame and stops listening before the dialog is disposed.
 	  	if(e.getActionCommand().equals("cancel"))
 	  		onDispose();

 	  	dispose();
 	  }
  }
  
  void setPlayStatus() {
		if(Evolution.internet)
			Util.replaceAttrib("stat", "play");
  }
  
  /**
   * Example: two players with colors 0 and 3 give "p1,0,p2,3,". fillTempPlayers reads this format
   * back.
   */
  String exportPlayers() {
  	String st = "";

  	for(NameColor pl : tempPlayers)
  		st += pl.name + "," + pl.idxColor + ",";
  	
  	return st;
  }

  /**
   * Rebuilds the player collections from tempPlayers in list order; the created Player objects are
   * not kept by this method.
   */
  static void makePlayers() {
  	Player.Players.clear();
  	Player.realPlayers.clear();
  	Player.plants = null;

  	for(NameColor pl : tempPlayers) {
  		// In replay mode with no own name, the first player's name becomes it.
  		if(Evolution.replayMode && Evolution.myID.equals(""))
  			Evolution.myID = pl.name;

  		new Player(pl.name, pl.idxColor);
  	}

  }
  
  /**
   * Runs on the host for each join request and writes a Join reply for every request, successful
   * or not.
   */
  void checkJoin(String name, int clr, double vrs) {
  	// 0 - присоединились, 1 - такой игрок уже есть, 2 - такой цвет уже занят, 3 - неправильно меняете имя при загрузке, 4 - несоответствие версии программы
  	int errcode = 0;

  	// The first existing player matching either name or color decides the code, with name checked
  	// first. A color of -1 never collides.
  	for(NameColor pl : tempPlayers) {
  		if(pl.name.equals(name)) {
  			errcode = 1;
  			break;
  		}

  		if(clr != -1 && pl.idxColor == clr) {
  			errcode = 2;
  			break;
  		}
  	}

  	if(errcode == 0 && loadMode) {
 				boolean fnd = false; // игрока нет в списке
 				
				for(String impl : playersList)
					if(name.equals(impl))
						fnd = true;

 				if(!fnd)
 					errcode = 3;
  	}
  	
  	// A version mismatch overrides any earlier code.
  	if(vrs != 1.03)
  		errcode = 4;
  	
  	if(errcode == 0) {
  		tempPlayers.add(new NameColor(name, clr));
    	drawPlayers();
    	// In load mode OK stays off, because the game starts by itself once all saved players have
    	// joined.
    	btnOk.setEnabled(!loadMode);
    	Util.playSound("newplayer");
  	}
  	
  	Util.msgToFile("Join," + name + "|" + errcode + "|" + exportPlayers());

  	// Every saved name except "{<[Plants]>}" must be in tempPlayers; otherwise the method returns
  	// and waits for more joins.
  	if(errcode == 0 && loadMode) {
			for(String impl : playersList) {
				boolean fnd = false;
				
				if(impl.contentEquals("{<[Plants]>}"))
					fnd = true;
				
				for(NameColor pl : tempPlayers)
					if(pl.name.equals(impl))
						fnd = true;
				
				if(!fnd)
					return;
			}
			
			startGame = true;
  		Util.msgToFile("StartGame,");
  		setPlayStatus();
			dispose();
		}
  }
  
  /**
   * Every client refreshes its player list from stpl, but only the player waiting under this name
   * reacts to the code.
   */
  void makeJoin(String name, int errcode, String stpl) {
  	if(isWaitingForJoin && name.equals(jtID.getText())) {
  		isWaitingForJoin = false;
  		
  		// On any error this player's name, color and OK are editable again, and the waiting state
  		// is cleared.
  		if(errcode > 0) {
  			if(errcode == 1)
  				JOptionPane.showMessageDialog(Evolution.objSetGame, Evolution.messages.getString("uiNameExists"), "", JOptionPane.ERROR_MESSAGE);
  			else if(errcode == 2)
  				JOptionPane.showMessageDialog(Evolution.objSetGame, Evolution.messages.getString("uiColorExists"), "", JOptionPane.ERROR_MESSAGE);
  			else if(errcode == 3)
  				JOptionPane.showMessageDialog(Evolution.objSetGame, Evolution.messages.getString("uiWrongName"), "", JOptionPane.ERROR_MESSAGE);
  			else if(errcode == 4)
  				JOptionPane.showMessageDialog(Evolution.objSetGame, Evolution.messages.getString("uiWrongVers"), "", JOptionPane.ERROR_MESSAGE);

  			jtID.setEnabled(true);
  			cmbColor.setEnabled(true);
  			btnOk.setEnabled(true);
  			isWaiting = false;
  		} else
  			isWaiting = true;
  	}

		fillTempPlayers(stpl);
  	drawPlayers();
  }
  
  /**
   * Reads name and color pairs. An odd token count throws NoSuchElementException, and a
   * non-numeric color throws NumberFormatException.
   */
  static void fillTempPlayers(String stpl) {
	  	tempPlayers.clear();
	  	StringTokenizer tmp = new StringTokenizer(stpl, ",");
	  	
	  	while(tmp.hasMoreTokens())
	  		tempPlayers.add(new NameColor(tmp.nextToken(), Integer.parseInt(tmp.nextToken())));
  }
  
  /**
   * A short save stores only name and color and copies them into Evolution. A full save stores
   * every setting and then reloads Rules.props from file.
   */
  void saveSettings(boolean isShort) {
  	String idn = jtID.getText();
  	int clr = cmbColor.getSelectedIndex();
  	
  	Rules.props.setProperty("myID", idn);
  	Rules.props.setProperty("myColor", Integer.toString(clr));
  	
  	if(!isShort) {
    	Rules.props.setProperty("packShare", Double.toString(packShare));
    	Rules.props.setProperty("packSize", Integer.toString(packSize));
    	Rules.props.setProperty("isPackFixed", Boolean.toString(isPackFixed));
    	Rules.props.setProperty("useTiming", Boolean.toString(useTiming));
    	Rules.props.setProperty("timingMinutes", Integer.toString(timingMinutes));
    	Rules.props.setProperty("timingTurns", Integer.toString(timingTurns));
    	Rules.props.setProperty("addFlight", Boolean.toString(tempAdds.contains(Rules.Adds.FLIGHT)));
    	Rules.props.setProperty("addCont", Boolean.toString(tempAdds.contains(Rules.Adds.CONTINENTS)));
    	Rules.props.setProperty("addGift", Boolean.toString(tempAdds.contains(Rules.Adds.GIFT)));
    	Rules.props.setProperty("addPlants", Boolean.toString(tempAdds.contains(Rules.Adds.PLANTS)));
    	Rules.props.setProperty("cardsOnly", Boolean.toString(cardsOnly));
  	}
  	
  	Rules.props.saveProperties();
  	
  	if(!isShort)
  		Rules.props.loadFromFile();
  	else {
	  	Evolution.myID = idn;
	  	Evolution.myColor = clr;
  	}
  }
	
	/**
	 * Only the host calls Evolution.delComm; every caller stops listening.
	 */
	void onDispose() {
 	  startGame = false;

 	  if(isMain)
 	  	Evolution.delComm();

  	Evolution.stopListening();
	}
  
	/**
	 * windowClosing fires for the window's close control but not for dispose(), which is why
	 * Cancel calls onDispose itself.
	 */
	class SetGameListener extends WindowAdapter {
		public void windowClosing(WindowEvent e) {
			onDispose();
		}
	}

}
