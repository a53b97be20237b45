/*
 * Covers saving, loading, refused saves and autosaves in one debug game, the tests run in name
 * order. a changes the desk, saves it, goes to the menu and loads the file through the file
 * chooser and the new-game dialog, with the second player's JoinGame written to the comm file. b
 * passes texts to importDesk and reads the message shown, c drives AutoSaveSuffix directly, and d
 * waits for an autosave holding a new animal. chooser finds the file chooser inside whichever
 * dialog is showing.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.MethodName.class)
class SaveLoadTest {
	@BeforeAll
	static void start() throws Exception {
		GameFixture.init("debug");
		GameFixture.startGame(true, "Alice", "Bob");
	}

	@Test
	void a_savedGameIsLoadedThroughTheMenu() throws Exception {
		Player alice = Player.myself;
		GameFixture.onEdt(() -> {
			Card crd = alice.handCards.get(0);
			alice.handCards.remove(crd);
			Animal.newAnimal(crd, new PosAnm(0, alice, Desk.GDW));
			alice.drawScore();
			// A known time rest lets the loaded value be compared within a small margin.
			alice.timeRest = 1234;
		});
		File fl = new File(GameFixture.dir, "game.evl");
		GameFixture.onEdt(() -> Evolution.saveGame(fl));
		String saved = Util.fileToStr(fl);
		// The saved text must not begin with a digit, dot, digit version as the plain texts in b
		// do.
		assertFalse(saved.matches("\\d\\.\\d.*"));
		// the desk but the players' time, which runs on
		String before = Desk.exportMain() + Animal.exportAll() + Continent.exportAll() + alice.handCards;

		EventQueue.invokeLater(() -> Desk.toMenu(false));
		GameFixture.window(WinMenu.class);
		// The click is queued rather than run through onEdt, and the chooser is then polled for.
		EventQueue.invokeLater(() -> WinMenu.btnLoadGame.doClick());
		GameFixture.waitFor(() -> chooser() != null);
		GameFixture.onEdt(() -> {
			// The all-files filter lets the .evl file be picked whatever filter is set;
			// approveSelection acts as the Open button.
			chooser().setFileFilter(chooser().getAcceptAllFileFilter());
			chooser().setSelectedFile(fl);
			chooser().approveSelection();
		});
		WinSetGame setGame = GameFixture.window(WinSetGame.class);
		assertTrue(WinSetGame.loadMode);
		GameFixture.onEdt(() -> setGame.jtID.setText("Alice"));
		GameFixture.onEdt(() -> setGame.btnOk.doClick());
		// OK writes the host's NewGame to the comm file.
		assertTrue(Util.fileToStr(Evolution.commFile).contains("NewGame,Alice,"));
		// Bob joins under his saved name; the game starts by itself
		GameFixture.send("JoinGame,Bob,-1,1.03");
		// Once the second player has joined, the game starts without a Start press and the Load
		// message appears.
		GameFixture.waitFor(() -> Util.fileToStr(Evolution.commFile).contains("Load,"));
		GameFixture.waitFor(() -> !Evolution.waitMode && Player.myself != null && Desk.currentPlayer != null);
		assertEquals(before, Desk.exportMain() + Animal.exportAll() + Continent.exportAll() + Player.myself.handCards);
		assertEquals(1, Desk.GDW.defAnimals(Player.myself).size());
		// The clock runs between saving and loading, so up to 2 units of drift is allowed.
		assertTrue(Math.abs(1234 - Player.myself.timeRest) <= 2);
		assertEquals("", Evolution.loadDescription);
	}

	@Test
	void b_whatIsNoSaveIsRefused() throws Exception {
		// Each text goes through importDesk and closeMessage reads and closes the message shown:
		// plain text is no save, and versions 0.99 and 1.02 are refused, the last one encrypted.
		EventQueue.invokeLater(() -> Desk.importDesk("a text that is no save", false, true));
		assertEquals("This file is not a saved game.", GameFixture.closeMessage());
		EventQueue.invokeLater(() -> Desk.importDesk("0.99!a!b!c!d!e!", false, true));
		assertEquals("This game was saved by version 0.99 and can not be loaded.", GameFixture.closeMessage());
		EventQueue.invokeLater(() -> Desk.importDesk(Evolution.cryptor.encrypt("1.02!a!b!c!d!e!"), false, true));
		assertEquals("This game was saved by version 1.02 and can not be loaded.", GameFixture.closeMessage());
	}

	@Test
	void c_autosavesRotateOverThreeNames() throws Exception {
		// Starts the rotation afresh, so the sequence below does not depend on earlier saves.
		AutoSaveSuffix.initSuffixes();
		StringBuilder st = new StringBuilder();
		for (int turn = 1; turn <= 2; turn++) {
			// Turn 1 has rounds 1 to 4 and turn 2 rounds 1 to 3, seven suffixes: 1, 2, 3, 1 then
			// 2, 3, 2.
			for (int round = 1; round <= (turn == 1 ? 4 : 3); round++) {
				Desk.currentTurn = turn;
				Desk.currentRound = round;
				st.append(AutoSaveSuffix.newSuffix());
			}
		}
		// within a turn the names go round; later, one save of an earlier turn is kept
		assertEquals("1231232", st.toString());
	}

	@Test
	void d_theAutosaveHoldsTheAnimalThatIsStillFlying() throws Exception {
		Player bob = Player.defPlayer("Bob");
		// Bob's new animal comes just before Alice's turn, which is saved
		GameFixture.bothCreateAnAnimal(Player.myself, bob);
		// Bob's animal as the save text holds it: its place prefix, then the export of its card.
		String animal = "LAU|1|" + Desk.LAU.defAnimals(bob).get(0).get(0).export();
		GameFixture.waitFor(() -> {
			// listFiles returns null while the save folder does not exist.
			File[] saves = new File(Evolution.pathSave).listFiles((d, name) -> name.startsWith("autosave"));
			if (saves == null) {
				// the first autosave makes the folder
				return false;
			}
			for (File fl : saves) {
				try {
					// Each autosave is decrypted; a failure ends the test at once instead of
					// waiting on.
					if (Evolution.cryptor.decrypt(Util.fileToStr(fl)).contains(animal)) {
						return true;
					}
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
			return false;
		});
	}

	/**
	 * Returns the first FileChooserMy inside any showing JDialog, or null while none is open, so
	 * it can be polled.
	 */
	static FileChooserMy chooser() {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing()) {
				for (java.awt.Component c : SettingsTest.all(((JDialog) w).getContentPane())) {
					if (c instanceof FileChooserMy) {
						return (FileChooserMy) c;
					}
				}
			}
		}
		return null;
	}
}
