import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayTest extends Phone
{
	static final int RED = 0xFF0000, GREEN = 0x00FF00;

	/** Level 1: a car at (0,1)-(1,1) with room on its right; a car at (3,4)-(4,4) against a truck at (5,4). */
	@Test
	public void cursorSnapsFireSelectsAFreeMoveSlidesAndARightBumpCountsOnce() throws Exception
	{
		start();
		press(FIRE, FIRE);
		int[] cells = colours(StateTable.levels[1]);
		assertArrayEquals(cells, board());
		// the red box on the first vehicle, the car at (4,0)
		assertEquals(RED, pixel(80, 18));

		// Up wraps to row 5, then lands on the tail at (4,4) and snaps to its head
		press(UP, UP);
		assertEquals(3, get("selCol"));
		assertEquals(4, get("selRow"));
		// (60, 98) is the top-left corner of cell (3,4): x 3 * 20, y 18 + 4 * 20.
		assertEquals(RED, pixel(60, 98));

		press(FIRE);
		// The box turns green once the vehicle is selected.
		assertEquals(GREEN, pixel(60, 98));
		press(RIGHT);
		// The bump counts as one move, though the car stays where it was.
		assertEquals(1, get("moves"));
		// the front of the car and the truck it hit are dented
		cells[4 * 6 + 4] = cells[4 * 6 + 5] = DENTED_CAR;
		assertArrayEquals(cells, board());

		press(FIRE);
		goTo(0, 1);
		press(FIRE, RIGHT);
		assertEquals(2, get("moves"));
		// The car slid one cell right, from (0,1)-(1,1) to (1,1)-(2,1).
		cells[1 * 6 + 0] = LOT;
		cells[1 * 6 + 2] = CAR;
		assertArrayEquals(cells, board());
	}
}
