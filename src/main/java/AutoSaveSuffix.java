/*
 * Rotates among three auto-save suffix characters, '1', '2' and '3', each remembering the turn and
 * round it was last used. initSuffixes must run first to fill the list and clear lastSuffix.
 * newSuffix then picks the suffix to overwrite, stamps it with the current turn and round, and
 * returns its character.
 */
import java.util.ArrayList;

//==================================================================
public class AutoSaveSuffix {
	int turn, round;
	char idx;
	static ArrayList<AutoSaveSuffix> autoSuffixes =
			new ArrayList<AutoSaveSuffix>();
	static AutoSaveSuffix lastSuffix;

	static void initSuffixes() {
		autoSuffixes.clear();
		autoSuffixes.add(new AutoSaveSuffix('1'));
		autoSuffixes.add(new AutoSaveSuffix('2'));
		autoSuffixes.add(new AutoSaveSuffix('3'));
		lastSuffix = null;
	}

	//-----------------------------------------------------------
	public AutoSaveSuffix(char index) {
		idx = index;
		turn = 0;
		round = 0;
	}

	//-----------------------------------------------------------
	static char newSuffix() {
		AutoSaveSuffix newsfx;
		AutoSaveSuffix minSfx = null, minCurTurnSfx = null;
		for (AutoSaveSuffix sfx : autoSuffixes) {
			// The suffix used last time is skipped, so two saves in a row never share a suffix.
			if (lastSuffix != null && sfx.equals(lastSuffix))
				continue;
			if (sfx.lessThan(minSfx))
				minSfx = sfx;
			if (sfx.turn == Desk.currentTurn)
				if (sfx.lessThan(minCurTurnSfx))
					minCurTurnSfx = sfx;
		}
		// Turn 5, last '3', '1' at turn 4, '2' at turn 5: minSfx is '1' and minCurTurnSfx is '2';
		// since '1' has turn 4, not 0, '2' is reused and the turn-4 save is kept.
		if (minCurTurnSfx != null && !minCurTurnSfx.equals(minSfx) &&
				minSfx.turn != 0)
			newsfx = minCurTurnSfx;
		else
			newsfx = minSfx;
		lastSuffix = newsfx;
		lastSuffix.turn = Desk.currentTurn;
		lastSuffix.round = Desk.currentRound;
		return lastSuffix.idx;
	}

	//-----------------------------------------------------------
	boolean lessThan(AutoSaveSuffix sfx2) {
		if (sfx2 == null)
			return true;
		if (equals(sfx2))
			return false;
		if (turn < sfx2.turn) // firstly compare turns
			return true;
		if (turn > sfx2.turn)
			return false;
		if (round < sfx2.round)
			return true; // then compare round
		if (round > sfx2.round)
			return false;
		if (idx < sfx2.idx)
			return true;
		if (idx > sfx2.idx)
			return false;
		return false; // equal!
	}

	//-----------------------------------------------------------
	public String toString() {
		return "(" + turn + "," + round + "," + idx + ")";
	}
}
