/*
 * Tests for the game's rules, played on the running game through Play helpers that tick it by a
 * chosen number of milliseconds, place the turtle and read private fields. They set keys and
 * static fields directly, then assert on state that Game, LibGame and AgilityTraining share as
 * statics: energy in turtleValues[5], positions in 1/16 px, cameraY, turtle and object states,
 * score and car order. Because that state persists across tests in the one running MIDlet, tests
 * that hold a key write keyCode back to 0 when they finish. The private helpers find free room
 * from collision rectangles read as left, top, right, bottom.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.jar.Manifest;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

/** The game's jobs J1 to J10, played in the Headless host through the MIDlet that it started. */
@RunWith(InHost.class)
public class GameTest {

	/**
	 * The two LibGame text colours, 0 and 1, matched against painted pixels by Play.count.
	 */
	private static final int WHITE = 0xffffff, YELLOW = 0xffff00;

	@Test
	public void j1StartShowsLevelZeroHudAndIntroThenScrolls() throws Exception {
		Game game = Play.game();
		assertSame(game, Display.getDisplay(Play.midlet()).getCurrent());
		Play.level(0);
		assertEquals(33, LibGame.state);
		assertEquals(0, AgilityTraining.currentLevel);
		Car cars[] = Play.cars();
		// Level 0 has 229 cars; the first is a large car at 0, 86, and the turtle starts
		// mid-screen with the full 60 energy.
		assertEquals(229, cars.length);
		assertEquals(0, cars[0].xPos);
		assertEquals(86, cars[0].yPos);
		assertEquals(Car.CAR_LARGE, cars[0].carType);
		assertEquals(LibGame.screenWidth / 2, Play.x());
		assertTrue(Play.y() <= 1);
		assertEquals(60, Game.turtleValues[5]);

		int screen[] = Play.paint();
		assertTrue("energy bar", Play.count(screen, WHITE, 2, 3) > 40);
		assertTrue("score and count-down", Play.count(screen, YELLOW, 0, 15) > 10);
		assertTrue("intro lines", Play.count(screen, WHITE, 60, 130) > 50);
		// 13 ticks of 200 ms make 2.6 s, just past the 2.5 s for which the intro lines show.
		for (int t = 0; t < 13; t++)
			Play.tick(200);
		screen = Play.paint();
		assertEquals("no intro after 2.5 s", 0, Play.count(screen, WHITE, 60, 130));
		assertTrue("the standing turtle", Play.count(screen, 0x28aa28, 0, 176) > 300);
		assertTrue("cars", Play.count(screen, 0xc82828, 0, 176) + Play.count(screen, 0x2850c8, 0, 176)
				+ Play.count(screen, 0xdcbe1e, 0, 176) > 3000);
		// Six more ticks bring the run to 3.8 s with the view not yet moved; three more reach 4.4
		// s, past the 4 s start of scrolling.
		for (int t = 0; t < 6; t++)
			Play.tick(200);
		assertEquals(0, AgilityTraining.cameraY);
		Play.tick(200);
		Play.tick(200);
		Play.tick(200);
		assertTrue("scrolls after 4 s", AgilityTraining.cameraY > 0);
	}

