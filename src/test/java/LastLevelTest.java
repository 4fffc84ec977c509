/*
 * Checks that winning the last level saves score 100, its gold medal and level 1 as the current
 * level, while max level stays the last.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LastLevelTest extends Phone
{
	@Test
	public void theLastLevelRecordsItsOwnMedalAndBonusThenPlayGoesBackToLevelOne() throws Exception
	{
		int last = StateTable.levels.length - 1;
		// Level and max level are both set to the last index.
		start("0", "" + last, "" + last, "0", "1", progress(0, 'E'));
		press(FIRE, FIRE);
		assertEquals(last, get("level"));
		play(solve(StateTable.levels[last]));

		assertEquals(progress(last, 'G'), record(6));
		assertEquals("100", record(1));
		assertEquals("1", record(2));
		assertEquals("" + last, record(3));
		// the popup's "LEVEL n COMPLETE"
		assertEquals(last, get("wonLevel"));
	}
}
