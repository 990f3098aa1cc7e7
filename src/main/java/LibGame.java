import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The engine: a canvas whose loop ticks the game about 25 times a second. It keeps the held key,
 * the state, a random source and draws text with the Graphics being painted.
 */
public abstract class LibGame extends Canvas implements Runnable {

	public static int screenWidth;
	public static int screenHeight;
	/** the key held down, 0 when none; the joystick's left and right are stored as -102 and -103 */
	public static int keyCode = 0;
	/** the state that the game's tick goes by */
	public static int state = 0;
	/** flips every 4 ticks */
	public static boolean blinkState = false;
	/** the Graphics being painted */
	public static Graphics graphics;
	/** the loop runs while this is true */
	public boolean running = true;

	private static Random random = new Random();
	private static Font font = Font.getDefaultFont();
	private static int outline = 0;
	private static int ticks = 0;
	/** text colours: 0 white, 1 yellow */
	private static final int TEXT_COLORS[] = { 0xffffff, 0xffff00 };

	public LibGame() {
		screenWidth = getWidth();
		screenHeight = getHeight();
	}

	/** one tick of the game */
	protected abstract void update();

	/** paints the game */
	protected abstract void draw(Graphics g);

	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			update();
			if (++ticks % 4 == 0)
				blinkState = !blinkState;
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(Math.max(1, 40 - (System.currentTimeMillis() - start)));
			} catch (InterruptedException e) {
			}
		}
	}

	protected void paint(Graphics g) {
		graphics = g;
		draw(g);
	}

	protected void keyPressed(int key) {
		int action = getGameAction(key);
		if (action == LEFT)
			keyCode = -102;
		else if (action == RIGHT)
			keyCode = -103;
		else
			keyCode = key;
	}

	protected void keyReleased(int key) {
		keyCode = 0;
	}

	/** @return 0 to n-1 */
	public static int random(int n) {
		return random.nextInt(n);
	}

	public static void setState(int newState) {
		state = newState;
	}

	/**
	 * @param face   font face as Font numbers it, shifted right by 5 (0 system)
	 * @param size   text height in pixels; under 12 the small font, under 16 the medium
	 * @param outline 0 for none, else a one-pixel dark outline around the text
	 */
	public static void setTextStyle(int face, int size, int outline) {
		font = Font.getFont(face << 5, Font.STYLE_BOLD, size < 12 ? Font.SIZE_SMALL : size < 16 ? Font.SIZE_MEDIUM : Font.SIZE_LARGE);
		LibGame.outline = outline;
	}

	/** draws text with its top left corner at x, y in colour 0 (white) or 1 (yellow) */
	public static void drawText(String text, int x, int y, int color) {
		graphics.setFont(font);
		graphics.setColor(0);
		for (int d = -1; outline != 0 && d <= 1; d += 2) {
			graphics.drawString(text, x + d, y, Graphics.TOP | Graphics.LEFT);
			graphics.drawString(text, x, y + d, Graphics.TOP | Graphics.LEFT);
		}
		graphics.setColor(TEXT_COLORS[color]);
		graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * draws one line across the screen at height y in colour 0 (white) or 1 (yellow); align 0 puts it
	 * at the left edge, 2 in the centre, 4 at the right edge
	 */
	public static void drawTextLine(String text, int color, int y, int align) {
		drawText(text, (screenWidth - font.stringWidth(text)) * align / 4, y, color);
	}
}