	@Test
	public void j2WalksWithBothKeysFallsAndLandsHard() throws Exception {
		AgilityTraining training = Play.level(0);
		Play.settle();
		int x = Play.x();
		// LibGame.keyPressed stores the game action RIGHT as -103, the same value written directly
		// when the turtle is pushed against a car below.
		Play.game().keyPressed(-4); // the joystick's right
		Play.tick(30);
		Play.tick(30);
		assertEquals(AgilityTraining.TURTLE_STATE_WALKING_RIGHT, training.turtleState);
		assertTrue(Game.turtleFlags[0]);
		// Two 30 ms walking ticks of 50 each in 1/16 px add 100.
		assertEquals(x * 16 + 100, Game.turtleValues[0]);
		Play.tick(30);
		assertEquals("walking frames", 1, training.turtleWalkingState);
		Play.game().keyReleased(-4);
		Play.game().keyPressed(52); // 4 walks left
		Play.tick(30);
		assertEquals(AgilityTraining.TURTLE_STATE_WALKING_LEFT, training.turtleState);
		// Ten 200 ms ticks give the turtle 2 s to reach the level's left edge at 15 px.
		for (int t = 0; t < 10; t++)
			Play.tick(200);
		assertEquals("the level's left edge", 15, Play.x());
		Play.game().keyReleased(52);
		Play.tick(30);
		assertEquals(AgilityTraining.TURTLE_STATE_IDLE, training.turtleState);

		// a car beside the falling turtle stops it
		Car car = null;
		int rect[] = null;
		// The search runs until some car has at least 31 px free to its left; rect[0] > 60 keeps
		// that area clear of the left edge at 15.
		for (int i = 0; car == null; i++) {
			rect = Play.cars()[i].GetCollisionRect();
			if (rect[0] > 60 && free(rect[0] - 31, rect[1], rect[0] - 1, rect[3]))
				car = Play.cars()[i];
		}
		// The turtle is put 16 px left of the car and 2 px below its top, so it is beside the car
		// and falling; cameraY, kept in 1/16 px, places the car 80 px below the view's top.
		Game.turtleValues[0] = (rect[0] - 16) << 4;
		Game.turtleValues[1] = (rect[1] + 2) << 4;
		AgilityTraining.cameraY = (rect[1] - 80) << 4;
		LibGame.keyCode = -103;
		Play.tick(30);
		assertEquals(rect[0] - 16, Play.x());
		LibGame.keyCode = 0;

		// a fall of over a second lands hard and costs energy
		car = under(200);
		rect = car.GetCollisionRect();
		Play.above(car, (rect[0] + rect[2]) / 2, 200);
		int energy = Game.turtleValues[5];
		// Ticks run while the turtle is in the air and also while it is still idle after being
		// placed, so the loop stops on the first landing state.
		while (Play.airborne() || training.turtleState == AgilityTraining.TURTLE_STATE_IDLE)
			Play.tick(30);
		assertEquals(AgilityTraining.TURTLE_STATE_HIT_FALL, training.turtleState);
		// Standing on a car puts the turtle's y 21 px above the car's top.
		assertEquals(rect[1] - 21, Play.y());
		Play.tick(200);
		Play.tick(30);
		assertEquals(AgilityTraining.TURTLE_STATE_LANDED, training.turtleState);
		// After the 230 ms of HIT_FALL the turtle is LANDED with at least 10 energy lost.
		assertTrue(Game.turtleValues[5] <= energy - 10);

		// a short fall is a plain landing
		Play.above(car, (rect[0] + rect[2]) / 2, 30);
		energy = Game.turtleValues[5];
		while (Play.airborne() || training.turtleState == AgilityTraining.TURTLE_STATE_IDLE)
			Play.tick(30);
		assertEquals(AgilityTraining.TURTLE_STATE_LANDED, training.turtleState);
		assertEquals(energy, Game.turtleValues[5]);
	}

	/** no car's collision rectangle overlaps the area */
	private static boolean free(int left, int top, int right, int bottom) throws Exception {
		Car cars[] = Play.cars();
		for (int i = 0; i < cars.length; i++) {
			int r[] = cars[i].GetCollisionRect();
			if (r[0] <= right && r[2] >= left && r[1] <= bottom && r[3] >= top)
				return false;
		}
		return true;
	}

	/** a plain car with room for a fall of the height onto its middle, in view */
	private static Car under(int height) throws Exception {
		// The loop has no end bound and relies on a match; carType <= CAR_SMALL picks the plain
		// types, and rect[1] > height + 50 keeps the fall's start within view.
		Car cars[] = Play.cars();
		for (int i = 0;; i++) {
			int rect[] = cars[i].GetCollisionRect();
			int middle = (rect[0] + rect[2]) / 2;
			// The checked room is 30 px wide, from height + 30 px above the car's top down to 1 px
			// above it.
			if (cars[i].carType <= Car.CAR_SMALL && rect[1] > height + 50
					&& free(middle - 15, rect[1] - height - 30, middle + 15, rect[1] - 1))
				return cars[i];
		}
	}

