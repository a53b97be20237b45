/*
 * Moves a card panel, a food token, or the panels of a whole list of animals in equal straight
 * steps from where it is now to a target point, then completes the move. Each constructor calls
 * init. init picks the target from the card's LastPosition or the food's place, works out the step
 * from the angle to the target, counts the animation in Evolution.cntAnimations and starts a
 * thread. run disables scrolling, then sleeps between steps and queues each location change on the
 * Swing event thread. A last queued task places, draws or removes the object, lowers the counter
 * and turns scrolling back on when no animation is left.
 */
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.util.ArrayList;

public class AniMove implements Runnable {
	Thread t;
	Card objcrd;
	Food token;
	Component cObj;
	int dX, dY, curX, curY, cntIter, idx;
	PosAnm ps;
	Point dest;
	boolean isList, isFood, isAnimal, isDiscard, isShell, noInsert;
	Animal anm;
	ArrayList<Animal> lst;
	/**
	 * Pixels per step; slow mode divides it by 5, giving 10-pixel steps and five times as many of
	 * them.
	 */
	int ANIMATION_LENGTH = 50;
	/**
	 * Milliseconds slept between steps, so a 500-pixel move at 50 pixels takes 10 steps of about 5
	 * ms each.
	 */
	final int ANIMATION_TIME = 5;

	//-----------------------------------------------------------
	AniMove(Card crd, ArrayList<Animal> aList) {
		init(crd, aList, null, false, false, null);
	}

	//-----------------------------------------------------------
	AniMove(Card crd, Animal anm) {
		init(crd, null, anm, false, false, null);
	}

	//-----------------------------------------------------------
	AniMove(Card crd) {
		init(crd, null, null, false, false, null);
	}

	//-----------------------------------------------------------
	AniMove(ArrayList<Animal> aList) {
		init(null, aList, null, false, false, null);
	}

	//-----------------------------------------------------------
	AniMove(ArrayList<Animal> aList, boolean slow) {
		init(null, aList, null, false, slow, null);
	}

	//-----------------------------------------------------------
	AniMove(Card crd, boolean noInsert) {
		init(crd, null, null, noInsert, false, null);
	}

	//-----------------------------------------------------------
	AniMove(Food fd) {
		init(null, null, null, false, false, fd);
	}

