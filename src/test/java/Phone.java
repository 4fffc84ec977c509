import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.MIDletBridge;

/**
 * Starts the real Midlet in MicroEmulator headless, presses keys on its screen as a player does,
 * and reads what the screen shows and what the game keeps in record store rh_01.
 */
abstract class Phone
{
	/**
	 * Key codes handed to the canvas's keyPressed for the arrows, Fire and the two soft keys.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	// Colours of the placeholder images
	static final int SPLASH = 0x8040C0, MENU = 0x204030, LOT = 0x606060, GOAL = 0xFFD800, CAR = 0x2060E0, DENTED_CAR = 0x1840A0;

	/** Starts the MIDlet; a profile given (score, level, max level, vibrate, started, progress) is stored during the splash. */
	static void start(String... profile) throws Exception
	{
		launch();
		if (profile.length > 0)
			save(profile);
		// The title only appears after the profile above has been written, so the game reads it.
		waitFor("the title screen", () -> get("appState") == 1);
	}

	static void launch(String... emulatorArgs) throws Exception
	{
		List<String> args = new ArrayList<>(Arrays.asList(emulatorArgs));
		// The MIDlet classes are loaded by the system class loader, so they are the same ones
		// whose statics the tests read.
		args.add(0, "--usesystemclassloader");
		args.add("Midlet");
		org.microemu.app.Headless.main(args.toArray(new String[0]));
	}

	interface Condition { boolean holds() throws Exception; }

	static void waitFor(String what, Condition condition) throws Exception
	{
		// Polls every 20 ms for up to 10 s; a condition that throws ends the wait at once.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20))
			if (condition.holds())
				return;
		fail("timed out waiting for " + what);
	}

	/** Presses each key, then waits until the game's thread has finished what the key started. */
	static void press(int... keys) throws Exception
	{
		for (int key : keys)
		{
			Midlet.screen.keyPressed(key);
			// Settled means the game waits for input: never in menuState 2, in menuState 3 only at
			// index 5, in gameState 3 only at winStep 1.
			waitFor("the game to settle after key " + key, () -> {
				int app = get("appState"), menu = get("menuState"), game = get("gameState");
				return app == 3
					|| app == 1 && menu != 2 && (menu != 3 || get("menuIndex") == 5)
					|| app == 2 && (game == 0 || game == 4 || game == 3 && get("winStep") == 1);
			});
			// the rest of that frame
			Thread.sleep(40);
		}
	}

	static Object field(String name) throws Exception
	{
		// Reads private fields of the canvas by name, so a renamed field breaks every test that
		// asks for it.
		Field f = PuzzleCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(Midlet.screen);
	}

	/** Fire on "Exit", then waits until the phone has destroyed the MIDlet. */
	static void exit() throws Exception
	{
		Midlet.screen.keyPressed(FIRE);
		waitFor("the MIDlet destroyed", () -> MIDletBridge.getMIDletContext(Midlet.instance) == null);
	}

	static int get(String name) throws Exception
	{
		return ((Number)field(name)).intValue();
	}

	/** The menu entry drawn in the highlight colour. */
	static String highlighted() throws Exception
	{
		return ((String[])field("menuItems"))[2];
	}

	/** The canvas painted onto an image, RGB, taken again until two takes a frame apart agree. */
	static int[] screen() throws Exception
	{
		int[] last = null;
		while (true)
		{
			Image image = Image.createImage(128, 160);
			Midlet.screen.paint(image.getGraphics());
			int[] pixels = new int[128 * 160];
			image.getRGB(pixels, 0, 128, 0, 0, 128, 160);
			// Drops the alpha byte, so pixels compare with plain 0xRRGGBB constants.
			for (int i = 0; i < pixels.length; i++)
				pixels[i] &= 0xFFFFFF;
			// last starts null, so at least two takes are always made.
			if (Arrays.equals(pixels, last))
				return pixels;
			last = pixels;
			Thread.sleep(40);
		}
	}

	static int pixel(int x, int y) throws Exception
	{
		return screen()[y * 128 + x];
	}