	@Test
	public void j3DropDownCarSinksTwoRowsAndCarsStayOrdered() throws Exception {
		Play.level(0);
		Car car = Play.car(Car.CAR_SMALL_DROPDOWN, Car.CAR_LARGE_DROPDOWN);
		int top = car.yPos;
		// After 40 ticks of 30 ms, 1.2 s, the dropped car has come to rest 86 px lower, the height
		// that the score counts as two rows, carrying the turtle down.
		Play.landOn(car, 30);
		assertTrue(car.isDroppingDown);
		for (int t = 0; t < 40; t++)
			Play.tick(30);
		assertEquals(top + 86, car.yPos);
		assertFalse(car.isDroppingDown);
		assertOrdered(Play.cars());
		assertFalse("the turtle went down with it", Play.airborne());
		assertEquals(car.GetCollisionRect()[1] - 21, Play.y());
	}

	/** every drop-down car, dropped in turn in each layout, keeps the cars sorted by row, then x */
	@Test
	public void carOrderAfterEveryDropDown() throws Exception {
		for (int level = 0; level < 4; level++) {
			Play.level(level);
			Car cars[] = Play.cars();
			for (int i = 0; i < cars.length; i++) {
				Car car = cars[i];
				// Only cars whose drop stays above the lowest car's row are dropped; one
				// Update(400) step follows, then the whole array must still be sorted.
				if (car.dropDownOnCollision && car.yPos + 86 < cars[cars.length - 1].yPos) {
					car.InitiateDropDown();
					car.Update(400);
					assertOrdered(Play.cars());
				}
			}
		}
	}

	/**
	 * Sorted by yPos, then by xPos within a row; equal x passes.
	 */
	private static void assertOrdered(Car cars[]) {
		for (int i = 1; i < cars.length; i++)
			assertTrue("car " + i, cars[i - 1].yPos < cars[i].yPos
					|| cars[i - 1].yPos == cars[i].yPos && cars[i - 1].xPos <= cars[i].xPos);
	}

	@Test
	public void carsTiltCarryAndSweepWithTheirRow() throws Exception {
		Play.level(0);
		Car plain = under(100);
		// A 100 px fall makes the plain car tilt and sink below originalY; after 21 more ticks,
		// 630 ms, it is back at originalY.
		Play.landOn(plain, 100);
		assertTrue(plain.isTilting);
		Play.tick(30);
		assertTrue("sinks while tilting", plain.yPos > plain.originalY);
		for (int t = 0; t < 20; t++)
			Play.tick(30);
		assertFalse(plain.isTilting);
		assertEquals(plain.originalY, plain.yPos);

		// a moving car carries the turtle standing on it
		Car moving = Play.car(Car.CAR_SMALL_MOVE, Car.CAR_LARGE_MOVE);
		Play.landOn(moving, 30);
		assertSame(moving, Play.game().carManager.movingCar);
		int carX = moving.xPos, x = Game.turtleValues[0];
		for (int t = 0; t < 10; t++)
			Play.tick(30);
		assertTrue(moving.xPos != carX);
		// The turtle's move, turned to px by integer division, may differ from the car's by 1
		// through truncation.
		assertTrue("carried", Math.abs((Game.turtleValues[0] - x) / 16 - (moving.xPos - carX)) <= 1);

		// landing on a drop-move car sets it and the others of its row sweeping
		Car dropMove = Play.car(Car.CAR_SMALL_DROPMOVE, Car.CAR_LARGE_DROPMOVE);
		Car cars[] = Play.cars();
		assertFalse(dropMove.isMoving);
		Play.landOn(dropMove, 30);
		// Every car of the drop-move car's original row must have isMoving equal to carType >=
		// CAR_LARGE_DROPMOVE; the car itself is then expected to move left.
		for (int i = 0; i < cars.length; i++)
			if (cars[i].originalY == dropMove.originalY)
				assertEquals(cars[i].carType >= Car.CAR_LARGE_DROPMOVE, cars[i].isMoving);
		carX = dropMove.xPos;
		for (int t = 0; t < 10; t++)
			Play.tick(30);
		assertTrue(dropMove.xPos < carX);
	}

