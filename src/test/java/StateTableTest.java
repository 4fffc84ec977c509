/*
 * Checks each of the 150 levels: 36 cells plus a par, a board of its own, a goal car below row 0,
 * and a par equal to its shortest solution and no lower than the previous level's.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class StateTableTest
{
	@Test
	public void oneHundredFiftyWellFormedLevelsEachWithItsBreadthFirstPar()
	{
		// Index 0 is not a level, so 151 entries hold 150 levels.
		assertEquals(151, StateTable.levels.length);
		Set<String> boards = new HashSet<>();
		for (int level = 1; level < StateTable.levels.length; level++)
		{
			byte[] cells = StateTable.levels[level];
			assertEquals(37, cells.length);
			assertTrue("level " + level + " is new", boards.add(Arrays.toString(Arrays.copyOf(cells, 36))));
			assertTrue("goal car below row 0 in level " + level, Phone.vehicles(cells).get(0)[3] > 0);
			assertEquals("par of level " + level, Phone.solve(cells).size(), cells[36]);
			if (level > 1)
				assertTrue("levels ordered by par", cells[36] >= StateTable.levels[level - 1][36]);
		}
	}
}
