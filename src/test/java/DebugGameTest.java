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
		GameFixture.bothCreateAnAnimal(alice, bob);
		assertEquals(1, Desk.LAU.defAnimals(alice).size());
		assertTrue(Util.fileToStr(Evolution.commFile).contains("NewAnimal,0,"));
		// both pass: the feeding phase begins once the animations have ended
		Evolution.cntAnimations++;
		GameFixture.bothPass(alice, bob);
		GameFixture.waitFor(() -> Desk.currentPhase == 3);
		Thread.sleep(500);
		assertTrue(Evolution.waitMode);
		Evolution.cntAnimations--;
		GameFixture.waitFor(() -> !Evolution.waitMode && Desk.currentPlayer != null);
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
