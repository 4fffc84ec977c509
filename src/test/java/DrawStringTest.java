import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class DrawStringTest extends Phone
{
	/** "A AAAA" in 36 px: the second word fits a line of its own only without the space after it. */
	@Test(timeout = 20000)
	public void aWordAsWideAsTheBoxIsDrawnOnALineOfItsOwn() throws Exception
	{
		start();
		press(FIRE, UP);
		exit();
		Graphics graphics = (Graphics)field("graphics");
		graphics.setColor(0);
		graphics.fillRect(0, 0, 128, 160);
		Midlet.instance.drawString("A AAAA", 0, 40, 36, 1, 1, 0, 0, 0);

		int[] pixels = screen();
		// Row 45 crosses the first line: the A at x 4 is lit, the space at x 16 is dark.
		assertEquals(0xFFFFFF, pixels[45 * 128 + 4]);
		assertEquals(0, pixels[45 * 128 + 16]);
		// the four letters of the second word, on the next line
		for (int x = 4; x < 36; x += 9)
			assertEquals(0xFFFFFF, pixels[57 * 128 + x]);
		// x 40 is past the 36 px box, so nothing was drawn beyond it.
		assertEquals(0, pixels[57 * 128 + 40]);
	}
}
