/*
 * Runs a sliding-vehicle parking puzzle on a 128x160 MIDP GameCanvas. A loop thread draws the
 * current appState (splash, loading, menu, game, help/about) into the off-screen buffer every
 * pass, while keyPressed and keyRepeated change the same fields from key events. In play, the
 * board is a 6x6 TiledLayer whose cell values encode vehicle parts. Keys set a cursor step or a
 * move; runGameState turns a move into cleared cells plus savedCells, and animateMove slides
 * sprites, writes the cells back and checks for a win. Score, level, unlocked level, vibrate,
 * started and per-level grades persist as six RMS records, rewritten in full on each save.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class PuzzleCanvas extends GameCanvas implements Runnable 
{
    
	/**
	 * Number of rows in the level table. Play uses levels 1 to levelCount-1 and wraps back to 1
	 * after the last. progress holds one grade character per row, indexed by level number.
	 */
	private int levelCount = StateTable.levels.length;

	//Threading
     
	private boolean running = true;
	private Thread thread;
	/**
	 * Off-screen buffer of this canvas. Every draw goes here and reaches the display only when the
	 * run loop calls flushGraphics.
	 */
	final Graphics graphics;
	/**
	 * 1 asks the run loop to flush at the end of the pass, after which it drops back to 0. The
	 * flush switch at the end of run uses idleCount to turn it back on.
	 */
	private byte needsFlush = 1;
	/**
	 * 0 until the first key on the title screen. After that it is 1, and the menu also paints the
	 * tile sprite beside the highlighted row.
	 */
	private byte menuMode = 0;
	/**
	 * Counts passes since the last change. Any key, animation step or popup step sets it to 0, and
	 * the run loop keeps flushing until it reaches 3, so a still screen stops being pushed out.
	 */
	private short idleCount = 0;

	//Application state

	private short appState = -1;
	/**
	 * Position in the seven-entry menu ring, as updateMenu lays it out: 0 Play/Resume, 1 level
	 * chooser, 2 vibrate, 3 help, 4 about, 5 reset, 6 exit. Up and Down wrap between 0 and 6. The
	 * run loop and the menu and help key handlers all branch on it.
	 */
	private short menuIndex = 0;

	/**
	 * Counter used when progress is filled with one 'E' per level, both when the store is created
	 * and when it is reset.
	 */
	private short resetIndex = 0;
	
