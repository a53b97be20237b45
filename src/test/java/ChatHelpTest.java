/*
 * Starts one debug game of Alice and Bob for all the tests, then drives it with key presses handed
 * straight to the key listeners. The tests check chat lines through the chat file, that the game
 * window keeps the keyboard focus, and the help popup's buttons. They also check Skill's text
 * fragments and questions. Each test works on the same running game, so chat lines, the popup and
 * the settings of Rules carry over from test to test.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ChatHelpTest {
	@BeforeAll
	static void start() throws Exception {
		GameFixture.init("debug");
		GameFixture.startGame(true, "Alice", "Bob");
	}

	/**
	 * Calls each key listener directly, so the press takes effect whichever component holds the
	 * focus and without the event queue.
	 */
	static void press(java.awt.Component c, int key) {
		KeyEvent e = new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED);
		for (java.awt.event.KeyListener kl : c.getKeyListeners()) {
			kl.keyPressed(e);
		}
	}

	static long count(Class<?> cls) {
		return SettingsTest.all(Desk.popupToolTip).stream().filter(cls::isInstance).count();
	}

	@Test
	void chatLinesGoBothWays() throws Exception {
		// Enter on the game window opens the chat input through keyGame.
		GameFixture.onEdt(() -> press(Evolution.winMain, KeyEvent.VK_ENTER));
		assertNotNull(Desk.chatPanel.input);
		GameFixture.onEdt(() -> {
			Desk.chatPanel.input.setText("hello");
			press(Desk.chatPanel.input, KeyEvent.VK_ENTER);
		});
		assertNull(Desk.chatPanel.input);
		// Enter on the input closes it and appends the line to the fixture's chat file, ending
		// with a carriage return.
		assertEquals("0,1,hello\r", Util.fileToStr(Evolution.chatFile));
		// Bob's line shows once, however often the file is read
		Util.strToFile("1,1,hi, all\r", Evolution.chatFile, true);
		GameFixture.waitFor(() -> lines() == 2);
		// With the chat read every second, this pause gives at least two more reads; a line shown
		// again would raise the count.
		Thread.sleep(2500);
		assertEquals(2, lines());
		assertTrue(SettingsTest.all(Desk.chatPanel).stream()
				.anyMatch(c -> c instanceof FadingLabel && ((FadingLabel) c).getText().equals("Bob: hi, all")));
	}

	@Test
	void anEmptyChatLineOnlyClosesTheInput() throws Exception {
		// The file is read before the presses, so the test holds whatever lines earlier tests
		// left.
		String before = Util.fileToStr(Evolution.chatFile);
		GameFixture.onEdt(() -> {
			press(Evolution.winMain, KeyEvent.VK_ENTER);
			press(Desk.chatPanel.input, KeyEvent.VK_ENTER);
		});
		assertNull(Desk.chatPanel.input);
		assertEquals(before, Util.fileToStr(Evolution.chatFile));
	}

	static java.awt.Component focusOwner() {
		return java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
	}

	@Test
	void keysStayWithTheGameWindowAfterAClick() throws Exception {
		GameFixture.waitFor(() -> focusOwner() == Evolution.winMain);
		// a click on a desk button gives it the focus before its action
		GameFixture.onEdt(Desk.btnHelp::requestFocusInWindow);
		GameFixture.waitFor(() -> focusOwner() == Desk.btnHelp);
		GameFixture.onEdt(Desk.btnHelp::doClick);
		GameFixture.waitFor(() -> focusOwner() == Evolution.winMain);
		// the log line and the help text take none
		GameFixture.onEdt(() -> {
			Desk.labLog.requestFocusInWindow();
			SettingsTest.all(Desk.popupToolTip).stream().filter(c -> c instanceof javax.swing.JEditorPane)
					.forEach(java.awt.Component::requestFocusInWindow);
		});
		// Focus requests complete later on the event queue, so the assertion waits for them to
		// settle.
		Thread.sleep(500);
		assertSame(Evolution.winMain, focusOwner());
		GameFixture.onEdt(Desk::removeToolTip);
	}

	static javax.swing.JDialog rulesWindow() {
		for (java.awt.Window w : java.awt.Window.getWindows()) {
			if (w instanceof javax.swing.JDialog && w.isShowing() && ((javax.swing.JDialog) w).getTitle().equals("Rules")) {
				return (javax.swing.JDialog) w;
			}
		}
		return null;
	}

	static long lines() {
		return SettingsTest.all(Desk.chatPanel).stream().filter(c -> c instanceof FadingLabel).count();
	}

	@Test
	void helpAndTraitTips() throws Exception {
		GameFixture.onEdt(() -> press(Evolution.winMain, KeyEvent.VK_F1));
		assertNotNull(Desk.popupToolTip);
		// rules, plants rules, all questions, support
		assertEquals(4, count(HelpButton.class));
		// the rules open in their picture
		HelpButton rules = (HelpButton) SettingsTest.all(Desk.popupToolTip).stream()
				.filter(c -> c instanceof HelpButton && ((HelpButton) c).getText().equals("Rules")).findFirst().get();
		// The click is queued without waiting, which leaves the test thread free to poll for the
		// rules window while the click runs.
		java.awt.EventQueue.invokeLater(rules::doClick);
		GameFixture.waitFor(() -> rulesWindow() != null);
		GameFixture.onEdt(() -> rulesWindow().dispose());
		// Each drawHelp replaces the popup: the pred trait's help holds one help button, and big's
		// holds none.
		GameFixture.onEdt(() -> Constants.skills.get("pred").drawHelp(10, 10, false));
		assertEquals(1, count(HelpButton.class));
		GameFixture.onEdt(() -> Constants.skills.get("big").drawHelp(10, 10, false));
		assertEquals(0, count(HelpButton.class));
		GameFixture.onEdt(Desk::removeToolTip);
	}

	@Test
	void fragmentsAndQuestions() {
		Rules.withPlants = true;
		String tip = Evolution.messages.getString("big.tip1");
		assertEquals("{A} The animal has the trait High body weight. It also works with plants {P}.",
				Skill.delFragm(tip));
		Rules.withPlants = false;
		assertEquals("{A} The animal has the trait High body weight. Food comes from the food base {R}.",
				Skill.delFragm(tip));
		Rules.withContinents = false;
		// "x{FC} y{F}, z" loses " y" without continents, giving "x, z", and keeps it with them,
		// giving "x y, z".
		assertEquals("x, z", Skill.delFragm("x{FC} y{F}, z"));
		Rules.withContinents = true;
		assertEquals("x y, z", Skill.delFragm("x{FC} y{F}, z"));
		String faq = Skill.getFAQ(Evolution.messages.getString("hlpFAQ1"));
		// Splitting on "<b>" gives one more piece than there are bold tags, so this counts three
		// questions.
		assertEquals(3, faq.split("<b>").length - 1);
		assertTrue(faq.contains("<b>How do I create an animal?</b>"));
		assertTrue(faq.contains(String.valueOf(Evolution.class.getResource("token_r14.png"))));
		assertEquals("", Skill.getFAQ(Evolution.messages.getString("big.tip2")));
	}
}
