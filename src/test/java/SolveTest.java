/*
 * Plays a shortest solution of level 1 and checks the win: moves equal to the solution length, the
 * goal car gone, score 100, level and max level 2, gold recorded, and Fire loading level 2.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class SolveTest extends Phone
{
	@Test
	public void levelOneSolvedInParDrivesOutRecordsGoldAndLoadsLevelTwo() throws Exception
	{
		start();
		press(FIRE, FIRE);
		List<int[]> moves = solve(StateTable.levels[1]);
		play(moves);

		assertEquals(3, get("gameState"));
		assertEquals(moves.size(), get("moves"));
		// the goal car has driven out of the lot
		for (int cell : board())
			assertTrue(cell != GOAL);
		assertEquals("100", record(1));
		assertEquals("2", record(2));
		assertEquals("2", record(3));
		assertEquals(progress(1, 'G'), record(6));
		assertEquals(3, get("medal"));

		// Fire on the win popup goes on to the next level.
		press(FIRE);
		assertEquals(2, get("level"));
		assertEquals(0, get("gameState"));
		assertArrayEquals(colours(StateTable.levels[2]), board());
	}
}
