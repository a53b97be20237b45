import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Every client draws from the same digits, so the same string and position give the same draws.
 */
class PseudoRandomTest {
	static int[] draw(String digits, int n, int times) {
		Desk.randomString = digits;
		Desk.currentRandomPosition = 0;
		int[] res = new int[times];
		for (int i = 0; i < times; i++) {
			res[i] = Util.pseudoRandom(n);
		}
		return res;
	}

	@Test
	void dieSkipsDigitsAboveFive() {
		assertArrayEquals(new int[] {1, 6, 3, 1}, draw("098592600", 6, 4));
	}

	@Test
	void smallRangesAreBands() {
		assertArrayEquals(new int[] {1, 2, 2}, draw("4599", 2, 3));
		assertArrayEquals(new int[] {1, 2, 3, 4, 5}, draw("135790", 5, 5));
	}

	@Test
	void twoDigitRanges() {
		// 12: bands of 8, so 00 gives 1, 95 gives 12, 20 gives 3 and 97 is drawn again; the last digit
		// of the string is never read
		assertArrayEquals(new int[] {1, 12, 3}, draw("009795200", 12, 3));
		assertEquals(99, draw("990", 150, 1)[0]);
	}

	@Test
	void theDigitsComeAgainAfterTheEnd() {
		// the position wraps before the last digit, so only "12" is ever read
		assertArrayEquals(new int[] {2, 3, 2, 3}, draw("123", 10, 4));
		Util.makePseudoRandom();
		String digits = Desk.randomString;
		int[] first = draw(digits, 6, 20);
		assertArrayEquals(first, draw(digits, 6, 20));
		assertEquals(250, digits.length());
	}
}