	@Test
	public void j4PowerUpsHealSpeedUpAndStrengthen() throws Exception {
		AgilityTraining training = Play.level(0);
		LevelObject item = Play.first("powerUps");
		item.type = LevelObject.OBJECT_ITEM_HEALTH;
		Game.turtleValues[5] = 40;
		// A health item gives 50 points and 15 energy, 40 to 55; a second one is capped at 60.
		assertEquals(50, pickUp(item));
		assertEquals(55, Game.turtleValues[5]);
		assertTrue(Play.first("powerUps") != item);

		item = Play.first("powerUps");
		item.type = LevelObject.OBJECT_ITEM_HEALTH;
		pickUp(item);
		assertEquals("capped", 60, Game.turtleValues[5]);

		item = Play.first("powerUps");
		item.type = LevelObject.OBJECT_ITEM_SPEED;
		assertEquals(50, pickUp(item));
		// Speed makes a walking tick 1.5 times as long, 75 instead of 50, for 3 s (15 ticks of 200
		// ms).
		assertEquals("x1.5 walking", 75, walk(training));
		for (int t = 0; t < 15; t++)
			Play.tick(200);
		assertEquals("for 3 s", 50, walk(training));

		item = Play.first("powerUps");
		item.type = LevelObject.OBJECT_ITEM_STRENGTH;
		assertEquals(50, pickUp(item));
		assertTrue(Game.turtleFlags[1]);
		int rect[] = training.CreateAttackCollisionRectTurtle();
		// The attack reaches 35 + 8 px past the turtle's right side, x + 15, while the shield flag
		// is set.
		assertEquals("longer reach", 35 + 8, rect[2] - (Play.x() + 15));
		int x = Game.turtleValues[0];
		AgilityTraining.attackExecuted = true;
		Play.tick(30);
		// One attack tick with strength lunges 15 px, 240 in 1/16 px; the effect ends after 5 s.
		assertEquals("longer lunge", 15 * 16, Game.turtleValues[0] - x);
		for (int t = 0; t < 25; t++)
			Play.tick(200);
		assertFalse("for 5 s", Game.turtleFlags[1]);
	}

	/** touches the item; returns the points it gave, without those for the height */
	private static int pickUp(LevelObject item) throws Exception {
		// Points from rows descended while moving to the item are taken out at 50 a row: a rise of
		// 150 with heightScored up by 2 returns 50.
		int score = Play.game().score;
		int height = ((Integer) Play.get(Play.game().carManager, "heightScored")).intValue();
		touch(item);
		int rows = ((Integer) Play.get(Play.game().carManager, "heightScored")).intValue() - height;
		return Play.game().score - score - rows * 50;
	}

	/** places the turtle on the car under the object, on the object, and ticks */
	private static void touch(LevelObject object) throws Exception {
		// The turtle stands at the object's horizontal middle, one px below its bottom.
		Play.stand(object.posX + object.width / 2, object.posY + object.height + 1);
	}

	/** one 30 ms tick of walking right, in 1/16 px */
	private static int walk(AgilityTraining training) throws Exception {
		int x = Game.turtleValues[0];
		// 54 is digit 6's key code, held for one tick, then released so later ticks do not keep
		// walking.
		LibGame.keyCode = 54;
		Play.tick(30);
		LibGame.keyCode = 0;
		return Game.turtleValues[0] - x;
	}

