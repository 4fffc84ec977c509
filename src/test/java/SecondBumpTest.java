import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SecondBumpTest extends Phone
{
	/** Level 1: the car at (1,2)-(1,3) bumps up into the car at (0,1)-(1,1), which then moves right. */
	@Test
	public void aSecondBumpUpKeepsTheDentItMakesAndCountsNoMove() throws Exception
	{
		start();
		press(FIRE, FIRE);
		goTo(1, 2);
		// The car bumps up into (0,1)-(1,1), which has not moved yet; that first bump counts as a
		// move.
		press(FIRE, UP, FIRE);
		goTo(0, 1);
		press(FIRE, RIGHT, FIRE);
		assertEquals(2, get("moves"));

		goTo(1, 2);
		// That car now sits at (1,1)-(2,1); bumping it again leaves the move count at 2.
		press(FIRE, UP);
		assertEquals(2, get("moves"));
		int[] cells = colours(StateTable.levels[1]);
		cells[1 * 6 + 0] = LOT;
		// Both the dent from the first bump and the one from the second are kept.
		cells[1 * 6 + 1] = cells[1 * 6 + 2] = cells[2 * 6 + 1] = DENTED_CAR;
		assertArrayEquals(cells, board());
	}
}
