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
		GameFixture.bothCreateAnAnimal(alice, bob);
		// the animals, the hands and the pack; the time runs on
		String desk = Animal.exportAll() + Player.myself.handCards + Constants.cards.size() + Desk.currentPlayer.name;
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
		GameFixture.waitFor(() -> desk.equals(Animal.exportAll() + Player.myself.handCards + Constants.cards.size()
				+ Desk.currentPlayer.name));
		// the replay writes nothing
		assertEquals(recorded, Util.fileToStr(Evolution.commFile));
	}
}