	/** The colour at the centre of each board cell, row 0 first. */
	static int[] board() throws Exception
	{
		int[] pixels = screen(), cells = new int[36];
		for (int i = 0; i < 36; i++)
			cells[i] = pixels[(18 + i / 6 * 20 + 10) * 128 + i % 6 * 20 + 10];
		return cells;
	}

	/** The colours a level's board shows before any bump. */
	static int[] colours(byte[] cells)
	{
		int[] colours = new int[36];
		for (int i = 0; i < 36; i++)
			colours[i] = cells[i] == 0 ? LOT : cells[i] <= 2 ? GOAL : CAR;
		return colours;
	}

	static String record(int id) throws Exception
	{
		RecordStore store = RecordStore.openRecordStore("rh_01", false);
		try { return new String(store.getRecord(id)); } finally { store.closeRecordStore(); }
	}

	static void save(String... records) throws Exception
	{
		// Deleted first, so the records get ids 1 to n in order; a missing store only throws here.
		try { RecordStore.deleteRecordStore("rh_01"); } catch (RecordStoreException e) {}
		RecordStore store = RecordStore.openRecordStore("rh_01", true);
		for (String r : records)
			store.addRecord(r.getBytes(), 0, r.length());
		store.closeRecordStore();
	}

	/** A fresh progress record, with one medal set. */
	static String progress(int level, char medal)
	{
		char[] entries = new char[StateTable.levels.length];
		Arrays.fill(entries, 'E');
		entries[level] = medal;
		return new String(entries);
	}

	/**
	 * The vehicles of a level, each {vertical 0/1, length, head column, head row}, the goal car
	 * first. Fails unless every cell belongs to one whole vehicle and there is one goal car.
	 */
	static List<int[]> vehicles(byte[] cells)
	{
		List<int[]> vehicles = new ArrayList<>();
		int[] owner = new int[36];
		int goals = 0;
		for (int i = 0; i < 36; i++)
		{
			int[] parts = null;
			// Only head codes start a vehicle; every other code is a later part and is skipped.
			// Codes below 8 are vertical.
			switch (cells[i])
			{
				case 1: parts = new int[] {1, 2}; break;
				case 3: parts = new int[] {3, 4}; break;
				case 5: parts = new int[] {5, 6, 7}; break;
				case 8: parts = new int[] {8, 9}; break;
				case 10: parts = new int[] {10, 11, 12}; break;
			}
			if (parts == null)
				continue;
			int vertical = cells[i] < 8 ? 1 : 0, col = i % 6, row = i / 6;
			for (int k = 0; k < parts.length; k++)
			{
				int c = col + (1 - vertical) * k, r = row + vertical * k;
				assertTrue("vehicle at " + i + " runs off the board", c < 6 && r < 6);
				// Each following cell must carry the next part code of the same vehicle.
				assertEquals("cell " + (r * 6 + c), parts[k], cells[r * 6 + c]);
				owner[r * 6 + c]++;
			}
			int[] vehicle = {vertical, parts.length, col, row};
			if (cells[i] == 1)
			{
				goals++;
				vehicles.add(0, vehicle);
			}
			else
				vehicles.add(vehicle);
		}
		for (int i = 0; i < 36; i++)
			assertEquals("cell " + i + " belongs to one vehicle", cells[i] == 0 ? 0 : 1, owner[i]);
		assertEquals("goal cars", 1, goals);
		return vehicles;
	}

