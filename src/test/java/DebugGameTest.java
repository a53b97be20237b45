import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The host plays; Bob is played by writing his messages into the comm file.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class DebugGameTest {
	@BeforeAll
	static void start() throws Exception {
		GameFixture.init("debug");
	}

	@Test
	void hostAndGuestPlayThroughTheCommFile() throws Exception {
		GameFixture.startGame(true, "Alice", "Bob");
		Player alice = Player.myself;
		Player bob = Player.defPlayer("Bob");
		assertEquals("Alice", alice.name);
		// both players got their cards and the desk went out as the first game message after none
		assertEquals(Rules.initCards(true), alice.handCards.size());
		assertEquals(Rules.initCards(true), bob.handCards.size());
		assertTrue(Util.getMessage(1, Util.fileToStr(Evolution.commFile)).startsWith(Desk.randomString + ","));
		assertEquals(1, Desk.currentPhase);
		if (Desk.currentPlayer == bob) {
			GameFixture.send("Pass");
			GameFixture.waitFor(() -> Desk.currentPlayer == alice);
		}
		// Alice creates an animal; the move goes into the comm file and the turn to Bob
		GameFixture.onEdt(() -> {
			Card crd = alice.handCards.get(0);
			alice.handCards.remove(crd);
			crd.LastPosition = new PosAnm(0, alice, Desk.LAU);
			Util.msgToFile("NewAnimal," + Player.Players.indexOf(alice) + "," + crd.export() + ",0,0");
			Animal.newAnimal(crd, crd.LastPosition);
			Desk.nextPlayer();
		});
		assertTrue(Util.fileToStr(Evolution.commFile).contains("NewAnimal,0,"));
		assertSame(bob, Desk.currentPlayer);
		// Bob's animal, read back from the file
		Card crd = bob.handCards.get(0);
		GameFixture.send("NewAnimal,1," + crd.export() + ",0,0");
		GameFixture.waitFor(() -> Desk.LAU.defAnimals(bob).size() == 1);
		assertFalse(bob.handCards.contains(crd));
		GameFixture.waitFor(() -> Desk.currentPlayer == alice);
		// both pass: the feeding phase begins
		GameFixture.onEdt(() -> Desk.makePass(false));
		GameFixture.send("Pass");
		GameFixture.waitFor(() -> Desk.currentPhase == 3);
	}

	@Test
	void ownTimeRunsOut() throws Exception {
		GameFixture.waitFor(() -> Player.myself != null);
		Player me = Player.myself;
		GameFixture.onEdt(() -> {
			Desk.currentPlayer = me;
			me.timeRest = 1;
			Evolution.countTime();
		});
		assertTrue(me.isTimingOut);
		assertEquals(0, me.timeRest);
		assertEquals("TimeOut", Util.getMessage(Evolution.currentMessageNumber, Util.fileToStr(Evolution.commFile)));
	}
}
