import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet
{
	static Midlet instance = null;
	static PuzzleCanvas screen = null;
	byte vibrateMode = 0;
	private Sprite splashSprites [] = new Sprite [1];

	/**
	 * Field initializers run before the constructor body, so these sprites load before instance is
	 * set. Each is null if its image fails to load.
	 */
	private Sprite fontSprite = getSprite("/a.png", 22,12);
	final Sprite arrowSprite = getSprite ( "/b.png", 1, 2 );
	final Sprite carSprite = getSprite ( "/c.png", 4, 6 );
	final Sprite tileSprite = getSprite("/t.png",4,1);

	Image image = null;
	private Random random = new Random();

	private int randomValue = 0;
	private int charIndex = 0;
	private int wordCharIndex = 0;
	private int lineOffset = 0;
	private short lineStart; //Start index of the last line
	private short cursorX; //Current letter on x direction
	private short lineWidth; //Current line width in pixels
	private short wordEnd; //Ends the word when found a space
	private short lineCount; //Number of lines
	private short frameOffset = 0;

	private char currentChar;
	private int charCode;
	private char[] text = { '0' } ;
	

	public Midlet ()
	{

		super ();

		instance = this;

	}

	public void startApp ()
	{
		try
		{
			System.gc();

			screen = new PuzzleCanvas();
			screen.setFullScreenMode(true);

			getDisplay().setCurrent (screen);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public Display getDisplay() {
		return (Display.getDisplay(this));
	}

	public void vibrateMe()
	{
		// Only mode 1 vibrates, for 800 ms. Any other value is silent.
		switch (vibrateMode)
		{
		case 1:
			Display.getDisplay(this).vibrate(800);
			break;
		default:
			break;
		}
	}

	public void pauseApp (){}

	public void destroyApp (boolean unconditional)
	{
		System.gc ();
		Runtime.getRuntime().gc();

		notifyDestroyed();
	}

	public final Sprite getSprite (String path, int columns, int rows)
	{
		try
		{
			// The previous image is dropped and gc requested before decoding, so two images are
			// not held at once.
			image = null;

			System.gc();
			image = Image.createImage(path);
			
			// Frame size is the image size split evenly into the grid. A 22 by 12 grid holds 264
			// frames, which is three colour sets of 88 (see frameOffset).
			return (new Sprite ( image, image.getWidth() / columns, image.getHeight() / rows ));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	public String getStringFromByte (byte[] _bytes)
	{
		// Each byte is cast straight to a char. Bytes above 127 are negative and sign-extend, so
		// (byte)-1 becomes 0xFFFF, not 0xFF.
		char [] s = new char [_bytes.length];

		for (int i = 0; i < _bytes.length; i++)
			s[i] = (char)_bytes[i];

		return String.valueOf(s);
	}

	public final void loadSplashSprite (byte[] splashSpriteBytes, int length, int index )
	{
		// The data is read from offset 0. splashSprites has one slot, so only index = 0 fits.
		image = Image.createImage (splashSpriteBytes,0, length);
		splashSprites[index] = new Sprite(image);
	}


	public short getRandom ( int b, int r )
	{
		randomValue = random.nextInt();
		// The negative branch flips the sign before taking the remainder, so with b = 0 the result
		// is in 0..r-1 and the return value in 1..r. Example: nextInt gives -13, r = 6, so 13 % 6
		// = 1 and 2 is returned.
		randomValue = (randomValue < b) ? (-randomValue % r) : (randomValue % r );

		return (short)(randomValue + 1);
	}

	//Font letters offset for y on text
	private static short getCharYOffset(int c)
	{
		switch (c)
		{
		case 32:
			return 0;
		case 33:
			return 0;
		case 35:
			return 0;
		case 37:
			return 0;
		case 38:
			return 0;
		case 39:
			return -5;
		case 40:
			return -1;
		case 41:
			return -1;
		case 42:
			return 0;
		case 43:
			return 0;
		case 44:
			return 2;
		case 45:
			return 0;
		case 46:
			return 0;
		case 47:
			return -1;
		case 58:
			return 0;
		case 59:
			return 0;
		case 61:
			return 0;
		case 63:
			return 0;
		case 64:
			return -1;

		case 98:
			return -1;
		case 100:
			return -1;
		case 104:
			return -1;
		case 116:
			return -1;
		case 103: //g
			return 1;
		case 106: //j
			return 1;
		case 112: //p
			return 1;
		case 113: //q
			return 1;
		case 121: //y
			return 1;

		}

		return 0;
	}

	/**
	 * Widths are in pixels, before _space is added. Unlisted codes return 0 and take no room.
	 */
	private static short getCharWidth(int c)
	{
		switch (c)
		{
			//Control characters
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
				return 16;

			case 32: //space
				return 3;
			case 33: //!
				return 5;
			case 35: //#
				return 8;
			case 37: //%
				return 8;
			case 38: //&
				return 7;
			case 39: //'
				return 3;
			case 40: //(
				return 5;
			case 41: //)
				return 5;
			case 42: //*
				return 8;
			case 43: //+
				return 7;
			case 44: //,
				return 3;
			case 45: //-
				return 5;
			case 46: //.
				return 3;
			case 47: ///
				return 7;
			//Numbers
			case 48: //0
				return 7;
			case 49: //1
				return 6;
			case 50: //2
				return 7;
			case 51: //3
				return 7;
			case 52: //4
				return 8;
			case 53: //5
				return 7;
			case 54: //6
				return 7;
			case 55: //7
				return 6;
			case 56: //8
				return 7;
			case 57: //9
				return 7;

			case 58: //:
				return 4;
			case 59: //;
				return 4;
			case 61: //=
				return 6;
			case 63: //?
				return 7;
			case 64: //@
				return 8;
	
			//Uppercase alphabet
			case 65: //A
				return 8;
			case 66: //B
				return 7;
			case 67: //C
				return 7;
			case 68: //D
				return 6;
			case 69: //E
				return 6;
			case 70: //F
				return 6;
			case 71: //G
				return 7;
			case 72: //H
				return 7;
			case 73: //I
				return 5;
			case 74: //J
				return 6;
			case 75: //K
				return 7;
			case 76: //L
				return 6;
			case 77: //M
				return 8;
			case 78: //N
				return 7;
			case 79: //O
				return 7;
			case 80: //P
				return 6;
			case 81: //Q
				return 8;
			case 82: //R
				return 7;
			case 83: //S
				return 6;
			case 84: //T
				return 7;
			case 85: //U
				return 6;
			case 86: //V
				return 7;
			case 87: //W
				return 8;
			case 88: //X
				return 8;
			case 89: //Y
				return 7;
			case 90: //Z
				return 7;
	
			//Lowercase alphabet
			case 97:
				return 6;
			case 98:
				return 6;
			case 99:
				return 6;
			case 100:
				return 6;
			case 101:
				return 6;
			case 102:
				return 5;
			case 103:
				return 6;
			case 104:
				return 6;
			case 105:
				return 3;
			case 106:
				return 6;
			case 107:
				return 6;
			case 108:
				return 3;
			case 109:
				return 8;
			case 110:
				return 6;
			case 111:
				return 6;
			case 112:
				return 6;
			case 113:
				return 7;
			case 114:
				return 6;
			case 115:
				return 6;
			case 116:
				return 6;
			case 117:
				return 6;
			case 118:
				return 7;
			case 119:
				return 8;
			case 120:
				return 7;
			case 121:
				return 7;
			case 122: //z
				return 7;
		}

		return 0;
	}

	public final void drawString
	(
		String _text,
		int _xpos, //x starting position for the string
		int _ypos, //y starting position
		int _width,
		int _space, //spacing space between each letter
		int _colorType,
		int _maxlines, //Line count at which the color type changes
		int _nextColorType, //Color type used once _maxlines is reached
		int _textAlign
	)
	{
		try
		{
			_text = _text + " ";
			// The trailing space added above guarantees the last word ends on a space, so the
			// word-end case below fires and draws it. toCharArray gives a fresh array, so changes
			// made to text later never reach the caller's String.
			text = _text.toCharArray();

			//Reset
			lineStart = 0; //Start index of the last line
			cursorX = 0; //Current letter on x direction
			lineWidth = 0; //Current line width in pixels
			wordEnd = 0; //Ends the word when found a space
			lineCount = 0; //Number of lines

			//Set line offset - default lineSpace
			lineOffset = 12;

			//Auto align text
			switch (_textAlign)
			{
				// Alignment 1 centres and 2 right-aligns. Both measure the whole string, including
				// _space after every char and the added trailing space. Example: "Hi" with _space
				// 1 gives 8 + 4 + 4 = 16, so with _width 100 and centring _xpos moves by 50 - 8 =
				// 42. A string wider than _width is left where it is.
				case 1:
					charIndex=0; //Current character being checked

					//Look for the end of the text - calculate text width
					while (charIndex < _text.length())
					{
						try
						{
							currentChar = text[charIndex];
						}
						catch  (Exception e)
						{
							currentChar = ' ';
						}

						charCode = currentChar;

						lineWidth += getCharWidth(charCode) + _space;
						charIndex++;
					}

					//Set xPos center
					if (lineWidth <= _width)
						_xpos += (short)( (_width/2) - (lineWidth/2) );

					//Reset line width
					lineWidth=0;
					break;

				case 2:
					charIndex=0; //Current character being checked

					//Look for the end of the text - calculate text width
					while (charIndex < _text.length())
					{
						try
						{
							currentChar = text[charIndex];
						}
						catch  (Exception e)
						{
							currentChar = ' ';
						}

						charCode = currentChar;

						lineWidth += getCharWidth(charCode) + _space;
						charIndex++;
					}

					//Set xPos at the end of the box
					if (lineWidth <= _width)
						_xpos += (short)( _width - lineWidth);


					//Reset line width
					lineWidth=0;
					break;
			}

			// The main loop measures one word at a time. When a space or LF is reached, the word
			// is drawn if it fits on the current line; otherwise the y position moves down and the
			// word is read again.
			charIndex=0; //Current character being checked

			//Main text check (words)
			while (charIndex < _text.length())
			{
				try
				{
					currentChar = text[charIndex];
				}
				catch  (Exception e)
				{
					currentChar = ' ';
				}

				charCode = currentChar;

				lineWidth += getCharWidth(charCode) + _space;

				// Word end
				switch (charCode)
				{
		
					case 10: //line break (LF)
					case 32: //space
						// lineStart points at the separator before the current word. The drawing
						// loop below therefore reads that separator first: a space paints nothing,
						// while an LF moves down a line.
						wordEnd = (short)(charIndex); //word end index

						// A word at the start of a line is drawn there even when it does not fit
						// with its separator, as a new line would not give it more room.
						if ((cursorX + lineWidth <= _width) || cursorX == 0)
						{
							//Draw word (text)
							//Reset line width
							lineWidth=0;

							// Drawing starts at lineStart and stops before wordEnd, so the
							// separator at wordEnd is left for the next word.
							wordCharIndex=lineStart; //Current character being checked

							//Look for the end of the word (text)
							while (wordCharIndex < wordEnd )
							{
								try
								{
									currentChar = text[wordCharIndex];
								}
								catch  (Exception e)
								{
									currentChar = ' ';
								}
								charCode = currentChar;
	
								switch (charCode)
								{
									case 10: //Line break
										lineWidth = 0; //Reset line width
										cursorX = 0; //Reset X position
										lineCount++; //Increment line count

										_ypos += 12; //Increment y position
										lineOffset += 12;
										break;
								}

								//Set letter image to draw
								switch (_colorType)
								{
									// Each colour set holds 88 frames. The glyph frame is the base
									// frame plus 0, 88 or 176. Any other _colorType keeps the
									// previous offset.
									case 1:
										frameOffset = 0;
										break;
									case 2:
										frameOffset = 88;
										break;
									case 3:
										frameOffset = 176;
										break;
								}
	
								/* **************************************************************** */
								/* ******************** UPPER CASE LETTERS ************************ */
								/* **************************************************************** */
								//upper case letters
								if (charCode >= 65 && charCode <= 90)
								{
									// Frames 0 to 25 hold A to Z. Lowercase takes 26 to 51
									// (charCode - 71), and digits take 52 to 61 (charCode + 4).
									fontSprite.setFrame(charCode-65 + frameOffset);
									fontSprite.setPosition(_xpos + cursorX, _ypos + getCharYOffset(charCode));
									fontSprite.paint ( screen.graphics );

									// lineWidth was reset before drawing, so here it only tracks
									// the width drawn. cursorX sets the next glyph's x.
									lineWidth += getCharWidth(charCode) + _space;
									cursorX += getCharWidth(charCode) + _space;
								}



								/* **************************************************************** */
								/* ********************* LOWER CASE LETTERS ************************ */
								/* **************************************************************** */
								//lower case letters
								if (charCode > 96 && charCode < 123)
								{
									fontSprite.setFrame(charCode-71 + frameOffset);
									fontSprite.setPosition(_xpos + cursorX, _ypos + getCharYOffset(charCode));
									fontSprite.paint ( screen.graphics );

									lineWidth += getCharWidth(charCode) + _space;
									cursorX += getCharWidth(charCode) + _space;
								}



								/* **************************************************************** */
								/* ****************************  NUMBERS  ************************** */
								/* **************************************************************** */
								//numbers 0-9
								if (charCode > 47 && charCode < 58)
								{
									fontSprite.setFrame(charCode+4 + frameOffset);
									fontSprite.setPosition(_xpos + cursorX, _ypos + getCharYOffset(charCode));
									fontSprite.paint ( screen.graphics );

									lineWidth += getCharWidth(charCode) + _space;
									cursorX += getCharWidth(charCode) + _space;
								}

	
								/* **************************************************************** */
								/* *********************** SYMBOLS AND PUNCTUATION  ************************ */
								/* **************************************************************** */
								switch (charCode)
								{
									case 33: //exclamation mark
										fontSprite.setFrame(charCode+33 + frameOffset);
										fontSprite.setPosition(_xpos + cursorX, _ypos + getCharYOffset(charCode));
										fontSprite.paint ( screen.graphics );

										lineWidth += getCharWidth(charCode) + _space;
										cursorX += getCharWidth(charCode) + _space;
										break;
	
									case 35: //hash key
										fontSprite.setFrame(charCode+28 + frameOffset);
										fontSprite.setPosition(_xpos + cursorX, _ypos + getCharYOffset(charCode));
										fontSprite.paint ( screen.graphics );

										lineWidth += getCharWidth(charCode) + _space;
										cursorX += getCharWidth(charCode) + _space;
										break;
	
									case 37: //percentage
										fontSprite.setFrame(charCode+31 + frameOffset);
										fontSprite.setPosition(_xpos + cursorX, _ypos + getCharYOffset(charCode));
										fontSprite.paint ( screen.graphics );

										lineWidth += getCharWidth(charCode) + _space;
										cursorX += getCharWidth(charCode) + _space;
										break;

									case 38: //and symbol &
										fontSprite.setFrame(charCode+31 + frameOffset);
										fontSprite.setPosition(_xpos + cursorX, _ypos + getCharYOffset(charCode));
										fontSprite.paint ( screen.graphics );

										lineWidth += getCharWidth(charCode) + _space;
										cursorX += getCharWidth(charCode) + _space;
										break;

									case 39: //'
										fontSprite.setFrame(charCode+26 + frameOffset);
										fontSprite.setPosition(_xpos + cursorX, _ypos + getCharYOffset(charCode));
										fontSprite.paint ( screen.graphics );

										// For these two chars the advance is a fixed value, not
										// the one from getCharWidth.
										lineWidth += 3 + _space;
										cursorX += 3 + _space;
										break;

									case 40: //start paranteses
										fontSprite.setFrame(charCode+30 + frameOffset);
										fontSprite.setPosition(_xpos + cursorX, _ypos + getCharYOffset(charCode));
										fontSprite.paint ( screen.graphics );

										lineWidth += getCharWidth(charCode) + _space;
										cursorX += getCharWidth(charCode) + _space;
										break;

									case 41: //end paranteses
										fontSprite.setFrame(charCode+30 + frameOffset);
										fontSprite.setPosition(_xpos + cursorX, _ypos + getCharYOffset(charCode));
										fontSprite.paint ( screen.graphics );

										lineWidth += 4 + _space;
										cursorX += 4 + _space;
										break;
	
									case 42: //star
										fontSprite.setFrame(charCode+20 + frameOffset);
										fontSprite.setPosition(_xpos + cursorX, _ypos + getCharYOffset(charCode));
										fontSprite.paint ( screen.graphics );

										lineWidth += getCharWidth(charCode) + _space;
										cursorX += getCharWidth(charCode) + _space;
										break;

									case 43: //+
										fontSprite.setFrame(charCode+29 + frameOffset);
										fontSprite.setPosition(_xpos + cursorX, _ypos + getCharYOffset(charCode));
										fontSprite.paint ( screen.graphics );

										lineWidth += getCharWidth(charCode) + _space;
										cursorX += getCharWidth(charCode) + _space;
										break;

									case 44: //,
										fontSprite.setFrame(charCode+21 + frameOffset);
										fontSprite.setPosition(_xpos + cursorX, _ypos + getCharYOffset(charCode));
										fontSprite.paint ( screen.graphics );

										lineWidth += getCharWidth(charCode) + _space;
										cursorX += getCharWidth(charCode) + _space;
										break;
	
									case 45: //-
										fontSprite.setFrame(charCode+28 + frameOffset);
										fontSprite.setPosition(_xpos + cursorX, _ypos + getCharYOffset(charCode));
										fontSprite.paint ( screen.graphics );

										lineWidth += getCharWidth(charCode) + _space;
										cursorX += getCharWidth(charCode) + _space;
										break;
	
									case 46: //.
										fontSprite.setFrame(charCode+18 + frameOffset);
										fontSprite.setPosition(_xpos + cursorX, _ypos + getCharYOffset(charCode));
										fontSprite.paint ( screen.graphics );

										lineWidth += getCharWidth(charCode) + _space;
										cursorX += getCharWidth(charCode) + _space;
										break;

									case 47: ///
										fontSprite.setFrame(charCode+28 + frameOffset);
										fontSprite.setPosition(_xpos + cursorX, _ypos + getCharYOffset(charCode));
										fontSprite.paint ( screen.graphics );

										lineWidth += getCharWidth(charCode) + _space;
										cursorX += getCharWidth(charCode) + _space;
										break;
	
									case 58: //:
										fontSprite.setFrame(charCode+16 + frameOffset);
										fontSprite.setPosition(_xpos + cursorX, _ypos + getCharYOffset(charCode));
										fontSprite.paint ( screen.graphics );

										lineWidth += getCharWidth(charCode) + _space;
										cursorX += getCharWidth(charCode) + _space;
										break;
	
									case 61: //=
										fontSprite.setFrame(charCode+15 + frameOffset);
										fontSprite.setPosition(_xpos + cursorX, _ypos + getCharYOffset(charCode));
										fontSprite.paint ( screen.graphics );

										lineWidth += getCharWidth(charCode) + _space;
										cursorX += getCharWidth(charCode) + _space;
										break;

									case 63: //?
										fontSprite.setFrame(charCode+4 + frameOffset);
										fontSprite.setPosition(_xpos + cursorX, _ypos + getCharYOffset(charCode));
										fontSprite.paint ( screen.graphics );

										lineWidth += getCharWidth(charCode) + _space;
										cursorX += getCharWidth(charCode) + _space;
										break;

									case 64: //@
										fontSprite.setFrame(charCode+13 + frameOffset);
										fontSprite.setPosition(_xpos + cursorX, _ypos + getCharYOffset(charCode));
										fontSprite.paint ( screen.graphics );

										lineWidth += getCharWidth(charCode) + _space;
										cursorX += getCharWidth(charCode) + _space;
										break;
								}

								//Increment current character (inside word)
								wordCharIndex++;
							}

							//Set new line start index
							cursorX += 3 + _space;
							lineStart = wordEnd;
							lineWidth = 0;

							// This counts drawn words, not screen lines, so _maxlines is compared
							// against a word count.
							lineCount++; //Increment line count

							//Switch color type once the given line count is reached
							if (lineCount == _maxlines)
								_colorType = _nextColorType;

						}
						else //Line break
						{
							//Reset line width
							lineWidth = 0;
							cursorX = 0; //Reset X position

							_ypos += 12; //Increment y position
							lineOffset += 12;

							// charIndex is incremented after the switch, so reading resumes on the
							// char after lineStart and the word is measured again on the new line.
							charIndex = lineStart; //Resume reading from the beginning of the word (next line)

						}
						break;
		
					default:
						//Cursor out of the box?
						if (lineWidth > _width)
						{
							// If a run of chars with no space grows wider than _width, the current
							// char is replaced by a space and re-read. This forces a break inside
							// the word, but that char is lost from the output.
							text[charIndex] = ' ';
							charIndex-=1;
						}
				}

				//Increment current character
				charIndex++;
			}

		}
		catch (Exception e){ e.printStackTrace(); return; }

		//Reset
		text = null;
			
		lineStart = 0; //Start index of the last line
		cursorX = 0; //Current letter on x direction
		wordEnd = 0; //Ends the word when found a space
		lineCount = 0; //Number of lines
	}
}
