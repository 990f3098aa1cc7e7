import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game, and passes the host's pause and end on to it.
 */
public class GameMIDlet extends MIDlet {

	Game game;

	protected void startApp() {
		Game.paused = false;
		if (game != null)
			return;
		try {
			game = new Game(this);
		} catch (Exception e) {
			e.printStackTrace();
			notifyDestroyed();
			return;
		}
		Display.getDisplay(this).setCurrent(game);
		new Thread(game).start();
	}

	protected void pauseApp() {
		Game.paused = true;
	}

	protected void destroyApp(boolean unconditional) {
		if (game != null)
			game.running = false;
	}
}