	@Test
	public void j5EnemiesBlockOnLevelZeroAttackLaterAndDieOfTwoHits() throws Exception {
		Play.level(0);
		LevelObject enemy = Play.first("enemies");
		touch(enemy);
		assertEquals(LevelObject.OBJECT_STATE_BLOCKING, enemy.objectState);

		AgilityTraining training = Play.level(1);
		enemy = Play.first("enemies");
		touch(enemy);
		assertTrue(enemy.objectState == LevelObject.OBJECT_STATE_ATTACKING1
				|| enemy.objectState == LevelObject.OBJECT_STATE_ATTACKING2);
		assertEquals(AgilityTraining.TURTLE_STATE_HIT, training.turtleState);
		Play.tick(200);
		Play.tick(30);
		// An attack on level 1 costs 6 energy, seen after the 230 ms of the hit.
		assertEquals(60 - 6, Game.turtleValues[5]);

		// fire, within reach but out of touch: a hit, then a kill
		training = Play.level(0);
		enemy = Play.first("enemies");
		// 40 px right of the enemy, facing left: within the 35 + 15 px attack reach but not
		// touching.
		Play.stand(enemy.posX + enemy.width + 40, enemy.posY + enemy.height + 1);
		Play.settle();
		Game.turtleFlags[0] = false;
		int score = Play.game().score;
		// Both -5 and 53 (KEY_NUM5) are expected to make Game.keyPressed set attackExecuted: the
		// first as FIRE, the second through the KEY_NUM5 check.
		Play.game().keyPressed(-5);
		Play.tick(30);
		assertEquals(LevelObject.OBJECT_STATE_HIT, enemy.objectState);
		assertEquals(score, Play.game().score);
		Play.tick(150);
		Play.tick(30);
		assertEquals(LevelObject.OBJECT_STATE_IDLE, enemy.objectState);
		Play.game().keyPressed(53);
		Play.tick(30);
		assertEquals(LevelObject.OBJECT_STATE_DYING, enemy.objectState);
		// The second hit kills for 100 points; after 1.2 s of dying the enemy is gone from the
		// list.
		assertEquals(score + 100, Play.game().score);
		for (int t = 0; t < 8; t++)
			Play.tick(150);
		assertTrue(((LevelObject[]) Play.get(training, "enemies"))[0] != enemy);
		assertTrue(Play.first("enemies") != enemy);
	}

	/** a hit costs 8 after level 4; an enemy that attacked waits a second in idle before the next */
	@Test
	public void enemyAttackRules() throws Exception {
		AgilityTraining training = Play.level(5);
		LevelObject enemy = Play.first("enemies");
		touch(enemy);
		int first = enemy.objectState;
		for (int t = 0; t < 3; t++)
			Play.tick(150);
		// On level 5 a hit costs 8, 60 to 52.
		assertEquals(60 - 8, Game.turtleValues[5]);
		int idle = 0;
		// Idle time is counted in 100 ms steps while hasAttacked stays set; it must reach 1000,
		// and the next attack must be the other of the attack states numbered from ATTACKING1 up.
		for (; enemy.hasAttacked; idle += 100) {
			assertEquals(LevelObject.OBJECT_STATE_IDLE, enemy.objectState);
			Play.tick(100);
		}
		assertTrue(idle >= 1000);
		assertTrue("the other attack", enemy.objectState != first
				&& enemy.objectState >= LevelObject.OBJECT_STATE_ATTACKING1);
		assertEquals(AgilityTraining.TURTLE_STATE_HIT, training.turtleState);
	}

	@Test
	public void j6MinesExplodeOnTouchAndTheLowAttackDisablesThem() throws Exception {
		AgilityTraining training = Play.level(0);
		LevelObject mine = Play.first("mines");
		touch(mine);
		assertEquals(LevelObject.OBJECT_STATE_DYING, mine.objectState);
		assertEquals(AgilityTraining.TURTLE_STATE_HIT, training.turtleState);
		// The particle table is read by reflection and checked after eight ticks; the ninth kills
		// the mine, the tenth removes it.
		int particles[][] = (int[][]) Play.get(mine, "particles");
		for (int t = 0; t < 8; t++)
			Play.tick(30);
		assertEquals("the last particle starts on tick 7", 3, particles[3][2]);
		assertEquals(LevelObject.OBJECT_STATE_DYING, mine.objectState);
		Play.tick(30);
		assertEquals(LevelObject.OBJECT_STATE_KILLED, mine.objectState);
		assertEquals(60 - 6, Game.turtleValues[5]);
		Play.tick(30);
		assertTrue(Play.first("mines") != mine);

		Play.level(0);
		mine = Play.first("mines");
		Play.stand(mine.posX + mine.width + 30, mine.posY + mine.height + 1);
		Play.settle();
		Game.turtleFlags[0] = false;
		// -2 is expected to report DOWN, which makes Game.keyPressed set lowAttackExecuted; the
		// mine dies and energy stays at 60.
		Play.game().keyPressed(-2);
		Play.tick(30);
		assertEquals(LevelObject.OBJECT_STATE_DYING, mine.objectState);
		Play.tick(200);
		Play.tick(30);
		assertEquals("no hit", 60, Game.turtleValues[5]);
	}

