import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * A debug game of Alice and Bob is recorded in the comm file, then played back.
 */
class ReplayTest {
	@Test
	void replayShowsTheGameAgain() throws Exception {
		GameFixture.init("debug");
		GameFixture.startGame(true, "Alice", "Bob");
		Player alice = Player.myself;
		Player bob = Player.defPlayer("Bob");
		if (Desk.currentPlayer == bob) {
			GameFixture.send("Pass");
			GameFixture.waitFor(() -> Desk.currentPlayer == alice);
		}
		GameFixture.onEdt(() -> {
			Card crd = alice.handCards.get(0);
			alice.handCards.remove(crd);
			crd.LastPosition = new PosAnm(0, alice, Desk.LAU);
			Util.msgToFile("NewAnimal,0," + crd.export() + ",0,0");
			Animal.newAnimal(crd, crd.LastPosition);
			Desk.nextPlayer();
		});
		if (Desk.currentPlayer == bob) {
			GameFixture.send("NewAnimal,1," + bob.handCards.get(0).export() + ",0,0");
			GameFixture.waitFor(() -> Desk.LAU.defAnimals(bob).size() == 1);
		}
		String desk = Desk.exportDesk();
		String played = Util.fileToStr(Evolution.commFile);

		// the setup messages come first, as the menus write them
		Evolution.commFile.delete();
		GameFixture.send("NewGame,Alice,0,|1.0|186|true|" + Rules.exportRules());
		GameFixture.send("JoinGame,Bob,1,1.03");
		GameFixture.send("Join,Bob|0|Alice,0,Bob,1,");
		GameFixture.send("StartGame,");
		for (int i = 1; !Util.getMessage(i, played).equals(""); i++) {
			GameFixture.send(Util.getMessage(i, played));
		}
		String recorded = Util.fileToStr(Evolution.commFile);
		Evolution.replayMode = true;
		Evolution.myID = "";
		Evolution.isMainPlayer = false;
		Evolution.currentMessageNumber = 0;
		WinSetGame.tempPlayers.clear();
		Evolution.winMain.initGame(false);
		GameFixture.waitFor(() -> Player.myself != null && Desk.LAU.defAnimals(Player.myself).size() == 1
				&& Desk.currentPlayer != null && !Evolution.waitMode);
		assertEquals("Alice", Player.myself.name);
		GameFixture.waitFor(() -> desk.equals(Desk.exportDesk()));
		// the replay writes nothing
		assertEquals(recorded, Util.fileToStr(Evolution.commFile));
	}
}
