import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The main game class: loads the sprites, the item images and the texts, holds the player and runs
 * the agility training.
 */
public class Game extends LibGame {

	/** state that runs the agility training */
	public static final int STATE_AGILITY = 33;
	/** state set after game over: a new run starts */
	public static final int STATE_GAME_OVER = 24;

	public static Jamai[] sprites = new Jamai[26];
	/** item images: 22 health, 23 speed, strengthImageOffset + 8 strength */
	public static Jamai[] images = new Jamai[24];
	public static int strengthImageOffset = 0;
	/** the player: 0 x, 1 y, both in 1/16 px; 5 energy */
	public static int[] turtleValues = new int[6];
	/** the player: 0 facing right, 1 shield */
	public static boolean[] turtleFlags = new boolean[2];
	public static int energyLossColor = 0xff0000;
	public static int energyFillColor = 0x00ff00;
	/** true while the MIDlet is paused; nothing is updated then */
	public static boolean paused = false;
	private static String[] texts = new String[34];

	public int score = 0;
	/** the running agility training, which orders and moves the cars */
	public AgilityTraining carManager;
	/** level type 0 to 3, from the MIDlet's Level-Type attribute */
	private int levelType = 0;

	public Game(MIDlet midlet) throws Exception {
		String type = midlet.getAppProperty("Level-Type");
		if (type != null)
			levelType = Integer.parseInt(type.trim());
		loadTexts();
		int packed[] = { 2, 4, 6, 8, 12, 19, 20, 21, 22, 23, 24, 25 };
		for (int i = 0; i < packed.length; i++)
			sprites[packed[i]] = new Jamai("/sprite" + packed[i] + ".spr", 0, null, null);
		for (int i = 3; i <= 9; i += 2)
			sprites[i] = new Jamai(sprites[i - 1], true);
		sprites[13] = new Jamai(sprites[12], true);
		sprites[0] = new Jamai("/background.png", 0, null, null);
		images[8] = new Jamai("/item8.png", 0, null, null);
		images[22] = new Jamai("/item22.png", 0, null, null);
		images[23] = new Jamai("/item23.png", 0, null, null);
		carManager = new AgilityTraining(this, levelType);
		setState(STATE_AGILITY);
	}

	/** reads the text table: one "id=text" line a text */
	private void loadTexts() throws Exception {
		InputStream in = getClass().getResourceAsStream("/texts.txt");
		StringBuffer line = new StringBuffer();
		int c;
		while ((c = in.read()) != -1) {
			if (c != '\n') {
				line.append((char) c);
				continue;
			}
			String text = line.toString();
			int split = text.indexOf('=');
			texts[Integer.parseInt(text.substring(0, split))] = text.substring(split + 1);
			line.setLength(0);
		}
		in.close();
	}

	public static String getText(int id) {
		return texts[id];
	}

	/** raises the level and makes it, score kept */
	public void startNextLevel() {
		AgilityTraining.currentLevel++;
		carManager = new AgilityTraining(this, levelType);
	}

	protected void update() {
		if (paused)
			return;
		if (state == STATE_GAME_OVER) {
			AgilityTraining.currentLevel = 0;
			AgilityTraining.cameraX = 0;
			AgilityTraining.cameraY = 0;
			score = 0;
			carManager = new AgilityTraining(this, levelType);
			setState(STATE_AGILITY);
		}
		carManager.AgilityUpdate();
	}

	protected void draw(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		carManager.AgilityPaint(g);
	}

	protected void keyPressed(int key) {
		super.keyPressed(key);
		int action = getGameAction(key);
		if (action == FIRE || key == KEY_NUM5)
			AgilityTraining.attackExecuted = true;
		if (action == DOWN || key == KEY_NUM8)
			AgilityTraining.lowAttackExecuted = true;
	}

	/** draws the standing turtle at its position, facing as turtleFlags[0] says */
	public static void drawTurtleIdle() {
		int x = (turtleValues[0] >> 4) - 64 - AgilityTraining.cameraX;
		int y = (turtleValues[1] >> 4) - 71 - (AgilityTraining.cameraY >> 4);
		int right = turtleFlags[0] ? 1 : 0;
		for (int i = 2; i <= 8; i += 2)
			sprites[i + right].draw(graphics, 0, x, y);
	}

	/** draws item image id at x, y */
	public static void drawImage(int id, int x, int y) {
		images[id].draw(graphics, 0, x, y);
	}
}