	@Test
	public void j7TurtleLeftAboveTheViewEndsTheRunAndANewOneStarts() throws Exception {
		AgilityTraining training = Play.level(2);
		Play.game().score = 300;
		// The view's top goes 40 px below the turtle, leaving it above the view.
		AgilityTraining.cameraY = (Play.y() + 40) << 4;
		Play.tick(30);
		assertEquals(AgilityTraining.TURTLE_STATE_GAME_OVER, training.turtleState);
		assertTrue("game over", Play.count(Play.paint(), YELLOW, 70, 110) > 20);
		for (int t = 0; t < 10; t++)
			Play.tick(200);
		assertSame(training, Play.game().carManager);
		// The game-over screen lasts past 2 s; on the next ticks Game.update resets level, camera
		// and score and builds a new level 0 with 229 cars.
		Play.tick(200);
		Play.tick(30);
		assertTrue(training != Play.game().carManager);
		assertEquals(0, AgilityTraining.currentLevel);
		assertEquals(0, Play.game().score);
		assertEquals(229, Play.cars().length);
		Play.tick(30);
		assertEquals("the new run goes on", AgilityTraining.TURTLE_STATE_IDLE, Play.game().carManager.turtleState);
	}

	/** energy at 0 ends the run after a second, and input is ignored meanwhile */
	@Test
	public void noEnergyEndsTheRunAfterASecond() throws Exception {
		AgilityTraining training = Play.level(0);
		Play.settle();
		Game.turtleValues[5] = 0;
		// While energy is 0 each tick clears the held key; the run ends on the sixth 200 ms tick,
		// 1.2 s.
		for (int t = 0; t < 5; t++) {
			LibGame.keyCode = 54;
			Play.tick(200);
			assertEquals(0, LibGame.keyCode);
		}
		assertTrue(training.turtleState != AgilityTraining.TURTLE_STATE_GAME_OVER);
		Play.tick(200);
		assertEquals(AgilityTraining.TURTLE_STATE_GAME_OVER, training.turtleState);
	}

	/** the view speeds up with time and level; every two rows descended score 50 */
	@Test
	public void scrollSpeedAndHeightScore() throws Exception {
		// cameraY steps in 1/16 px during one 200 ms tick, at the given level and elapsed time.
		assertEquals(50, scroll(0, 0));
		assertEquals(50 + 38, scroll(0, 50000));
		assertEquals(50 + 6, scroll(1, 0));
		assertEquals(50 + 25 + 12, scroll(4, 0));

		Play.level(0);
		Car cars[] = Play.cars();
		Car low = cars[0];
		// Finds the first car at y 258 or lower; one at y 258 scores (258 + 10 - 21) / 86 * 50 =
		// 100.
		for (int i = 0; low.yPos < 86 * 3; i++)
			low = cars[i];
		Play.landOn(low, 30);
		assertEquals((low.yPos + 10 - 21) / 86 * 50, Play.game().score);
	}

	/** cameraY's step in one 200 ms tick at that level and elapsed time, scrolling */
	private static int scroll(int level, int elapsed) throws Exception {
		AgilityTraining training = Play.level(level);
		// elapsedTime is set 200 ms short, so the one tick brings it to the wanted value; the
		// turtle at 150 px stays below the view's top at 100 px.
		Play.set(training, "introFinished", Boolean.TRUE);
		Play.set(training, "elapsedTime", new Integer(elapsed - 200));
		Game.turtleValues[1] = 150 << 4;
		AgilityTraining.cameraY = 100 << 4;
		int camera = AgilityTraining.cameraY;
		Play.tick(200);
		return AgilityTraining.cameraY - camera;
	}

