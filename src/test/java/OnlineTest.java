/*
 * Plays online through the endpoint named by EVOLUTION_ENDPOINT, with the tests run in name order:
 * a creates, joins and starts a game, b cuts its message text, c stores a support message, d
 * cancels a second game and e puts game items straight into the table. The other players are
 * played by sendAsBob, which appends framed, numbered messages to the item's comm attribute, and
 * the app's own listening and sending timers read and answer them. newGames counts this game's
 * entries in the stat index, telling whether it shows as new. Several tests stop listening or the
 * send timer on the event thread first, so the app does not read or rewrite the item meanwhile.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;

import com.amazonaws.services.dynamodbv2.document.Item;
import com.amazonaws.services.dynamodbv2.document.spec.QuerySpec;
import com.amazonaws.services.dynamodbv2.document.utils.ValueMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Online play against the DynamoDB stand-in that stubs/dynamodb/with-dynamodb.sh runs; Bob is
 * played by appending his messages to the game item.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class OnlineTest {
	@BeforeAll
	static void start() throws Exception {
		// Fails at once when the variable naming the endpoint is missing.
		assertNotNull(System.getenv("EVOLUTION_ENDPOINT"), "run under stubs/dynamodb/with-dynamodb.sh");
		GameFixture.init();
	}

	/**
	 * Number of the last message written by sendAsBob; each test sets it to the count already in
	 * the item, so the next message follows on.
	 */
	static int bobsNumber;

	static void sendAsBob(String text) {
		// Pre-increment, then a five-digit pad: with bobsNumber at 1, the text is appended as
		// "\rbgnMsg00002\r<text>\rendMsg00002" after the current comm.
		String nmb = String.format("%05d", ++bobsNumber);
		Util.replaceAttrib("comm", Util.readComm() + "\rbgnMsg" + nmb + "\r" + text + "\rendMsg" + nmb);
	}

	/**
	 * Counts the items with stat "new" whose id is the current game, so 1 means listed and 0 means
	 * not.
	 */
	static long newGames() {
		long n = 0;
		for (Item item : Evolution.statindex.query(new QuerySpec().withKeyConditionExpression("stat = :val")
				.withValueMap(new ValueMap().withString(":val", "new")))) {
			n += item.getString("id").equals(Evolution.gameId) ? 1 : 0;
		}
		return n;
	}

	/**
	 * The host's New game dialog, its OK pressed: the game item holds its first message.
	 */
	static WinSetGame createGame(String host) throws Exception {
		// The dialog is built later on the event thread; window waits until it shows.
		EventQueue.invokeLater(() -> new WinSetGame(null, true, ""));
		WinSetGame win = GameFixture.window(WinSetGame.class);
		GameFixture.onEdt(() -> {
			win.jtID.setText(host);
			win.btnOk.doClick();
		});
		// Returns only once the host's NewGame message has reached the item.
		GameFixture.waitFor(() -> Util.readComm().contains("NewGame," + host + ","));
		return win;
	}

	@Test
	void a_gameIsCreatedJoinedAndStarted() throws Exception {
		WinSetGame win = createGame("Alice");
		assertEquals("new", Util.readAttrib("stat"));
		assertEquals(1, newGames());
		// the game shows in the join list (which reads the item from its first message)
		GameFixture.onEdt(Evolution::stopListening);
		EventQueue.invokeLater(() -> new WinJoinGame(null));
		WinJoinGame join = GameFixture.window(WinJoinGame.class);
		// The list fills after the dialog opens, so the test waits for its first button.
		GameFixture.waitFor(() -> WinJoinGame.pnl.getComponentCount() > 0);
		assertEquals("New game - Alice", ((BtnJoin) WinJoinGame.pnl.getComponent(0)).getText());
		GameFixture.onEdt(() -> {
			// The list's timer is stopped before the dialog is closed, so it refreshes no more.
			WinJoinGame.tm.stop();
			join.dispose();
		});
		// The NewGame message is taken as read, so listening goes on after it.
		Evolution.currentMessageNumber = 1;
		GameFixture.onEdt(Evolution::startListening);

		// The joins follow the host's NewGame, so the first is message 00002.
		bobsNumber = 1;
		sendAsBob("JoinGame,Alice,3,1.03");
		GameFixture.waitFor(() -> Util.readComm().contains("Join,Alice|1|"));
		// The app's Join reply took the next number, so the count skips it: JoinGame is 00002, the
		// reply 00003, the next JoinGame 00004.
		bobsNumber++;
		sendAsBob("JoinGame,Bob,3,1.03");
		GameFixture.waitFor(() -> Util.readComm().contains("Join,Bob|0|Alice,1,Bob,3,"));
		Item counter = Evolution.gametable.getItem("id", "counter");
		// A missing counter item counts as zero, so the check below holds on an empty table.
		long games = counter == null ? 0 : counter.getLong("counter");
		// OK starts the game: stat turns to play, the counter grows by one and the game leaves the
		// new index.
		GameFixture.onEdt(() -> win.btnOk.doClick());
		assertEquals("play", Util.readAttrib("stat"));
		assertEquals(games + 1, Evolution.gametable.getItem("id", "counter").getLong("counter"));
		assertEquals(0, newGames());
		GameFixture.waitFor(() -> Util.readComm().contains("StartGame,"));

		// the host sends the desk and reads it back from the item
		Evolution.myID = "Alice";
		Evolution.isMainPlayer = true;
		Evolution.winMain.initGame(true);
		// Waits until the deal is taken, a player is on the move and the main window shows.
		GameFixture.waitFor(() -> !Evolution.waitMode && Desk.currentPlayer != null && Evolution.winMain.isVisible());
		assertEquals(2, Player.realPlayers.size());
		assertTrue(Util.readComm().contains(Desk.randomString));
		// LMN_Alice holds the last message number the host read, which must equal its own count.
		assertEquals(Evolution.currentMessageNumber, Integer.parseInt(Util.readAttrib("LMN_Alice")));
		// presence
		GameFixture.onEdt(() -> {
			// With the timer stopped, only these two calls change the presence count, so the
			// item's PRS_Alice must match the local cntPresence.
			Evolution.presenceTimer.stop();
			Evolution.keepPresence();
			Evolution.keepPresence();
		});
		assertEquals(Player.myself.cntPresence, Evolution.gametable.getItem("id", Evolution.gameId).getInt("PRS_Alice"));
	}

	@Test
	void b_commTextKeepsWhatSomebodyHasNotRead() throws Exception {
		GameFixture.onEdt(() -> {
			Evolution.stopListening();
			Evolution.sendTimer.stop();
		});
		String st = "";
		// Builds four framed messages, m1 to m4, numbered 00001 to 00004.
		for (int i = 1; i <= 4; i++) {
			String nmb = String.format("%05d", i);
			st += "\rbgnMsg" + nmb + "\rm" + i + "\rendMsg" + nmb;
		}
		// One player read up to 4 and the other up to 2, so cutting drops messages 1 and 2 and
		// keeps 3 and 4.
		Util.replaceNAttrib("LMN_Alice", 4L);
		Util.replaceNAttrib("LMN_Bob", 2L);
		Evolution.currentMessageNumber = 4;
		Evolution.commContent = st;
		Util.cutCommContent();
		assertEquals("\rbgnMsg00003\rm3\rendMsg00003\rbgnMsg00004\rm4\rendMsg00004", Evolution.commContent);
		assertEquals("m3", Util.getMessage(3, Evolution.commContent));
		// A number no longer in the text gives the empty string.
		assertEquals("", Util.getMessage(2, Evolution.commContent));
		// nothing is cut while one player has not said what he read
		Evolution.gametable.updateItem("id", Evolution.gameId, "remove LMN_Bob", (java.util.Map<String, String>) null, (java.util.Map<String, Object>) null);
		Evolution.commContent = st;
		Util.cutCommContent();
		assertEquals(st, Evolution.commContent);
	}

	@Test
	void d_aGameCancelledByItsHostLeavesTheJoinList() throws Exception {
		// The send timer stopped in b is started again.
		GameFixture.onEdt(Evolution.sendTimer::start);
		// as the menu does before it opens the dialog
		WinSetGame.isWaiting = false;
		WinSetGame win = createGame("Carol");
		assertEquals(1, newGames());
		// Clicks each button in the dialog whose action command is "cancel".
		GameFixture.onEdt(() -> SettingsTest.all(win.getContentPane()).stream()
				.filter(c -> c instanceof javax.swing.JButton && ((javax.swing.JButton) c).getActionCommand().equals("cancel"))
				.forEach(c -> ((javax.swing.JButton) c).doClick()));
		assertEquals(0, newGames());
		assertNull(Evolution.gametable.getItem("id", Evolution.gameId));
	}

	@Test
	void e_theJoinListSkipsAGameWithNoMessageYet() throws Exception {
		GameFixture.onEdt(Evolution::stopListening);
		// e1's comm holds no framed message and e2's holds a NewGame, so only e2 may be listed, as
		// "New game - Dave".
		Evolution.gametable.putItem(new Item().withPrimaryKey("id", "e1").withString("stat", "new").withString("comm", "no message yet"));
		Evolution.gametable.putItem(new Item().withPrimaryKey("id", "e2").withString("stat", "new")
				.withString("comm", "\rbgnMsg00001\rNewGame,Dave,1,|1|186|true|\rendMsg00001"));
		EventQueue.invokeLater(() -> new WinJoinGame(null));
		GameFixture.waitFor(() -> WinJoinGame.pnl.getComponentCount() == 1
				&& ((BtnJoin) WinJoinGame.pnl.getComponent(0)).getText().equals("New game - Dave"));
		GameFixture.onEdt(() -> {
			WinJoinGame.tm.stop();
			// The dialog was built through invokeLater, so it is found again to be closed.
			GameFixture.find(WinJoinGame.class).dispose();
		});
	}

	@Test
	void c_supportMessageIsStored() throws Exception {
		EventQueue.invokeLater(WinSupport::new);
		WinSupport win = GameFixture.window(WinSupport.class);
		GameFixture.onEdt(() -> {
			win.tfName.setText("Alice");
			win.tfEml.setText("alice@example.org");
			win.tfMsg.setText("The pack is empty");
			// With the dump box ticked, the stored text also holds a state dump, which contains
			// "savedGame = ".
			win.chkDump.setSelected(true);
			win.btnOk.doClick();
		});
		Item found = null;
		// Keeps the last item with stat "mes" that the query returns.
		for (Item item : Evolution.statindex.query(new QuerySpec().withKeyConditionExpression("stat = :val")
				.withValueMap(new ValueMap().withString(":val", "mes")))) {
			found = item;
		}
		assertNotNull(found);
		// Name, email, message and dump are joined by "##"; the email is also kept in the settings
		// as myEmail.
		assertTrue(found.getString("comm").startsWith("Alice##alice@example.org##The pack is empty##class Evolution:"));
		assertTrue(found.getString("comm").contains("savedGame = "));
		assertEquals("alice@example.org", Rules.props.getProperty("myEmail"));
	}
}
