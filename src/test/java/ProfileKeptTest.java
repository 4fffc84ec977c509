import static org.junit.Assert.assertEquals;

import java.nio.file.Files;

import org.junit.Test;

public class ProfileKeptTest extends Phone
{
	@Test
	public void aSavedProfileComesBackOnTheNextStart() throws Exception
	{
		// file record stores, in a folder of this test's own
		System.setProperty("user.home", Files.createTempDirectory("phone").toString());
		// File record stores survive the MIDlet's exit, so the second launch reads what the first
		// saved.
		launch("--rms", "file");
		waitFor("the title screen", () -> get("appState") == 1);
		// Vibrate on, then Play saves it with started
		press(FIRE, DOWN, DOWN, FIRE, UP, UP, FIRE, LEFT_SOFT, UP);
		exit();

		PuzzleCanvas first = Midlet.screen;
		launch("--rms", "file");
		// Waits for a new canvas, since the old one still shows appState 1.
		waitFor("the title screen", () -> Midlet.screen != first && get("appState") == 1);
		assertEquals(1, Midlet.instance.vibrateMode);
		press(FIRE);
		assertEquals("Resume", highlighted());
	}
}
