/*
 * Checks that after leaving a win popup for the menu, resuming and solving level 2 still records
 * its gold medal.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WinPopupTest extends Phone
{
	@Test
	public void leavingTheWinPopupForTheMenuLetsTheNextWinRecordItsMedal() throws Exception
	{
		start();
		press(FIRE, FIRE);
		play(solve(StateTable.levels[1]));
		press(LEFT_SOFT);
		assertEquals(1, get("appState"));

		// Resume: level 2
		press(FIRE);
		play(solve(StateTable.levels[2]));
		// Entry 2 of the progress record.
		assertEquals('G', record(6).charAt(2));
		assertEquals(3, get("medal"));
	}
}