/**
 *   -1 = Splash
 *  
 *  -666 = Loading
 *    1 = Menu
 *    2 = Game
 *    3 = HelpAbout
 */
        
	//Splash
	
	private long lastTime = 0;

	//MainMenu
	
	private short menuState = 0;
	/**
	 * Five-slot window onto the menu ring. Slots 1 to 3 are on screen with slot 2 highlighted;
	 * slot 0 or slot 4 only comes into view while a scroll up or down is drawn.
	 */
	private String[] menuItems = new String[5];
	/**
	 * 0 after Down, where rows slide up and slot 4 enters from below. 1 after Up, where rows slide
	 * down and slot 0 enters from above.
	 */
	private byte scrollDir = 0;
	/**
	 * Pixels scrolled so far, 5 per frame. When it reaches 15 the scroll ends and updateMenu
	 * rebuilds the window for the new menuIndex.
	 */
	private short scrollStep = 0;
	/**
	 * Spacing of menu rows starting at y 62. The scroll clip is three rows tall, 39 px.
	 */
	private short menuRowHeight = 13;
	
	
	/**
	 * 0 = Title (press any key)
	 * 1 = Menu
	 * 2 = Scroll transition
	 * 3 = Item selected
	 */
	
	//HelpAbout
        
	private short scrollOffset = 0;
	/**
	 * Top y of the reset confirmation box. The box is 42 px tall, so it ends at y 117.
	 */
	private static short textTop = 75;

	//Game	
	
	private byte started = 0;
	/**
	 * Gives the menu arrow's y (rowHeight*6-4 = 56) and the offset of second and later lines under
	 * each About heading.
	 */
	private short rowHeight = 10;
	/**
	 * Twice rowHeight, 20 px. About headings sit at multiples of it.
	 */
	private short rowStride = (short)(rowHeight<<1);
	/**
	 * 0 while the cursor moves freely and is outlined in red. 1 once a vehicle is picked and
	 * outlined in green; directions then move the vehicle instead of the cursor.
	 */
	private short selected = 0;
	
	/**
	 * States 1, 2 and 5 do their work in one runGameState pass and hand over to another state.
	 * States 3, 4 and 6 last several frames, until a key or the animation ends them.
	 */
	private short gameState = 0;
	
	/**
	 * 0 = Control
	 * 1 = Move cursor
	 * 2 = Execute move
	 * 3 = Win
	 * 4 = Reset Dialog
	 * 5 = Reset Level
	 * 6 = Animate move
	 */

	private TiledLayer boardLayer;
	/**
	 * 6x8 frame drawn around and above the board. buildLevel rebuilds it, and it is patched in
	 * place for the exit marks, the win popup and the reset dialog.
	 */
	private TiledLayer lotLayer;
	/**
	 * Kept as a short and saved as decimal text. Every win adds movesLeft, and a first clear also
	 * adds 100 plus the moves saved against par.
	 */
	private short score = 0;
	/**
	 * Par for the current level, read from the last entry of its table row.
	 */
	private short parMoves = 0;
	/**
	 * Highest unlocked level. The menu's level chooser only cycles through 1 to maxLevel.
	 */
	private short maxLevel = 1;
	/**
	 * Screen y of the board layer. Cursor outlines and sprite positions add it to their row
	 * offsets.
	 */
	private short boardTop = 18;
	/**
	 * Level being played or chosen. It indexes both StateTable.levels and progress.
	 */
	private short level = 1;
	/**
	 * One character per level. Create and reset write 'E'. setProgressChar only raises a stored
	 * grade, in the order 'B', then 'S', then 'G'.
	 */
	private String progress = "";
	/**
	 * Scratch copy of progress that setProgressChar edits one character in before rebuilding the
	 * string.
	 */
	private char[] charBuf = null;
	/**
	 * 0 after initLevelState. The first game key sets it to 1 and restarts lastTime at that
	 * moment.
	 */
	private byte timerStarted = 0;
	/**
	 * Moves this attempt. Each slide adds one, and so does each bump that is animated.
	 * initLevelState resets it to 0.
	 */
	private short moves = 0;
	/**
	 * Par minus moves, clamped at 0. This is what a win adds to score.
	 */
	private short movesLeft = 0;
	/**
	 * Cursor cell. selectVehicle snaps it to a vehicle's top or left cell, and the move code
	 * shifts it along with the vehicle, so it keeps naming that vehicle's first cell.
	 */
	private int selCol = 0, selRow = 0;
	/**
	 * Cells covered by the vehicle under the cursor, 2 or 3. It is 1 on an empty cell, so the
	 * outline is a single cell.
	 */
	private short vehicleLength = 0;
	private short orientation = 0; // 0 = horizontal ; 1 = vertical
	/**
	 * Board cell size in pixels, read from boardLayer in initLevelState and used to draw the
	 * outline.
	 */
	private short cellWidth=0, cellHeight=0;
	/**
	 * Cursor step requested by handleCanvasInput: 0 left, 1 right, 2 up, 3 down.
	 */
	private short direction = 0;
	/**
	 * Vehicle move requested by handleCanvasInput, using the same 0 to 3 coding as direction.
	 */
	private short moveDir = 0;
	/**
	 * Par minus moves without the clamp. Its value picks the grade on a win: 0 or more gives 'G',
	 * -1 to -4 gives 'S', and -5 or lower gives 'B'.
	 */
	private short slack = 0;
	/**
	 * Step of the win popup: 0 scores and grades, 1 grows and waits, 2 grows while the next level
	 * loads, 3 shrinks. It returns to 0 once the new level is ready.
	 */
	private byte winStep = 0;
	/**
	 * Level just cleared. It is needed because animState 8 advances level before the popup and the
	 * grade are handled.
	 */
	private short wonLevel = 0;
	/**
	 * Centre and half-size of the square win popup. Centre 64,80 is the middle of the screen.
	 */
	private short popupX = 0, popupY = 0, popupSize = 0;
	/**
	 * Grade as a tileSprite frame: 3, 2 or 1. These match what levelStatusCode returns for 'G',
	 * 'S' and 'B'.
	 */
	private byte medal = 0;
	/**
	 * Step of animateMove: 0 and 1 are the vertical slide and bump, 2 and 3 the horizontal ones, 4
	 * writes cells back, 5 to 8 run the goal car's exit and the win, and 9 routes to the exit or
	 * back to control.
	 */
	private byte animState = 0;
	/**
	 * 0 moves toward smaller x or y, 1 toward larger. The animation adds or subtracts its step
	 * according to it.
	 */
	private byte moveSign = 0;
	private byte partIndex = 0;
	/**
	 * Pixel offset of the moving vehicle from where gatherParts placed it. A slide stops at plus
	 * or minus 20, a bump at plus or minus 4, and the goal car's exit at -120.
	 */
	private short slideOffset = 0;
	/**
	 * Set to 1 when the goal car is moved up into row 0. State 9 of animateMove then runs the exit
	 * animation and the win.
	 */
	private short solved = 0;
	/**
	 * Screen position of the vehicle's first cell. gatherParts computes it from selCol and selRow
	 * before the move code shifts them.
	 */
	private short pixelX = 0, pixelY = 0;
	/**
	 * Sprite frame for each vehicle part: the tile value minus 1, because TiledLayer tile indexes
	 * start at 1 and Sprite frames start at 0.
	 */
	private int[] partFrames = {0, 0, 0};
	/**
	 * Up to three (column, row, value) triples that animState 4 writes back. After a slide they
	 * hold the vehicle's new cells; after a bump they hold its own cells with the front part
	 * raised by 12.
	 */
	private int[][] savedCells = {{0, 0, 0}, 
								  {0, 0, 0}, 
								  {0, 0, 0}};
	/**
	 * Number of parts gatherParts found, 2 or 3. It is 0 when the cell is not a vehicle's first
	 * cell. It bounds both the sprite loops and the write-back.
	 */
	private short partCount = 0;

	// Loop counters
	
	private short moveIndex = 0;
	/**
	 * These counters are fields, not locals. initLevelState and buildLevel end their nested loops
	 * early by setting gridRow and gridCol to 6.
	 */
	private short cellIndex = 0;
	private short bandIndex = 0;
	private short loopIndex = 0;
	private short scanCol = 0;
	private short scanRow = 0;
	private short gridCol = 0;
	private short gridRow = 0;
	private short dataIndex = 0;
	    
	//Layers

	private LayerManager layers;
	/**
	 * Holds whichever tile image was loaded last. Each TiledLayer keeps its own reference to the
	 * image it was built with.
	 */
	private Image tileImage;

	/**
	 * Lot tile values that buildLevel(1) scatters at random cells. spriteCols and spriteRows
	 * record where each one landed.
	 */
	private short[] spriteIds = {19, 20, 21, 22, 23};
	private short[] spriteCols = new short[spriteIds.length];
	private short[] spriteRows = new short[spriteIds.length];
	private short goalCol = 0;

	/**
	 * Colours drawWipe fills as nested bands, outermost first. Each band starts one pixel further
	 * in than the last, at top and bottom.
	 */
	private int[] bandColors = {0xEDEDED, 
								0x404040, 
								0x828282, 
								0x676766, 
								0x000000};
	/**
	 * Height of the wipe band. It is set to 0 when the reset dialog opens, and drawWipe grows it
	 * each frame.
	 */
	private short barHeight = 0;

	/**
	 * Sets full-screen mode, takes the buffer Graphics, loads the splash image and starts the loop
	 * thread. The thread starts last, so graphics is already assigned when run begins. appState
	 * starts at -1, which is the splash.
	 */
	public PuzzleCanvas() 
	{
            
		// false leaves key events flowing to keyPressed and keyRepeated instead of suppressing
		// them in favour of getKeyStates.
		super(false);

		// Full-screen mode replaces the off-screen buffer, so it is set before the Graphics is taken.
		setFullScreenMode(true);
		graphics = getGraphics();
		
		try 
		{
			
			// Stored on the midlet because both the splash and the menu draw
			// Midlet.instance.image. loadProgress replaces it with the menu image.
			Midlet.instance.image = Image.createImage("/g.png");
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// run starts drawing straight away, using the fields set by the initializers and the lines
		// above.
		thread = new Thread(this);
		thread.start();
		
		System.gc();

	}

	/**
	 * Moves to the menu. It shows the loading state, swaps in the menu image, reads the six
	 * records in saved order and ends in appState 1. A missing store throws a RecordStoreException
	 * subclass; the catch then sets defaults and writes a new store.
	 */
	private void loadProgress()
	{
		
		// -666 makes the run loop paint the Loading screen on any frame drawn before appState
		// becomes 1 again.
		appState = -666;
		
		try 
		{
			
			// The menu draws this image at 0,0 as its background.
			Midlet.instance.image = Image.createImage("/h.png");
			
		}
		catch (IOException ioe) {}
		
		System.gc();Runtime.getRuntime().gc();
		
		try
		{
			
			// Record IDs 1 to 6 follow the order in which saveProgress adds the values to a
			// freshly created store, where IDs begin at 1.
			RecordStore r = RecordStore.openRecordStore("rh_01", false);
			
			// Score
			score = Short.parseShort(Midlet.instance.getStringFromByte(r.getRecord(1)));
			
			// Level
			level = Short.parseShort(Midlet.instance.getStringFromByte(r.getRecord(2)));
			
			// Max Level
			maxLevel = Short.parseShort(Midlet.instance.getStringFromByte(r.getRecord(3)));
			
			// Vibrate
			Midlet.instance.vibrateMode = (byte)Short.parseShort(Midlet.instance.getStringFromByte(r.getRecord(4)));
			
			// Started
			started = (byte)Short.parseShort(Midlet.instance.getStringFromByte(r.getRecord(5)));
			
			// Records
			progress = Midlet.instance.getStringFromByte(r.getRecord(6));
			
			r.closeRecordStore();
			
		}
		catch(RecordStoreException rse)
		{
			
			// Create new
			
			resetIndex = 0;
			
			// Appends one 'E' per level, so every level starts ungraded and progress can be
			// indexed by any level number below levelCount.
			while(resetIndex<levelCount)
			{
				
				progress += "E";
				resetIndex++;
				
			}
			
			started = 0;
			score = 0;
			level = 1;
			maxLevel = 1;
			Midlet.instance.vibrateMode = 0;
			
			// Writes the defaults at once, so the next start finds the store.
			saveProgress();
			
		}
		
		System.gc();
		appState = 1;
		
	}

	/**
	 * Prepares help or about. It builds a layer manager holding only the lot layer, laid out by
	 * buildLevel(0), then enters appState 3. menuIndex stays at 3 or 4 and decides which text the
	 * run loop draws.
	 */
	private void openInfoScreen()
	{
		
		appState = -666;
		
		loadLotLayer();
		
		layers = null;
		layers = new LayerManager();
		// The view window covers the whole 128x160 screen.
		layers.setViewWindow(0, 0, 128, 160);
		
		// The lot layer sits 1 px right of and 3 px above the origin, the same offset the game
		// screen uses.
		lotLayer.setPosition(1, -3);
		layers.append(lotLayer);
		
		buildLevel((byte)0);
		
		System.gc();Runtime.getRuntime().gc();
		
		appState = 3;
		idleCount = 0;
		
	}

	/**
	 * Builds the game screen: loads both tile layers, stacks them, loads the current level's cells
	 * and par, resets the per-attempt state, then enters appState 2. loadLevel must run before
	 * initLevelState, because the latter picks the first vehicle from the cells just loaded.
	 */
	private void startLevel()
	{
		
		appState = -666;
		
		try 
		{
			
			Midlet.instance.image = Image.createImage("/c.png");
			
		}
		catch (IOException ioe) {}
		
		gameState = 0;
		
		loadLotLayer();
		loadCarLayer();
		
		// Both layers were replaced, so a new LayerManager is built; the old one would still hold
		// the previous layers.
		layers = null;
		layers = new LayerManager();
		layers.setViewWindow(0, 0, 128, 160);
		
		lotLayer.setPosition(1, -3);
		boardLayer.setPosition(0, boardTop);
		
		// LayerManager paints index 0 topmost, so boardLayer, appended first, is drawn over
		// lotLayer.
		layers.append(boardLayer);
		layers.append(lotLayer);
		
		System.gc();
		
		loadLevel();
		initLevelState();
		
		System.gc();Runtime.getRuntime().gc();
		
		appState = 2;
		
	}
	
	/**
	 * Draws a banded box centred at y 50 for the reset dialog, one step taller per call. barHeight
	 * goes 10, 20, 30, 40, 50; once it passes 40 it is set back to 40. From then on each call
	 * draws it at 50 px, covering y 25 to 75, and the clip keeps the bands inside that box.
	 */
	private void drawWipe(short rate)
	{
		
		barHeight += 10;
		
		graphics.setClip(0, 80-barHeight/2-30, 128, barHeight);
		for(bandIndex=0;bandIndex<bandColors.length;bandIndex++)
		{
			
			graphics.setColor(bandColors[bandIndex]);
			// Band i starts i px lower and is 2i px shorter. Each colour therefore shows as a 1 px
			// edge around the next one.
			graphics.fillRect(0, 80-barHeight/2+bandIndex-30, 128, (barHeight-(bandIndex<<1)));
			
		}
		if(barHeight>40)
			barHeight -= 10;
		// Forces a flush even after idleCount has reached 3.
		needsFlush = 1;
		
	}

	/**
	 * Maps the grade stored for the current level to a tile sprite frame: 'G' gives 3, 'S' gives
	 * 2, 'B' gives 1, and anything else, such as 'E', gives 0. The menu paints that frame beside
	 * the level chooser.
	 */
	private byte levelStatusCode()
	{
		
		switch(progress.charAt(level))
		{
		
			case 'G': return 3;
			case 'S': return 2;
			case 'B': return 1;
			default: 	 return 0;
		
		}
		
	}
	
	/**
	 * Creates the 6x8 lot layer from a tile image cut into 5 columns by 6 rows, 30 tiles in all.
	 * Every cell is filled with tile 6, and buildLevel then lays the frame over it.
	 */
	private void loadLotLayer()
	{
		
		try 
		{
			
			tileImage = Image.createImage("/r.png");
			
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		lotLayer = new TiledLayer(6, 8, tileImage, (tileImage.getWidth()/5), (tileImage.getHeight()/6));
		
		for(gridCol=0;gridCol<6;gridCol++)
			for(gridRow=0;gridRow<8;gridRow++)
				lotLayer.setCell(gridCol, gridRow, 6);
		
	}
	
	/**
	 * Creates the 6x6 board from an image cut into 4 columns by 6 rows, so cell values 1 to 24 are
	 * valid tiles and 0 is empty. Vehicle parts use 1 to 12, and the same parts again at 13 to 24
	 * (value plus 12), which the move code writes after a bump.
	 */
	private void loadCarLayer()
	{
		
		try 
		{
			
			tileImage = Image.createImage("/c.png");
			
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		boardLayer = new TiledLayer(6, 6, tileImage, (tileImage.getWidth()/4), (tileImage.getHeight()/6));
		
		for(gridCol=0;gridCol<6;gridCol++)
			for(gridRow=0;gridRow<6;gridRow++)
				boardLayer.setCell(gridCol, gridRow, 0);
		
	}
	
	/**
	 * Resets the per-attempt state after the board cells are loaded and puts the cursor on the
	 * first vehicle in row-major order. A row-major scan reaches a vehicle's top or left cell
	 * before its other cells, so the switch below only needs first-cell values.
	 */
	private void initLevelState()
	{
		
		// Autoselect vehicle
		
		for(gridRow=0;gridRow<6;gridRow++)
			for(gridCol=0;gridCol<6;gridCol++)
				if(boardLayer.getCell(gridCol, gridRow)!=0)
				{
					
					selCol = gridCol;
					selRow = gridRow;
					
					// Only 1, 3, 5, 8 and 10 are handled. Any other value keeps the previous
					// length and orientation.
					switch(boardLayer.getCell(gridCol, gridRow))
					{
					
						case 1:
						case 3:
							vehicleLength = 2;
							orientation = 1;
							break;
					
						case 5:
							vehicleLength = 3;
							orientation = 1;
							break;
					
						case 8:
							vehicleLength = 2;
							orientation = 0;
							break;
					
						case 10:
							vehicleLength = 3;
							orientation = 0;
							break;
					
					}
					
					// Setting both counters to 6 ends both loops after this cell. The increments
					// push them to 7, and both loop conditions then fail.
					gridRow = 6;
					gridCol = 6;
					
				}
		
		// Cell size comes from the layer, so the outline follows whatever tile size the image
		// gives.
		cellWidth = (short)boardLayer.getCellWidth();
		cellHeight = (short)boardLayer.getCellHeight();
		
		selected = 0;
		gameState = 0;
		solved = 0;
		// Timing restarts here, and again on the first key through handleCanvasInput.
		lastTime = System.currentTimeMillis();
		timerStarted = 0;
		moves = 0;
		
	}
	
	
	/**
	 * Copies the first 36 values of the level's table row into the board, row by row. It then
	 * reads par from the row's last entry and rebuilds the lot for play. For example, dataIndex 7
	 * lands at column 1, row 1.
	 */
	private void loadLevel()
	{
		
		// Set car layer

		dataIndex = 0;
		
		for(gridRow=0;gridRow<6;gridRow++)
			for(gridCol=0;gridCol<6;gridCol++)
			{
				
				boardLayer.setCell(gridCol, gridRow, StateTable.levels[level][dataIndex]);
				dataIndex++;
				
			}
		
		// Get par
		
		parMoves = StateTable.levels[level][StateTable.levels[level].length-1];
		// Both start at par. The move code recomputes them after every move.
		movesLeft = parMoves; slack = movesLeft;
		
		// buildLevel(1) reads the same table row to find the goal car, so level must already be
		// set.
		buildLevel((byte)1);
		
	}	
	
	/**
	 * Redraws the whole lot layer. opt 1 is the game layout: it scatters the sprite tiles, finds
	 * the goal column and draws the goal car above the board with marks beside it. opt 0 is the
	 * help/about layout, with the right wall in column 4. Later setCell calls overwrite earlier
	 * ones, so the order of steps decides what shows; for example, the exit marks replace the goal
	 * car's row 0 tile.
	 */
	private void buildLevel(byte opt)
	{
				
            // Clean current structure
            for(gridCol=0;gridCol<6;gridCol++)
                for(gridRow=0;gridRow<8;gridRow++)
                    lotLayer.setCell(gridCol, gridRow, 6);

            // Add sprites

            switch(opt)
            {

            case 1:
                
                for(loopIndex=0;loopIndex<spriteIds.length;loopIndex++)
                {
                        
                    // Positions come from getRandom with bounds 1 and 4 for columns and 2 and 5
                    // for rows. Two sprites can pick the same cell, and the later one then wins.
                    spriteCols[loopIndex] = Midlet.instance.getRandom(1, 4);
                    spriteRows[loopIndex] = Midlet.instance.getRandom(2, 5);

                    lotLayer.setCell(spriteCols[loopIndex], 
                                    spriteRows[loopIndex], spriteIds[loopIndex]);

                }
                break;

            default: break;

            }

            // Find the column of the goal car

            dataIndex = 0;

            switch(opt)
            {

                    case 1:

                            for(gridRow=0;gridRow<6;gridRow++)
                                    for(gridCol=0;gridCol<6;gridCol++)
                                    {

                                            // The goal car is the vehicle whose first data value
                                            // is 1. The search uses the level data, not the board,
                                            // so it finds the column the level starts with even
                                            // after play has moved cells.
                                            if(StateTable.levels[level][dataIndex]==1)
                                            {

                                                goalCol = gridCol;

                                                gridRow = 6;
                                                gridCol = 6;

                                            }

                                            dataIndex++;

                                    }

                            break;

                    default:break;

            }

            // Add bumper

            for(gridCol=0;gridCol<6;gridCol++)
                lotLayer.setCell(gridCol, 0, 12);

            for(gridCol=0;gridCol<6;gridCol++)
                lotLayer.setCell(gridCol, 1, 2);

            lotLayer.setCell(0, 1, 1);

            for(gridCol=0;gridCol<6;gridCol++)
                lotLayer.setCell(gridCol, 6, 10);

            // Add walls

            switch(opt)
            {

                    // Info layout: walls in columns 0 and 4 for rows 2 to 5, with their own corner
                    // tiles. Column 5 is outside the walls and gets edge tiles in rows 1 and 6.
                    case 0:

                            for(gridRow=2;gridRow<6;gridRow++)
                            {

                                    lotLayer.setCell(0, gridRow, 5);
                                    lotLayer.setCell(4, gridRow, 7);

                            }

                            lotLayer.setCell(4, 1, 3);
                            lotLayer.setCell(4, 6, 11);

                            lotLayer.setCell(5, 1, 27);
                            lotLayer.setCell(5, 6, 26);

                            lotLayer.setCell(1, 0, 13);
                            lotLayer.setCell(4, 0, 25);

                            break;

                    // Game layout: walls in columns 0 and 5, framing all six board columns.
                    case 1:

                            for(gridRow=2;gridRow<6;gridRow++)
                            {

                                    lotLayer.setCell(0, gridRow, 5);
                                    lotLayer.setCell(5, gridRow, 7);

                            }

                            lotLayer.setCell(5, 1, 3);
                            lotLayer.setCell(5, 6, 11);

                            break;

                    default: break;

            }

            // Add wall

            lotLayer.setCell(0, 6, 9);

            for(gridCol=0;gridCol<6;gridCol++)
                lotLayer.setCell(gridCol, 7, 14);

            // Bottom-row corners: column 0 gets 15 here, and column 5 gets 24 in the game layout.
            // The reset dialog and the win popup swap these for the plain row 7 tile while their
            // labels are drawn there, then put them back.
            lotLayer.setCell(0, 7, 15);
            
            switch(opt)
            {

                    case 1: lotLayer.setCell(5, 7, 24); break;

                    default: break;

            }

            // Add car
            
            switch(opt)
            {

                    case 1:

                            // The car tiles in rows 0..2 above the board are drawn at goalCol. The
                            // exit marks are then laid over row 0.
                            lotLayer.setCell(goalCol, 0, 16);
                            lotLayer.setCell(goalCol, 1, 17);		
                            lotLayer.setCell(goalCol, 2, 18);

                            // Add exit mark

                            if(goalCol<=4)
                                lotLayer.setCell(goalCol+1, 0, 30);

                            if(goalCol>0)
                                lotLayer.setCell(goalCol-1, 0, 28);

                            lotLayer.setCell(goalCol, 0, 29);
                            break;

                    default:break;

            }
		
	}

	/**
	 * Draws the move count at the bottom left, and score and level along the top. It is called
	 * after layers.paint, so the text sits over the board.
	 */
	private void drawHud()
	{
            
            Midlet.instance.drawString("Moves: " + moves, 1, 160-13, 128, 1, 2, 0, 0, 1);
            Midlet.instance.drawString("S:" + score, 2, 5, 128, 1, 2, 0, 0, 0);
            Midlet.instance.drawString("L:" + level, 128-35, 5, 128, 1, 2, 0, 0, 0);
		
	}
	
	/**
	 * Reads the cell under the cursor. If it is a vehicle part, it sets orientation and
	 * vehicleLength, moves selCol or selRow back to the vehicle's top or left cell, and returns 1.
	 * Each value and its +12 form are treated alike. For example, value 12 at column 4, the last
	 * cell of a 3-long horizontal vehicle, moves the cursor to column 2. An empty or unlisted cell
	 * returns 0 with a one-cell horizontal outline.
	 */
	private byte selectVehicle()
	{
		
            switch(boardLayer.getCell(selCol, selRow))
            {

                    case 1:
                    case 3:
                    case 13:
                    case 15:

                        orientation = 1;
                        vehicleLength = 2;

                        return 1;

                    case 2:
                    case 4:
                    case 14:
                    case 16:

                        orientation = 1;
                        vehicleLength = 2;
                        selRow--;

                        return 1;

                    case 5:
                    case 17:

                        orientation = 1;
                        vehicleLength = 3;

                        return 1;

                    case 6:
                    case 18:

                        orientation = 1;
                        vehicleLength = 3;
                        selRow--;

                        return 1;

                    case 7:
                    case 19:

                        orientation = 1;
                        vehicleLength = 3;
                        selRow-=2;

                        return 1;

                    case 8:
                    case 20:

                        orientation = 0;
                        vehicleLength = 2;

                        return 1;

                    case 9:
                    case 21:

                        orientation = 0;
                        vehicleLength = 2;
                        selCol--;

                        return 1;

                    case 10:
                    case 22:

                        orientation = 0;
                        vehicleLength = 3;

                        return 1;

                    case 11:
                    case 23:

                        orientation = 0;
                        vehicleLength = 3;
                        selCol--;

                        return 1;

                    case 12:
                    case 24:

                        orientation = 0;
                        vehicleLength = 3;
                        selCol-=2;

                        return 1;

            }
		
            orientation = 0;
            vehicleLength = 1;
		
            return 0;
		
	}
	
	/**
	 * Collects the sprite frames and screen position of the vehicle whose first cell is at selCol,
	 * selRow, ready for animateMove. It must run before the move code shifts selCol or selRow,
	 * because pixelX and pixelY are where the slide starts. Only first-cell values match; any
	 * other cell gives partCount 0 and animState 9.
	 */
	private void gatherParts()
	{
		
		switch(boardLayer.getCell(selCol, selRow))
		{
		
			case 1: 
			case 3: 
			case 13: 
			case 15: {
				
				partCount = 2;
				partFrames[0] = boardLayer.getCell(selCol, selRow) - 1;
				partFrames[1] = boardLayer.getCell(selCol, selRow+1) - 1;
				break;
				
			}
			
			case 5: 
			
			case 17: {
				
				partCount = 3;
				partFrames[0] = boardLayer.getCell(selCol, selRow) - 1;
				partFrames[1] = boardLayer.getCell(selCol, selRow+1) - 1;
				partFrames[2] = boardLayer.getCell(selCol, selRow+2) - 1;
				break;
				
			}
			
			case 8: 
			case 20: {
			
				partCount = 2;
				partFrames[0] = boardLayer.getCell(selCol, selRow) - 1;
				partFrames[1] = boardLayer.getCell(selCol+1, selRow) - 1;
				break;
				
			}
			
			case 10: 
			case 22: {
			
				partCount = 3;
				partFrames[0] = boardLayer.getCell(selCol, selRow) - 1;
				partFrames[1] = boardLayer.getCell(selCol+1, selRow) - 1;
				partFrames[2] = boardLayer.getCell(selCol+2, selRow) - 1;
				break;
				
			}
			
			default:partCount = 0; animState = 9; gameState = 0; break;
		
		}
		
		// The car sprite's frame size serves as the cell size, and boardTop adds the board's
		// vertical offset.
		pixelX = (short)(selCol*Midlet.instance.carSprite.getWidth());
		pixelY = (short)(boardTop+selRow*Midlet.instance.carSprite.getHeight());
		
		slideOffset = 0;
		
	}

	/**
	 * Runs one frame of the move animation chosen by animState. Slides and bumps draw the
	 * vehicle's parts as sprites over the board, whose cells for that vehicle the move code has
	 * cleared, and step slideOffset. At the end offset, state 4 writes the saved cells back. The
	 * goal car's exit runs states 5, 6, 7 and 8 in turn, and state 9 decides between the exit and
	 * a return to control.
	 */
	private void animateMove()
	{
		
		switch(animState)
		{
		
			case 0: { // Vertical slide
				
				for(partIndex=0;partIndex<partCount;partIndex++)
				{
				
					Midlet.instance.carSprite.setPosition(pixelX, pixelY + slideOffset + Midlet.instance.carSprite.getHeight()*partIndex);
					Midlet.instance.carSprite.setFrame(partFrames[partIndex]);
					Midlet.instance.carSprite.paint(graphics);
					
				}
				
				// A slide draws at 0, 5, 10, 15 and 20 px, five frames. The frame that draws at
				// plus or minus 20 switches to state 4. Zeroing idleCount on each step keeps the
				// loop flushing.
				switch(slideOffset)
				{
				
					case 20:
					case -20:
						animState = 4;
						break;
					
					default:
						
						switch(moveSign)
						{
						
							case 0:slideOffset -=5;break;
							case 1:slideOffset +=5;break;
						
						}
						
						idleCount = 0;
						
				}
				break;
				
			}
			
			case 1: { // Vertical bump
			
				for(partIndex=0;partIndex<partCount;partIndex++)
				{
				
					Midlet.instance.carSprite.setPosition(pixelX, pixelY + slideOffset + Midlet.instance.carSprite.getHeight()*partIndex);
					Midlet.instance.carSprite.setFrame(partFrames[partIndex]);
					Midlet.instance.carSprite.paint(graphics);
					
				}
				
				// A bump moves 2 px per frame to plus or minus 4, then calls vibrateMe. The
				// vehicle does not slide back; state 4 puts its unmoved cells back in place.
				switch(slideOffset)
				{
				
					case 4:
					case -4:
						Midlet.instance.vibrateMe();
						animState = 4;
						break;
						
					default:
						
						switch(moveSign)
						{
						
							case 0:slideOffset -=2; break;
							case 1:slideOffset +=2; break;
						
						}
						
						idleCount = 0;
						
				}
				
				break;
			
			}
			
			case 2: { // Horizontal slide
				
				for(partIndex=0;partIndex<partCount;partIndex++)
				{
				
					Midlet.instance.carSprite.setPosition(pixelX + slideOffset + Midlet.instance.carSprite.getHeight()*partIndex, pixelY);
					Midlet.instance.carSprite.setFrame(partFrames[partIndex]);
					Midlet.instance.carSprite.paint(graphics);
					
				}
	
				// Same stepping and end offsets as the vertical slide, applied to x.
				switch(slideOffset)
				{
				
					case 20:
					case -20:
						animState = 4;
						break;
					
					default:
						
						switch(moveSign)
						{
						
							case 0:slideOffset -=5;break;
							case 1:slideOffset +=5;break;
						
						}
						
						idleCount = 0;
						
				}
				
				break;
			
			}
			
			case 3: { // Horizontal bump
			
				for(partIndex=0;partIndex<partCount;partIndex++)
				{
				
					Midlet.instance.carSprite.setPosition(pixelX + slideOffset + Midlet.instance.carSprite.getHeight()*partIndex, pixelY);
					Midlet.instance.carSprite.setFrame(partFrames[partIndex]);
					Midlet.instance.carSprite.paint(graphics);
					
				}
				
				switch(slideOffset)
				{
				
					case 4:
					case -4:
						Midlet.instance.vibrateMe();
						animState = 4;
						break;
						
					default:
						
						switch(moveSign)
						{
						
							case 0:slideOffset -=2; break;
							case 1:slideOffset +=2; break;
						
						}
						
						idleCount = 0;
						
				}
				
				break;
			
			}
			
			// savedCells holds the new cells after a slide, or the same cells with the front part
			// raised by 12 after a bump. Cells of other vehicles are not touched here.
			case 4: {
			
				// Put parts back on the board
				
				for(moveIndex=0;moveIndex<partCount;moveIndex++)
					boardLayer.setCell(savedCells[moveIndex][0], savedCells[moveIndex][1], savedCells[moveIndex][2]);
				
				animState = 9;
				
				System.gc();
				
				break;
			
			}
			
			case 5: { // Goal car out
			
				// Entered from state 9 when solved is 1. State 4 has already written the goal car
				// back at row 0, so gatherParts picks it up there.
				gatherParts();
				
				// Clear exit mark
				
				if(goalCol<=4)lotLayer.setCell(goalCol+1, 0, 4);
				if(goalCol>0)lotLayer.setCell(goalCol-1, 0, 8);
				lotLayer.setCell(goalCol, 0, 6);
				
				// Clear parts
				
				for(cellIndex=0;cellIndex<vehicleLength;cellIndex++)
					boardLayer.setCell(selCol, selRow+cellIndex, 0);
				boardLayer.setCell(selCol, selRow+vehicleLength, 0);
				
				animState = 6;
				break;
			
			}
			
			case 6: {
			
				for(partIndex=0;partIndex<partCount;partIndex++)
				{
				
					Midlet.instance.carSprite.setPosition(pixelX, pixelY + slideOffset + Midlet.instance.carSprite.getHeight()*partIndex);
					Midlet.instance.carSprite.setFrame(partFrames[partIndex]);
					Midlet.instance.carSprite.paint(graphics);
					
				}
				
				// The exit slides 10 px per frame from 0 to -120, twelve steps, carrying the car
				// up off the board.
				switch(slideOffset)
				{
				
				case -120:
					
					animState = 7;
					
					break;
					
				default: 
					
					slideOffset -=10;
					idleCount = 0;
					break;
				
				}
				
				break;
			
			}

			case 7: {
			
				// Check for solution
				
				for(scanRow=0;scanRow<6;scanRow++)
					for(scanCol=0;scanCol<6;scanCol++)
						if(boardLayer.getCell(scanCol, scanRow)==1)
						{
								
							// A cell still holding 1 means the goal car is on the board. The win
							// is then cancelled and the cursor outline rebuilt from the current
							// cell.
							solved = 0;
							selected = 0;
							selectVehicle();
								
						}
				
				animState = 8;
				
				break;
			
			}
			
			case 8: {
						
				// Runs once per win. It advances level before the popup, saves, and gameState 3
				// starts the popup at winStep 0.
				switch(solved)
				{
				
					case 1:
						
						wonLevel = level;
						
						// After the last table row, play wraps to level 1.
						if(level==(levelCount-1))
							level = 1;
						else level++;
						
						if(level>maxLevel || (wonLevel==levelCount-1 && progress.charAt(wonLevel)=='E'))
						{
								
							// Reached only on a level's first clear: level has already been
							// advanced and must pass maxLevel, or the last level, after which
							// play wraps, has no medal yet. The bonus is 100 plus the moves saved
							// against par, e.g. par 12 and 15 moves gives +97.
							score += 100 + parMoves - moves;
							
							// For example, score 20, par 5 and 140 moves give 20 + 100 + 5 - 140 =
							// -15, which is stored as 0.
							if(score<0) score = 0;

							// For example, with maxLevel 5, clearing level 5 gives level 6, so
							// maxLevel becomes 6. Replaying level 3 afterwards gives level 4, no
							// bonus and no change.
							maxLevel = (short)Math.max(maxLevel, level);
								
						}
						
						// Saved now, so the advanced level and maxLevel persist even if the player
						// leaves from the popup.
						saveProgress();
						
						
						gameState = 3;
						break;
						
					case 0:
						
						gameState = 0;
						break;
				
				}
				
				break;
			
			}

			case 9: {
				
				// Last step of every slide or bump, and the direct target of moves that do
				// nothing. A solved board goes on to the exit animation; otherwise control returns
				// to the player.
				switch(solved)
				{
				
					case 1:
						
						animState = 5;
						
						break;
						
					case 0:
						
						gameState = 0;
						break;
				
				}
				
				break;
			
			}
			
		}
		
	}
	
	/**
	 * Runs one frame of play, chosen by gameState. Key handlers mostly just set gameState,
	 * direction or moveDir, and the work happens here on the loop thread. State 2 turns a move
	 * request into cleared cells, savedCells and an animState, and state 6 then plays it. State 1
	 * moves the cursor, and state 0 paints the board with the cursor outline.
	 */
	private void runGameState()
	{

            switch(gameState)
            {

            case 6: // Animate current car

                    // Only the drawing states repaint the background. States 4, 5, 7, 8 and 9
                    // change cells or state without drawing.
                    switch(animState)
                    {

                    case 0:
                    case 1:

                    case 2:
                    case 3:

                    case 6:

                            graphics.setColor(0);
                            graphics.fillRect(0, 0, 128, 160);

                            layers.paint(graphics, 0, 0);

                            drawHud();

                            break;

                    default: break;

                    }

                    animateMove();

                    break;

            case 5: // Reset level

                    // Resets the attempt. loadLevel restores the starting cells and par, and
                    // initLevelState zeroes moves and returns gameState to 0; score is not
                    // changed.
                    appState = -666;
                    loadLevel();

                    initLevelState();

                    appState = 2;
                    break;

            case 4:

                    // Dialog

                    layers.paint(graphics, 0, 0);

                    Midlet.instance.drawString("No", 5, 160-13, 128, 1, 1, 0, 0, 0);
                    Midlet.instance.drawString("Yes", 128-29, 160-13, 128, 1, 1, 0, 0, 0);

                    drawWipe((short)40);

                    Midlet.instance.drawString("Are you sure you", 2, 40-3, 128, 1, 1, 0, 0, 1);
                    Midlet.instance.drawString("want to reset ?", 2, (40+15)-3, 128, 1, 1, 0, 0, 1);

                    break;

            case 3: // Win

                    layers.paint(graphics, 0, 0);

                    switch(winStep)
                    {

                    case 0: // Calculate score

                            // Runs once per win. Tile (5,7) becomes the plain row tile while the
                            // popup's Continue label is drawn there. For example, par 10 and 12
                            // moves give movesLeft 0 and slack -2: no score added and grade 'S'.
                            lotLayer.setCell(5, 7, 14);

                            score += movesLeft;

                            if(slack>=0)
                            {

                                    // level was advanced in animState 8; wonLevel is the level
                                    // just finished.
                                    setProgressChar('G', wonLevel);
                                    medal = 3;

                            }
                            else if(slack<0&&slack>-5)
                            {

                                    setProgressChar('S', wonLevel);
                                    medal = 2;

                            }
                            else
                            {

                                    setProgressChar('B', wonLevel);
                                    medal = 1;

                            }

                            popupX = 64;
                            popupY = 80;

                            popupSize = 0;

                            System.gc();

                            winStep = 1;

                            break;

                    case 1: // Show win score

                            Midlet.instance.drawString("Continue", 72, 147, 128, 1, 1, 0, 0, 0);

                            // popupSize is the half-size, going 0 to 60 in steps of 10. The box
                            // reaches 120x120 around 64,80 in six frames, and the clip limits each
                            // redraw to the box plus a 1 px border.
                            graphics.setClip( (popupX-1) - popupSize, (popupY-1) - popupSize, popupSize*2 + 1, popupSize*2 + 1);

                            graphics.setColor(0);

                            graphics.fillRect(popupX - popupSize, popupY - popupSize, popupSize*2, popupSize*2);

                            // Fill

                            graphics.setColor(0xFFC600);
                            graphics.drawRect((popupX+1) - popupSize, (popupY+1) - popupSize, popupSize*2 - 4, popupSize*2 - 4);

                            // Border

                            graphics.setColor(0xFAE394);
                            graphics.drawRect((popupX-1) - popupSize, (popupY-1) - popupSize, popupSize*2, popupSize*2);

                            // Content

                            Midlet.instance.drawString("LEVEL " + wonLevel, 1, popupY-50, 128, 1, 2, 0, 0, 1);
                            Midlet.instance.drawString("COMPLETE", 1, popupY-30, 128, 1, 2, 0, 0, 1);
                            Midlet.instance.drawString("You achieved", 1, popupY-5, 128, 1, 2, 0, 0, 1);

                            // The medal sprite is drawn through a 20x20 clip at x 54 to 74, y 100
                            // to 120, so only that part of it shows.
                            graphics.setClip(popupX - 10, popupY+10 + 10, 20, 20);

                            Midlet.instance.tileSprite.setPosition(popupX-7, popupY+10-2);
                            Midlet.instance.tileSprite.setFrame(medal);
                            Midlet.instance.tileSprite.paint(graphics);

                            // Growth stops at 60. The popup then waits for Fire or right soft,
                            // which handleCanvasInput turns into winStep 2.
                            switch(popupSize)
                            {

                                    case 60:
                                    case 70:
                                            break;

                                    default: popupSize +=10; idleCount = 0;break;

                            }

                            break;

                    case 2: // Show load

                            // Clear area

                            graphics.setClip( (popupX-1) - popupSize, (popupY-1) - popupSize, popupSize*2 + 1, popupSize*2 + 1);

                            graphics.setColor(0);

                            graphics.fillRect(popupX - popupSize, popupY - popupSize, popupSize*2, popupSize*2);

                            // Fill

                            graphics.setColor(0xFFC600);
                            graphics.drawRect((popupX+1) - popupSize, (popupY+1) - popupSize, popupSize*2 - 4, popupSize*2 - 4);

                            // Border

                            graphics.setColor(0xFAE394);
                            graphics.drawRect((popupX-1) - popupSize, (popupY-1) - popupSize, popupSize*2, popupSize*2);

                            // Content

                            Midlet.instance.drawString("LOADING", 1, popupY-12, 128, 1, 2, 0, 0, 1);
                            Midlet.instance.drawString("LEVEL " + (level), 1, popupY+5, 128, 1, 2, 0, 0, 1);

                            // From 60 the box grows to 120 in six more frames. The next level is
                            // then loaded into the board in a single frame, and the box starts
                            // shrinking.
                            switch(popupSize)
                            {

                                    case 120:
                                    case 130: loadLevel();winStep = 3; break;
                                    default: popupSize +=10; idleCount = 0;break;

                            }

                            break;

                    case 3: // Show loaded

                            // Clear area

                            graphics.setClip( (popupX-1) - popupSize, (popupY-1) - popupSize, popupSize*2 + 1, popupSize*2 + 1);

                            graphics.setColor(0);

                            graphics.fillRect(popupX - popupSize, popupY - popupSize, popupSize*2, popupSize*2);

                            // Fill

                            graphics.setColor(0xFFC600);
                            graphics.drawRect((popupX+1) - popupSize, (popupY+1) - popupSize, popupSize*2 - 4, popupSize*2 - 4);

                            // Border

                            graphics.setColor(0xFAE394);
                            graphics.drawRect((popupX-1) - popupSize, (popupY-1) - popupSize, popupSize*2, popupSize*2);

                            // Content

                            Midlet.instance.drawString("LEVEL " + (level), 1, popupY-15, 128, 1, 2, 0, 0, 1);
                            Midlet.instance.drawString("LOADED", 1, popupY+5, 128, 1, 2, 0, 0, 1);

                            // The box shrinks by 20 per frame, from 120 to 0 in six frames. At 0
                            // the bottom-right tile is put back and initLevelState returns
                            // gameState to 0.
                            switch(popupSize)
                            {

                                    case -20:
                                    case 0:

                                            lotLayer.setCell(5, 7, 24);

                                            winStep = 0;
                                            initLevelState();

                                            break;

                                    default: popupSize -=20; idleCount = 0;break;

                            }

                            break;

                    }

                    break;

            case 2: // Move the selected vehicle

                    // Must run before the direction code changes selCol or selRow, so the sprites
                    // start from the vehicle's old position.
                    gatherParts();

                    switch(moveDir)
                    {

                    // Left

                    case 0:

                            // Left moves only horizontal vehicles. selCol is the left end, holding
                            // 8 or 10 or their +12 forms.
                            switch(boardLayer.getCell(selCol, selRow))
                            {

                                    case 8:
                                    case 10:
                                    case 20:
                                    case 22:

                                            moveSign = 0;

                                            if(selCol>0)
                                            {

                                                    // Free cell: selCol steps left first, so savedCells
                                                    // name the new cells while their values come from
                                                    // one column to the right. Clearing selCol+i and
                                                    // then the old right end removes the whole vehicle
                                                    // during the slide. For example, a 2-long at columns
                                                    // 3 and 4 saves (2,r)=8 and (3,r)=9 and clears
                                                    // columns 2 to 4.
                                                    if(boardLayer.getCell(selCol-1, selRow)==0)
                                                    {

                                                            moves++;

                                                            animState = 2;

                                                            selCol--;

                                                            // Save the cells to put back

                                                            for(cellIndex=0;cellIndex<vehicleLength;cellIndex++)
                                                            {

                                                                    savedCells[cellIndex][0] = selCol + cellIndex;
                                                                    savedCells[cellIndex][1] = selRow;
                                                                    savedCells[cellIndex][2] = boardLayer.getCell(selCol + (cellIndex+1), selRow);

                                                                    boardLayer.setCell(selCol + cellIndex, selRow, 0);

                                                            }

                                                            boardLayer.setCell(selCol + vehicleLength, selRow, 0);

                                                    }
                                                    else // Blocked
                                                    {

                                                            // Blocked by another vehicle. The bump is animated
                                                            // and counted only while the front cell still has
                                                            // its base value, and the front part is then saved
                                                            // in its +12 form. A front already at +12 skips the
                                                            // animation through state 9.
                                                            animState = 3;

                                                            if(boardLayer.getCell(selCol, selRow)<=12)
                                                                    switch(boardLayer.getCell(selCol, selRow))
                                                                    {

                                                                            case 8:
                                                                            case 10:

                                                                                    moves++;

                                                                                    for(cellIndex=0;cellIndex<vehicleLength;cellIndex++)
                                                                                    {

                                                                                            savedCells[cellIndex][0] = selCol + cellIndex;
                                                                                            savedCells[cellIndex][1] = selRow;

                                                                                            switch(cellIndex)
                                                                                            {

                                                                                                case 0:
                                                                                                    savedCells[cellIndex][2] = boardLayer.getCell(selCol + cellIndex, selRow) + 12;
                                                                                                    break;

                                                                                                default:savedCells[cellIndex][2] = boardLayer.getCell(selCol + cellIndex, selRow);break;

                                                                                            }

                                                                                            boardLayer.setCell(selCol + cellIndex, selRow, 0);

                                                                                    }

                                                                                    break;

                                                                            default:break;

                                                                    }
                                                            else
                                                                    animState = 9;

                                                            // The blocking neighbour's cell also takes its +12
                                                            // form, but only if it is still 12 or less.
                                                            if(selCol>0)
                                                                    if(boardLayer.getCell(selCol-1, selRow)<=12)
                                                                            boardLayer.setCell(selCol-1, selRow, boardLayer.getCell(selCol-1, selRow)+12);

                                                    }
                                            }
                                            else
                                            {

                                                    // At the left edge there is no neighbour to change,
                                                    // but the same bump rule applies to the vehicle
                                                    // itself.
                                                    animState = 3;

                                                    if(boardLayer.getCell(selCol, selRow)<=12)
                                                            switch(boardLayer.getCell(selCol, selRow))
                                                            {

                                                                    case 8:
                                                                    case 10:

                                                                            moves++;

                                                                            for(cellIndex=0;cellIndex<vehicleLength;cellIndex++)
                                                                            {

                                                                                    savedCells[cellIndex][0] = selCol + cellIndex;
                                                                                    savedCells[cellIndex][1] = selRow;

                                                                                    switch(cellIndex)
                                                                                    {

                                                                                        case 0:
                                                                                            savedCells[cellIndex][2] = boardLayer.getCell(selCol + cellIndex, selRow) + 12;
                                                                                            break;

                                                                                        default:savedCells[cellIndex][2] = boardLayer.getCell(selCol + cellIndex, selRow);break;

                                                                                    }

                                                                                    boardLayer.setCell(selCol + cellIndex, selRow, 0);

                                                                            }

                                                                            break;

                                                                    default:break;

                                                            }
                                                    else
                                                            animState = 9;

                                            }

                                            break;

                                    default:animState = 9; break;

                            }

                            break;

                    // Right

                    case 1:

                            switch(boardLayer.getCell(selCol, selRow))
                            {

                                    case 8:
                                    case 10:
                                    case 20:
                                    case 22:

                                            moveSign = 1;

                                            // selCol+(vehicleLength-1) is the right end. It must
                                            // be left of column 5 for a cell to exist beyond it.
                                            if(selCol+(vehicleLength-1)<5)
                                            {

                                                    if(boardLayer.getCell(selCol+(vehicleLength-1)+1, selRow)==0)
                                                    {

                                                            moves++;

                                                            animState = 2;

                                                            // Here selCol is still the old left end. The new
                                                            // cells are one column to the right and take the old
                                                            // cells' values, then selCol moves. For example, a
                                                            // 3-long at columns 1 to 3 saves columns 2 to 4 with
                                                            // the values from 1 to 3, and leaves 1 to 3 cleared.
                                                            for(cellIndex=0;cellIndex<vehicleLength;cellIndex++)	
                                                            {

                                                                    savedCells[cellIndex][0] = selCol + cellIndex+1;
                                                                    savedCells[cellIndex][1] = selRow;
                                                                    savedCells[cellIndex][2] = boardLayer.getCell(selCol + cellIndex, selRow);

                                                                    boardLayer.setCell(selCol + cellIndex, selRow, 0);

                                                            }

                                                            boardLayer.setCell(selCol, selRow, 0);
                                                            selCol++;

                                                    }
                                                    else
                                                    {

                                                            // The front here is the right end, so that is the
                                                            // cell checked for +12 and the one raised. The head
                                                            // value is still what confirms a horizontal vehicle.
                                                            animState = 3;

                                                            if(boardLayer.getCell(selCol+(vehicleLength-1), selRow)<=12)
                                                                    switch(boardLayer.getCell(selCol, selRow))
                                                                    {

                                                                            case 8:
                                                                            case 10:
                                                                            case 20:
                                                                            case 22:

                                                                                    moves++;

                                                                                    for(cellIndex=0;cellIndex<vehicleLength;cellIndex++)
                                                                                    {

                                                                                            savedCells[cellIndex][0] = selCol + cellIndex;
                                                                                            savedCells[cellIndex][1] = selRow;

                                                                                            if(cellIndex==vehicleLength-1)
                                                                                                    savedCells[cellIndex][2] = boardLayer.getCell(selCol + cellIndex, selRow) + 12;
                                                                                            else
                                                                                                    savedCells[cellIndex][2] = boardLayer.getCell(selCol + cellIndex, selRow);


                                                                                            boardLayer.setCell(selCol + cellIndex, selRow, 0);

                                                                                    }

                                                                                    break;

                                                                            default:break;

                                                                    }
                                                            else
                                                                    animState = 9;

                                                            // The neighbour right of the right end takes its +12
                                                            // form only while it is below 12.
                                                            if(selCol<4) // Always check first for bounds
                                                                    if(boardLayer.getCell(selCol+(vehicleLength-1)+1, selRow)<12)
                                                                            boardLayer.setCell(selCol+(vehicleLength-1)+1, selRow, boardLayer.getCell(selCol+(vehicleLength-1)+1, selRow)+12);

                                                    }

                                            }
                                            else
                                            {

                                                    animState = 3;

                                                    if(boardLayer.getCell(selCol+(vehicleLength-1), selRow)<=12)
                                                            switch(boardLayer.getCell(selCol, selRow))
                                                            {

                                                                    case 8:
                                                                    case 10:
                                                                    case 20:
                                                                    case 22:

                                                                            moves++;

                                                                            for(cellIndex=0;cellIndex<vehicleLength;cellIndex++)
                                                                            {

                                                                                    savedCells[cellIndex][0] = selCol + cellIndex;
                                                                                    savedCells[cellIndex][1] = selRow;

                                                                                    if(cellIndex==vehicleLength-1)
                                                                                            savedCells[cellIndex][2] = boardLayer.getCell(selCol + cellIndex, selRow) + 12;
                                                                                    else
                                                                                            savedCells[cellIndex][2] = boardLayer.getCell(selCol + cellIndex, selRow);


                                                                                    boardLayer.setCell(selCol + cellIndex, selRow, 0);

                                                                            }

                                                                            break;

                                                                    default:break;

                                                            }
                                                    else
                                                            animState = 9;

                                            }

                                            break;

                                    default:animState = 9; break;

                            }

                            break;

                    // Up

                    case 2:

                            // Up moves vertical vehicles by their top cell. Values 1 and 13, the
                            // goal car, can set solved; the other values cannot.
                            switch(boardLayer.getCell(selCol, selRow))
                            {

                                    case 1:
                                    case 13:

                                            moveSign = 0;

                                            if(selRow>0)
                                            {

                                                    // Like Left: selRow steps first, the new cells take
                                                    // values from one row lower, then the old bottom
                                                    // cell is cleared. For example, the goal car at rows
                                                    // 1 and 2 moves to rows 0 and 1, and selRow 0 sets
                                                    // solved.
                                                    if(boardLayer.getCell(selCol, selRow-1)==0)
                                                    {

                                                            moves++;

                                                            selRow--;

                                                            for(cellIndex=0;cellIndex<vehicleLength;cellIndex++)	
                                                            {

                                                                    savedCells[cellIndex][0] = selCol;
                                                                    savedCells[cellIndex][1] = selRow + cellIndex;
                                                                    savedCells[cellIndex][2] = boardLayer.getCell(selCol, selRow + (cellIndex+1));

                                                                    boardLayer.setCell(selCol, selRow + cellIndex, 0);

                                                            }

                                                            boardLayer.setCell(selCol, selRow+vehicleLength, 0);

                                                            animState = 0;

                                                            // The goal car reached the exit row
                                                            if(selRow<=0)
                                                                    solved = 1;

                                                    }
                                                    else
                                                    {

                                                            animState = 1;

                                                            if(boardLayer.getCell(selCol, selRow)<=12)
                                                                    switch(boardLayer.getCell(selCol, selRow))
                                                                    {

                                                                            case 1:
                                                                            case 13:

                                                                                    moves++;

                                                                                    for(cellIndex=0;cellIndex<vehicleLength;cellIndex++)
                                                                                    {

                                                                                            savedCells[cellIndex][0] = selCol;
                                                                                            savedCells[cellIndex][1] = selRow + cellIndex;

                                                                                            switch(cellIndex)
                                                                                            {

                                                                                                case 0: 
                                                                                                            savedCells[cellIndex][2] = boardLayer.getCell(selCol, selRow + cellIndex) + 12;
                                                                                                            break;

                                                                                                default:
                                                                                                            savedCells[cellIndex][2] = boardLayer.getCell(selCol, selRow + cellIndex);
                                                                                                            break;

                                                                                            }

                                                                                            boardLayer.setCell(selCol, selRow + cellIndex, 0);

                                                                                    }

                                                                                    break;

                                                                            default:break;

                                                                    }
                                                            else
                                                                    animState = 9;

                                                            // The vehicle above takes its +12 form once, as with
                                                            // horizontal bumps.
                                                            if(selRow>0)
                                                                    if(boardLayer.getCell(selCol, selRow-1)<=12)
                                                                            boardLayer.setCell(selCol, selRow-1, boardLayer.getCell(selCol, selRow-1)+12);

                                                    }


                                            }

                                            break;

                                    case 3:
                                    case 5:
                                    case 15:
                                    case 17:

                                            moveSign = 0;

                                            if(selRow>0)
                                            {

                                                    if(boardLayer.getCell(selCol, selRow-1)==0)
                                                    {

                                                            moves++;

                                                            animState = 0;

                                                            selRow--;

                                                            for(cellIndex=0;cellIndex<vehicleLength;cellIndex++)	
                                                            {

                                                                    savedCells[cellIndex][0] = selCol;
                                                                    savedCells[cellIndex][1] = selRow + cellIndex;
                                                                    savedCells[cellIndex][2] = boardLayer.getCell(selCol, selRow + (cellIndex+1));

                                                                    boardLayer.setCell(selCol, selRow + cellIndex, 0);

                                                            }

                                                            boardLayer.setCell(selCol, selRow+vehicleLength, 0);

                                                    }
                                                    else
                                                    {

                                                            // Same as the goal car case but without solved. Its
                                                            // bump switch counts only the base values 3 and 5,
                                                            // so a top already at 15 or 17 goes to state 9.
                                                            animState = 1;

                                                            if(boardLayer.getCell(selCol, selRow)<=12)
                                                                    switch(boardLayer.getCell(selCol, selRow))
                                                                    {

                                                                            case 3:
                                                                            case 5:

                                                                                    moves++;

                                                                                    for(cellIndex=0;cellIndex<vehicleLength;cellIndex++)
                                                                                    {

                                                                                            savedCells[cellIndex][0] = selCol;
                                                                                            savedCells[cellIndex][1] = selRow + cellIndex;

                                                                                            switch(cellIndex)
                                                                                            {

                                                                                                case 0: 
                                                                                                            savedCells[cellIndex][2] = boardLayer.getCell(selCol, selRow + cellIndex) + 12;
                                                                                                            break;

                                                                                                default:
                                                                                                            savedCells[cellIndex][2] = boardLayer.getCell(selCol, selRow + cellIndex);
                                                                                                            break;

                                                                                            }

                                                                                            boardLayer.setCell(selCol, selRow + cellIndex, 0);

                                                                                    }

                                                                                    break;

                                                                            default:break;

                                                                    }
                                                            else
                                                                    animState = 9;

                                                            if(selRow>0)
                                                                    if(boardLayer.getCell(selCol, selRow-1)<=12)
                                                                            boardLayer.setCell(selCol, selRow-1, boardLayer.getCell(selCol, selRow-1)+12);

                                                    }


                                            }
                                            else
                                            {

                                                    animState = 1;

                                                    if(boardLayer.getCell(selCol, selRow)<=12)
                                                            switch(boardLayer.getCell(selCol, selRow))
                                                            {

                                                                    case 3:
                                                                    case 5:

                                                                            moves++;

                                                                            for(cellIndex=0;cellIndex<vehicleLength;cellIndex++)
                                                                            {

                                                                                    savedCells[cellIndex][0] = selCol;
                                                                                    savedCells[cellIndex][1] = selRow + cellIndex;

                                                                                    switch(cellIndex)
                                                                                    {

                                                                                        case 0: 
                                                                                                    savedCells[cellIndex][2] = boardLayer.getCell(selCol, selRow + cellIndex) + 12;
                                                                                                    break;

                                                                                        default:
                                                                                                    savedCells[cellIndex][2] = boardLayer.getCell(selCol, selRow + cellIndex);
                                                                                                    break;

                                                                                    }

                                                                                    boardLayer.setCell(selCol, selRow + cellIndex, 0);

                                                                            }

                                                                            break;

                                                                    default:break;

                                                            }
                                                    else
                                                            animState = 9;

                                            }

                                            break;

                                    default:animState = 9; break;

                            }

                            break;

                    // Down

                    case 3:

                            switch(boardLayer.getCell(selCol, selRow))
                            {

                            case 1:

                            case 3:

                            case 5:

                            case 13:
                            case 15:
                            case 17:

                                    moveSign = 1;

                                    // The bottom end is selRow+vehicleLength-1. With the bottom
                                    // end in row 5 there is no cell below, so the vehicle bumps
                                    // against the edge.
                                    if(selRow+(vehicleLength-1)<5)
                                    {

                                            if(boardLayer.getCell(selCol, selRow+vehicleLength)==0)
                                            {

                                                    moves++;

                                                    animState = 0;

                                                    // As with Right, the new cells are one row lower and
                                                    // keep the old values, and selRow moves after the
                                                    // cells are cleared.
                                                    for(cellIndex=0;cellIndex<vehicleLength;cellIndex++)	
                                                    {

                                                            savedCells[cellIndex][0] = selCol;
                                                            savedCells[cellIndex][1] = selRow + cellIndex+1;
                                                            savedCells[cellIndex][2] = boardLayer.getCell(selCol, selRow + cellIndex);

                                                            boardLayer.setCell(selCol, selRow + cellIndex, 0);

                                                    }

                                                    boardLayer.setCell(selCol, selRow, 0);
                                                    selRow++;

                                            }
                                            else
                                            {

                                                    animState = 1;

                                                    // The bottom end is the front that is checked and
                                                    // raised. The top value confirms a vertical vehicle.
                                                    if(boardLayer.getCell(selCol, selRow+(vehicleLength-1))<=12)
                                                            switch(boardLayer.getCell(selCol, selRow))
                                                            {

                                                                    case 1:
                                                                    case 3:
                                                                    case 5:

                                                                    case 13:
                                                                    case 15:
                                                                    case 17:

                                                                            moves++;

                                                                            for(cellIndex=0;cellIndex<vehicleLength;cellIndex++)
                                                                            {

                                                                                    savedCells[cellIndex][0] = selCol;
                                                                                    savedCells[cellIndex][1] = selRow + cellIndex;

                                                                                    if(cellIndex==vehicleLength-1)
                                                                                            savedCells[cellIndex][2] = boardLayer.getCell(selCol, selRow + cellIndex) + 12;
                                                                                    else
                                                                                            savedCells[cellIndex][2] = boardLayer.getCell(selCol, selRow + cellIndex);


                                                                                    boardLayer.setCell(selCol, selRow + cellIndex, 0);

                                                                            }

                                                                            break;

                                                                    default:break;

                                                            }
                                                    else
                                                            animState = 9;

                                                    if(selRow+(vehicleLength-1)<=5)
                                                            if(boardLayer.getCell(selCol, selRow+(vehicleLength-1)+1)<=12)
                                                                    boardLayer.setCell(selCol, selRow+(vehicleLength-1)+1, boardLayer.getCell(selCol, selRow+(vehicleLength-1)+1)+12);

                                            }

                                    }
                                    else
                                    {

                                            animState = 1;

                                            if(boardLayer.getCell(selCol, selRow+(vehicleLength-1))<=12)
                                                    switch(boardLayer.getCell(selCol, selRow))
                                                    {

                                                            case 1:
                                                            case 3:
                                                            case 5:

                                                            case 13:
                                                            case 15:
                                                            case 17:

                                                                    moves++;

                                                                    for(cellIndex=0;cellIndex<vehicleLength;cellIndex++)
                                                                    {

                                                                            savedCells[cellIndex][0] = selCol;
                                                                            savedCells[cellIndex][1] = selRow + cellIndex;

                                                                            if(cellIndex==vehicleLength-1)
                                                                                    savedCells[cellIndex][2] = boardLayer.getCell(selCol, selRow + cellIndex) + 12;
                                                                            else
                                                                                    savedCells[cellIndex][2] = boardLayer.getCell(selCol, selRow + cellIndex);


                                                                            boardLayer.setCell(selCol, selRow + cellIndex, 0);

                                                                    }

                                                                    break;

                                                            default:break;

                                                    }
                                            else
                                                    animState = 9;

                                    }

                            break;

                            default:animState = 9; break;

                            }

                            break;

                    default: break;

                    }

                    // For example, par 8 and 10 moves give movesLeft 0 and slack -2. Both are
                    // recomputed even when the move was refused.
                    movesLeft = (short)(parMoves-moves);
                    slack = (short)(parMoves-moves);

                    if(movesLeft<0)
                            movesLeft = 0;

                    // State 6 plays the chosen animState on the next frame, including 9 for a
                    // refused move.
                    gameState = 6;

                    break;

            case 1: // Move car pointer

                    // Moves the cursor one step with wrap-around. Right and Down skip the rest of
                    // a vehicle's cells, and selectVehicle then snaps the cursor.
                    switch(direction)
                    {

                    case 0: // Left
                            switch(selCol)
                            {

                                    case 0:
                                            selCol = 5;
                                            break;

                                    default:selCol--;break;

                            }

                            break;

                    case 1: // Right
                            switch(selCol)
                            {

                                    case 5:

                                            selCol = 0;
                                            break;

                                    // After selectVehicle, selCol is a horizontal vehicle's left
                                    // end, so stepping by its length lands just past it. For
                                    // example, a 3-long at columns 2 to 4 sends the cursor to 5;
                                    // at 3 to 5 it would reach 6 and wrap to 0.
                                    default:

                                            // Skip over the rest of a horizontal vehicle
                                            switch(boardLayer.getCell(selCol, selRow))
                                            {

                                                    case 1:
                                                    case 3:
                                                    case 5:

                                                    case 13:
                                                    case 15:
                                                    case 17:
                                                            selCol++;
                                                            break;

                                                    case 8:
                                                    case 20:
                                                            selCol+=2;
                                                            if(selCol>5)
                                                                    selCol = 0;
                                                            break;

                                                    case 10:
                                                    case 22:
                                                            selCol += 3;
                                                            if(selCol>5)
                                                                    selCol = 0;
                                                            break;

                                                    default:selCol++;break;

                                            }

                                            break;

                            }

                            break;

                    case 2: // Up
					
                            switch(selRow)
                            {

                                    case 0:selRow = 5; break;
                                    default:selRow--; break;

                            }

                            break;

                    case 3: // Down

                            switch(selRow)
                            {

                                    case 5:

                                            selRow = 0;
                                            break;

                                    // After selectVehicle, selRow is a vertical vehicle's top, so
                                    // stepping by its length lands just below it. A horizontal
                                    // vehicle or an empty cell steps one row.
                                    default:

                                            // Skip over the rest of a vertical vehicle
                                            switch(boardLayer.getCell(selCol, selRow))
                                            {

                                                    case 1:
                                                    case 3:
                                                    case 13:
                                                    case 15:

                                                            selRow+=2;
                                                            if(selRow>5)
                                                                    selRow = 0;
                                                            break;

                                                    case 5:
                                                    case 17:

                                                            selRow+=3;
                                                            if(selRow>5)
                                                                    selRow = 0;
                                                            break;

                                                    case 8:
                                                    case 10:
                                                    case 20:
                                                    case 22:

                                                            selRow++;break;

                                                    default:selRow++;break;

                                            }

                                            break;

                            }

                            break;

                    default: break;

                    }

                    // Snaps the cursor to the first cell of whatever vehicle it landed on. For
                    // example, Left onto value 9 moves selCol one more column left.
                    selectVehicle();

                    gameState = 0;

                    break;

            case 0: // In control

                    // Repaints the whole frame each time. The outline colour shows whether
                    // directions move the cursor or the vehicle.
                    graphics.setColor(0);

                    graphics.fillRect(0, 0, 128, 160);
						
                    layers.paint(graphics, 0, 0);

                    drawHud();

                    switch(selected)
                    {

                    case 0: // Nothing selected

                            graphics.setColor(0xFF0000);

                            switch(orientation)
                            {

                                    case 0:
                                            // The outline covers vehicleLength cells along the
                                            // orientation, starting at the first cell.
                                            graphics.drawRect(selCol*cellWidth, boardTop+selRow*cellHeight, cellWidth*vehicleLength, cellHeight);
                                            break;

                                    case 1:
                                            graphics.drawRect(selCol*cellWidth, boardTop+selRow*cellHeight, cellWidth, cellHeight*vehicleLength);
                                            break;

                            }
						
                            break;

                    case 1: // Vehicle selected												

                            graphics.setColor(0x00FF00);

                            switch(orientation)
                            {

                                    case 0:
                                            graphics.drawRect(selCol*cellWidth, boardTop+selRow*cellHeight, cellWidth*vehicleLength, cellHeight);
                                            break;

                                    case 1:
                                            graphics.drawRect(selCol*cellWidth, boardTop+selRow*cellHeight, cellWidth, cellHeight*vehicleLength);
                                            break;

                            }
						
                            break;

                    default: break;

                    }

                    break;

            default: break;

            }
		
	}
	
	/**
	 * Writes a grade into progress at levelIndex unless the stored grade is higher, then rebuilds
	 * the string and saves. The switch keeps 'G' as it is, lets 'S' become only 'G', lets 'B'
	 * become 'S' or 'G', and lets anything else take the new code. For example, a stored 'S' and a
	 * won 'B' leave 'S'.
	 */
	private void setProgressChar(char code, short levelIndex)
	{
		
		// charBuf takes its length from progress, which has levelCount characters.
		charBuf = progress.toCharArray();
		
		// A medal is only ever upgraded
		switch(charBuf[levelIndex])
		{
		
			case 'G': 
				
				break;
			
			case 'S':
				
				if(code=='G')
					charBuf[levelIndex] = code;
				break;
				
			case 'B': 
				
				if(code!='G'&&code!='S')
					break;
				charBuf[levelIndex] = code;
				break;
				
			default: charBuf[levelIndex] = code; break;
		
		}
		
		progress = "";
		
		// Rebuilt one character at a time over levelCount characters, the length create and reset
		// give progress.
		for(loopIndex=0;loopIndex<levelCount;loopIndex++)
			progress += charBuf[loopIndex];
		
		saveProgress();
		
	}
	
	/**
	 * Writes all six values as text in the fixed order loadProgress reads them. The store is
	 * deleted first, so the new records get IDs 1 to 6. A failed delete, as when no store exists
	 * yet, is ignored, and so is any failure while writing.
	 */
	private void saveProgress()
	{

		// Delete and recreate profile
		
		try { RecordStore.deleteRecordStore("rh_01"); } catch (RecordStoreException rse) {}
			
		//Create fresh save
	
		try
		{
		
			RecordStore rs = RecordStore.openRecordStore("rh_01", true);
			
                        // Concatenating with an empty string gives the number's decimal text; for
                        // example, 120 becomes three bytes.
                        rs.addRecord((score+"").getBytes(), 0, (score+"").getBytes().length);
			
                        rs.addRecord((level+"").getBytes(), 0, (level+"").getBytes().length);
			
                        rs.addRecord((maxLevel+"").getBytes(), 0, (maxLevel+"").getBytes().length);
			
                        rs.addRecord((Midlet.instance.vibrateMode+"").getBytes(), 0, (Midlet.instance.vibrateMode+"").getBytes().length);
			
                        rs.addRecord((started+"").getBytes(), 0, (started+"").getBytes().length);
			
                        rs.addRecord(progress.getBytes(), 0, progress.getBytes().length);
			
                        rs.closeRecordStore();
			
		}
		catch(RecordStoreException rse) {}	
		
		System.gc();
		
	}
	
	/**
	 * Fills menuItems for menuIndex. The highlighted item goes in slot 2 with its ring neighbours
	 * on either side, and the Play or Resume, level and vibrate labels are rebuilt each time. For
	 * example, menuIndex 6 gives About, Reset, Exit, Play, Lvl, with Exit highlighted and Play
	 * waiting below for a scroll.
	 */
	private void updateMenu() 
	{
	
		// The list is rotated so that the highlighted item is always the third entry
	
		switch(menuIndex)
		{
		
			case 0: setMenuItems("Reset", "Exit", (started==0?"Play":"Resume"), "Lvl: " + level + "/" + (levelCount-1), "Vibrate: " + (Midlet.instance.vibrateMode==0?"Off":"On")); break;
			
			case 1: setMenuItems("Exit", (started==0?"Play":"Resume"), "Lvl: " + level + "/" + (levelCount-1), "Vibrate: " + (Midlet.instance.vibrateMode==0?"Off":"On"), "Help"); break;
		
			case 2: setMenuItems((started==0?"Play":"Resume"), "Lvl: " + level + "/" + (levelCount-1), "Vibrate: " + (Midlet.instance.vibrateMode==0?"Off":"On"), "Help", "About"); break;
		
			case 3: setMenuItems("Lvl: " + level + "/" + (levelCount-1), "Vibrate: " + (Midlet.instance.vibrateMode==0?"Off":"On"), "Help", "About", "Reset"); break;
		
			case 4: setMenuItems("Vibrate: " + (Midlet.instance.vibrateMode==0?"Off":"On"), "Help", "About", "Reset", "Exit"); break;
			
			case 5: setMenuItems("Help", "About", "Reset", "Exit", (started==0?"Play":"Resume")); break;
		
			case 6: 
				
				setMenuItems("About", "Reset", "Exit", (started==0?"Play":"Resume"), "Lvl: " + level + "/" + (levelCount-1)); 
				break;
				
			default:break;
		
		}
	
	}
	
	private void setMenuItems(String first, String second, String third, String fourth, String fifth)
	{
		
		menuItems[0] = first;
		menuItems[1] = second;
		menuItems[2] = third;
		menuItems[3] = fourth;
		menuItems[4] = fifth;
		
	}
	
	/**
	 * Handles menu input by menuState. On the title, any key opens the menu. In the menu, Fire
	 * acts on the highlighted item, Left and Right change level on the level item, and Up and Down
	 * start a scroll. In state 3 only the reset confirmation takes keys. Fire's effect is carried
	 * out by the run loop on its next frame through menuState 3.
	 */
	private void handleMenuKey(int keycode) 
	{
		
		switch(menuState)
		{
		
			case 0: 
				
				// The first key builds the list for the current menuIndex and turns on the side
				// sprite; it does nothing else.
				scrollOffset = 0;
				
				updateMenu();
				
				menuState = 1;
				
				menuMode = 1;
				
				idleCount = 0;
				
				scrollStep = 0;
				scrollDir = 0;
				
				break;
		
			case 1: 
			
				switch(keycode)
				{
					
					case -5: // Fire
						
						// Vibrate is toggled here at once. The run loop's state 3 then only
						// returns to the menu.
						switch(menuIndex)
						{
						
							case 2:
								
								switch(Midlet.instance.vibrateMode)
								{
								
									case 0:
										
										Midlet.instance.vibrateMode = 1;
										
										Midlet.instance.vibrateMe();
										
										break;
										
									case 1:
										
										Midlet.instance.vibrateMode = 0;
										
										break;
									
								}
								
								break;
								
							default: break;
						
						}
						
						// Every Fire goes through menuState 3. updateMenu refreshes labels such as
						// the vibrate text.
						menuState = 3;
						
						updateMenu();
						
						break;
					
					case -4: // Right
					
						switch(menuIndex)
						{
						
							case 1:
						
								// Only unlocked levels are offered. Right wraps from maxLevel to
								// 1, and Left wraps from 1 to maxLevel. For example, with maxLevel
								// 3 and level 3, Right gives 1.
								if(level>=maxLevel)
									level = 1;
								else
									level++;
						
								levelStatusCode();
						
								updateMenu();
								
								break;
						
							default: break;
						
						}
						
						break;
						
					case -3: // Left
					
						switch(menuIndex)
						{
						
							case 1:
						
								if(level==1)
									level = maxLevel;
								else
									level--;
						
								levelStatusCode();
						
								updateMenu();
								
								break;
						
							default: break;
						
						}
						
						break;
					
					case -2: // Down
						
						switch(menuIndex)
						{
						
							case 6:
								
								// menuIndex changes now, but menuItems still holds the old window.
								// The scroll animates the old window, and updateMenu runs when
								// scrollStep reaches 15.
								menuIndex = 0;
									
								break;
								
							default: menuIndex++; break;
						
						}
						
						scrollStep = 0;
						scrollDir = 0;
						
						menuState = 2;
						
						break;
						
					case -1: // Up
						
						switch(menuIndex)
						{
						
							case 0:
								
								menuIndex = 6;
								
								break;
								
							default: menuIndex--; break;
						
						}
						
						scrollStep = 0;
						scrollDir = 1;
						
						menuState = 2;
						
						break;
						
					default: break;
						
				}
					
				break;
					
			case 3:
				
				switch(menuIndex)
				{
			
					case 5:

						switch(keycode)
						{
						
							// Right soft confirms the reset. It clears score, progress, level and
							// vibrate, and saves the result.
							case -7:
								
								// Reset ends with appState 1 and menuIndex 0, so the menu returns
								// with Play highlighted.
								appState = -666;
								
								score = 0;
								maxLevel = 1;
								menuIndex = 0;
								started = 0;
								
								level = 1;
								Midlet.instance.vibrateMode = 0;
								
								resetIndex = 0;
								
								progress = "";
								
								while(resetIndex<levelCount)
								{
									
									progress += "E";
									resetIndex++;
									
								}
								
								updateMenu();
								
								saveProgress();
								
								idleCount = 0;
								
								menuState = 1;
								
								System.gc();
								
								appState = 1;

								break;
							
							// Left soft cancels and returns to the menu without changes.
							case -6:
								
								menuState = 1;
								
								break;
								
							default: break;
								
						}
						break;
						
					default: break;
					
				}
				
				break;
				
			default: break;
		
		}
		
		idleCount = 0;

	}

	/**
	 * Handles help and about input. Left soft returns to the menu with the scroll reset. On help,
	 * Down and Up scroll by 20 px between -1020 and 0; for example, from -1000, Down gives -1020,
	 * and further Downs stay there.
	 */
	private void handleHelpKey(int keycode)
	{
		
		switch(menuIndex)
		{
		
			case 2:
				
				switch(keycode)
				{
				
					case -6:
						
						scrollOffset = 0;
						menuState = 1;
						appState = 1;
						break;
						
					default: break;
				
				}
				
				break;
				
			case 3: // Help
				
				switch(keycode)
				{
				
					case -6:
						
						scrollOffset = 0;
						menuState = 1;
						appState = 1;
						break;
						
					case -2:
						
						scrollOffset -= scrollOffset>-1020?20:0;
						break;
						
					case -1:
						
						scrollOffset += scrollOffset<0?20:0;
						break;
						
					default: break;
				
				}
				
				break;
				
			case 4: // About
				
				switch(keycode)
				{
				
					case -6:
						
						scrollOffset = 0;
						menuState = 1;
						appState = 1;
						break;
						
					case -2:
						
						// About scrolls 20px per press and is held between -160 and 0.
						scrollOffset -= scrollOffset>-160?20:0;
						break;
						
					case -1:
						
						scrollOffset += scrollOffset<0?20:0;
						break;
						
					default: break;
				
				}
				
				break;
				
			default: break;
		
		}
		
		idleCount = 0;
		
	}
	
	/**
	 * Handles game keys by gameState. In control, the soft keys open the reset dialog or leave to
	 * the menu. With no vehicle picked, Fire picks the vehicle under the cursor and directions
	 * request a cursor step. With one picked, Fire lets it go and directions request a move.
	 * States 1, 2, 5 and 6 fall to default, so keys during an animation are dropped.
	 */
	private void handleCanvasInput(int keyCode) 
	{
		
		// The first key after initLevelState restarts lastTime.
		if(timerStarted==0)
		{
			
			lastTime = System.currentTimeMillis();
			timerStarted = 1;
			
		}

	switch(gameState)
	{

	// Game

	case 0:
		
		switch(keyCode)
		{
		
			case -7: // Right soft
				
				// barHeight 0 restarts the wipe. Both bottom corners of the lot become the plain
				// row tile while No and Yes are drawn there.
				barHeight = 0;
				
				lotLayer.setCell(5, 7, 14);
				lotLayer.setCell(0, 7, 14);
				
				layers.paint(graphics, 0, 0);
				
				gameState = 4;
				
				break;
				
			case -6: // Left soft
				
				updateMenu();
			
				// Left soft leaves the game through loadProgress, which reloads the saved state
				// and shows the menu. Moves not saved are dropped.
				loadProgress();
				
				break;
		
			default:break;
		
		}
						
		switch(selected)
		{

		case 0:

			switch(keyCode)
			{

			case -5:
			case 53: // Select
				// Becomes 1 only when the cursor is on a vehicle, so Fire on an empty cell leaves
				// nothing picked.
				selected = selectVehicle();
				break;

			case -4:
			case 54: // Right
					
				direction = 1;

				gameState = 1;

				break;

			case -3:
			case 52: // Left
					
				direction = 0;

				gameState = 1;

				break;

			case -2:
			case 56: // Down
					
				direction = 3;

				gameState = 1;

				break;

			case -1:
			case 50: // Up
					
				direction = 2;

				gameState = 1;

				break;

			default: break;

			}

			break;

		case 1:

			switch(keyCode)
			{

			case -5:
			case 53: // De-select
					
				selected = 0;

				break;

			case -4:
			case 54: // Right
					
				moveDir = 1;

				gameState = 2;

				break;

			case -3:
			case 52: // Left
					
				moveDir = 0;

				gameState = 2;

				break;

			case -2:
			case 56: // Down
					
				moveDir = 3;

				gameState = 2;

				break;

			case -1:
			case 50: // Up
					
				moveDir = 2;

				gameState = 2;

				break;

			default: break;

			}

			break;

		default: break;

		}

		break;

	case 3: // Handle win dialog

		switch(keyCode)
		{
			
			case -7:
			case -5:
			
				// Only the grown, waiting popup accepts Continue; the other steps ignore it.
				switch(winStep)
				{
			
					case 1:
						
						winStep = 2;
						break;
			
					default:break;
			
				}
			
				break;
				
			case -6:
				
				// Leaving from the popup reloads the store, which already holds the advanced level
				// and the new grade.
				updateMenu();
			
				loadProgress();
				
				// The next win starts the popup from its first step.
				winStep = 0;
				
				break;
			
			default:break;
			
		}

		break;


	case 4: // Handle reset dialog

		switch(keyCode)
		{

			case -7:
				
				// State 5 reloads the level on the next frame.
				gameState = 5;
				break;
			
			case -6:
				
				// Cancel restores the two corner tiles that opening the dialog replaced.
				lotLayer.setCell(5, 7, 24);
				lotLayer.setCell(0, 7, 15);
				gameState = 0;
				break;
			
			default:break;

		}

		System.gc();

		break;

	default: break;

	}

	idleCount = 0;

	}

	/**
	 * Held keys repeat only the four directions, which scroll the menu, change level, move the
	 * cursor or vehicle, or scroll help. Fire and the soft keys act once per press.
	 */
	protected final void keyRepeated(int keyCode)
	{

		switch(appState)
		{

			case 1: switch(keyCode)
			{
				
				case -4:
				case -3:
				case -2:
				case -1:
					
					handleMenuKey(keyCode);
					
					break;
				
				default:break;
			
			}break; // In the menu
		
			case 2: switch(keyCode)
			{
				
				case -4:
				case -3:
				case -2:
				case -1:
				
					handleCanvasInput(keyCode);
					
					break;
				
				default:break;
			
			}break; // In the game
		
			case 3: switch(keyCode)
			{
					
				case -2:
				case -1:
					
					handleHelpKey(keyCode);
					
					break;
				
				default:break;
			
			}break; // In help or about
		
			default:break;
			
		}
		
	}

	/**
	 * Routes keys by appState. The splash and loading states ignore keys.
	 */
	protected final void keyPressed(int keyCode)
	{

		switch(appState)
		{
		
			case 1: handleMenuKey(keyCode);break; // In the menu
		
			case 2: handleCanvasInput(keyCode);break; // In the game
		
			case 3: handleHelpKey(keyCode);break; // In help or about
		
			default:break;
			
		}
		
		idleCount = 0;
	}

	/**
	 * Frame loop. Each pass resets the clip, draws for appState, flushes if needed and sleeps 30
	 * ms. An exception thrown inside the loop is printed and ends it.
	 */
	public final void run() 
	{
	
		lastTime = System.currentTimeMillis();
		
		try 
		{
			
			while (running) 
			{
				
				graphics.setClip(0, 0, 128, 160);

				switch (appState)
				{
				
					// Loading
					
					case -666:

						// Loading flushes directly every pass, without the needsFlush count.
						graphics.setClip(0, 0, 128, 160);
					
						graphics.setColor(0);
						graphics.fillRect(0, 0, 128, 160);
					
						Midlet.instance.drawString("Loading...", 2, 80-12, 128, 1, 1, 0, 0, 1);
						
						flushGraphics();
					
						break;
						
					// Splash
				
					case -1: 
						
						graphics.setColor(0);
						graphics.fillRect(0, 0, 128, 160);
						
						graphics.drawImage(Midlet.instance.image, 64-Midlet.instance.image.getWidth()/2, 80-Midlet.instance.image.getHeight()/2, 0);
						
						// 2500 ms after run began, loadProgress swaps in the menu image and moves
						// to the menu.
						if(System.currentTimeMillis()-lastTime>=2500)
						{
							
							lastTime = System.currentTimeMillis();
							
							loadProgress();
							
						}
						
						idleCount = 0;
						
						break;
	
					// Main menu
						
					case 1: 
						
						graphics.drawImage(Midlet.instance.image, 0, 0, 0);
						
						switch(menuMode)
						{
						
							case 0:
								
								// Arrow at y 56, next to the highlighted row: frame 0 on the title
								// screen, frame 1 once the menu is open.
								Midlet.instance.arrowSprite.setPosition(12, (rowHeight*6)-4);
								Midlet.instance.arrowSprite.setFrame(0);
								Midlet.instance.arrowSprite.paint(graphics);
							
								break;
								
							case 1: // Level status / vibrate
								
								Midlet.instance.arrowSprite.setPosition(12, (rowHeight*6)-4);
								Midlet.instance.arrowSprite.setFrame(1);
								Midlet.instance.arrowSprite.paint(graphics);
								
								// Side sprite at x 94. On the level item it shows that level's
								// grade frame; elsewhere it shows frame 0.
								Midlet.instance.tileSprite.setPosition(94, (rowHeight*6)-4);
								
								switch(menuIndex)
								{
								
									case 1: 
									
										Midlet.instance.tileSprite.setFrame(levelStatusCode());
										Midlet.instance.tileSprite.paint(graphics);
										break;
									
									default: 
										
										Midlet.instance.tileSprite.setFrame(0);
										Midlet.instance.tileSprite.paint(graphics);
										break;
									
								}
								
								break;
							
							default:break;
							
						}
						
						switch(menuState)
						{
	
							case 0: 	Midlet.instance.drawString("Press Any Key", 3, 160-12-2, 128, 1, 1, 0, 0, 1);
								
								break;
								
							case 1: 	
								
								// Slots 1 to 3 are drawn at y 62, 75 and 88, the middle one in a
								// different drawString style as the highlight.
								Midlet.instance.drawString(menuItems[1], 3, 62, 128, 1, 1, 0, 0, 1);	
								Midlet.instance.drawString(menuItems[2], 3, 62+menuRowHeight, 128, 1, 2, 0, 0, 1);
								Midlet.instance.drawString(menuItems[3], 3, 62+(menuRowHeight<<1), 128, 1, 1, 0, 0, 1);

								switch(menuIndex)
								{
								
									case 1:
										
										graphics.setColor(0xFFFFFF);
										// Triangles at x 14 to 19 and 109 to 114 sit on either
										// side of the level row, where Left and Right change the
										// level.
										graphics.fillTriangle(14, 62+menuRowHeight+5, 19, 62+menuRowHeight, 19, 62+menuRowHeight+10);
										
										graphics.fillTriangle(114, 62+menuRowHeight+5, 109, 62+menuRowHeight, 109, 62+menuRowHeight+10);
										
										break;
									
									default:break;
									
								}
								
								break;
							
							// Clipped to the three visible rows, y 62 to 101, so the items
							// entering and leaving are cut off.
							case 2: 	graphics.setClip(0, 62, 128, menuRowHeight*3);
								
								switch(scrollDir)
								{
									
									case 0:
									
										Midlet.instance.drawString(menuItems[1], 3, 62-scrollStep, 128, 1, 1, 0, 0, 1);
										Midlet.instance.drawString(menuItems[2], 3, 62+menuRowHeight-scrollStep, 128, 1, 2, 0, 0, 1);
										Midlet.instance.drawString(menuItems[3], 3, 62+(menuRowHeight<<1)-scrollStep, 128, 1, 1, 0, 0, 1);
										Midlet.instance.drawString(menuItems[4], 3, 62+menuRowHeight*3-scrollStep, 128, 1, 1, 0, 0, 1);
								
										break;
								
									case 1:
										
										Midlet.instance.drawString(menuItems[0], 3, 62-menuRowHeight+scrollStep, 128, 1, 1, 0, 0, 1);
										Midlet.instance.drawString(menuItems[1], 3, 62+scrollStep, 128, 1, 1, 0, 0, 1);
										Midlet.instance.drawString(menuItems[2], 3, 62+menuRowHeight+scrollStep, 128, 1, 2, 0, 0, 1);
										Midlet.instance.drawString(menuItems[3], 3, 62+(menuRowHeight<<1)+scrollStep, 128, 1, 1, 0, 0, 1);
										
										break;
										
									default:break;
									
								}
								
								// Frames draw at scrollStep 0, 5, 10 and 15. After 15 the list is
								// rebuilt for the new index and drawn unscrolled.
								switch(scrollStep)
								{
								
									case 15: 
										
										menuState = 1;
										updateMenu();
										
										scrollStep = 0;
										
										System.gc();
										
										break;
									
									default: scrollStep +=5;break;
								
								}
								break;
							
							case 3: 
									
								// Acts on Fire. Most cases leave state 3 in this same frame; reset
								// stays here drawing the confirmation until a soft key is pressed.
								switch(menuIndex)
								{
									
									case 0:
									case 1: // Play / level
										
										appState = -666;
										
										// started becomes 1 and is saved before the level loads,
										// so the first menu entry reads Resume from then on.
										started = 1;
										
										saveProgress();
										
										startLevel();
										
										idleCount = 0;
										
										menuState = 1;
										
										appState = 2;
										
										break;
									
									case 2: // Vibrate
										
										idleCount = 0;
										
										menuState = 1;
										
										break;
										
									case 3:
									case 4: // Help, about
										
										openInfoScreen();
										
										// Left soft in help or about sets menuState back to 1.
										menuState = 0;
										
										break;
										
									case 5: // Reset confirm
										
										// Drawn every frame while waiting. handleMenuKey treats -7
										// as yes and -6 as no.
										graphics.setColor(0);
										graphics.fillRect(0, textTop, 128, 42);
										
										graphics.setColor(0xFFC600);
										graphics.drawLine(0, textTop, 128, textTop);
										graphics.drawLine(0, textTop+42, 128, textTop+42);
										
										graphics.setColor(0xFAE394);
										graphics.drawLine(0, textTop+2, 128, textTop+2);
										graphics.drawLine(0, textTop+40, 128, textTop+40);
										
										Midlet.instance.drawString("Score will be reset", 1, textTop+8, 128, 1, 2, 0, 0, 1);
										Midlet.instance.drawString("Are you Sure?", 1, textTop+23, 128, 1, 2, 0, 0, 1);
										
										Midlet.instance.drawString("No", 5, 160-13, 128, 1, 1, 0, 0, 0);
										Midlet.instance.drawString("Yes", 128-29, 160-13, 128, 1, 1, 0, 0, 0);
										
										break;
										
									case 6: // Exit

										tileImage = null;
										boardLayer = null;
									
										// Stops further flushes and ends the loop while the
										// application is torn down.
										needsFlush = 0;
										running = false;
										Midlet.instance.image = null;
									
										Midlet.instance.destroyApp(true);
									
										break;
																			
									default:break;
										
								}
							
								break;
							
							default:break;
						
						}
						
						break;

					// Game play
					
					case 2: 
					
						runGameState();
						
						break;
						
					// Help, about
						
					case 3:
	
						// The background is filled first, then the lot frame is painted. The
						// heading and text follow, the text through a 99x120 clip at 3,21, so
						// scrolled text is cut to that box.
						graphics.setColor(0x2C3032);
						
						graphics.fillRect(0, 0, 128, 160);
						
						layers.paint(graphics, 0, 0);
						
						switch(menuIndex)
						{
						
							case 3:
							
								Midlet.instance.drawString("HELP", 2, 5, 128, 2, 1, 0, 0, 1);
							
								graphics.setClip(3, 21, 99, 120);
							
								// The text is one string placed at y 25 + scrollOffset, so each
								// Down moves it 20 px up.
								Midlet.instance.drawString("How To Play:\n" + 
										"\n" +
										"In this Rush Hour game, your goal is to clear a path so that the yellow car can get out of a parking lot jammed with cars and trucks.\n" + 
										"\n" +
										"This game has 150 puzzles. To begin, select one of the puzzles, which are numbered from 1 to 150.\n" + 
										"Each vehicle can move forward and backward only in the direction in which it faces on the road.\n" + 
										"\n" +
										"Your task is to move the vehicles back and forth, shifting them along the road as needed from one open space to another, to clear a path so that the yellow car can get to the exit.\n" + 
										"\n" +
										"Select a vehicle that you would like to move. A green outline appears around the chosen vehicle. Press the direction in which you would like the vehicle to move. Press select again to de-select the vehicle, the outline will turn red.\n" + 
										"\n" +
										"You can restart the current level by clicking 'Reset'.\n" + 
										"\n" +
										"Controls:\n" + 
										"Select /De-select:\n" + 
										"ENTER/NUM 5\n" + 
										"\n" +
										"LEFT:\n" + 
										"Left Key/NUM 4\n" + 
										"\n" +
										"RIGHT:\n" + 
										"Right Key/NUM 6\n" + 
										"\n" +
										"UP:\n" + 
										"Up Key/NUM 2\n" + 
										"\n" +
										"DOWN:\n" + 
										"Down Key/NUM 8",
										5, 25 + scrollOffset, 99, 1, 2, 0, 0, 0);
								
								break;
							
							case 4:
							
								Midlet.instance.drawString("ABOUT", 2, 5, 128, 2, 1, 0, 0, 1);
							
								graphics.setClip(3, 21, 99, 120);
								
								// Credits sit on a 20 px grid (rowStride), with each name 10 px
								// (rowHeight) below the line before it. For example, the group at
								// rowStride*6 starts at y 145 + scrollOffset, which is y 65 at
								// scrollOffset -80.
								Midlet.instance.drawString("Rush Hour v1.0", 5, 25 + scrollOffset, 100, 1, 2, 0, 0, 1);
								
								Midlet.instance.drawString("Developed by", 5, 25 + scrollOffset + rowStride, 100, 1, 2, 0, 0, 1);
								Midlet.instance.drawString("Acme Games", 5, 25 + scrollOffset + rowStride + rowHeight, 100, 1, 2, 0, 0, 1);
								
								Midlet.instance.drawString("Project Leader", 5, 25 + scrollOffset + (rowStride<<1), 100, 1, 2, 0, 0, 1);
								Midlet.instance.drawString("Jane Doe", 5, 25 + scrollOffset + (rowStride<<1) + rowHeight, 100, 1, 2, 0, 0, 1);
								
								Midlet.instance.drawString("Programmers", 5, 25 + scrollOffset + (rowStride<<2), 100, 1, 2, 0, 0, 1);
								Midlet.instance.drawString("Alex Smith", 5, 25 + scrollOffset + (rowStride<<2) + rowHeight, 100, 1, 2, 0, 0, 1);
								Midlet.instance.drawString("Sam Taylor", 5, 25 + scrollOffset + (rowStride<<2) + (rowHeight<<1), 100, 1, 2, 0, 0, 1);
								
								Midlet.instance.drawString("Graphics", 5, 25 + scrollOffset + (rowStride*6), 100, 1, 2, 0, 0, 1);
								Midlet.instance.drawString("Chris", 5, 25 + scrollOffset + (rowStride*6) + rowHeight, 100, 1, 2, 0, 0, 1);
								Midlet.instance.drawString("Morgan", 5, 25 + scrollOffset + (rowStride*6) + (rowHeight<<1), 100, 1, 2, 0, 0, 1);
								Midlet.instance.drawString("Pat Lee", 5, 25 + scrollOffset + (rowStride*6) + (rowHeight*3), 100, 1, 2, 0, 0, 1);
							
								break;
								
							default:break;
						
						}

						break;
							
					default:break;
				
				}
				
				// Keep flushing a few frames after the last change, then idle
				
				switch(needsFlush)
				{
				
				// With needsFlush at 0, each pass sets it back to 1 while idleCount is below 3, so
				// after a change the loop flushes every other pass, three times. For example,
				// starting from idleCount 0, flushes happen on passes 2, 4 and 6, then none until
				// something resets idleCount or sets needsFlush.
				case 0:
					
					if(idleCount<3)
					{
						
						idleCount++;
						
						needsFlush = 1;
						
					}
					
					break;

				case 1:

					flushGraphics();
					needsFlush = 0;

					break;

				default: break;

				}
				
				try
				{
					
					// At most about 33 passes per second; drawing time adds to each pass.
					Thread.sleep(30);
					
				} catch (Exception e) {}
				
			}
			
		}
		
		catch (Exception e) { e.printStackTrace(); }
	
	}
	
}
