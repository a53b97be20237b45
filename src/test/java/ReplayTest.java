/*
 * Records a short debug game, then plays it back from the comm file and compares the desks. a
 * builds a new comm file of four setup messages followed by every message of the played game, then
 * opens the main window in replay mode with no ID and waits until animals, hand, pack and player
 * on the move match the recorded game. b saves that desk, writes a loaded-game setup followed by
 * one NewAnimal and plays it back. Both depend on static game state left by the one before, which
 * the name order keeps, and both require that playback leaves the comm file as it was.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * A debug game of Alice and Bob is recorded in the comm file, then played back.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ReplayTest {
	@Test
	void a_replayShowsTheGameAgain() throws Exception {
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
		// Copies messages 1, 2, ... of the played file in turn, stopping at the first number
		// getMessage returns empty for.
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
		// Player.myself must be a new object, not the one from the played game, and own its one
		// animal before the desk is compared.
		GameFixture.waitFor(() -> Player.myself != null && Player.myself != alice && Desk.LAU.defAnimals(Player.myself).size() == 1
				&& Desk.currentPlayer != null && !Evolution.waitMode);
		assertEquals("Alice", Player.myself.name);
		GameFixture.waitFor(() -> desk.equals(Animal.exportAll() + Player.myself.handCards + Constants.cards.size()
				+ Desk.currentPlayer.name));
		// the replay writes nothing
		assertEquals(recorded, Util.fileToStr(Evolution.commFile));
	}

	@Test
	void b_aLoadedGameIsReplayedWhenItsReplayedPlayerMovesFirst() throws Exception {
		Player alice = Player.myself;
		// The save is made with Alice on the move; if Bob is on the move, a Pass is sent first.
		if (Desk.currentPlayer != alice) {
			GameFixture.send("Pass");
			GameFixture.waitFor(() -> Desk.currentPlayer == alice);
		}
		File fl = new File(GameFixture.dir, "game.evl");
		GameFixture.onEdt(() -> Evolution.saveGame(fl));
		int cards = alice.handCards.size();
		// the loaded game, then Alice's new animal in Gondwana
		Evolution.stopListening();
		Evolution.commFile.delete();
		// The pack field "-1" goes with the "-1" of JoinGame and Join, as for a loaded game.
		GameFixture.send("NewGame,Alice,0,|-1");
		GameFixture.send("JoinGame,Bob,-1,1.03");
		GameFixture.send("Join,Bob|0|Alice,0,Bob,-1,");
		GameFixture.send("StartGame,");
		GameFixture.send("Load," + Util.fileToStr(fl) + "#");
		// After the load, Alice's first hand card goes out as a new animal, so her hand shrinks by
		// one and Gondwana holds one animal of hers.
		GameFixture.send("NewAnimal,0," + alice.handCards.get(0).export() + ",2,0");
		String recorded = Util.fileToStr(Evolution.commFile);
		Evolution.currentMessageNumber = 0;
		WinSetGame.tempPlayers.clear();
		Evolution.winMain.initGame(false);
		GameFixture.waitFor(() -> Player.myself != null && Desk.GDW.defAnimals(Player.myself).size() == 1);
		assertEquals(cards - 1, Player.myself.handCards.size());
		assertEquals(recorded, Util.fileToStr(Evolution.commFile));
	}
}
