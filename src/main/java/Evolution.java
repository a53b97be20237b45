import com.amazonaws.ClientConfiguration;
import com.amazonaws.SdkClientException;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDB;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClientBuilder;
import com.amazonaws.services.dynamodbv2.document.DynamoDB;
import com.amazonaws.services.dynamodbv2.document.Index;
import com.amazonaws.services.dynamodbv2.document.Table;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import util.Sound;

/**
 * The main class. Its one instance, winMain, is the game window; everything else is static.
 */
@SuppressWarnings("serial")
public class Evolution extends JFrame {
	static Evolution winMain;
	static ResourceBundle messages;
	static Locale currentLocale;
	static String settingsFilename = System.getProperty("user.home") + File.separator + ".evolution.properties";

	// settings
	static String myID = "", myName = "", myEmail = "", pathSave = "";
	static int myColor, currentVolume = 100;
	static boolean checkVersion, autoSave;

	// modes, from the command line
	static boolean internet = true, debugMode, testMode, replayMode;

	// game setup
	static boolean isMainPlayer;
	static String gameId;
	static WinSetGame objSetGame;
	static WinMenu winMenu;

	// messages: a file shared by the instances on this machine, or the game item online
	static int currentMessageNumber;
	static File commFile = new File(System.getProperty("java.io.tmpdir"), "evolution_comm.txt");
	static File chatFile = new File(System.getProperty("java.io.tmpdir"), "evolution_chat.txt");
	static Queue<String> commQueue = new ConcurrentLinkedQueue<>();
	static String commContent = "", commContentWhole = "";
	static volatile boolean blockMesRListening, blockWaitListening;

	// online service
	static Table gametable;
	static Index statindex;
	static boolean nowShowingConnectQuest;

	static Timer timingTimer, presenceTimer, chatTimer, listenTimer, sendTimer;

	// play state
	static volatile boolean waitMode, endGame;
	static volatile int cntAnimations;
	static String log = "";
	static JDialog winLog;
	static JEditorPane edtLog;
	static String savedGame = "", loadDescription = "";
	static Cryptor cryptor = new Cryptor();
	static Sound lastClip;
	static Player currentTestPlayer;

	public Evolution() {
		super("");
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		Util.noIcon(this);
		setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
		Constants.lPane = getLayeredPane();
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				try {
					keyGame(e);
				} catch (Exception exc) {
					new DefError(exc);
				}
			}

