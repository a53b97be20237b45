/*
 * Builds and runs the game table: static state in one class, the Swing frame around it, the turn
 * and phase logic, and save and load. init must run first. It builds the side and bottom panels,
 * the buttons, the log and the hand-card scroll bar on Constants.lPane. drawVrt then creates the
 * continents and the other two scroll models. changeWidth and drawPlayers lay out columns and
 * player rows from the current content. Phase flow goes nextPlayer to phaseFood, through newRound
 * with setReadyToAct, to phaseExtinction, with setCurrentPlayer and endisPass keeping the buttons
 * in step. exportDesk and importDesk turn the whole table into one string and back.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Every field and method is static, so each call reads and changes the one shared table, and no
 * instance of this class is ever created.
 */
public class Desk {
	/**
	 * Set by init, either from the window size less 10 pixels or from the layered pane's size.
	 */
	static int GAME_WIDTH;
	static int GAME_HEIGHT;
	static final int VRT_WIDTH = 2;
	static final int HRZ_WIDTH = 2;
	/**
	 * Layer numbers for Constants.lPane; a higher number paints above a lower one, so help (60)
	 * covers chat (50), which covers the scroll bars (12).
	 */
	static final int ZLEV_GRND = -9;
	static final int ZLEV_BACK = -2;
	static final int ZLEV_CNSP = -1;
	static final int ZLEV_ANIM = 0;
	static final int ZLEV_TPPN = 3;
	static final int ZLEV_MYBK = 5;
	static final int ZLEV_PNBT = 9;
	static final int ZLEV_PLPN = 11;
	static final int ZLEV_SCRL = 12;
	static final int ZLEV_MCRD = 15;
	static final int ZLEV_CHAT = 50;
	static final int ZLEV_HELP = 60;
	/**
	 * Divisor in drawVrt that turns a continent's free width into a card count; with 1, a
	 * 376-pixel column less the 12-pixel margin gives 364.
	 */
	static int shift = 1;
	static Continent GDW;
	static Continent OCN;
	static Continent LAU;
	/**
	 * Read in order as left to right: the gModel listener takes index 0 as the scroll origin, and
	 * changeWidth shifts every later entry when an earlier one changes width.
	 */
	static ArrayList<Continent> Continents = new ArrayList<Continent>();
	static JPanel pnBackL = new JPanel();
	static JPanel pnBackR = new JPanel();
	static JPanel pnBackB = new JPanel();
	static JLabel labMessage;
	static JEditorPane labLog;
	static JScrollPane scrlPane;
	static JScrollPane wscrlPane;
	static Chat chatPanel;
	static JButton btnCancel;
	static JButton btnOk;
	static JButton btnSettings;
	static JButton btnSave;
	static JButton btnMenu;
	static JButton btnHelp;
	static GSeparator gSep;
	static GSeparator bSep;
	static VSeparator divSeparator1;
	static VSeparator divSeparator2;
	static CardPack packMain;
	/**
	 * The first two fields written by exportMain; importMain exits the program when the restored
	 * string has fewer than 10 characters.
	 */
	static String randomString;
	static int currentRandomPosition;
	static final int RIGHT_WIDTH = 150;
	static final int TOP_WIDTH = 70;
	static final int BOTTOM_WIDTH = 56;
	/**
	 * gScroll moves the continents sideways, vScroll moves the player rows and animals, mScroll
	 * moves the hand cards; each model's change listener turns its value into a pixel shift.
	 */
	static JScrollBar gScroll = new JScrollBar(JScrollBar.HORIZONTAL);
	static JScrollBar vScroll = new JScrollBar(JScrollBar.VERTICAL);
	static JScrollBar mScroll = new JScrollBar(JScrollBar.VERTICAL);
	static BoundedRangeModel gModel;
	static BoundedRangeModel mModel;
	static BoundedRangeModel vModel;
	/**
	 * The visible size against the size the content needs; changeWidth and drawPlayers show a
	 * scroll bar only when the real area exceeds the visible one.
	 */
	static int gScrlArea;
	static int gRealArea = 0;
	static int vScrlArea;
	static int vRealArea = 0;
	/**
	 * Bottom edge of the animal area; drawPlayers stacks rows upward from here and shiftAllV moves
	 * it with each vertical shift.
	 */
	static int curMyAnmY;
	/**
	 * Its sign and size pick a scroll correction in drawPlayers (±1, 3, or another value), and
	 * drawPlayers resets it to 0 on every call.
	 */
	static int isJustFisPairedChanged = 0;
	static int currentTurn = 1;
	/**
	 * 1 while cards are played, 3 while feeding, 4 in extinction; phaseFood passes through 2 only
	 * briefly before setting 3.
	 */
	static int currentPhase = 1;
	static int currentRound = 1;
	static Continent currentContinent = null;
	static Continent old_currentContinent;
	static Continent choosedContinent;
	/**
	 * saveSituation copies ate into old_ate and restSituation copies it back, but only for the
	 * local player.
	 */
	static boolean ate = false;
	static boolean old_ate = false;
	static Color chooseColor;
	static Color chosenColor = EvolConstants.CLR_ACTMGNT;
	static Color chosenColor2;
	static boolean reCheckActive;
	static String actionOpis;
	/**
	 * ButtonAction reads these three cards to decide what Cancel and Ok do during a choice.
	 */
	static Card iniChooseCard;
	static Card choosed1;
	static Card choosed2;
	static Card marked1;
	static Card marked2;
	static String sMarked1;
	static String sMarked2;
	/**
	 * While isChoosingContinent or isChoosingPlayer is set, mListener and mmListener on the
	 * layered pane interpret clicks and hover instead of the card panels.
	 */
	static boolean isChoosingContinent;
	static boolean isChoosingPlayer;
	static boolean isChoosingPlantForSpec;
	static boolean isChoosingCardForDrop;
	static boolean isMultiChoosingIgnored;
	static boolean isDroppingGnmCard;
	static Card crdChoosingIgnored;
	static Card crdChoosingAngler;
	static Player attackInitiator;
	/**
	 * Allowed targets for a continent or player choice; an empty list lets any target be picked,
	 * and the end-choice methods clear them.
	 */
	static ArrayList<Continent> letContinents = new ArrayList<Continent>();
	static ArrayList<Player> letPlayers = new ArrayList<Player>();
	static final int SCROLL_WIDTH = 20;
	static final int SCROLL_UNIT = 5;
	static final int SCROLL_BLOCK = 50;
	/**
	 * Modes for drawButtons: both buttons, Ok as Pass, Ok as Next, or Cancel alone.
	 */
	static final int BTN_BOTH = 0;
	static final int BTN_PASS = 1;
	static final int BTN_NEXT = 2;
	static final int BTN_CANC = 3;
	/**
	 * Created once at the end of init and kept so the choice methods can remove exactly the
	 * instances they added.
	 */
	static MouseAdapter ml;
	static MouseMotionAdapter mml;
	static CardPanel downPanel;
	static boolean downPanelExited;
	static int downX;
	static Player currentPlayer;
	static Player firstPlayer;
	static Player mainPlayer;
	/**
	 * saveMainPlayer pushes the previous mainPlayer here and restMainPlayer pops it back, so
	 * nested attacks return in reverse order.
	 */
	static Stack<Player> stackMainPlayer = new Stack<Player>();
	static Player lastPlayer;
	/**
	 * Ambush state: the victim, the plant it came from, the last player asked to ambush, and the
	 * player after the victim; newRound clears them when the ambush ends.
	 */
	static Animal ambushVictim;
	static Animal preAmbushPlant;
	static Player plNextAmbushLast;
	static Player plRightToAmbushVictim;
	static Animal plantForComm;
	static Animal anmlForComm;
	static boolean attackAgain;
	static boolean scavChoosing;
	static boolean anglerAttacking;
	static boolean markingDefences;
	static Card markedCard;
	static Card backSideCard;
	static ArrayList<Card> markedTillExitCards;
	static JPanel popupToolTip;
	static Timer extinctTimer;
	static boolean disableScrollsMode;
	static boolean tookSelfCard = false;
	static boolean isCtrlPressed;
	static boolean isAltPressed;
	static int feedingStatus = 0;
	static int qtyParps = 0;
	/**
	 * newRound sets last_curPlayer to the player who moves next and last_stFrom to "ambush" when a
	 * victim must be fed before play goes on.
	 */
	static boolean last_noAmbush;
	static boolean last_fromFoodToken;
	static boolean last_needLogs;
	static boolean last_fromFile;
	static String last_stFrom;
	static Player last_curPlayer;
	static String preLog = "";
	static String oldCrdOpis;
	static boolean runRandomCalced = false;
	static boolean endOfGame = false;

	
	/**
	 * Window size comes first, then vScrlArea and curMyAnmY, then the panels. The extinction timer
	 * and the hand-card scroll listener are wired near the end and the shared mouse listeners
	 * last. drawVrt relies on vScrlArea from here.
	 */
	public static void init() {
		// With a decorated frame the window is shown first so the layered pane has its laid-out
		// size, which a frame does not give its children before it is displayed.
		if (Evolution.winMain.isUndecorated() ) {
			GAME_WIDTH = Evolution.winMain.getWidth() - 10;
			GAME_HEIGHT = Evolution.winMain.getHeight() - 10;
		} else {
			Evolution.winMain.setVisible(true);
			GAME_WIDTH = Constants.lPane.getWidth();
			GAME_HEIGHT = Constants.lPane.getHeight();
		}

		gSep = new GSeparator();
		bSep = new GSeparator();
		divSeparator1 = new VSeparator();
		divSeparator2 = new VSeparator();
		// Height between the top strip and the bottom log strip; for a 1000-pixel table this is
		// 1000 - 70 - 56 = 874.
		vScrlArea = GAME_HEIGHT - TOP_WIDTH - BOTTOM_WIDTH;
		// Needs GAME_HEIGHT, since curMyAnmY is set to the top edge of the bottom strip.
		iniVScroll();
		Constants.changeCardSize();

		// left background
		pnBackL.setVisible(true);
		pnBackL.setOpaque(true);
		pnBackL.setLocation(0, 0);
		pnBackL.setLayout(null);
		Constants.lPane.add(pnBackL);
		Constants.lPane.setLayer(pnBackL, ZLEV_MYBK);
		Constants.lPane.setLayer(divSeparator1, ZLEV_MYBK);
		Constants.lPane.setLayer(gSep, ZLEV_TPPN);
		Constants.lPane.setLayer(bSep, ZLEV_SCRL);

		// bottom background
		pnBackB.setVisible(true);
		pnBackB.setOpaque(true);
		pnBackB.setLayout(null);
		Constants.lPane.add(pnBackB);
		Constants.lPane.setLayer(pnBackB, ZLEV_PNBT);

		// vertical div separator
		divSeparator2.setSize(VRT_WIDTH, GAME_HEIGHT);
		Constants.lPane.setLayer(divSeparator2, ZLEV_SCRL);
		Constants.lPane.moveToFront(divSeparator2);

		// message
		labMessage = new JLabel("",SwingConstants.LEFT);
		pnBackB.add(labMessage);
		// Leaves a 10-pixel gap on each side of the message text.
		int mrg = 10;
		labMessage.setSize(pnBackB.getWidth() - mrg * 2, pnBackB.getHeight());
		labMessage.setLocation(mrg, 0);
		
		// log
		labLog = new JEditorPane("text/html", "");
		labLog.setEditable(false);
		// A click leaves the keys with the game window.
		labLog.setFocusable(false);
		// The log scroll pane added below fills the bottom panel's centre; a 5-pixel empty border
		// on its left keeps text off the edge.
		pnBackB.setLayout(new BorderLayout());
		mrg = 5;
		scrlPane = new JScrollPane(labLog);
		pnBackB.add(scrlPane);
		scrlPane.setBorder(new EmptyBorder(0, mrg, 0, 0));
		labLog.setOpaque(false);
		labLog.setVisible(true);
		
		// log mouse listener
		MouseAdapter mlLog = new mListener() {
			public void mouseClicked(MouseEvent e) {
				try {
					removeToolTip();
					if (e.getButton() != MouseEvent.BUTTON1) {
						return;
					}
					if (e.getClickCount() != 1) {
						return;
					}
					if (Evolution.winLog == null) {
						Evolution.winLog = new JDialog();
						Util.noIcon(Evolution.winLog);
						Evolution.winLog.setTitle(Evolution.messages.getString("uiLog"));
						Evolution.winLog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
						// Capped at 1100 by 450 pixels, or at the screen size when that is
						// smaller.
						Evolution.winLog.setSize(Math.min(1100, Toolkit.getDefaultToolkit().getScreenSize().width), Math.min(450, Toolkit.getDefaultToolkit().getScreenSize().height));
						Evolution.edtLog = new JEditorPane("text/html", "");
						Evolution.edtLog.setEditable(false);
						wscrlPane = new JScrollPane(Evolution.edtLog);
						Evolution.winLog.add(wscrlPane);
						wscrlPane.setBorder(null);
						Evolution.winLog.setAlwaysOnTop(true);
						Evolution.winLog.setFocusableWindowState(false);
						Util.centerWindow(Evolution.winLog);
					}
					// Refilled from Evolution.log on every click because the dialog is reused and
					// would otherwise show the log as it was when first opened.
					Evolution.edtLog.setText(Evolution.log);
					Evolution.winLog.setVisible(true);
					Evolution.winMain.requestFocus();
				} catch (Exception exc) {
					new DefError(exc);
				}
			}
		};
		labLog.addMouseListener(mlLog);
		
		// right background
		pnBackR.setVisible(true);
		pnBackR.setOpaque(true);
		// Full-height strip at the right edge; for a 1280-pixel table it starts at x = 1130.
		pnBackR.setSize(RIGHT_WIDTH, GAME_HEIGHT);
		pnBackR.setLocation(GAME_WIDTH - RIGHT_WIDTH, 0);
		pnBackR.setLayout(null);
		Constants.lPane.add(pnBackR);
		Constants.lPane.setLayer(pnBackR, ZLEV_PNBT);

		// vertical div separator
		VSeparator divSeparator = new VSeparator();
		divSeparator.setLocation(pnBackR.getLocation().x, 0);
		Constants.lPane.setLayer(divSeparator, ZLEV_SCRL);
		Constants.lPane.moveToFront(divSeparator);

		// right panel HRZ gray separator 1
		JSeparator spTopRight = new JSeparator();
		spTopRight.setOrientation(SwingConstants.HORIZONTAL);
		spTopRight.setSize(RIGHT_WIDTH, 2);
		// Its bottom edge meets TOP_WIDTH: y = 70 - 2 = 68.
		spTopRight.setLocation(pnBackR.getLocation().x, TOP_WIDTH - spTopRight.getHeight());
		spTopRight.setVisible(true);
		Constants.lPane.add(spTopRight);
		Constants.lPane.setLayer(spTopRight, ZLEV_SCRL);

		// right panel HRZ gray separator 2 (bottom)
		JSeparator spBtmRight = new JSeparator();
		spBtmRight.setOrientation(SwingConstants.HORIZONTAL);
		spBtmRight.setSize(RIGHT_WIDTH, 2);
		// Sits directly above the bottom strip: y = GAME_HEIGHT - 56 - 2.
		spBtmRight.setLocation(pnBackR.getLocation().x, GAME_HEIGHT - BOTTOM_WIDTH - spBtmRight.getHeight());
		spBtmRight.setVisible(true);
		Constants.lPane.add(spBtmRight);
		Constants.lPane.setLayer(spBtmRight, ZLEV_SCRL);

		// right top panel
		JPanel pnTopRight = new JPanel();
		pnTopRight.setOpaque(true);
		pnTopRight.setLayout(null);
		pnTopRight.setVisible(true);
		// Inset by the separator height on the left, so the panel is 148 by 68 and leaves the
		// vertical divider line visible.
		pnTopRight.setLocation(pnBackR.getLocation().x + spTopRight.getHeight(), 0);
		pnTopRight.setSize(pnBackR.getWidth() - spTopRight.getHeight(), TOP_WIDTH - spTopRight.getHeight());
		Constants.lPane.add(pnTopRight);
		Constants.lPane.setLayer(pnTopRight, ZLEV_SCRL);

		// right bottom panel
		JPanel pnBtmRight = new JPanel();
		pnBtmRight.setOpaque(true);
		pnBtmRight.setLayout(null);
		pnBtmRight.setVisible(true);
		pnBtmRight.setLocation(pnBackR.getLocation().x + spBtmRight.getHeight(), GAME_HEIGHT - BOTTOM_WIDTH);
		pnBtmRight.setSize(pnBackR.getWidth() - spBtmRight.getHeight(), BOTTOM_WIDTH);
		Constants.lPane.add(pnBtmRight);
		Constants.lPane.setLayer(pnBtmRight, ZLEV_SCRL);

		// pack of cards
		packMain = new CardPack(60);
		packMain.setLocation(5, 5);
		pnTopRight.add(packMain);

		// save button
		btnSave = new JButton();
		btnSave.setIcon(Util.getIcon("save_25_gray.png"));
		btnSave.setRolloverIcon(Util.getIcon("save_25_blue.png"));
		btnSave.setPressedIcon(Util.getIcon("save_25_dblue.png"));
		btnSave.addActionListener(new ButtonAction());
		btnSave.setFocusPainted(false);
		btnSave.setBorderPainted(false);
		btnSave.setContentAreaFilled(false);
		// The four icon buttons form a 2×2 grid: save 19 pixels right of the pack, menu 2 pixels
		// right of save, settings under save, help right of settings.
		btnSave.setLocation(packMain.getLocation().x + packMain.getWidth() + 19, packMain.getLocation().y + 0);
		btnSave.setSize(30, 30);
		pnTopRight.add(btnSave);
		
		// menu button
		btnMenu = new JButton();
		btnMenu.setIcon(Util.getIcon("menu_25_gray.png"));
		btnMenu.setRolloverIcon(Util.getIcon("menu_25_blue.png"));
		btnMenu.setPressedIcon(Util.getIcon("menu_25_dblue.png"));
		btnMenu.addActionListener(new ButtonAction());
		btnMenu.setFocusPainted(false);
		btnMenu.setBorderPainted(false);
		btnMenu.setContentAreaFilled(false);
		btnMenu.setLocation(btnSave.getLocation().x + btnSave.getWidth() + 2, btnSave.getLocation().y);
		btnMenu.setSize(30, 30);
		btnMenu.setEnabled(true);
		pnTopRight.add(btnMenu);
		
		// settings button
		btnSettings = new JButton();
		btnSettings.setIcon(Util.getIcon("settings_25_gray.png"));
		btnSettings.setRolloverIcon(Util.getIcon("settings_25_blue.png"));
		btnSettings.setPressedIcon(Util.getIcon("settings_25_dblue.png"));
		btnSettings.addActionListener(new ButtonAction());
		btnSettings.setFocusPainted(false);
		btnSettings.setBorderPainted(false);
		btnSettings.setContentAreaFilled(false);
		btnSettings.setLocation(btnSave.getLocation().x, btnSave.getLocation().y + btnSave.getHeight());
		btnSettings.setSize(30, 30);
		pnTopRight.add(btnSettings);
		
		// help button
		btnHelp = new JButton();
		btnHelp.setIcon(Util.getIcon("help_25_gray.png"));
		btnHelp.setRolloverIcon(Util.getIcon("help_25_blue.png"));
		btnHelp.setPressedIcon(Util.getIcon("help_25_dblue.png"));
		btnHelp.addActionListener(new ButtonAction());
		btnHelp.setFocusPainted(false);
		btnHelp.setBorderPainted(false);
		btnHelp.setContentAreaFilled(false);
		btnHelp.setLocation(btnSettings.getLocation().x + btnSettings.getWidth() + 2, btnSettings.getLocation().y);
		btnHelp.setSize(30, 30);
		btnHelp.setEnabled(true);
		pnTopRight.add(btnHelp);
		
		// cancel button
		btnCancel = new JButton();
		btnCancel.setIcon(Util.getIcon("cancel_25.png"));
		btnCancel.addActionListener(new ButtonAction());
		btnCancel.setFocusPainted(false);
		// Both start disabled; drawButtons sizes and places them later, and endisPass turns Ok on
		// when a move is possible.
		btnCancel.setEnabled(false);
		pnBtmRight.add(btnCancel);
		
		// final button
		btnOk = new JButton();
		btnOk.addActionListener(new ButtonAction());
		btnOk.setFocusPainted(false);
		btnOk.setEnabled(false);
		pnBtmRight.add(btnOk);

		// scroll for hand cards
		mModel = new DefaultBoundedRangeModel(0, 0, 0, 0);
		mScroll.setModel(mModel);
		mScroll.setSize(SCROLL_WIDTH, GAME_HEIGHT + 1);
		Constants.lPane.add(mScroll);
		Constants.lPane.setLayer(mScroll, ZLEV_MYBK);
		Constants.lPane.moveToFront(mScroll);
		mScroll.setUnitIncrement(SCROLL_UNIT);
		mScroll.setBlockIncrement(SCROLL_BLOCK);
		mScroll.setVisible(false);
		// One-shot 500 ms delay: phaseExtinction(true) starts it and it then runs
		// phaseExtinction(false) on the Swing event thread.
		extinctTimer = new Timer(500, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					phaseExtinction(false);
				} catch(Exception exc) {
					new DefError(exc);
				}
			}
		});
		extinctTimer.setRepeats(false);
		mModel.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				try {
					// The model holds negated positions. With value -300 and a hand area of 200,
					// the target y is 100; if the cards sit at 80 they all shift by 20.
					int x = mModel.getValue() * -1 - Constants.myCards.vScrlArea;
					int shft = x - HandCards.curMyCrdY;
					Constants.myCards.shiftAll(shft);
				} catch(Exception exc) {
					new DefError(exc);
				}
			}
		});

		// mouse listener
		ml = new mListener();
		mml = new mmListener();
	}

	/**
	 * Does nothing when no popup is shown; otherwise it detaches the popup and gives focus back to
	 * the main window.
	 */
	static void removeToolTip() {
		if (popupToolTip != null) {
			Constants.lPane.remove(popupToolTip);
			popupToolTip = null;
			Evolution.winMain.repaint();
			Evolution.winMain.requestFocus();
		}
	}
	
	/**
	 * Called after the message bundle is ready; each button tip shows its keyboard shortcut, and
	 * every real player's discard, hand pack and score get their own tip.
	 */
	static void defToolTips() {
		packMain.setToolTipText(Evolution.messages.getString("uiPackType"));
		btnSettings.setToolTipText(Evolution.messages.getString("uiSettings") + "(Ctrl+K)");
		btnSave.setToolTipText(Evolution.messages.getString("uiSaveGame") + "(Ctrl+S)");
		btnMenu.setToolTipText(Evolution.messages.getString("uiMMenuExit") + "(Ctrl+M)");
		btnHelp.setToolTipText(Evolution.messages.getString("uiHelp") + "(F1)");
		for (Player pl : Player.realPlayers) {
			pl.packDiscard.setToolTipText(Evolution.messages.getString("uiDiscard"));
			pl.packHand.setToolTipText(Evolution.messages.getString("uiHandCards"));
			pl.lbScore.setToolTipText(Evolution.messages.getString("uiCurrentScore"));
		}
	}
	
	/**
	 * One handler shared by all six buttons, dispatching on the event source. While
	 * Evolution.waitMode is set, clicks do nothing beyond taking focus back.
	 */
	static class ButtonAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			try {
				// The keys of the game window work again after a click on a button.
				Evolution.winMain.requestFocus();
				if (Evolution.waitMode) {
					return;
				}
				if (e.getSource().equals(btnCancel)) {
					// Cancel checks in order: an ignored-choice card, then an angler card, then
					// any open choice, and only then ends an attack when a main player is set.
					if (crdChoosingIgnored != null) {
						iniChooseCard.performAction(crdChoosingIgnored);
					} else if (crdChoosingAngler != null) {
						iniChooseCard.performAction(crdChoosingAngler);
					} else if (iniChooseCard != null) {
						Card.cancelChoice();
					} else if (mainPlayer != null) {
						Card.finishAttack();
					}
				} else if (e.getSource().equals(btnOk)) {
					// Ok finishes a multi choice of ignored cards, or confirms a plain choice.
					// Otherwise it passes, which includes a single ignored-card choice that is not
					// multi.
					if (iniChooseCard != null && crdChoosingIgnored != null && isMultiChoosingIgnored) {
						iniChooseCard.performAction(crdChoosingIgnored, false, 1);
					} else if (iniChooseCard != null && (crdChoosingIgnored == null || isMultiChoosingIgnored)) {
						Card.okChoice();
					} else {
						Desk.makePass(false);
					}
				} else if (e.getSource().equals(btnSettings)) {
					new WinSettings(Evolution.winMain);
					Evolution.winMain.requestFocus();
				} else if (e.getSource().equals(btnSave)) {
					Evolution.saveGame(null);
					Evolution.winMain.requestFocus();
				} else if (e.getSource().equals(btnHelp)) {
					genHelp(btnHelp.getLocationOnScreen().x, btnHelp.getLocationOnScreen().y);
				} else if (e.getSource().equals(btnMenu)) {
					toMenu(true);
				}
			} catch (Exception exc) {
				new DefError(exc);
			}
		}
	}
	
	/**
	 * With ask set, nothing happens unless the user confirms. The window bounds are read before
	 * hiding so the reinitialised window reopens at the same place and size. Focus is requested in
	 * both cases.
	 */
	static void toMenu(boolean ask) {
		if (!ask || Util.winQuest(Evolution.messages.getString("uiExitConfirm"), true)) {
			Rectangle rect = Evolution.winMain.getBounds();
			Util.hideWindow(Evolution.winMain);
			Evolution.stopTimers(false);
			Evolution.delComm();
			Evolution.endGame = false;
			Evolution.waitMode = false;
			// As at the start, the menu listens for a game created by another instance.
			if (!Evolution.internet) {
				Evolution.startListening();
			}
			new WinMenu();
			Evolution.winMain.initGame(false);
			Evolution.winMain.setBounds(rect);
		}
		Evolution.winMain.requestFocus();
	}
	
	/**
	 * Hover highlight during a choice; a target outside a non-empty allowed list counts as none,
	 * so nothing lights up.
	 */
	static class mmListener extends MouseMotionAdapter {
		public void mouseMoved(MouseEvent e) {
			try {
				if (isChoosingContinent) {
					Continent curcnt = xContinent(e.getX());
					if (letContinents.size() != 0 && !letContinents.contains(curcnt)) {
						curcnt = null;
					}
					drawContinentTitles(curcnt);
				} else if (isChoosingPlayer) {
					Player curpl = yPlayer(e.getY());
					if (letPlayers.size() != 0 && !letPlayers.contains(curpl)) {
						curpl = null;
					}
					drawPlayerTitles(curpl);
				}
			} catch (Exception exc) {
				new DefError(exc);
			}
		}
	}

	/**
	 * Only a single left click counts. A continent choice is stored in choosedContinent and the
	 * choice ends, which puts the card listeners back, before the choosing card acts. A player
	 * choice goes to finishHny.
	 */
	static class mListener extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			try {
				removeToolTip();
				if (e.getButton() != MouseEvent.BUTTON1) {
					return;
				}
				if (e.getClickCount() != 1) {
					return;
				}
				if (isChoosingContinent) {
					Continent curcnt = xContinent(e.getX());
					if (letContinents.size() != 0 && !letContinents.contains(curcnt)) {
						curcnt = null;
					}
					if (curcnt == null) {
						return;
					}
					choosedContinent = curcnt;
					endChooseContinent();
					iniChooseCard.performAction(iniChooseCard);
					return;
				} else if (!isChoosingPlayer) {
					return;
				}
				Player curpl = yPlayer(e.getY());
				if (letPlayers.size() != 0 && !letPlayers.contains(curpl)) {
					curpl = null;
				}
				if (curpl != null) {
					endChoosePlayer();
					finishHny(curpl);
				}
			} catch (Exception exc) {
				new DefError(exc);
			}
		}
	}

	/**
	 * Null clears every title. The highlighted continent's top panel moves to position 0 within
	 * ZLEV_TPPN, which is the front of that layer, and the others go to -1, the back.
	 */
	static void drawContinentTitles(Continent curcnt) {
		for (Continent cnt : Continents) {
			if (curcnt != null && cnt == curcnt) {
				cnt.labName.setOpaque(true);
				cnt.labName.setBackground(EvolConstants.CLR_ACTIVE);
				cnt.labName.setForeground(Color.WHITE);
				Constants.lPane.setLayer(cnt.pnTop, ZLEV_TPPN, 0);
				Constants.lPane.setLayer(gSep, ZLEV_TPPN, 0);
			} else {
				cnt.labName.setOpaque(false);
				cnt.labName.setForeground(Continent.CLR_TITLE_SHADED);
				Constants.lPane.setLayer(cnt.pnTop, ZLEV_TPPN, -1);
			}
		}
	}

	/**
	 * Card panels lose their listeners so clicks reach the layered pane's ml. The flag is set
	 * before Util.fictiveMouseMove, so the motion it produces is already handled as continent
	 * choosing.
	 */
	public static void begChooseContinent() {
		removeListenersAll();
		Constants.lPane.addMouseListener(ml);
		Constants.lPane.addMouseMotionListener(mml);
		isChoosingContinent = true;
		Util.fictiveMouseMove();
	}

	/**
	 * Undoes begChooseContinent in reverse order; the card listeners come back last.
	 */
	public static void endChooseContinent() {
		drawContinentTitles(null);
		isChoosingContinent = false;
		letContinents.clear();
		Constants.lPane.removeMouseListener(ml);
		Constants.lPane.removeMouseMotionListener(mml);
		addListenersAll();
	}

	/**
	 * Null clears every highlight. The plants row keeps its background when cleared, because only
	 * other players have an entry in Player.colors to restore.
	 */
	static void drawPlayerTitles(Player curpl) {
		for (Player pl : Player.Players) {
			if (curpl != null && pl == curpl) {
				pl.pnRight.setBackground(EvolConstants.CLR_ACTIVE);
				pl.lbRight.setForeground(Color.WHITE);
			} else {
				pl.lbRight.setForeground(Color.BLACK);
				if (!pl.equals(Player.plants)) {
					pl.pnRight.setBackground(Player.colors[pl.idxColor].clr);
				}
			}
		}
	}

	/**
	 * Same sequence as begChooseContinent, but for picking a player row.
	 */
	public static void begChoosePlayer() {
		removeListenersAll();
		Constants.lPane.addMouseListener(ml);
		Constants.lPane.addMouseMotionListener(mml);
		isChoosingPlayer = true;
		Util.fictiveMouseMove();
	}

	public static void endChoosePlayer() {
		drawPlayerTitles(null);
		isChoosingPlayer = false;
		letPlayers.clear();
		Constants.lPane.removeMouseListener(ml);
		Constants.lPane.removeMouseMotionListener(mml);
		addListenersAll();
	}

	/**
	 * Candidates are real players holding more hand cards than the local player. If the local
	 * player holds 3 and the others 5 and 3, only the player with 5 is offered. Returns false and
	 * starts no choice when nobody qualifies.
	 */
	public static boolean prepareHny() {
		letPlayers.clear();
		for (Player pl : Player.realPlayers) {
			if (pl.handCards.size() > Player.myself.handCards.size()) {
				letPlayers.add(pl);
			}
		}
		if (letPlayers.size() == 0) {
			return false;
		}
		begChoosePlayer();
		Util.printStatus(Evolution.messages.getString("msHny"));
		return true;
	}

	/**
	 * Takes one random card from the chosen player into the local hand, redraws both counts and
	 * logs it. It also sends "Hny,me,victim,skill1,skill2" by Util.msgToFile. It then resumes
	 * feeding of anmlForComm, so that field must be set before this is called.
	 */
	public static void finishHny(Player plStealFrom) {
		Card.endChoice();
		// Subtracting one turns the value into a list index.
		int idx = Util.pseudoRandom(plStealFrom.handCards.size()) - 1;
		Card crd = plStealFrom.handCards.get(idx);
		plStealFrom.handCards.remove(crd);
		Player.myself.handCards.add(crd);
		HandCards.makePanel(crd);
		Constants.myCards.drawAll(false);
		plStealFrom.drawCount(false);
		Player.myself.drawCount(false);
		Object[] mesArg = {Player.myself.getProperName(), plStealFrom.getProperName(), Evolution.messages.getString("lgHny2") + " " + crd.toString()};
		Util.printLog(new MessageFormat(Evolution.messages.getString("lgHny")).format(mesArg), true, false);
		Util.msgToFile("Hny," + Player.Players.indexOf(Player.myself) + ","
				+ Player.Players.indexOf(plStealFrom) + ","
				+ (crd.skill1 == null ? "null" : crd.skill1.ID) + ","
				+ (crd.skill2 == null ? "null" : crd.skill2.ID));
		anmlForComm.afterFeedAnimal(true);
		checkSkills();
	}

	/**
	 * Walks every card panel on the continents (hand cards are not included). Must be paired with
	 * addListenersAll: AWT keeps duplicate registrations, so adding twice without a remove would
	 * fire each click twice.
	 */
	public static void removeListenersAll() {
		for (Continent cnt : Continents) {
			for (Animals anms : cnt.players) {
				for (Animal anm : anms) {
					for (Card crd : anm) {
						CardPanel pnl = crd.objPanel;
						if (pnl != null) {
							pnl.removeMouseListener(pnl.ml);
							pnl.removeMouseMotionListener(pnl.mml);
						}
					}
				}
			}
		}
	}

	public static void addListenersAll() {
		for (Continent cnt : Continents) {
			for (Animals anms : cnt.players) {
				for (Animal anm : anms) {
					for (Card crd : anm) {
						CardPanel pnl = crd.objPanel;
						if (pnl != null) {
							pnl.addMouseListener(pnl.ml);
							pnl.addMouseMotionListener(pnl.mml);
						}
					}
				}
			}
		}
	}

	/**
	 * With the continents rule, three columns LAU, OCN and GDW are created; without it, one LAU
	 * column titled with the PNG message spans the table. Widths turn into card counts through
	 * shift, and the first column takes the rounding remainder.
	 */
	public static void drawVrt() {
		// continents
		if (Rules.withContinents) {
			LAU = new Continent("LAU", Evolution.messages.getString("LAU"), "back_lau_1920x1080.png");
			OCN = new Continent("OCN", Evolution.messages.getString("OCN"), "back_ocn_1920x1080.png");
			GDW = new Continent("GDW", Evolution.messages.getString("GDW"), "back_gdw_1920x1080.png");
		} else {
			LAU = new Continent("LAU", Evolution.messages.getString("PNG"), "back_lau_1920x1080.png");
		}
		int crdBg = pnBackL.getWidth();
		LAU.setLocation(crdBg);
		LAU.setQtyCards(0);
		if (Rules.withContinents) {
			// For GAME_WIDTH 1280 and no left panel: wdAll 1130, each of OCN and GDW gets 376
			// pixels (364 cards with shift 1), and LAU gets 1130 - 752 = 378 (366 cards).
			int wdAll = GAME_WIDTH - crdBg - RIGHT_WIDTH;
			int mrg = 12;
			int wdContinent = wdAll / 3;
			int cntCrd23 = (wdContinent - mrg) / shift;
			wdContinent = mrg + cntCrd23 * shift;

			int wdFirstContinent = wdAll - wdContinent * 2;
			int cntCrd1 = (wdFirstContinent - mrg) / shift;
			wdFirstContinent = mrg + cntCrd1 * shift;

			LAU.setQtyCards(cntCrd1);
			// qtyIdeal keeps these starting counts; changeWidth later measures each column's need
			// and spare room against them.
			LAU.qtyIdeal = LAU.qtyCards;
			OCN.setLocation(LAU.xCrd + LAU.getWidth());
			OCN.setQtyCards(cntCrd23);
			OCN.qtyIdeal = OCN.qtyCards;
			GDW.setLocation(OCN.xCrd + OCN.getWidth());
			GDW.setQtyCards(cntCrd23);
			GDW.qtyIdeal = GDW.qtyCards;
		}

		// scroll
		gModel = new DefaultBoundedRangeModel(0, 0, 0, 0);
		gScroll.setModel(gModel);
		Constants.lPane.add(gScroll);
		Constants.lPane.setLayer(gScroll, ZLEV_SCRL);
		gScroll.setUnitIncrement(SCROLL_UNIT);
		gScroll.setBlockIncrement(SCROLL_BLOCK);
		gScroll.setVisible(false);
		gModel.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				try {
					// Positions are stored negated; subtracting gScrlArea gives the target x of
					// the first continent, and everything shifts by its distance from the current
					// xCrd.
					int x = gModel.getValue() * -1 - gScrlArea;
					int shft = x - Continents.get(0).xCrd;
					shiftAllG(shft);
				} catch(Exception exc) {
					new DefError(exc);
				}
			}
		});

		// scroll for animals layer
		vModel = new DefaultBoundedRangeModel(0, 0, 0, 0);
		vScroll.setModel(vModel);
		// Starts 2 pixels above the animal area and is 2 pixels taller, covering the horizontal
		// separator line.
		vScroll.setSize(SCROLL_WIDTH, vScrlArea + 2);
		vScroll.setLocation(GAME_WIDTH - SCROLL_WIDTH, TOP_WIDTH - HRZ_WIDTH);
		Constants.lPane.add(vScroll);
		Constants.lPane.setLayer(vScroll, ZLEV_SCRL);
		vScroll.setUnitIncrement(SCROLL_UNIT);
		vScroll.setBlockIncrement(SCROLL_BLOCK);
		vScroll.setVisible(false);
		Constants.lPane.moveToFront(vScroll);
		vModel.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				try {
					// The value is stored as vScrlArea - curMyAnmY, so this recovers the target
					// bottom edge; rows move by the difference from the current one.
					int x = vScrlArea - vModel.getValue();
					int shft = x - curMyAnmY;
					shiftAllV(shft);
				} catch(Exception exc) {
					new DefError(exc);
				}
			}
		});
		
		for (Continent cnt : Continents) {
			cnt.addOutline();
		}
	}

	/**
	 * Checks from right to left: a point in the right panel, or left of LAU, gives null; with a
	 * single continent only LAU can be returned.
	 */
	static Continent xContinent(int x) {
		if (x >= pnBackR.getX()) {
			return null;
		}
		if (Rules.withContinents && x >= GDW.xCrd) {
			return GDW;
		} else if (Rules.withContinents && x >= OCN.xCrd) {
			return OCN;
		} else if (x >= LAU.xCrd) {
			return LAU;
		} else {
			return null;
		}
	}

	/**
	 * Recomputes column widths so columns with too many animals borrow slots from columns with
	 * spare ones. eShift null entries are added to pl's animals on cnt so maxSize counts room for
	 * them, and they are removed again before the scroll bar is set.
	 */
	static void changeWidth(Continent cnt, Player pl, int eShift) {
		if (eShift != 0) {
			for (int i = 1; i <= eShift; i++) {
				cnt.defAnimals(pl).add(null);
			}
		}
		for (Continent cont : Continents) {
			cont.mxSize = cont.maxSize();
		}
		int qtyExtra = 0;
		int qtyFree = 0;
		int mxFree = 0;
		Continent cntMxFree = null;
		for (Continent cont : Continents) {
			// A column needing more than its ideal count adds to qtyExtra and asks for all it
			// needs; one with room adds to qtyFree, and the roomiest one (ties go to the later
			// column) is where lending starts.
			int extr = cont.mxSize - cont.qtyIdeal;
			if (extr >= 0) {
				qtyExtra += extr;
				cont.qtyNeed = cont.qtyIdeal + extr;
			} else {
				int free = extr * -1;
				qtyFree += free;
				if (free >= mxFree) {
					mxFree = free;
					cntMxFree = cont;
				}
				cont.qtyNeed = cont.qtyIdeal;
			}
		}
		// Starting at cntMxFree and going round the list, each column with spare room gives up one
		// slot per visit until the extra or the spare runs out. A column with no animals keeps at
		// least one slot. Example: LAU needs 370 of 366 and OCN uses 300 of 364, so OCN drops to
		// 360 and the total width stays the same.
		if (qtyExtra > 0 && qtyFree > 0) {
			boolean isFirst = true;
			loopCont: for (int i = -1; true; ) {
				if (++i >= Continents.size()) {
					i = 0;
				}
				Continent cont = Continents.get(i);
				if (!isFirst || cont == cntMxFree) {
					if (cont.qtyNeed <= cont.mxSize) {
						continue loopCont;
					}
					isFirst = false;
					if (cont.mxSize > 0 || cont.qtyNeed > 1) {
						cont.qtyNeed--;
						qtyExtra--;
					}
					qtyFree--;
				}
				if (qtyExtra <= 0 || qtyFree <= 0) {
					break loopCont;
				}
			}
		}
		// Each column but the last moves every later column by its own count change before taking
		// its new count; gRealArea adds up the values setQtyCards returns. The last column keeps
		// its current count.
		gRealArea = 0;
		for (Continent cont : Continents.subList(0, Continents.size() - 1)) {
			for (Continent c : Continents.subList(Continents.indexOf(cont) + 1, Continents.size())) {
				c.shiftContinent(cont.qtyNeed - cont.qtyCards);
			}
			gRealArea += cont.setQtyCards(cont.qtyNeed);
		}
		gRealArea += Continents.get(Continents.size() - 1).setQtyCards(Continents.get(Continents.size() - 1).qtyCards);

		checkShift();
		if (eShift != 0) {
			Animals anms = cnt.defAnimals(pl);
			for (int i = 1; i <= eShift; i++) {
				anms.remove(anms.get(anms.size() - 1));
			}
		}

		// If the content fits, the columns scroll back so the first starts at pnBackL's width.
		// Otherwise the range is negated: with pnBackL 0, visible 1130 and real 1500, min is
		// -1130, max 370, and the value starts at -1130 for the leftmost view.
		if (gRealArea <= gScrlArea) {
			if (gScroll.isVisible()) {
				shiftAllG(pnBackL.getWidth() - Continents.get(0).xCrd);
			}
			gScroll.setVisible(false);
		} else {
			gScroll.setVisible(true);
			int mx = pnBackL.getWidth() + gScrlArea;
			int mn = mx - gRealArea;
			int vl = Continents.get(0).xCrd;
			gModel.setRangeProperties((gScrlArea + vl) * -1, gScrlArea, mx * -1, mn * -1, false);
		}
	}

	static void changeWidth() {
		changeWidth(null, null, 0);
	}

	/**
	 * Moves a column's background image left when it would reach past the next column's start, so
	 * images never overlap the neighbour.
	 */
	static void checkShift() {
		for (int i = 0; i < Continents.size() - 1; i++) {
			Continent cnt1 = Continents.get(i);
			Continent cnt2 = Continents.get(i + 1);
			if (cnt1.imgBack.getLocation().x + cnt1.imgBack.getWidth() > cnt2.xCrd) {
				cnt1.imgBack.setLocation(cnt2.xCrd - cnt1.imgBack.getWidth(), 0);
			}
		}
		Continent.defVisibleWidths();
	}

	/**
	 * Zero is a no-op; otherwise every column moves and the backgrounds are rechecked.
	 */
	static void shiftAllG(int shft) {
		if (shft == 0) {
			return;
		}
		for (Continent cnt : Continents) {
			cnt.shiftContinentP(shft);
		}
		checkShift();
	}

	/**
	 * curMyAnmY changes with the rows so the vModel listener keeps its reference; null animals,
	 * which changeWidth uses as padding, are skipped.
	 */
	static void shiftAllV(int shft) {
		if (shft == 0) {
			return;
		}
		curMyAnmY += shft;
		for (Player pl : Player.Players) {
			pl.shiftV(shft, false);
		}
		for (Continent cnt : Continents) {
			for (Animals anms : cnt.players) {
				for (Animal anm : anms) {
					if (anm != null) {
						anm.moveV(shft);
					}
				}
			}
		}
	}

	/**
	 * Inclusive on both ends, so a row at y 744 with height 200 covers 744 to 943; returns null
	 * for a point in no row.
	 */
	public static Player yPlayer(int y) {
		for (Player pl : Player.Players) {
			int y1 = pl.pnBackground.getLocation().y;
			int y2 = y1 + pl.pnBackground.getHeight() - 1;
			if (y >= y1 && y <= y2) {
				return pl;
			}
		}
		return null;
	}

	/**
	 * Stacks the rows upward from curMyAnmY, with the plants first when that rule is on and the
	 * first entry lowest. For curMyAnmY 944 and rows 200 and 300 high, they start at 744 and 444
	 * and vRealArea is 500. Later steps fill any shortfall, set the scroll range and lay out each
	 * row's right-hand panel.
	 */
	static void drawPlayers(boolean fromDrawAnimals) {
		Player[] masPlayers = Player.defMsPlayers(Player.myself, false, true);
		Player[] msPlayers = new Player[Player.Players.size()];
		int cnt = 0;
		if (Rules.withPlants) {
			Player[] tmpplayers = Arrays.copyOf(masPlayers, masPlayers.length);
			msPlayers[0] = Player.plants;
			for (Player pl : tmpplayers) {
				cnt++;
				msPlayers[cnt] = pl;
			}
		} else {
			for (Player pl : masPlayers) {
				msPlayers[cnt++] = pl;
			}
		}
		int curY = curMyAnmY;
		vRealArea = 0;
		for (Player pl : msPlayers) {
			int tmpbg;
			pl.oldbg = pl.bgAnmY;
			pl.oldht = pl.tmpHeight;
			pl.getHeight();
			tmpbg = curY - pl.tmpTop;
			pl.bgAnmY = tmpbg;
			curY -= pl.tmpHeight;
			vRealArea += pl.tmpHeight;
			if (pl.pnBackground.getLocation().y != curY) {
				pl.pnBackground.setSize(gScrlArea, pl.tmpHeight);
				pl.pnBackground.setLocation(pnBackL.getWidth(), curY);
				pl.separator.setLocation(pl.pnBackground.getLocation().x, pl.pnBackground.getLocation().y + pl.pnBackground.getHeight() - 2);
			}
		}

		// When the rows are shorter than the area, the local player's row grows by the gap and
		// moves up, and other rows except plants shift up with it; 874 - 500 gives 374.
		if (vRealArea < vScrlArea) {
			int add = vScrlArea - vRealArea;
			Player.myself.pnBackground.setSize(gScrlArea, Player.myself.tmpHeight + add);
			Player.myself.pnBackground.setLocation(Player.myself.pnBackground.getLocation().x, Player.myself.pnBackground.getLocation().y - add);
			for (Player pl : msPlayers) {
				if (pl == Player.myself || pl == Player.plants) {
					continue;
				}
				pl.shiftV(-add, true);
			}
		}

		// Animals are redrawn only when some row moved or changed height. When called with
		// fromDrawAnimals the redraw is left to the caller.
		boolean isChanged = false;
		find_changed: for (Player pl : msPlayers) {
			if (pl.oldbg != pl.bgAnmY || pl.oldht != pl.tmpHeight) {
				isChanged = true;
				break find_changed;
			}
		}
		if (isChanged && !fromDrawAnimals) {
			Animal.drawAnimals(false, true, false);
		}

		if (isChanged) {
			// Without a scroll bar the rows go back to the base line. With one, a view scrolled
			// past the top is clamped first, and the value is stored as vScrlArea - curMyAnmY,
			// which the vModel listener turns back into a position.
			if (vRealArea <= vScrlArea) {
				if (vScroll.isVisible()) {
					shiftAllV(GAME_HEIGHT - BOTTOM_WIDTH - curMyAnmY);
				}
				vScroll.setVisible(false);
			} else {
				if (vRealArea + TOP_WIDTH < curMyAnmY) {
					shiftAllV(vRealArea + TOP_WIDTH - curMyAnmY);
				}
				boolean wasScroll = vScroll.isVisible();
				vScroll.setVisible(true);
				int mx = vScrlArea - TOP_WIDTH;
				int mn = mx - vRealArea;
				int vl = vScrlArea - curMyAnmY;
				// Only when a bar was already showing, the value is moved by one pair height
				// (local, plants or card-top based) in the direction given by the flag's sign.
				if (isJustFisPairedChanged != 0 && wasScroll) {
					int shft = Math.abs(isJustFisPairedChanged) == 1 ? Animal.bgMyPairY : (isJustFisPairedChanged == 3 ? Animal.bgPlPairY : 8 + CardPanel.TOP_HEIGHT);
					vl -= shft * (isJustFisPairedChanged > 0 ? 1 : -1);
				}
				vModel.setRangeProperties(vl, vScrlArea, mn, mx, false);
			}

			// Each player's right-hand panel is aligned with their row, and its contents shrink by
			// the scroll bar's width when one is shown. Size 3 cards use the smaller label
			// heights.
			for (Player pl : msPlayers) {
				int wdscrl = vScroll.isVisible() ? vScroll.getWidth() : 0;
				pl.pnRight.setLocation(pnBackR.getLocation().x + VRT_WIDTH, pl.pnBackground.getLocation().y);
				pl.pnRight.setSize(pnBackR.getWidth() - VRT_WIDTH, pl.pnBackground.getHeight());
				pl.spRight.setSize(pnBackR.getWidth(), HRZ_WIDTH);
				pl.spRight.setLocation(0, pl.pnRight.getHeight() - pl.spRight.getHeight());
				pl.lbRight.setSize(pl.pnRight.getWidth() - 5 * 2 - wdscrl, Constants.cardSize == 3 ? 25 : 35);
				Util.fitFont(pl.lbRight, "Verdana", true, false, Constants.cardSize == 3 ? 20 : 30, 14);
				pl.lbScore.setSize(pl.pnRight.getWidth() - 5 * 2 - wdscrl, Constants.cardSize == 3 ? 22 : 30);
				pl.lbTime.setSize(pl.pnRight.getWidth() - 5 * 2 - wdscrl, Constants.cardSize == 3 ? 40 : 50);
				if (pl == Player.plants) {
					int ht = pl.pnPlant.getHeight();
					int tp = Math.max(0, (pl.pnRight.getHeight() - ht) / 2);
					pl.pnPlant.setLocation(4, tp);
					int lftx = pl.pnPlant.getLocation().x + pl.pnPlant.getWidth() / 2;
					int lfty = pl.pnPlant.getLocation().y + pl.pnPlant.getHeight() / 2;
					pl.pntDiscard = new Point(pnBackR.getLocation().x + lftx, pl.pnBackground.getLocation().y + lfty);
				} else {
					int vmrg = 10;
					// Adds the heights of the stacked labels and packs, plus 10-pixel gaps and the
					// timer line when timing is used, then centres the block vertically, never
					// above 0.
					int ht = pl.lbRight.getHeight() + pl.packHand.getHeight() + pl.lbScore.getHeight() + 
							(Rules.useTiming ? pl.lbTime.getHeight() + vmrg : 0) + pl.packDiscard.getHeight() + vmrg * 3 + 4;
					int tp = Math.max(0, (pl.pnRight.getHeight() - ht) / 2);
					pl.lbRight.setLocation(5, tp);

					pl.packHand.setLocation((pl.pnRight.getWidth() - wdscrl - pl.packHand.getWidth()) / 2, pl.lbRight.getLocation().y + pl.lbRight.getHeight() + vmrg);
					// Pack centres are stored in layered-pane coordinates and recomputed on each
					// layout, since rows move when scrolled or resized.
					pl.pntHandCards = new Point(pnBackR.getLocation().x + pl.packHand.getLocation().x + pl.packHand.getWidth() / 2, 
							pl.pnBackground.getLocation().y + pl.packHand.getLocation().y + pl.packHand.getHeight() / 2);
					pl.lbScore.setLocation(5, pl.packHand.getLocation().y + pl.packHand.getHeight() + vmrg);
					pl.lbTime.setLocation(5, pl.lbScore.getLocation().y + pl.lbScore.getHeight() + vmrg);

					pl.packDiscard.setLocation(pl.pnRight.getWidth() - wdscrl - pl.packDiscard.getWidth() - 5, 
							pl.lbTime.getLocation().y + (Rules.useTiming ? pl.lbTime.getHeight() + vmrg : 0));
					pl.pntDiscard = new Point(pnBackR.getLocation().x + pl.packDiscard.getLocation().x + pl.packDiscard.getWidth() / 2, 
							pl.pnBackground.getLocation().y + pl.packDiscard.getLocation().y + pl.packDiscard.getHeight() / 2);

					pl.pnPassed.setLocation(25 - wdscrl / 2, pl.packDiscard.getLocation().y + (pl.packDiscard.getHeight() - pl.pnPassed.getHeight()) / 2);
					pl.pnThink.setLocation(pl.pnPassed.getLocation());
				}
			}
		}
		isJustFisPairedChanged = 0;
	}

	/**
	 * An outline shows only in phase 1 on the local player's turn, on continents where that player
	 * has no animals, and never on OCN.
	 */
	public static void showOutlines() {
		for (Continent cnt : Continents) {
			cnt.outlinePanel.setVisible(currentPhase == 1 && currentPlayer == Player.myself &&
					cnt.defAnimals(Player.myself).size() == 0 && !cnt.ID.equals("OCN"));
			if (cnt.outlinePanel.isVisible()) {
				cnt.outlinePanel.setLocation(Animal.place(new PosAnm(0, Player.myself, cnt)));
			}
		}
	}

	/**
	 * Comma-separated: random string, its position, turn, round, first and current player names,
	 * then one token per deck card, with a trailing comma. Names and card exports must avoid
	 * commas because importMain splits on them.
	 */
	public static String exportMain() {
		String st = "";
		st = st + randomString + ",";
		st = st + currentRandomPosition + ",";
		st = st + currentTurn + ",";
		st = st + currentRound + ",";
		st = st + firstPlayer.name + ",";
		st = st + currentPlayer.name + ",";
		for (Card crd : Constants.cards) {
			st = st + crd.export() + ",";
		}
		return st;
	}

	/**
	 * Reverses exportMain, reusing the deck list when it exists. StringTokenizer skips empty
	 * tokens, so the trailing comma adds no card.
	 */
	public static void importMain(String stPack) {
		if (Constants.cards == null) {
			Constants.cards = new ArrayList<Card>();
		} else {
			Constants.cards.clear();
		}
		StringTokenizer tz_pack = new StringTokenizer(stPack, ",");
		randomString = tz_pack.nextToken();
		if (randomString.length() < 10) {
			JOptionPane.showMessageDialog(Evolution.objSetGame, Evolution.messages.getString("uiWrongVers"), "", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
		currentRandomPosition = Integer.parseInt(tz_pack.nextToken());
		currentTurn = Integer.parseInt(tz_pack.nextToken());
		currentRound = Integer.parseInt(tz_pack.nextToken());
		firstPlayer = Player.defPlayer(tz_pack.nextToken());
		currentPlayer = Player.defPlayer(tz_pack.nextToken());
		while (tz_pack.hasMoreTokens()) {
			Constants.cards.add(Card.imprt(tz_pack.nextToken()));
		}
	}

	/**
	 * Sections separated by "!": the 1.03 marker, rules, main, players, animals, continents; no
	 * section may contain "!".
	 */
	public static String exportDesk() {
		return "1.03!" + Rules.exportRules() + "!" + exportMain() + "!" + Player.exportAll() + "!" + Animal.exportAll() + "!" + Continent.exportAll() + "!";
	}
	
	public static void importDesk(String situation, boolean noLog) {
		importDesk(situation, noLog, false);
	}

	/**
	 * Text not starting with digit, dot, digit is decrypted first. A failed decrypt or a marker
	 * other than 1.03 shows a dialog and returns "". With returnPlayers, only the players section
	 * is returned and the table is left as it was.
	 */
	public static String importDesk(String situation, boolean noLog, boolean returnPlayers) {
		boolean encrypted = !situation.matches("\\d\\.\\d.*");
		if (encrypted) {
			try {
				situation = Evolution.cryptor.decrypt(situation);
			} catch (Exception e) {
				JOptionPane.showMessageDialog(Evolution.winMain, Evolution.messages.getString("uiWrongSave"), Evolution.messages.getString("uiLoadGame"), JOptionPane.ERROR_MESSAGE);
				return "";
			}
		}
		StringTokenizer st = new StringTokenizer(situation, "!");
		double vrs = Double.parseDouble(st.nextToken());
		String stpr = st.nextToken();
		String stpk = st.nextToken();
		String stpl = st.nextToken();
		String stan = st.nextToken();
		String stct = st.nextToken();
		if (vrs != 1.03) {
			Object[] mesArg = {Double.toString(vrs)};
			JOptionPane.showMessageDialog(Evolution.winMain, new MessageFormat(Evolution.messages.getString("uiWrongVersion")).format(mesArg), Evolution.messages.getString("uiLoadGame"), JOptionPane.ERROR_MESSAGE);
			return "";
		}
		if (vrs < 1.02) {
			stan = stan + "0|";
		}
		if (returnPlayers) {
			return stpl;
		}
		// Restore order matters: rules before drawVrt, since the continents depend on them, and
		// players before importMain, whose defPlayer calls turn saved names into players. Animals
		// and continents follow, and the hand and layout are rebuilt last.
		Evolution.clearAll(noLog == false);
		Rules.importRules(stpr);
		drawVrt();
		Player.importAll(stpl);
		importMain(stpk);
		Animal.importAll(stan);
		Continent.importAll(stct);
		Player.defQtyAltPaired();
		Player.defGnmArrays();
		Constants.myCards = new HandCards();
		HandCards.createPanels();
		Constants.myCards.drawAll(false);
		changeWidth();
		Animal.drawAnimals(true);
		drawButtons(Desk.BTN_PASS);
		if (noLog == false) {
			Util.printLog(Evolution.messages.getString("lgLoad"), true, false, true);
		}
		Player.drawCountAll();
		for (Player pl : Player.realPlayers) {
			pl.drawTime();
			pl.drawPass();
		}
		// When logging, currentPlayer is cleared so setCurrentPlayer sees a change and logs whose
		// turn it is; with noLog the same player keeps the message empty.
		Player curpl = currentPlayer;
		if (noLog == false) {
			currentPlayer = null;
		}
		if (noLog == false) {
			AutoSaveSuffix.initSuffixes();
		}
		setCurrentPlayer(curpl);
		firstPlayer.setAsterisk(true);
		if (Rules.useTiming) {
			Evolution.timingTimer.start();
		} else {
			Evolution.timingTimer.stop();
		}
		return "";
	}

	// PHASE: FOOD
	public static void phaseFood() {
		Evolution.waitMode = true;
		Evolution.stopListening();
		currentPhase = 2;
		Evolution.timingTimer.stop();
		Player.drawThinkAll(false);
		btnOk.setEnabled(false);
		currentPhase = 3;
		currentRound = 0;
		Util.printLog(Util.ordSuffix(Desk.currentTurn, 1, "vn") + " " + Evolution.messages.getString("lgPhFed"), false, false, true);
		// neoplasm moves to the next unpaired card; the animal dies when it can't
		boolean myExtincted = false;
		for (Continent cnt : Continents) {
			for (Animals anms : cnt.players) {
				Animal[] msAnms = new Animal[anms.size()];
				msAnms = anms.toArray(msAnms);
				// Works on an array copy because anm.discard changes the animal list during the
				// loop.
				for (Animal anm : msAnms) {
					skill_cycle: for (Card crd : anm) {
						if (crd.skill == null) {
							continue;
						}
						if (crd.skill.ID == "neop") {
							int idx = anm.indexOf(crd);
							// The neoplasm moves to the next unpaired card, which is switched off.
							// A result of 0 is handled as no place, and the animal is discarded
							// when it cannot move or when no unpaired card remains after the new
							// spot.
							int newNmb = anm.nextNotPaired(idx);
							if (newNmb > 0) {
								anm.get(newNmb).setOn(false);
								anm.get(newNmb).hasUnit = false;
								anm.remove(idx);
								anm.add(newNmb, crd);
								anm.drawAll();
							}
							if (anm.nextNotPaired(newNmb) == 0 || newNmb == 0) {
								if (anm.getPlayer() == Player.myself && !myExtincted) {
									myExtincted = true;
									Util.playSound("extinction");
								}
								Object[] mesArg = {Util.ordSuffix(anm.getIdx() + 1, 3, "vn"), anm.getPlayer().getProperName(), anm.getContinent().inContinent()};
								Util.printLog(new MessageFormat(Evolution.messages.getString("lgNeopl")).format(mesArg), true, false);
								anm.discard();
							}
							break skill_cycle;
						}
					}
				}
			}
		}
		new PhaseFood().start();
	}

	/**
	 * Removes food tokens from every continent; shells stay unless clearShells is set. A copy is
	 * iterated because tokens are removed from cnt.Foods.
	 */
	public static void clearFood(boolean clearShells) {
		for (Continent cnt : Continents) {
			Food[] msFoods = new Food[cnt.Foods.size()];
			msFoods = cnt.Foods.toArray(msFoods);
			for (Food fd : msFoods) {
				if (!fd.isShell || clearShells) {
					cnt.Foods.remove(fd);
					Constants.lPane.remove(fd);
					fd.setVisible(false);
				}
			}
			cnt.labName.setForeground(Color.BLACK);
			cnt.defVisibleWidth();
		}
	}

	public static void clearFood() {
		clearFood(false);
	}

	// PHASE: EXTINCTION
	public static void phaseExtinction(boolean ndDelay) {
		phaseExtinction(ndDelay, null);
	}

	/**
	 * With ndDelay the real work waits 500 ms through extinctTimer. With regenCard the whole
	 * extinction pass is skipped and PhaseExtinction runs for that card alone.
	 */
	public static void phaseExtinction(boolean ndDelay, Card regenCard) {
		if (ndDelay) {
			extinctTimer.start();
			return;
		}

		Evolution.waitMode = true;
		Evolution.stopListening();
		currentPhase = 4;
		Evolution.timingTimer.stop();
		Player.drawThinkAll(false);
		if (regenCard == null) {
			mainPlayer = null;
			stackMainPlayer.clear();
			iniRound();
			if (currentPlayer == Player.myself) {
				checkSkills(true);
				Util.msgToFile("Extinction");
			}
			// 1 remove food
			clearFood();
			// Hunger is recorded for every animal before any is discarded or has its food cleared
			// below.
			for (Continent cnt : Continents) {
				for (Animals anms : cnt.players) {
					for (Animal anm : anms) {
						anm.wasHungry = anm.isHungry();
					}
				}
			}

			// 2 animals into cemetery
			boolean myExtincted = false;
			// Goes from the end of a copy so discards do not disturb the loop; an animal dies if
			// it was hungry or has states[3] set. clearFeed runs for every animal, including those
			// just discarded.
			for (Continent cnt : Continents) {
				for (Animals anms : cnt.players) {
					Animal[] msAnms = new Animal[anms.size()];
					msAnms = anms.toArray(msAnms);
					for (int i = msAnms.length - 1; i >= 0; i--) {
						Animal anm = msAnms[i];
						anm.leftRegenerating = false;
						anm.justRegenerated = false;
						if (anm.wasHungry || anm.states[3]) {
							if (anm.getPlayer() == Player.myself && !myExtincted) {
								myExtincted = true;
								Util.playSound("extinction");
							}
							if (anm.isPlant) {
								Object[] mesArg = { Util.ordSuffix(anm.getIdx() + 1, 3, "vn"), anm.getContinent().inContinent() };
								Util.printLog(new MessageFormat(Evolution.messages.getString("lgPoisonP")).format(mesArg), true, false);
							} else {
								Object[] mesArg = { Util.ordSuffix(anm.getIdx() + 1, 3, "vn"), anm.getPlayer().getProperName(), anm.getContinent().inContinent() };
								Util.printLog(new MessageFormat(Evolution.messages.getString(anm.wasHungry ? "lgHunger" : "lgPoison")).format(mesArg), true, false);
							}
							anm.discard();
						}
						anm.clearFeed();
					}
				}
			}
			// plants without food die, then the rest sprawl
			if (Rules.withPlants) {
				// A plant with no food dies unless it is eph or crl or its mycoNet has food; a
				// parp plant never dies here and gains one food when the net has some. Survivors
				// then sprawl by Rules.getSprawl.
				for (Continent cnt : Continents) {
					Animals plants = cnt.defAnimals(Player.plants);
					Animal[] msPlants = new Animal[plants.size()];
					msPlants = plants.toArray(msPlants);
					for (int i = msPlants.length - 1; i >= 0; i--) {
						Animal plant = msPlants[i];
						String ID = plant.get(0).skill.ID;
						if (plant.qFood() <= 0 && ID != "eph" && ID != "crl") {
							boolean mycoNetHasFood = false;
							ArrayList<Animal> mycPlants = plant.mycoNet();
							for (Animal mycPlant : mycPlants) {
								if (mycPlant.qFood() > 0) {
									mycoNetHasFood = true;
								}
							}
							if (mycoNetHasFood && ID == "parp") {
								plant.addFood(1);
							}
							if (!mycoNetHasFood && ID != "parp") {
								Object[] mesArg = { Util.ordSuffix(plant.getIdx() + 1, 3, "vn"),
										plant.getContinent().inContinent(), "(" + plant.get(0).skill.getUpperName() + ")" };
								Util.printLog(new MessageFormat(Evolution.messages.getString("lgPlDie")).format(mesArg), true, false);
								plant.discard();
							}
						}
					}
				}
				for (Continent cnt : Continents) {
					for (Animal plant : cnt.defAnimals(Player.plants)) {
						plant.addFood(Rules.getSprawl(plant), true);
					}
				}
			}
		}
		// The next development phase is logged only while the deck still has cards.
		if (regenCard == null && Constants.cards.size() != 0) {
			Util.printLog(Util.ordSuffix(Desk.currentTurn + 1, 1, "vn") + " " + Evolution.messages.getString("lgPhDev"), false, false, true);
		}
		new PhaseExtinction(regenCard).start();
	}

	/**
	 * Flags 0, 4 and 2 drop when their skill is gone; flag 0 also drops once the deck is empty.
	 * Flag 1 is recomputed from flags 0 and 4 or a symbiosis block, but only in feeding. Flag 6
	 * marks the local player's anglers.
	 */
	public static void checkStatuses(Animals anms, boolean reDraw) {
		for (Animal anm : anms) {
			if (anm.states[0] && (Constants.cards.size() == 0 || !anm.hasSkill("hib", true, false))) {
				anm.states[0] = false;
			}
			if (anm.states[4] && !anm.hasSkill("shell", true, false)) {
				anm.states[4] = false;
			}
			if (anm.states[2] && !anm.hasSkill("flg", true, false)) {
				anm.states[2] = false;
			}
			anm.states[1] = (anm.states[0] || anm.states[4] || anm.isBlockedBySymb()) && currentPhase == 3;
			anm.states[6] = anm.getPlayer() == Player.myself && anm.isAngler();
			if (reDraw) {
				anm.drawStates(true);
			}
		}
	}

	public static void checkStatusesAll() {
		for (Continent cnt : Continents) {
			for (Animals anms : cnt.players) {
				checkStatuses(anms, true);
			}
		}
	}

	/**
	 * After refreshing states, only the local player's turn does more: obligatory skills first,
	 * and if none fires, control returns to mainPlayer after a scavenger or angler step. Otherwise
	 * every skill is marked ready. initialize skips the ambush reset and the obligatory pass.
	 */
	public static void checkSkills(boolean initialize) {
		// defining Blocked, Hungry and other states
		checkStatusesAll();
		// resetting used skills of Ambush Victim
		if (ambushVictim != null && !initialize) {
			iniUsed(ambushVictim, true);
		}

		if (currentPlayer == Player.myself) {
			if (ambushVictim != null && !initialize) {
				chooseColor = EvolConstants.CLR_ACTRED;
				ambushVictim.get(0).readyToChoose = true;
				ambushVictim.get(0).objPanel.drawPassiveBorder();
			}
			// defining if there is an obligatory readyToAct skill
			boolean wasReady = false;
			if (!initialize) {
				wasReady = setReadyToAct(true,	false);
			}
			if (!wasReady) {
				// then all other skills
				if (anglerAttacking && ambushVictim != null && !markingDefences) {
					anglerAttacking = false;
					Util.msgToFile("ReturnToPlayer," + Player.Players.indexOf(mainPlayer));
				}
				if ((scavChoosing || anglerAttacking) && !markingDefences && mainPlayer != null) {
					// returning to MainPlayer's turn
					setCurrentPlayer(mainPlayer, true, true);
					Util.msgToFile("ReturnToPlayer," + Player.Players.indexOf(mainPlayer));
					if (scavChoosing) {
						scavChoosing = false;
					} else {
						anglerAttacking = false;
					}
					restMainPlayer();
					return;
				} else {
					setReadyToAct(false, initialize);
				}
			}
		}
		if (crdChoosingIgnored == null) {
			endisPass();
		}
	}

	public static void checkSkills() {
		checkSkills(false);
	}

	/**
	 * Drops choice marks and auto-ignore data on every animal, and re-adds food listeners to
	 * plants during feeding. Fictive cards draw on their paired card's panel. clearChosen also
	 * resets chosen images and each animal's destination continent.
	 */
	public static void clearReadyToChoose(boolean clearChosen) {
		for (Continent cnt : Continents) {
			for (Animals anms : cnt.players) {
				for (Animal anm : anms) {
					anm.autoIgnored = null;
					anm.autoIgnoredCards.clear();
					if (anm.isPlant && currentPhase == 3) {
						anm.addFoodListeners();
					}
					for (Card crd : anm) {
						if (crd.readyToChoose) {
							crd.readyToChoose = false;
							CardPanel pnl = (crd.isFictive()) ? crd.getPairedCard().objPanel : crd.objPanel;
							if (!pnl.activeBordered) {
								pnl.drawPassiveBorder();
							}
						}
						if (clearChosen && crd.chosen) {
							crd.chosen = false;
							CardPanel pnl = (crd.isFictive()) ? crd.getPairedCard().objPanel : crd.objPanel;
							if (crd.skill != null) {
								pnl.BackPanel1.ImgBig.setImage(crd.skill.imgMain);
							}
							if (!pnl.activeBordered) {
								pnl.drawPassiveBorder();
							}
						}
						if (clearChosen && crd.chosen2) {
							crd.chosen2 = false;
							CardPanel pnl = (crd.isFictive()) ? crd.getPairedCard().objPanel : crd.objPanel;
							if (!pnl.activeBordered) {
								pnl.drawPassiveBorder();
							}
						}
					}
					if (clearChosen) {
						anm.destContinent = null;
					}
				}
			}
		}
	}

	public static void clearReadyToChoose() {
		clearReadyToChoose(true);
	}
	
	/**
	 * Marks which skills of the local player's animals and the plants may act, only on
	 * currentContinent when one is set. A single ready obligatory skill runs at once, as does a
	 * pending ambush plant's first card. In feeding with nothing ready, a new round starts once
	 * the player ate or cannot eat. Returns whether anything is ready.
	 */
	public static boolean setReadyToAct(boolean obligOnly, boolean initialize) {
		int qtyReady = 0;
		Card rCard = null;
		for (Continent cnt : Continents) {
			for (Player pl : Player.Players) {
				if (pl != Player.myself && pl != Player.plants) {
					continue;
				}
				for (Animal anm : cnt.defAnimals(pl)) {
					for (Card crd : anm) {
						if (crd.skill == null) {
							continue;
						}
						if (!initialize && (currentContinent == null || cnt == currentContinent)
								&& (!obligOnly || crd.skill.isObligatory) && (obligOnly || initialize || !currentPlayer.isTimingOut)) {
							crd.readyToAct = Rules.checkSkill(crd, anm, cnt, false);
							if (crd.readyToAct && anm.isPlant && Player.myself.passedPlants.contains(anm)) {
								crd.readyToAct = false;
							}
							if (crd.readyToAct) {
								qtyReady++;
								rCard = crd;
							}
						} else {
							crd.readyToAct = false;
						}
						CardPanel pnl = (crd.isFictive()) ? crd.getPairedCard().objPanel : crd.objPanel;
						if (!pnl.activeBordered) {
							pnl.drawPassiveBorder();
						}
						// For coop and comm pair cards, each half's mark is hidden when that side
						// is not ready.
						if (crd.skill.ID != "coop" && crd.skill.ID != "comm") {
							continue;
						}
						if (!crd.isFisPaired) {
							continue;
						}
						boolean lftVis = true;
						boolean rgtVis = true;
						if (pnl.needMark()) {
							if (pnl.objCard.readyToAct == false) {
								lftVis = false;
							}
							if (pnl.objCard.getPairedCard().readyToAct == false) {
								rgtVis = false;
							}
						}
						pnl.BackPanel1.ImgLft.setVisible(lftVis);
						pnl.BackPanel1.ImgRgt.setVisible(rgtVis);
					}
				}
			}
		}
		if (qtyReady == 1 && rCard.skill.isObligatory) {
			rCard.performAction();
		}
		if (plNextAmbushLast != null && ambushVictim != null && !preAmbushPlant.get(0).used && !initialize) {
			rCard = preAmbushPlant.get(0);
			rCard.readyToAct = true;
			rCard.hideAnt = true;
			qtyReady = 1;
			rCard.performAction();
			rCard.hideAnt = false;
			rCard.readyToAct = false;
		}
		if (obligOnly || isChoosingPlayer) {
			// no more
		} else if (qtyReady == 0 && !initialize && currentContinent == null && currentPhase == 3) {
			boolean nd = ate;
			if (!nd) {
				nd = true;
				for (Continent cnt : Continents) {
					if (!cnt.cantEat(Player.myself, false)) {
						nd = false;
					}
				}
			}
			if (nd) {
				newRound();
			}
		} else if (qtyReady == 0 && !initialize && currentContinent != null && currentPhase == 3) {
			boolean nd = ate;
			if (!nd && currentContinent.cantEat(Player.myself, false)) {
				nd = true;
			}
			if (nd) {
				newRound();
			}
		}
		return (qtyReady != 0) ? true : false;
	}

	/**
	 * Marks crdd ready only when its skill is dSkill and Animal.workSkill allows it against this
	 * attacker; mim also needs Rules.checkMimicry.
	 */
	public static boolean setReadyToDefence(Animal anmp, Animal anmv, Card crdd, String dSkill) {
		if (crdd.skill == null) {
			return false;
		}
		if (crdd.skill.ID == dSkill && Animal.workSkill(anmp, anmv, dSkill)) {
			if (dSkill == "mim" && !Rules.checkMimicry(anmp, anmv)) {
				return false;
			}
			crdd.readyToAct = true;
			if (!crdd.objPanel.activeBordered) {
				crdd.objPanel.drawPassiveBorder();
			}
			return true;
		}
		return false;
	}

	/**
	 * Clears the continent in use and the ate flag, then resets every animal through iniUsed.
	 */
	public static void iniRound() {
		currentContinent = null;
		ate = false;
		for (Continent cnt : Continents) {
			for (Animals anms : cnt.players) {
				for (Animal anm : anms) {
					iniUsed(anm, false);
				}
			}
		}
	}

	/**
	 * A used card is re-enabled unless its skill works once per turn (and was not forced) or it
	 * was passed. keepActPlant keeps actPlant, as checkSkills does for an ambush victim.
	 */
	public static void iniUsed(Animal anm, boolean keepActPlant) {
		anm.usedFat = false;
		anm.crdDiscard = null;
		anm.autoIgnored = null;
		anm.autoIgnoredCards.clear();
		anm.roared = false;
		anm.plantAteFrom = null;
		anm.eatLoged = false;
		for (Card crd : anm) {
			crd.letAction = false;
			if (!keepActPlant) {
				crd.actPlant = null;
			}
			if (crd.used && (!crd.skill.oncePerTurn || crd.forceNoUsed) && !crd.passed) {
				crd.used = false;
				crd.forceNoUsed = false;
				crd.setEnabled(true);
			}
		}
	}

	/**
	 * Without an ambush, the next player comes from defNextPlayer and the round advances when
	 * isNewRound says so. With an ambush, the next ambusher gets the turn; when none remains, the
	 * ambush ends. The victim's side is then restored, and the victim may be fed first. No next
	 * player and no feeding leads to a delayed extinction.
	 */
	public static void newRound() {
		iniRound();
		checkSkills(true);
		Player newPlayer = null;
		String codeOperation = "";
		String additive = "";
		boolean noMesTurn = false;
		boolean needFeedAfterAmbush = false;
		Animal ambPlant = preAmbushPlant;
		Animal ambVict = ambushVictim;
		if (ambushVictim != null) {
			Animal anmv = ambushVictim;
			anmv.get(0).readyToChoose = false;
			anmv.get(0).objPanel.drawPassiveBorder();
			Player ambPlayer = Rules.nextAmbushPlayer(anmv, plNextAmbushLast == null ? currentPlayer : plNextAmbushLast);
			if (ambPlayer != null) {
				attackInitiator = ambPlayer;
				setCurrentPlayer(ambPlayer);
				Util.msgToFile("FeedPlayer,"+Player.Players.indexOf(ambPlayer));
				return;
			}
			// The victim survived if it is still on a continent; it is fed only then, if its plant
			// allows it and states[5] is off.
			boolean survived = anmv.getContinent() != null;
			Player vctPlayer = mainPlayer;
			if (vctPlayer == null && !stackMainPlayer.empty()) {
				vctPlayer = stackMainPlayer.pop();
			}
			if (vctPlayer == null) {
				vctPlayer = ambushVictim.getPlayer();
			}
			restSituation(vctPlayer);
			Player [] msPlayers = Player.defMsPlayers(vctPlayer);
			mainPlayer = null;
			stackMainPlayer.clear();
			if (survived && (preAmbushPlant == null || Rules.letPutFoodOnAnimal(anmv, preAmbushPlant, false, true, false)) && anmv.states[5] == false) {
				needFeedAfterAmbush = true;
			}
			ambushVictim = null;
			plNextAmbushLast = null;
			plRightToAmbushVictim = null;
			vctPlayer.cantEat = false;
			if (newPlayer == null) {
				// The next player is the one after the last entry of the order that starts at the
				// victim's player.
				newPlayer = defNextPlayer(msPlayers[Player.Players.size() - 1]);
			}
			if (newPlayer != vctPlayer) {
				iniRound();
			}
			codeOperation = "FinAmbushPlayer";
			additive = "," + (survived ? "1".toString() : "0".toString()) 
					+ "," + (preAmbushPlant == null ? "null" : preAmbushPlant.toOpis(";")) + "," + (needFeedAfterAmbush ? "1" : "0");
			noMesTurn = (newPlayer == vctPlayer) ? true : false;
			if (newPlayer == currentPlayer && vctPlayer != currentPlayer) {
				currentPlayer = null;
			}
			preAmbushPlant = null;
		} else {
			Player crp = currentPlayer;
			newPlayer = defNextPlayer(crp);
			if (isNewRound(currentPlayer, newPlayer)) {
				currentRound++;
			}
			codeOperation = "FeedPlayer";
		}
		if (newPlayer == null && !needFeedAfterAmbush) {
			if (codeOperation == "FinAmbushPlayer") {
				Util.msgToFile(codeOperation + "," + Player.Players.indexOf(currentPlayer)+additive);
			}
			phaseExtinction(true);
			return;
		} else {
			Util.msgToFile(codeOperation + "," + Player.Players.indexOf(newPlayer)+additive);
			if (needFeedAfterAmbush) {
				// next player stored in last_curPlayer
				last_curPlayer = newPlayer == null ? currentPlayer : newPlayer;
				// The victim's owner takes a temporary turn; if that is the local player and
				// feedWithRed returns false, a plant counterattack is sent and play stops here.
				setCurrentPlayer(ambVict.getPlayer(), true, true);
				if (ambVict.getPlayer() == Player.myself && ambVict.feedWithRed(ambPlant, false, false, true, false, true, false, null) == false) {
					last_stFrom = "ambush";
					String msg = "PlantContrAttack,"+ambVict.get(0).toOpis()+","+ambPlant.get(0).toOpis();
					Util.msgToFile(msg);
					return;
				}
			} else if (newPlayer != null) {
				setCurrentPlayer(newPlayer, false, noMesTurn);
			}
		}
	}

	/**
	 * In phase 1, a pending gnm card is discarded instead of passing, animated for the local
	 * player. fromFile skips resending "Pass". In later phases an ambush just moves on. Outside a
	 * continent choice, every ready skill and open plant is marked passed and listed in one
	 * SkillPass message.
	 */
	public static void makePass(boolean fromFile) {
		if (currentPhase == 1) {
			boolean lNextGnm = currentPlayer.hasGnm();
			if (lNextGnm) {
				Card crd = currentPlayer.currentGnmCard();
				currentPlayer.handCards.remove(crd);
				currentPlayer.drawCount(false);
				currentPlayer.discard.add(crd);
				currentPlayer.drawDiscard(true);
				if (Player.myself.equals(currentPlayer)) {
					crd.LastPosition = new PosAnm(-1, currentPlayer, null);
					crd.objPanel.ReDraw(EvolConstants.DrawType.FULL, false);
					crd.objPanel.drawBorder(EvolConstants.CLR_ACTRED);
					Constants.myCards.drawAll(true);
					new AniMove(crd);
				}
			}
			if (fromFile == false) {
				Util.msgToFile("Pass");
			}
			if (lNextGnm) {
				Util.printLog(currentPlayer.pastPlayer() + " " + Evolution.messages.getString("lgDiscard"));
			} else {
				currentPlayer.setPass(true);
				Util.printLog(currentPlayer.pastPlayer() + " " + Evolution.messages.getString("lgPass"));
			}
			nextPlayer();
		} else { // phases 3, 4
			if (ambushVictim != null) {
				Util.printStatus("");
				newRound();
				return;
			}
			if (currentContinent == null) {
				String msg = "";
				for (Continent cnt : Continents) {
					for (Animal anm : cnt.defAnimals(Player.myself)) {
						if (cnt.qtyShells() != 0 && !anm.hasSkill("shell", true, true)) {
							anm.passedShell = true;
							msg += "," + anm.get(0).toOpis();
						}
						for (Card crd : anm) {
							if (crd.readyToAct == true) {
								crd.makePassed();
								msg += "," + crd.toOpis();
							}
						}
					}
					if (Player.plants != null) {
						for (Animal plant : cnt.defAnimals(Player.plants)) {
							if (plant.get(0).readyToAct) {
								plant.get(0).makePassed(Player.myself);
								msg += "," + plant.get(0).toOpis();
							}
							if (Rules.letPutFoodOnPlant(Player.myself, plant, plant.slavePlant)) {
								plant.slavePlant.get(0).makePassed(Player.myself);
								msg += "," + plant.slavePlant.get(0).toOpis();
							}
						}
					}
				}
				if (!msg.equals("")) {
					Util.msgToFile("SkillPass"+msg);
				}
				Util.printLog(currentPlayer.pastPlayer() + " " + Evolution.messages.getString("lgPass"));
				Player.myself.setPass(true);
			}
			newRound();
		}
	}

	/**
	 * Does nothing in constructor mode. A player still holding gnm cards keeps the turn; when no
	 * player is left, feeding begins.
	 */
	public static void nextPlayer() {
		if (Constants.isConstructor) {
			return;
		}
		if (currentPlayer.hasGnm()) {
			currentPlayer.finishGnm();
		}
		if (currentPlayer.hasGnm()) {
			Player.startGnm();
			endisPass();
			return;
		} else {
			Player newPlayer = defNextPlayer(currentPlayer);
			if (newPlayer == null) {
				phaseFood();
				return;
			}
			if (isNewRound(currentPlayer, newPlayer)) {
				currentRound++;
			}
			setCurrentPlayer(newPlayer);
		}
	}

	// returns true if moving from pl1 to pl2 starts a new round (also when pl1 == pl2); false if pl2 == null
	public static boolean isNewRound(Player pl1, Player pl2) {
		if (pl2 == null) {
			return false;
		}
		if (pl1 == pl2) {
			return true;
		}
		Player[] msPlayers = Player.defMsPlayers(pl2, true);
		boolean waspl1 = false;
		for (Player pl : msPlayers) {
			if (pl == pl1) {
				waspl1 = true;
			} else if (pl == firstPlayer && waspl1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Goes through the order from defMsPlayers(curpl, true), skipping plants. In feeding a player
	 * qualifies if some continent lets them eat, or a skill or plant can still act; a player who
	 * cannot is set passed. In phase 1, timing out or an empty hand passes a player unless gnm or
	 * other exceptions apply. Returns the first that qualifies, un-passed, or null.
	 */
	public static Player defNextPlayer(Player curpl) {
		chosenColor = EvolConstants.CLR_ACTMGNT;
		Player[] msPlayers = Player.defMsPlayers(curpl, true);
		for (Player pl : msPlayers) {
			if (pl == Player.plants) {
				continue;
			}
			if (currentPhase != 1) { // phases 3, 4
				boolean nd = false;
				find_anim: for (Continent cnt : Continents) {
					if (!cnt.cantEat(pl, false) && !pl.cantEat) {
						nd = true;
						break find_anim;
					}
					for (Animal anm : cnt.defAnimals(pl)) {
						for (Card crd : anm) {
							if (crd.skill == null) {
								continue;
							}
							if (Rules.checkSkill(crd, anm, cnt, false) && !pl.isTimingOut) {
								nd = true;
								break find_anim;
							}
						}
					}
					if (Player.plants != null) {
						for (Animal plant : cnt.defAnimals(Player.plants)) {
							if (Rules.letPutFoodOnPlant(pl, plant, plant.slavePlant)) {
								nd = true;
								break find_anim;
							}
							if (Rules.checkSkill(plant.get(0), plant, cnt, false) && !pl.passedPlants.contains(plant)) {
								nd = true;
								break find_anim;
							}
						}
					}
				}
				if (!nd) {
					pl.setPass(true);
					continue;
				}
			} else { // phase 1:
				if (pl.isTimingOut && !pl.mustCreate && !pl.hasGnm()) {
					pl.passed = true;
				}
				if (pl.handCards.size() == 0 && !tookSelfCard && !pl.hasGnm()) {
					pl.passed = true;
				}
				if (pl.passed) {
					pl.drawPass();
					continue;
				}
			}
			if (pl.passed) {
				pl.setPass(false);
			}
			return pl;
		}
		return null;
	}

	/**
	 * Nested or temporary turns never log a turn message, and no message is built when the player
	 * does not change. Local turns stop listening and, in non-temporary feeding, recheck skills;
	 * other players' turns start listening. Phase 1 also keeps a fresh export in savedGame.
	 */
	public static void setCurrentPlayer(Player newPlayer, boolean temporary, boolean noMesTurn) {
		if (scavChoosing || anglerAttacking || mainPlayer != null || !stackMainPlayer.empty() || temporary) {
			noMesTurn = true;
		}
		Object[] mesArg = { newPlayer.getProperName() };
		String logMessage = (currentPlayer == null ? false : currentPlayer == newPlayer) ? "" : new MessageFormat(
				Evolution.messages.getString("lgGoTurn")).format(mesArg);
		currentPlayer = newPlayer;
		Desk.showOutlines();
		if (currentPlayer == Player.myself) {
			if (ambushVictim == null) {
				if (logMessage.equals("") == false && noMesTurn == false) {
					Util.printLog(logMessage, true, true);
					if (newPlayer == Player.myself) {
						Util.playSound("turn");
					}
				}
			} else {
				if (plNextAmbushLast == null) {
					Util.printStatus(Evolution.messages.getString("msAmbush2"), ambushVictim.getPlayer() != Player.myself);
				}
			}
			Evolution.stopListening();
			if (currentPhase == 3 && !temporary) {
				checkSkills();
				reCheckActive = true;
				Util.fictiveMouseMove();
			}
			Player.startGnm();
		} else {
			if (Util.randomInt(2) == 2) {
				currentPlayer.timeRest++;
			}
			if (ambushVictim == null) {
				if (logMessage.equals("") == false && noMesTurn == false) {
					Util.printLog(logMessage, true, true);
					if (newPlayer == Player.myself) {
						Util.playSound("turn");
					}
				}
			} else {
				if (ambushVictim.getPlayer() == Player.myself) {
					if (plNextAmbushLast == null) {
						Util.printStatus(currentPlayer.getProperName() + " " + Evolution.messages.getString("msAmbush1"));
					}
				}
			}
			Evolution.startListening();
		}
		Player.drawThinkAll();
		if (ambushVictim == null) {
			if (!temporary) {
				endisPass();
			}
		} else {
			btnOk.setEnabled(currentPlayer == Player.myself);
		}

		// Auto-save runs only on the local player's phase-1 turn; the timer polls every 100 ms and
		// saves once no animation is running.
		if (currentPlayer == Player.myself && Evolution.autoSave && currentPhase == 1 && (Evolution.isMainPlayer || !Evolution.testMode)) {
			String fl = Evolution.pathSave + File.separator + Evolution.messages.getString("uiAutoSaveFile") + AutoSaveSuffix.newSuffix() + ".evl";
			// Taken once the animations have ended, so that a card still in flight is on the desk.
			Timer tmSave = new Timer(100, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						if (Evolution.cntAnimations <= 0) {
							((Timer) e.getSource()).stop();
							Evolution.saveGame(new File(fl));
						}
					} catch (Exception exc) {
						new DefError(exc);
					}
				}
			});
			tmSave.setInitialDelay(0);
			tmSave.start();
		}
		if (currentPhase == 1) {
			Evolution.savedGame = Desk.exportDesk();
		}
	}

	public static void setCurrentPlayer(Player newPlayer) {
		setCurrentPlayer(newPlayer, false, false);
	}

	public static void setCurrentPlayer(Player newPlayer, boolean temporary) {
		setCurrentPlayer(newPlayer, temporary, false);
	}

	/**
	 * Phase 1: settings stay on, save only on the local turn. Ok needs the local turn with no
	 * pending creation or plant choice, and gnm cards only while dropping one. Phase 3: settings
	 * and save are off. Ok is off while an obligatory skill is ready or the player has not eaten
	 * and still can. It is also off when another player is mainPlayer outside an ambush. Other
	 * phases leave Ok off.
	 */
	public static void endisPass() {
		boolean enbl = false;
		if (currentPhase == 1) {
			btnSettings.setEnabled(true);
			btnSave.setEnabled(currentPlayer == Player.myself);
			enbl = currentPlayer == Player.myself && !currentPlayer.mustCreate && !Desk.isChoosingPlantForSpec
					&& (!Player.myself.hasGnm() || isDroppingGnmCard);
		} else if (currentPhase == 3) {
			btnSettings.setEnabled(false);
			btnSave.setEnabled(false);
			enbl = currentPlayer == Player.myself && !isChoosingPlayer;
			if (enbl) {
				for (Continent cnt : Continents) {
					for (Animal anm : cnt.defAnimals(Player.myself)) {
						for (Card crd : anm) {
							if (crd.skill == null) {
								continue;
							}
							if (crd.readyToAct && crd.skill.isObligatory) {
								enbl = false;
							}
						}
					}
				}
			}
			if (enbl && !ate && ambushVictim == null) {
				for (Continent cnt : Continents) {
					// With a continent in use only that one is checked; otherwise all continents
					// are.
					if (currentContinent == null ? false : cnt != currentContinent) {
						continue;
					}
					if (!cnt.cantEat(Player.myself, true)) {
						enbl = false;
					}
				}
			}
			drawButtons(enbl && currentContinent == null && ambushVictim == null ? BTN_PASS : BTN_NEXT);
			if (mainPlayer == null ? false : mainPlayer != currentPlayer) {
				if (ambushVictim == null) {
					enbl = false;
				}
			}
		}
		btnOk.setEnabled(enbl);
	}

	/**
	 * BTN_BOTH splits the 130-pixel width: each button is 60 wide, Cancel at x 10 and Ok at x 80.
	 * Fonts are 20 point while Ok is visible and 16 otherwise.
	 */
	public static void drawButtons(int mode) {
		btnCancel.setVisible(mode == BTN_BOTH || mode == BTN_CANC);
		btnOk.setVisible(mode == BTN_BOTH || mode == BTN_PASS || mode == BTN_NEXT);
		Dimension big = new Dimension(130, 46);
		Point bl = new Point(10, 5);
		Font fnt = new Font("Verdana", Font.BOLD, btnOk.isVisible() ? 20 : 16);
		if (mode == BTN_BOTH) {
			btnCancel.setSize(new Dimension(big.width / 2 - 5, big.height));
			btnCancel.setLocation(bl);
			btnCancel.setText("");
			btnOk.setSize(btnCancel.getSize());
			btnOk.setLocation(btnCancel.getLocation().x + btnCancel.getWidth() + 10, bl.y);
			btnOk.setText("");
			btnOk.setIcon(Util.getIcon("next_25.png"));
		} else if (mode == BTN_CANC) {
			btnCancel.setFont(fnt);
			btnCancel.setText(Evolution.messages.getString("uiCanc"));
			btnCancel.setSize(big);
			btnCancel.setLocation(bl);
		} else {
			if (mode == BTN_PASS) {
				btnOk.setIcon(Util.getIcon("passed_35.png"));
				btnOk.setFont(fnt);
				btnOk.setText(Evolution.messages.getString("uiPass"));
			} else {
				btnOk.setIcon(Util.getIcon("next_100.png"));
				btnOk.setText("");
			}
			btnOk.setSize(big);
			btnOk.setLocation(bl);
		}
	}

	/**
	 * Records ate, the continent, and the used and letAction flags of every card after the first
	 * of pl's animals on cnt, for restSituation.
	 */
	public static void saveSituation(Player pl, Continent cnt) {
		old_ate = ate;
		old_currentContinent = cnt;
		for (Animal anm : cnt.defAnimals(pl)) {
			for (Card crd : anm.subList(1, anm.size())) {
				crd.old_used = crd.used;
				crd.old_letAction = crd.letAction;
			}
		}
	}

	/**
	 * Puts back a used mark only where it was lost, never clearing one, and letAction always. ate
	 * and the continent come back only for the local player. Null does nothing.
	 */
	public static void restSituation(Player pl) {
		if (pl == null) {
			return;
		}
		if (pl == Player.myself) {
			ate = old_ate;
			currentContinent = old_currentContinent;
		}
		for (Continent cnt : Continents) {
			for (Animal anm : cnt.defAnimals(pl)) {
				for (Card crd : anm.subList(1, anm.size())) {
					if (!crd.used && crd.old_used) {
						crd.used = crd.old_used;
						crd.setEnabled(crd.used ? false : true);
					}
					crd.letAction = crd.old_letAction;
				}
			}
		}
	}

	/**
	 * Pushes even a null mainPlayer, so every push has a matching pop in restMainPlayer.
	 */
	public static void saveMainPlayer(Player newPlayer) {
		stackMainPlayer.push(mainPlayer);
		mainPlayer = newPlayer;
	}

	/**
	 * A popped non-null player always becomes mainPlayer; a null pop replaces it only when no
	 * ambush, angler attack or scavenger choice is under way.
	 */
	public static void restMainPlayer() {
		Player pl = null;
		if (!stackMainPlayer.empty()) {
			pl = stackMainPlayer.pop();
		}
		if ((ambushVictim == null && !anglerAttacking && !scavChoosing) || pl != null) {
			mainPlayer = pl;
		}
	}

	public static void drawPack() {
		packMain.setQuantity(Constants.cards.size());
	}

	/**
	 * With setMode the call also records whether scrolling is locked; while locked, an enable
	 * without setMode is ignored.
	 */
	public static void setScrollsEnabled(boolean yes, boolean setMode) {
		if (yes && !setMode & disableScrollsMode) {
			return;
		}
		vScroll.setEnabled(yes);
		gScroll.setEnabled(yes);
		mScroll.setEnabled(yes);
		if (setMode) {
			disableScrollsMode = !yes;
		}
	}

	/**
	 * Scrolls a large image label in 20-pixel units and 200-pixel blocks, never shrinking the
	 * image to the viewport.
	 */
	public static class JLabelS extends JLabel implements Scrollable {
		private final int UNIT_SIZE = 20;

		public JLabelS(Icon icn) {
			super(icn);

		}

		public Dimension getPreferredScrollableViewportSize() {
			return getPreferredSize();

		}

		public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
			return UNIT_SIZE;

		}

		public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
			return UNIT_SIZE * 10;

		}

		public boolean getScrollableTracksViewportHeight() {
			return false;

		}

		public boolean getScrollableTracksViewportWidth() {
			return false;

		}

	}
	
	/**
	 * Builds the help popup at the given screen point: a question-and-answer text and buttons for
	 * the rules, the FAQ and support. The additional rules button appears only when plants are in
	 * play.
	 */
	public static void genHelp(int x, int y) {
		removeToolTip();
		// Help context
		String st = "<html><div align=\"center\"><font size=+1 face=\"Dialog\", \"Arial\", sans-serif><b>" + Evolution.messages.getString("hlpQ&A") + "</b></font></div>";
		st += Skill.getFAQ(Evolution.messages.getString("hlpFAQ1"));
		// Rules
		HelpButton btnRules = new HelpButton("uiGameRules");
		btnRules.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispHelp("uiGameRules", "rules");
			}
		});
		HelpButton btnDprl = new HelpButton("uiAddnRules");
		btnDprl.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispHelp("uiAddnRules", "rulespl");
			}
		});
		HelpButton btnFaq = new HelpButton("uiFAQRules");
		btnFaq.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeToolTip();
				genFAQ(x, y);
			}
		});
		HelpButton btnSupport = new HelpButton("uiWriteSupport");
		btnSupport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeToolTip();
				new WinSupport();
			}
		});
		if (Rules.withPlants) {
			Util.drawHelpTip(st, 1000, x, y, btnRules, btnDprl, btnFaq, btnSupport);
		} else {
			Util.drawHelpTip(st, 1000, x, y, btnRules, btnFaq, btnSupport);
		}
	}

	/**
	 * Shows the rules image for the current language, imFile_lang.jpg, in a modal dialog, so the
	 * call returns only after it closes. The second pack uses a height one pixel under the first.
	 * The width then grows by the vertical scroll bar's width so the bar does not cover the image.
	 */
	public static void dispHelp(String imButton, String imFile) {
		removeToolTip();
		JDialog hlp = new JDialog(Evolution.winMain, Evolution.messages.getString(imButton), true);
		hlp.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		hlp.setResizable(false);
		Util.noIcon(hlp);
		JLabel lb = new JLabelS(Util.getIcon(imFile + "_" + Evolution.currentLocale.getLanguage() + ".jpg"));
		JScrollPane scrl = new JScrollPane(lb);
		hlp.add(scrl);
		hlp.pack();
		hlp.setPreferredSize(new Dimension(hlp.getWidth(), hlp.getHeight() - 1));
		hlp.pack();
		hlp.setSize(hlp.getWidth() + scrl.getVerticalScrollBar().getWidth(), hlp.getHeight());
		Util.centerWindow(hlp);
		hlp.setVisible(true);
		Evolution.winMain.requestFocus();
	}
	
	/**
	 * Same popup form as genHelp, with the full FAQ text and no buttons.
	 */
	public static void genFAQ(int x, int y) {
		String st = "<html><div align=\"center\"><font size=+1 face=\"Dialog\", \"Arial\", sans-serif><b>" + Evolution.messages.getString("uiFAQRulesFull") + "</b></font></div>";
		st += Skill.getFAQ(Evolution.messages.getString("hlpFAQ2"));
		Util.drawHelpTip(st, 1000, x, y);
	}
	
	/**
	 * Puts the animal area's bottom edge on the top of the bottom strip, the start point for
	 * drawPlayers.
	 */
	public static void iniVScroll() {
		curMyAnmY = GAME_HEIGHT - BOTTOM_WIDTH;
	}
	
}
