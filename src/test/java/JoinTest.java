import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The host's answers to the players who ask to join, read back as the joining instance reads them.
 */
class JoinTest {
	@BeforeAll
	static void start() throws Exception {
		GameFixture.init("debug");
	}

	static String answer(String name, int clr, double vrs) throws Exception {
		GameFixture.onEdt(() -> Evolution.objSetGame.checkJoin(name, clr, vrs));
		return Util.getMessage(Evolution.currentMessageNumber, Util.fileToStr(Evolution.commFile));
	}

	@Test
	void answers() throws Exception {
		java.awt.EventQueue.invokeLater(() -> new WinSetGame(null, true, ""));
		GameFixture.window(WinSetGame.class);
		WinSetGame.tempPlayers.add(new WinSetGame.NameColor("Alice", 1));
		assertEquals("Join,Alice|1|Alice,1,", answer("Alice", 2, 1.03));
		assertEquals("Join,Bob|2|Alice,1,", answer("Bob", 1, 1.03));
		assertEquals("Join,Bob|4|Alice,1,", answer("Bob", 3, 1.02));
		assertEquals("Join,Bob|0|Alice,1,Bob,3,", answer("Bob", 3, 1.03));
		// the joining side takes the list and, for its own name, the answer
		WinSetGame.isWaitingForJoin = true;
		// a pasted name with a separator in it is refused whole
		GameFixture.onEdt(() -> Evolution.objSetGame.jtID.setText("Bob,3,Carol"));
		assertEquals("", Evolution.objSetGame.jtID.getText());
		GameFixture.onEdt(() -> Evolution.objSetGame.jtID.setText("Carol"));
		java.awt.EventQueue.invokeLater(() -> Evolution.objSetGame.makeJoin("Carol", 2, "Alice,1,Bob,3,"));
		assertEquals("This colour is already taken.", GameFixture.closeMessage());
		assertEquals(2, WinSetGame.tempPlayers.size());
		assertFalse(WinSetGame.isWaiting);
	}
}