	/**
	 * A shortest solution by breadth-first search, one vehicle shifted one cell a move, until the
	 * goal car's top cell is in row 0: each move is {head column, head row, key}.
	 */
	static List<int[]> solve(byte[] cells)
	{
		List<int[]> vehicles = vehicles(cells);
		int n = vehicles.size();
		// Each vehicle's free coordinate (row if vertical, column if horizontal) takes 3 bits at
		// 3*i. A goal car at row 4 and a vehicle at column 2 pack to 4 | 2 << 3 = 20.
		long start = 0;
		for (int i = 0; i < n; i++)
			start |= (long)vehicles.get(i)[2 + vehicles.get(i)[0]] << (3 * i);
		HashMap<Long, Long> parent = new HashMap<>();
		ArrayDeque<Long> queue = new ArrayDeque<>();
		// The start is its own parent: this marks it seen and ends the walk back.
		parent.put(start, start);
		queue.add(start);
		while (!queue.isEmpty())
		{
			long state = queue.poll();
			// The goal car is vehicle 0, so zero low bits mean its top cell is in row 0.
			if ((state & 7) == 0)
			{
				List<int[]> moves = new ArrayList<>();
				for (long s = state; s != start; s = parent.get(s))
				{
					long before = parent.get(s);
					int i = 0;
					// Neighbouring states differ in one vehicle's field only; this finds which
					// one.
					while (((before ^ s) >> (3 * i) & 7) == 0)
						i++;
					int[] v = vehicles.get(i);
					int from = (int)(before >> (3 * i) & 7), to = (int)(s >> (3 * i) & 7);
					// The move starts from the vehicle's head before it moved, which is where the
					// player selects it.
					moves.add(new int[] {v[0] == 1 ? v[2] : from, v[0] == 1 ? from : v[3],
						v[0] == 1 ? (to < from ? UP : DOWN) : (to < from ? LEFT : RIGHT)});
				}
				Collections.reverse(moves);
				return moves;
			}
			boolean[] taken = new boolean[36];
			for (int i = 0; i < n; i++)
				for (int k = 0; k < vehicles.get(i)[1]; k++)
					taken[cell(vehicles.get(i), (int)(state >> (3 * i) & 7) + k)] = true;
			for (int i = 0; i < n; i++)
			{
				int[] v = vehicles.get(i);
				int p = (int)(state >> (3 * i) & 7);
				for (int to : new int[] {p - 1, p + 1})
				{
					// Moving back enters the new head cell, moving forward the new tail. A
					// length-3 vehicle at 2 going to 3 enters 5.
					int entered = to < p ? to : to + v[1] - 1;
					if (entered < 0 || entered > 5 || taken[cell(v, entered)])
						continue;
					long next = state & ~(7L << (3 * i)) | (long)to << (3 * i);
					// Only the first time a state is reached is it queued, so breadth-first order
					// makes the path shortest.
					if (parent.putIfAbsent(next, state) == null)
						queue.add(next);
				}
			}
		}
		fail("no solution");
		// Unreachable, since fail throws; the compiler still needs a return.
		return null;
	}

	private static int cell(int[] vehicle, int position)
	{
		return vehicle[0] == 1 ? position * 6 + vehicle[2] : vehicle[3] * 6 + position;
	}

	/** Moves the cursor onto a vehicle's head with the arrow keys. */
	static void goTo(int col, int row) throws Exception
	{
		// Seeded by the target, so the same walk repeats from run to run.
		Random random = new Random(col * 6 + row);
		Set<Integer> seen = new HashSet<>();
		for (int i = 0; i < 300; i++)
		{
			int c = get("selCol"), r = get("selRow");
			if (c == col && r == row)
				return;
			// Straight towards it, or a random arrow once a place comes round again
			press(!seen.add(r * 6 + c) ? UP - random.nextInt(4)
				: r != row ? (r < row ? DOWN : UP) : (c < col ? RIGHT : LEFT));
		}
		fail("the cursor did not reach " + col + "," + row);
	}

	/** Plays moves as a player does: cursor to the vehicle, Fire to select it, the arrow to move it. */
	static void play(List<int[]> moves) throws Exception
	{
		for (int[] move : moves)
		{
			// After a move, the selected vehicle's head is where its next move starts, so repeated
			// moves keep it selected.
			if (get("selected") == 0 || get("selCol") != move[0] || get("selRow") != move[1])
			{
				// Fire releases the selected vehicle, so the arrows move the cursor again.
				if (get("selected") == 1)
					press(FIRE);
				goTo(move[0], move[1]);
				press(FIRE);
			}
			press(move[2]);
		}
	}
}
