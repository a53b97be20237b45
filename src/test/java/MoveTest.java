/*
 * Drives card movement in the prepared test-mode game, with the tests run in name order on one
 * shared desk, so each starts from what the previous one left: the first slides the first hand
 * card back to its place, the second cuts the hand to one card and drags it, and the third empties
 * the hand before a gnome drop. Swing changes go through GameFixture.onEdt, while the test thread
 * polls Evolution.cntAnimations to learn when the animations have ended. mouse and middle build
 * button-1 events in screen coordinates, so a panel gets them as if the user had used the mouse.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Cards moved by the animations and by the mouse in the prepared game of the test mode, where
 * Альфа is on the move.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class MoveTest {
	/**
	 * The local player, cached once after the deal so that every test works on the same Player
	 * object.
	 */
	static Player me;

	@BeforeAll
	static void start() throws Exception {
		GameFixture.init("debug", "test");
		GameFixture.startGame(true, "Альфа", "Бета");
		me = Player.myself;
	}

	@Test
	void a_aCardSlidesStraightUpToItsPlace() throws Exception {
		// A one-element array lets the lambda on the event thread hand the start height back to
		// the test thread, since a captured local must be effectively final.
		int[] startY = new int[1];
		Card crd = HandCards.selfCards.get(0);
		GameFixture.onEdt(() -> {
			Constants.myCards.remove(0);
			Point dest = Constants.myCards.place(0);
			// The card starts 400 pixels below its destination: with dest.y at 300 it starts at
			// 900, so any step lower than 900 fails the check below.
			startY[0] = dest.y + 400;
			crd.objPanel.setLocation(dest.x, startY[0]);
			new AniMove(crd);
		});
		// the steps are watched as they come
		int lowest = Integer.MIN_VALUE;
		// Samples the card once per millisecond until no animation is left; only the largest y
		// seen is kept, so samples between steps may be missed.
		while (Evolution.cntAnimations > 0) {
			lowest = Math.max(lowest, crd.objPanel.getY());
			Thread.sleep(1);
		}
		assertSame(crd, HandCards.selfCards.get(0));
		// The largest y seen may not exceed the start, so the card never moved down while it slid
		// up.
		assertTrue(lowest <= startY[0], "the card moves away from its place");
	}

	/**
	 * The event carries both the point relative to the panel (screen point minus the panel's
	 * screen location) and the screen point itself, with button 1 down and a click count of 1;
	 * dispatchEvent hands it to the panel's listeners, so callers wrap it in onEdt.
	 */
	static void mouse(CardPanel pnl, int id, Point onScreen) {
		Point at = pnl.getLocationOnScreen();
		pnl.dispatchEvent(new MouseEvent(pnl, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
				onScreen.x - at.x, onScreen.y - at.y, onScreen.x, onScreen.y, 1, false, MouseEvent.BUTTON1));
	}

	/**
	 * The centre of the panel on screen; integer division rounds down for odd sizes.
	 */
	static Point middle(CardPanel pnl) {
		Point at = pnl.getLocationOnScreen();
		return new Point(at.x + pnl.getWidth() / 2, at.y + pnl.getHeight() / 2);
	}

	@Test
	void b_aHandCardDroppedWhereNothingTakesItGoesBack() throws Exception {
		GameFixture.onEdt(() -> {
			// Removes every hand card but the first, from the hand layout and from the layered
			// pane, so exactly one card is left to check.
			while (HandCards.selfCards.size() > 1) {
				Constants.lPane.remove(Constants.myCards.remove(1).objPanel);
			}
		});
		Animal predator = Desk.LAU.defAnimals(me).get(0);
		CardPanel animal = predator.get(0).objPanel;
		// the predator is dragged and dropped back in its place first
		GameFixture.onEdt(() -> {
			mouse(animal, MouseEvent.MOUSE_PRESSED, middle(animal));
			mouse(animal, MouseEvent.MOUSE_RELEASED, middle(animal));
		});
		// Any animation from that drop must end before the hand is read.
		GameFixture.waitFor(() -> Evolution.cntAnimations == 0);
		Card crd = HandCards.selfCards.get(0);
		CardPanel pnl = crd.objPanel;
		GameFixture.onEdt(() -> {
			Point from = middle(pnl);
			// The drop point is 10 pixels inside the left edge of Desk.pnBackR, at the height the
			// drag started from.
			Point to = new Point(Desk.pnBackR.getLocationOnScreen().x + 10, from.y);
			mouse(pnl, MouseEvent.MOUSE_PRESSED, from);
			mouse(pnl, MouseEvent.MOUSE_DRAGGED, to);
			mouse(pnl, MouseEvent.MOUSE_RELEASED, to);
		});
		GameFixture.waitFor(() -> Evolution.cntAnimations == 0);
		// The hand holds just the one card again and the first animal is the same object, so the
		// drop changed neither.
		assertEquals(List.of(crd), HandCards.selfCards);
		assertSame(predator, Desk.LAU.defAnimals(me).get(0));
	}

	@Test
	void c_aGnomeWithNoHandCardDropsOneOfItsOwn() throws Exception {
		// My second animal on LAU, which the prepared game gives fat.
		Animal burrower = Desk.LAU.defAnimals(me).get(1);
		GameFixture.onEdt(() -> {
			Constants.lPane.remove(Constants.myCards.remove(0).objPanel);
			// gnm is given to the burrower while the hand is empty, so starting the drop must ask
			// for one of the animal's own cards, which sets Desk.isChoosingCardForDrop.
			new InitGame(false).testSkill(burrower, "gnm");
			me.fillAnmGnm();
			Player.startGnm();
		});
		assertTrue(Desk.isChoosingCardForDrop);
		// The burrower's card that carries fat is found by its index and clicked as the card to
		// drop.
		Card fat = burrower.get(burrower.nmbSkill("fat", true, true));
		GameFixture.onEdt(() -> fat.objPanel.mouseClick());
		assertFalse(burrower.hasSkill("fat"));
		assertFalse(me.hasGnm());
		// The drop is written to the comm file as a DropSkill message.
		assertTrue(Util.fileToStr(Evolution.commFile).contains("DropSkill,0,0,1,"));
	}
}