			public void keyReleased(KeyEvent e) {
				Desk.isAltPressed = e.isAltDown();
				Desk.isCtrlPressed = e.isControlDown();
			}
		});
	}

	/**
	 * Arguments: none plays online; "debug" plays through the files on this machine; "test" and
	 * "replay" add those modes.
	 */
	public static void main(String[] args) {
		System.setProperty("aws.java.v1.disableDeprecationAnnouncement", "true");
		// A desktop game runs on no cloud instance: the SDK asks no instance metadata for a region.
		System.setProperty("com.amazonaws.sdk.disableEc2Metadata", "true");
		List<String> modes = Arrays.asList(args);
		debugMode = modes.contains("debug");
		internet = !debugMode;
		testMode = modes.contains("test");
		replayMode = modes.contains("replay");
		Constants.pPath = "images/";
		Constants.sPath = "sounds/";
		Rules.props.loadFromFile();
		Constants.FillSkills();
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					start();
				} catch (Exception exc) {
					new DefError(exc);
				}
			}
		});
	}

	static void start() {
		makeMain();
		if (checkVersion) {
			new CheckVersion().start();
		}
		// The replay plays back the last debug game, so it needs no menu.
		if (!replayMode) {
			if (!internet) {
				startListening();
			}
			new WinMenu();
		}
		winMain.initGame(true);
	}

	/**
	 * The game window and the timers.
	 */
	static void makeMain() {
		winMain = new Evolution();
		timingTimer = new Timer(1000, e -> countTime());
		presenceTimer = new Timer(5000, e -> keepPresence());
		chatTimer = new Timer(1000, e -> readChat());
		listenTimer = new Timer(replayMode ? 1000 : 500, e -> listen());
		sendTimer = new Timer(100, e -> sendComm());
		if (internet) {
			defBases();
			sendTimer.start();
		}
	}

	public void initGame(boolean first) {
		new InitGame(first).start();
	}

	/**
	 * Loads the messages of "en" or "ru". In a game, the texts on the desk take the new language.
	 */
	static void changeLang(String lang, boolean init) {
		currentLocale = new Locale(lang);
		messages = ResourceBundle.getBundle("messages", currentLocale,
				ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
		if (init || Desk.btnOk == null) {
			return;
		}
		if (!Desk.btnOk.getText().equals("")) {
			Desk.btnOk.setText(messages.getString("uiPass"));
		}
		if (!Desk.btnCancel.getText().equals("")) {
			Desk.btnCancel.setText(messages.getString("uiCanc"));
		}
		for (Continent cnt : Desk.Continents) {
			cnt.labName.setText(messages.getString(Rules.withContinents ? cnt.ID : "PNG").toUpperCase());
		}
		for (Player pl : Player.realPlayers) {
			pl.drawTime();
		}
		Desk.defToolTips();
	}

	/**
	 * In a game, the desk is drawn again, as it stands, at the new card size.
	 */
	static void changeSize(int size) {
		Constants.cardSize = size;
		if (Player.myself != null && Desk.btnOk != null) {
			Constants.changeCardSize();
			Desk.importDesk(Desk.exportDesk(), true);
			Desk.defToolTips();
		}
	}

	static void keyGame(KeyEvent e) {
		Desk.isAltPressed = e.isAltDown();
		Desk.isCtrlPressed = e.isControlDown();
		if (Desk.btnOk == null || Player.myself == null) {
			return;
		}
		int key = e.getKeyCode();
		if (key == KeyEvent.VK_ENTER) {
			Desk.chatPanel.handleInput();
		} else if (key == KeyEvent.VK_F1) {
			Desk.btnHelp.doClick();
		} else if (e.isControlDown() && key == KeyEvent.VK_K) {
			Desk.btnSettings.doClick();
		} else if (e.isControlDown() && key == KeyEvent.VK_S) {
			Desk.btnSave.doClick();
		} else if (e.isControlDown() && key == KeyEvent.VK_M) {
			Desk.btnMenu.doClick();
		}
	}

	static void startListening() {
		listenTimer.start();
	}

	static void stopListening() {
		listenTimer.stop();
	}

	/**
	 * Reads the messages as WaitMessage does and hands them to MesReader, but not while the game
	 * waits, when WaitMessage reads them. While the menu stands idle, it reads from the first
	 * message, so the menu shows the game that the file holds now.
	 */
	static void listen() {
		if (blockMesRListening || nowShowingConnectQuest || waitMode) {
			return;
		}
		String st;
		if (internet) {
			st = commContent = Util.readComm();
		} else {
			st = Util.fileToStr(commFile).replaceAll("\n", "");
			if (winMenu != null && (objSetGame == null || !objSetGame.isVisible()) && !replayMode) {
				currentMessageNumber = 0;
			}
		}
		// The replay shows one move a tick.
		if (replayMode) {
			String endMs = "endMsg" + String.format("%05d", currentMessageNumber + 1);
			int end = st.indexOf(endMs);
			st = end < 0 ? st : st.substring(0, end + endMs.length());
		}
		new MesReader(st);
	}

	/**
	 * Online, appends the queued messages in order to the game item's comm text.
	 */
	static void sendComm() {
		String ms, st;
		while (!nowShowingConnectQuest && (ms = commQueue.peek()) != null) {
			commContent = Util.readComm() + ms;
			Util.cutCommContent();
			// WaitMessage sets commContent too: the text goes out only while it ends with this message.
			st = commContent;
			if (st.endsWith(ms)) {
				Util.replaceAttrib("comm", st);
				commQueue.poll();
			}
		}
	}

	static void countTime() {
		Player pl = Desk.currentPlayer;
		if (!Rules.useTiming || pl == null || pl.isTimingOut || waitMode) {
			return;
		}
		pl.timeRest = Math.max(0, pl.timeRest - 1);
		if (pl.timeRest == 0 && pl == Player.myself) {
			Util.msgToFile("TimeOut");
			pl.isTimingOut = true;
		}
		pl.drawTime();
	}

	static void keepPresence() {
		if (internet && Player.myself != null && !nowShowingConnectQuest) {
			Util.replaceNAttrib("PRS_" + Player.myself.name, (long) ++Player.myself.cntPresence);
		}
	}

	static void readChat() {
		if (waitMode || Player.myself == null || nowShowingConnectQuest) {
			return;
		}
		Chat.fireChat(internet ? Util.readAttrib("chat") : Util.fileToStr(chatFile));
	}

	/**
	 * Stops the game's timers and the listening; at the end of a game the chat goes on.
	 */
	static void stopTimers(boolean keepChat) {
		timingTimer.stop();
		presenceTimer.stop();
		stopListening();
		if (!keepChat) {
			chatTimer.stop();
		}
	}

	/**
	 * Builds the client of the online service. EVOLUTION_ENDPOINT (with AWS_REGION) points it at
	 * another service than the SDK's default one.
	 */
	static void defBases() {
		ClientConfiguration cfg = new ClientConfiguration()
				.withConnectionTimeout(MyDynamoDBClientParameters.connectionTimeout)
				.withClientExecutionTimeout(MyDynamoDBClientParameters.clientExecutionTimeout)
				.withRequestTimeout(MyDynamoDBClientParameters.requestTimeout)
				.withSocketTimeout(MyDynamoDBClientParameters.socketTimeout)
				.withMaxErrorRetry(MyDynamoDBClientParameters.maxErrorRetries);
		AmazonDynamoDBClientBuilder builder = AmazonDynamoDBClientBuilder.standard().withClientConfiguration(cfg);
		String endpoint = System.getenv("EVOLUTION_ENDPOINT");
		if (endpoint != null && !endpoint.equals("")) {
			String region = System.getenv("AWS_REGION");
			builder.withEndpointConfiguration(new EndpointConfiguration(endpoint,
					region == null || region.equals("") ? "us-east-1" : region));
		}
		AmazonDynamoDB client;
		try {
			client = builder.build();
		} catch (SdkClientException e) {
			// No region is set anywhere: the default one, as with an endpoint.
			client = builder.withRegion("us-east-1").build();
		}
		gametable = new DynamoDB(client).getTable("evolution");
		statindex = gametable.getIndex("stat-index");
	}

	/**
	 * Empties the desk for the next game.
	 */
	static void clearAll(boolean clearLog) {
		Desk.removeToolTip();
		Player.clearPlayers();
		Continent.clearContinents();
		Player.myself = null;
		for (Component c : Constants.lPane.getComponents()) {
			if (c instanceof CardPanel || c instanceof Food || c instanceof FramePanel) {
				Constants.lPane.remove(c);
			}
		}
		Desk.endOfGame = false;
		Desk.currentPlayer = null;
		Desk.firstPlayer = null;
		Desk.mainPlayer = null;
		Desk.stackMainPlayer.clear();
		Desk.ambushVictim = null;
		Desk.currentContinent = null;
		Desk.currentPhase = 1;
		Desk.currentTurn = 1;
		Desk.currentRound = 1;
		commContentWhole = "";
		if (clearLog) {
			log = "";
			if (Desk.labLog != null) {
				Desk.labLog.setText("");
			}
		}
		winMain.repaint();
	}

	/**
	 * Removes this game's messages, so that a later game does not read them.
	 */
	static void delComm() {
		commFile.delete();
		chatFile.delete();
		// Online the messages live in the game item: a game left or cancelled leaves no item to join.
		if (internet && gameId != null) {
			try {
				gametable.deleteItem("id", gameId);
			} catch (Exception e) {
				// without a connection the item stays until it expires
			}
		}
		commQueue.clear();
		commContent = "";
		currentMessageNumber = 0;
	}

	/**
	 * With no file, asks where to save; the folder chosen is kept in the settings.
	 */
	static void saveGame(File fl) {
		if (fl == null) {
			FileChooserMy fc = new FileChooserMy(pathSave);
			fc.setDialogTitle(messages.getString("uiSaveGame"));
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fc.setFileFilter(new FileNameExtensionFilter(messages.getString("uiSaveFiles"), "evl"));
			if (fc.showDialog(messages.getString("uiSaveGame"), true, winMain) != JFileChooser.APPROVE_OPTION) {
				return;
			}
			fl = fc.getSelectedFile();
			pathSave = Util.justPath(fl);
			Rules.props.setProperty("pathsave", pathSave);
			Rules.props.saveProperties();
		} else {
			fl.getParentFile().mkdirs();
		}
		Util.strToFile(cryptor.encrypt(Desk.exportDesk()), fl, false);
	}

	static String dumpAll() {
		return Util.classDump(Evolution.class) + Util.classDump(Desk.class) + Util.classDump(Rules.class);
	}

	/**
	 * Saves are kept in Base64.
	 */
	static class Cryptor {
		String encrypt(String st) {
			return Base64.getEncoder().encodeToString(st.getBytes(StandardCharsets.UTF_8));
		}

		/**
		 * Throws when the text is not a save.
		 */
		String decrypt(String st) throws Exception {
			String res = new String(Base64.getDecoder().decode(st.trim()), StandardCharsets.UTF_8);
			if (!res.matches("\\d\\.\\d.*")) {
				throw new Exception("not a save");
			}
			return res;
		}
	}
}