	@Test
	public void j8LevelCompleteAfterAMinuteOnACarThenTheNextLevel() throws Exception {
		AgilityTraining training = Play.level(0);
		Play.game().score = 250;
		Play.settle();
		// Past the 60 s mark, but the turtle is lifted 30 px, so the level completes only once it
		// lands on a car.
		Play.set(training, "elapsedTime", new Integer(60200));
		Game.turtleValues[1] -= 30 << 4;
		Play.tick(30);
		assertTrue("not in the air", training.turtleState != AgilityTraining.TURTLE_STATE_LEVEL_COMPLETED);
		while (Play.airborne())
			Play.tick(30);
		assertEquals(AgilityTraining.TURTLE_STATE_LEVEL_COMPLETED, training.turtleState);
		int screen[] = Play.paint();
		assertTrue("level complete", Play.count(screen, YELLOW, 70, 110) > 20);
		// The top 40 pixel rows are wholly black: nothing but the message is drawn.
		assertEquals("nothing else", LibGame.screenWidth * 40, Play.count(screen, 0, 0, 40));
		for (int t = 0; t < 10; t++)
			Play.tick(200);
		assertSame(training, Play.game().carManager);
		Play.tick(200);
		// After 2.2 s level 1 starts with 216 cars and the score kept; levels 2, 3 and 4 then hold
		// 139, 205 and 229.
		assertEquals(1, AgilityTraining.currentLevel);
		assertEquals(250, Play.game().score);
		assertEquals(216, Play.cars().length);
		assertEquals(Car.CAR_SMALL, Play.cars()[0].carType);
		int counts[] = { 139, 205, 229 };
		for (int i = 0; i < 3; i++) {
			Play.game().startNextLevel();
			assertEquals(counts[i], Play.cars().length);
		}
	}

	@Test
	public void j9LevelTypeFromTheJadAttribute() throws Exception {
		// The host's JAD manifest is reached through a private field so Level-Type can be set
		// before each new Game reads it.
		Field field = MIDletBridge.getMicroEmulator().getClass().getDeclaredField("jad");
		field.setAccessible(true);
		Manifest jad = (Manifest) field.get(MIDletBridge.getMicroEmulator());
		try {
			assertEquals(35, Play.get(new Game(Play.midlet()).carManager, "attackRange"));
			String values[] = { "attackRange", "attackDamage", "walkSpeed", "maxEnergy" };
			// Type 0 gives attackRange 35, type 1 attackDamage 2, type 2 walkSpeed 6, type 3
			// maxEnergy 70; the last Game built leaves energy at 70.
			int expected[] = { 35, 2, 6, 70 };
			for (int type = 0; type < 4; type++) {
				jad.getMainAttributes().putValue("Level-Type", "" + type);
				AgilityTraining training = new Game(Play.midlet()).carManager;
				assertEquals(new Integer(expected[type]), Play.get(training, values[type]));
			}
			assertEquals(70, Game.turtleValues[5]);
		} finally {
			// Removing the attribute makes later Games use level type 0.
			jad.getMainAttributes().remove(new java.util.jar.Attributes.Name("Level-Type"));
		}
	}

	@Test
	public void j10NothingMovesWhilePaused() throws Exception {
		AgilityTraining training = Play.level(0);
		LibGame.keyCode = 54;
		Play.tick(30);
		// pauseApp sets Game.paused, so update returns early and the held key moves nothing.
		MIDletBridge.getMIDletAccess(Play.midlet()).pauseApp();
		int x = Game.turtleValues[0], y = Game.turtleValues[1];
		Object elapsed = Play.get(training, "elapsedTime");
		Play.tick(200);
		assertEquals(x, Game.turtleValues[0]);
		assertEquals(y, Game.turtleValues[1]);
		assertEquals(elapsed, Play.get(training, "elapsedTime"));
		// startApp clears paused and, with the game already built, keeps it and its
		// AgilityTraining; the still-held key walks the turtle right.
		MIDletBridge.getMIDletAccess(Play.midlet()).startApp();
		assertSame(training, Play.game().carManager);
		Play.tick(30);
		assertTrue(Game.turtleValues[0] > x);
		LibGame.keyCode = 0;
	}
}