	//-----------------------------------------------------------
	public void init(Card crd, ArrayList<Animal> aList,
			Animal vAnm, boolean vNoInsert, boolean slow, Food fd) {
		lst = aList;
		isList = lst != null;
		token = fd;
		isFood = token != null;
		anm = vAnm;
		isAnimal = anm != null;
		noInsert = vNoInsert;
		// The first card of the first animal supplies the position, so the list and its first
		// animal must not be empty.
		if (isList)
			crd = lst.get(0).get(0);
		if (!isFood) {
			// Food tokens have no LastPosition; an index of -1 marks the discard pile and -2 a
			// shell.
			ps = crd.LastPosition;
			idx = ps.idx;
			isDiscard = idx == -1;
			isShell = idx == -2;
			objcrd = crd;
			cObj = crd.objPanel;
		} else
			cObj = token;
		// Raised to the front of the layered pane so it is drawn over the other panels while it
		// moves.
		Constants.lPane.moveToFront(cObj);
		if (slow)
			ANIMATION_LENGTH /= 5;
		if (isList)
			dest = Animal.place(ps);
		else if (isAnimal) {
			dest = anm.place();
			// Raised by (qtySingle - 1) steps of 8 + TOP_HEIGHT, so an animal with qtySingle 1
			// keeps its point unchanged.
			dest = new Point(dest.x, dest.y
					- (anm.qtySingle - 1) * (8 + CardPanel.TOP_HEIGHT));
		}
		else if (isDiscard)
			dest = ps.pl.pntDiscard;
		else if (isFood)
			dest = Rules.withPlants ? Food.activePlant.defNewFoodPlace()
					: Food.activeContinent.defNewFoodPlace();
		else if (isShell)
			dest = ps.cnt.defNewShellPlace();
		else if (ps.cnt != null)
			dest = Animal.place(ps);
		else
			dest = Constants.myCards.place(idx);
		// Each real card's start point is stored; run moves every card by the same step from these
		// stored points.
		if (isList)
			for (Animal anm : lst)
				for (Card crdl : anm)
					if (!crdl.isFictive()) {
						CardPanel pnl = crdl.objPanel;
						pnl.oldPosition = pnl.getLocation();
					}
		int oldX = cObj.getLocation().x;
		int oldY = cObj.getLocation().y;
		// When the target is straight above or below, the double division gives an infinite slope
		// and atan returns plus or minus pi/2; the step is then negated as for targets to the right.
		double k = (double) (oldY - dest.y) / (dest.x - oldX);
		double alpha = Math.atan(k);
		int length = (int) Math.sqrt(Math.pow(dest.x - oldX, 2)
				+ Math.pow(oldY - dest.y, 2));
		// Integer division drops any remainder shorter than one step: a length of 230 at 50 pixels
		// gives 4 steps covering 200 pixels.
		cntIter = length / ANIMATION_LENGTH;
		// Target 300 right and 400 up: k = 4/3, alpha is about 0.927, dY = 40 and dX = 30. Both
		// are then negated, so run adds 30 to x and subtracts 40 from y on each of 10 steps.
		dY = (int) (ANIMATION_LENGTH * Math.sin(alpha));
		dX = (int) (ANIMATION_LENGTH * Math.cos(alpha));
		// atan only yields angles between -pi/2 and pi/2, so for targets to the right, or straight
		// above or below, the step is negated; run subtracts dX and adds dY.
		if (dest.x >= oldX) {
			dY *= -1;
			dX *= -1;
		}
		t = new Thread(this, "Animation thread");
		// Counted before the thread starts, so that a wait for the animations sees this one.
		Evolution.cntAnimations++;
		t.start();
	}

	//-----------------------------------------------------------
	public void run() {
		Desk.setScrollsEnabled(false, false);
		curX = cObj.getLocation().x;
		curY = cObj.getLocation().y;
		for (int i = 0; i < cntIter; i++) {
			try {
				Thread.sleep(ANIMATION_TIME); // millis
			} catch (InterruptedException e) {
			}
			// Component moves are made on the event thread, queued in step order.
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					try {
						if (isList)
							for (Animal anm : lst) {
								for (Card crd : anm) {
									if (!crd.isFictive()) {
										CardPanel pnl = crd.objPanel;
										pnl.oldPosition = new Point(
												pnl.oldPosition.x - dX,
												pnl.oldPosition.y + dY);
										pnl.setLocation(pnl.oldPosition);
									}
								}
							}
						else {
							curX -= dX;
							curY += dY;
							cObj.setLocation(curX, curY);
						}
					} catch (Exception exc) {
						new DefError(exc);
					}
				}
			});
		}
		// Queued after every step update, so it runs after the last move.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					if (!noInsert) {
						if (isList)
							Animal.addChain(ps, lst, true);
						else if (isAnimal)
							anm.drawAll();
						else if (isDiscard)
							Constants.lPane.remove(cObj);
						else if (isFood)
							token.goBack();
						else if (isShell)
							objcrd.toShell(ps.cnt);
						else if (ps.cnt != null) {
							Animal.newAnimal(objcrd, ps);
							ps.pl.drawScore();
						}
						else
							Constants.myCards.add(idx >= 0
									&& idx <= HandCards.selfCards.size() ? idx
									: 0, objcrd);
					} else
						Constants.lPane.remove(cObj);
					Evolution.cntAnimations--;
					if (Evolution.cntAnimations <= 0)
						Desk.setScrollsEnabled(true, false);
				} catch (Exception exc) {
					new DefError(exc);
				}
			}
		});
	}
}
