import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.MethodName.class)
class EndGameTest {
	@BeforeAll
	static void start() throws Exception {
		GameFixture.init("debug");
	}

	@Test
	void lastExtinctionShowsTheStandingsAndTheNextGameStartsClean() throws Exception {
		GameFixture.startGame(true, "Alice", "Bob");
		Player alice = Player.myself;
		// the deck runs out: both pass, the feeding and the extinction follow by themselves
		Constants.cards.clear();
		if (GameFixture.bothPass(alice, Player.defPlayer("Bob"))) {
			// Bob passed last, so his instance starts the extinction
			GameFixture.waitFor(() -> Desk.currentPhase == 3 && !Evolution.waitMode);
			GameFixture.send("Extinction");
		}
		WinEndGame win = GameFixture.window(WinEndGame.class);
		assertTrue(Desk.endOfGame);
		assertTrue(Evolution.endGame);
		assertFalse(Evolution.timingTimer.isRunning());
		// no animals: the same score, the same place
		assertEquals("I-II.", win.getPlace(alice));
		assertEquals(" (", win.getDiscard(alice, true));
		assertTrue(Evolution.log.contains("Game over"));

		// OK goes back to the menu; the menu starts the next game
		java.awt.EventQueue.invokeLater(() -> ((JButton) win.getRootPane().getDefaultButton()).doClick());
		WinMenu menu = GameFixture.window(WinMenu.class);
		assertFalse(Evolution.commFile.exists());
		assertEquals(0, Evolution.currentMessageNumber);
		// the menu listens: a game that another instance creates lights Join up
		GameFixture.send("NewGame,Dave,1,|1.0|186|true|" + Rules.exportRules());
		GameFixture.waitFor(WinMenu.btnJoinGame::isEnabled);
		GameFixture.onEdt(() -> {
			Evolution.stopListening();
			Evolution.delComm();
		});
		WinSetGame.tempPlayers.clear();
		WinSetGame.tempPlayers.add(new WinSetGame.NameColor("Alice", 0));
		WinSetGame.tempPlayers.add(new WinSetGame.NameColor("Carol", 2));
		GameFixture.onEdt(menu::dispose);
		GameFixture.waitFor(() -> !Evolution.waitMode && Desk.currentPlayer != null && Player.defPlayer("Carol") != null);
		assertFalse(Desk.endOfGame);
		assertFalse(Evolution.log.contains("Game over"));
		assertNull(Player.defPlayer("Bob"));
		assertEquals(3, Player.Players.size());
		for (Continent cnt : Desk.Continents) {
			for (Player pl : Player.realPlayers) {
				assertEquals(0, cnt.defAnimals(pl).size());
			}
		}
		assertEquals(Rules.initCards(true), Player.myself.handCards.size());
	}

	@Test
	void tiesAreBrokenByTheDiscard() throws Exception {
		GameFixture.waitFor(() -> Desk.currentPlayer != null && Player.defPlayer("Carol") != null);
		Player alice = Player.defPlayer("Alice");
		Player carol = Player.defPlayer("Carol");
		GameFixture.onEdt(() -> carol.discard.add(new Card("big")));
		java.awt.EventQueue.invokeLater(() -> new WinEndGame(Evolution.winMain));
		WinEndGame win = GameFixture.window(WinEndGame.class);
		// the same score: the bigger discard takes the better place, and the discards are shown
		assertEquals("I.", win.getPlace(carol));
		assertEquals("II.", win.getPlace(alice));
		assertEquals(" (", win.getDiscard(alice, true));
		assertEquals("1)", win.getDiscard(carol, false));
	}
}
