import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Reading the comm file beside the listening timer, in a game and in the menu.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class MenuListeningTest {
	@BeforeAll
	static void start() throws Exception {
		GameFixture.init("debug");
	}

	@Test
	void a_theFileWaitLeavesTheMessagesToMesReaderWhileItReads() throws Exception {
		GameFixture.send("CreateFood,2");
		Evolution.blockWaitListening = true;
		FutureTask<String> wait = new FutureTask<>(Util::waitMessage);
		new Thread(wait).start();
		Thread.sleep(1000);
		assertFalse(wait.isDone());
		assertEquals(0, Evolution.currentMessageNumber);
		Evolution.blockWaitListening = false;
		assertEquals("CreateFood,2", wait.get(5, TimeUnit.SECONDS));
		Evolution.delComm();
	}

	static String players() {
		String st = "";
		for (WinSetGame.NameColor pl : WinSetGame.tempPlayers) {
			st += pl.name + ",";
		}
		return st;
	}

	/**
	 * The file of a game whose windows were closed: its setup, then its deal.
	 */
	static void oldGame(String host, String pack, String deal) throws Exception {
		Evolution.commFile.delete();
		GameFixture.send("NewGame," + host + ",0,|" + pack + Rules.exportRules());
		GameFixture.send("JoinGame,Bob,1,1.03");
		GameFixture.send("Join,Bob|0|" + host + ",0,Bob,1,");
		GameFixture.send("StartGame,");
		GameFixture.send(deal);
	}

	@Test
	void b_aMenuOpenedOnAnOldGameSeesTheNextOne() throws Exception {
		oldGame("Alice", "1.0|186|true|", "01234,56789");
		EventQueue.invokeLater(() -> {
			Evolution.startListening();
			new WinMenu();
		});
		GameFixture.window(WinMenu.class);
		GameFixture.waitFor(() -> players().equals("Alice,Bob,"));
		Thread.sleep(1000);
		// another instance creates the next game: its first message starts the file anew
		Evolution.commFile.delete();
		GameFixture.send("NewGame,Carol,2,|1.0|186|true|" + Rules.exportRules());
		GameFixture.waitFor(() -> players().equals("Carol,"));
		// an old loaded game, whose deal is the loaded desk
		oldGame("Dave", "-1|", "Load,1.03!a!b#");
		GameFixture.waitFor(() -> players().equals("Dave,Bob,"));
		Thread.sleep(1000);
		Evolution.commFile.delete();
		GameFixture.send("NewGame,Erin,2,|1.0|186|true|" + Rules.exportRules());
		GameFixture.waitFor(() -> players().equals("Erin,"));
		assertTrue(WinMenu.btnJoinGame.isEnabled());
	}
}
