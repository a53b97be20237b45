import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Starts the program's classes as Evolution.main does, with the settings and the message files in
 * a folder of the test's own, and plays the other player by writing into the comm file.
 */
class GameFixture {
	static File dir;

	static void init(String... modes) throws Exception {
		dir = Files.createTempDirectory("evolution").toFile();
		Evolution.settingsFilename = new File(dir, "settings.properties").getPath();
		Evolution.commFile = new File(dir, "comm.txt");
		Evolution.chatFile = new File(dir, "chat.txt");
		Evolution.debugMode = java.util.Arrays.asList(modes).contains("debug");
		Evolution.internet = !Evolution.debugMode;
		Evolution.testMode = java.util.Arrays.asList(modes).contains("test");
		Evolution.replayMode = java.util.Arrays.asList(modes).contains("replay");
		Constants.pPath = "images/";
		Constants.sPath = "sounds/";
		Rules.props = new Settings();
		Rules.props.setProperty("pathsave", new File(dir, "saves").getPath());
		Rules.props.saveProperties();
		Rules.props.loadFromFile();
		Constants.FillSkills();
		EventQueue.invokeAndWait(Evolution::makeMain);
	}

	/**
	 * Starts a game on this client, as the menu does once it closes on a started game.
	 */
	static void startGame(boolean host, String me, String... others) throws Exception {
		Evolution.myID = me;
		Evolution.isMainPlayer = host;
		WinSetGame.tempPlayers.clear();
		WinSetGame.tempPlayers.add(new WinSetGame.NameColor(host ? me : others[0], 0));
		int clr = 1;
		for (String pl : others) {
			WinSetGame.tempPlayers.add(new WinSetGame.NameColor(host || pl != others[0] ? pl : me, clr++));
		}
		Evolution.winMain.initGame(true);
		waitFor(() -> !Evolution.waitMode && Desk.currentPlayer != null && Evolution.winMain.isVisible());
	}

	/**
	 * Alice, this client, and Bob, written into the comm file, each create an animal in Laurasia.
	 */
	static void bothCreateAnAnimal(Player alice, Player bob) throws Exception {
		for (int move = 0; move < 2; move++) {
			if (Desk.currentPlayer == bob) {
				Card crd = bob.handCards.get(0);
				send("NewAnimal,1," + crd.export() + ",0,0");
				waitFor(() -> Desk.LAU.defAnimals(bob).size() == 1 && Desk.currentPlayer == alice);
				if (bob.handCards.contains(crd)) {
					throw new AssertionError("the card stays in Bob's hand");
				}
			} else {
				onEdt(() -> {
					Card crd = alice.handCards.get(0);
					alice.handCards.remove(crd);
					crd.LastPosition = new PosAnm(0, alice, Desk.LAU);
					Util.msgToFile("NewAnimal,0," + crd.export() + ",0,0");
					Animal.newAnimal(crd, crd.LastPosition);
					Desk.nextPlayer();
				});
				if (Desk.currentPlayer != bob) {
					throw new AssertionError("the turn stays with Alice");
				}
			}
		}
	}

	/**
	 * Both pass, whoever moves; true when Bob passed last.
	 */
	static boolean bothPass(Player alice, Player bob) throws Exception {
		if (Desk.currentPlayer == bob) {
			send("Pass");
			waitFor(() -> Desk.currentPlayer == alice);
			onEdt(() -> Desk.makePass(false));
			return false;
		}
		onEdt(() -> Desk.makePass(false));
		send("Pass");
		return true;
	}

	/**
	 * Appends a message to the comm file as another instance does.
	 */
	static void send(String text) throws Exception {
		String st = Util.fileToStr(Evolution.commFile);
		Matcher m = Pattern.compile("bgnMsg(\\d{5})").matcher(st);
		int n = 0;
		while (m.find()) {
			n = Math.max(n, Integer.parseInt(m.group(1)));
		}
		String nmb = String.format("%05d", n + 1);
		Util.strToFile("\rbgnMsg" + nmb + "\r" + text + "\rendMsg" + nmb, Evolution.commFile, true);
	}

	static void waitFor(BooleanSupplier cond) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(100);
		}
	}

	static void onEdt(Runnable r) throws Exception {
		EventQueue.invokeAndWait(r);
	}

	static <T extends Window> T window(Class<T> cls) throws Exception {
		waitFor(() -> find(cls) != null);
		return find(cls);
	}

	static <T extends Window> T find(Class<T> cls) {
		for (Window w : Window.getWindows()) {
			if (cls.isInstance(w) && w.isShowing()) {
				return cls.cast(w);
			}
		}
		return null;
	}

	/**
	 * Closes the message box that is showing and gives its text.
	 */
	static String closeMessage() throws Exception {
		waitFor(() -> message() != null);
		JOptionPane op = message();
		String st = String.valueOf(op.getMessage());
		onEdt(() -> ((JDialog) op.getTopLevelAncestor()).dispose());
		return st;
	}

	static JOptionPane message() {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
				return (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
			}
		}
		return null;
	}
}
