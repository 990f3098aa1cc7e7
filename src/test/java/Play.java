import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;

/**
 * Drives the game that the host started: ticks it with a chosen frame time, places the turtle and
 * reads the training's private parts.
 */
public class Play {

	static GameMIDlet midlet() {
		return (GameMIDlet) MIDletBridge.getCurrentMIDlet();
	}

	/** the running game, its loop stopped so that only the tests tick it */
	static Game game() throws Exception {
		Game game = midlet().game;
		if (game.running) {
			game.running = false;
			Thread.sleep(300);
		}
		return game;
	}

	/** starts a new run as after game over and, for a level above 0, goes on to that level */
	static AgilityTraining level(int level) throws Exception {
		Game game = game();
		Game.paused = false;
		LibGame.keyCode = 0;
		Game.turtleFlags[0] = false;
		AgilityTraining.attackExecuted = false;
		AgilityTraining.lowAttackExecuted = false;
		LibGame.setState(Game.STATE_GAME_OVER);
		tick(0);
		if (level > 0) {
			AgilityTraining.currentLevel = level - 1;
			game.startNextLevel();
		}
		return game.carManager;
	}

	/** one tick of the game loop after a frame of ms milliseconds (200 at most) */
	static void tick(int ms) throws Exception {
		AgilityTraining.lastFrameTime = System.currentTimeMillis() - ms;
		game().update();
	}

	/** the training's private field */
	static Object get(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static void set(Object owner, String name, Object value) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}

	static Car[] cars() throws Exception {
		return (Car[]) get(game().carManager, "cars");
	}

	/** the first car of one of the given types */
	static Car car(int typeA, int typeB) throws Exception {
		Car cars[] = cars();
		for (int i = 0; i < cars.length; i++)
			if (cars[i].carType == typeA || cars[i].carType == typeB)
				return cars[i];
		throw new AssertionError("no car of type " + typeA);
	}

	/** the turtle position in pixels */
	static int x() {
		return Game.turtleValues[0] >> 4;
	}

	static int y() {
		return Game.turtleValues[1] >> 4;
	}

	/** places the turtle at x and its feet height pixels above the top of the car, in view */
	static void above(Car car, int x, int height) {
		Game.turtleValues[0] = x << 4;
		Game.turtleValues[1] = (car.GetCollisionRect()[1] - 21 - height) << 4;
		AgilityTraining.cameraY = (y() - 10) << 4;
	}

	/** drops the turtle onto the middle of the car from the height and ticks until it lands */
	static void landOn(Car car, int height) throws Exception {
		int rect[] = car.GetCollisionRect();
		above(car, (rect[0] + rect[2]) / 2, height);
		for (int i = 0; i < 50 && (i == 0 || airborne()); i++)
			tick(30);
	}

	/** ticks until the turtle stands idle on a car that no longer tilts */
	static void settle() throws Exception {
		AgilityTraining training = game().carManager;
		while (airborne() || training.turtleState != AgilityTraining.TURTLE_STATE_IDLE)
			tick(30);
		tick(200);
		tick(30);
	}

	static boolean airborne() throws Exception {
		return ((Boolean) get(game().carManager, "airborne")).booleanValue();
	}

	/** paints a frame as the host would and returns its pixels */
	static int[] paint() throws Exception {
		int w = LibGame.screenWidth, h = LibGame.screenHeight;
		Image image = Image.createImage(w, h);
		game().paint(image.getGraphics());
		int rgb[] = new int[w * h];
		image.getRGB(rgb, 0, w, 0, 0, w, h);
		return rgb;
	}

	/** counts the pixels of a colour in rows top to bottom - 1 */
	static int count(int rgb[], int color, int top, int bottom) {
		int n = 0;
		for (int i = top * LibGame.screenWidth; i < bottom * LibGame.screenWidth; i++)
			if ((rgb[i] & 0xffffff) == color)
				n++;
		return n;
	}

	/** stands the turtle at x on the car whose top is carTop, in view, and ticks once */
	static void stand(int x, int carTop) throws Exception {
		Game.turtleValues[0] = x << 4;
		Game.turtleValues[1] = (carTop - 21) << 4;
		AgilityTraining.cameraY = (carTop - 80) << 4;
		tick(30);
	}

	/** the level's first object of a list (powerUps, enemies or mines) */
	static LevelObject first(String list) throws Exception {
		LevelObject objects[] = (LevelObject[]) get(game().carManager, list);
		for (int i = 0; i < objects.length; i++)
			if (objects[i] != null)
				return objects[i];
		throw new AssertionError("no " + list);
	}
}
