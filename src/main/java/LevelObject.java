/*
 * Models one placed level object, which is a pickup item, a bomb or an enemy, as a small state
 * machine driven by the shared AgilityTraining instance. Update and Draw both branch first on type
 * and then on objectState. The Start methods put the object into a sequence, Update then plays it
 * out using the owner's frameDelta, and the sequence ends in KILLED. Bombs fill particles through
 * spawnParticles, and both Update and Draw read it. Each update, an enemy reads the turtle's
 * collision rectangle so it can turn toward it, and attacks and explosions write turtleState and
 * stateTimer on the owner.
 */
import javax.microedition.lcdui.Graphics;

public class LevelObject
{
	public static final int OBJECT_ITEM_HEALTH = 1;
	public static final int OBJECT_ITEM_SPEED = 2;
	public static final int OBJECT_ITEM_STRENGTH = 3;
	public static final int OBJECT_BOMB = 10;
	public static final int OBJECT_ENEMY = 20;
	
	public static final int OBJECT_STATE_IDLE = 0;
	public static final int OBJECT_STATE_TURTLE_NEAR = 1;
	public static final int OBJECT_STATE_ATTACKING1 = 2;
	public static final int OBJECT_STATE_ATTACKING2 = 3;
	public static final int OBJECT_STATE_ATTACKING_IDLE = 4;
	public static final int OBJECT_STATE_BLOCKING = 5;
	public static final int OBJECT_STATE_DYING = 6;
	public static final int OBJECT_STATE_KILLED = 7;
	public static final int OBJECT_STATE_HIT = 8;

	public int objectState = OBJECT_STATE_IDLE;
	
	/**
	 * Alternates enemy sprite frames 11 and 12, and its length of six sets how many steps the
	 * death animation plays.
	 */
	private int[] dyingFrames = {
		11, 12, 11, 12, 11, 12
	};
	
	/* posX, posY, state */
	private int[][] particles = null;
	
	/**
	 * Position within dyingFrames while an enemy dies, reset to 0 by every Start method.
	 */
	private int frameIndex = 0;

	public int sequenceTimer = 0;
	
	/**
	 * For a bomb, this is the fuse frame 0 to 5. For a dying enemy, it is the sprite frame taken
	 * from dyingFrames.
	 */
	private int frame = 0;

	/**
	 * Starts at 0, which is IDLE, so the first attack picks its pose at random.
	 */
	private int previousState;

	public AgilityTraining agility;
	
	public int posX;
	public int posY;
	public int width;
	public int height;

	public int facing;
	public int hitPoints;
	
	public int type;
	
	public boolean hasAttacked = false;
	
	public LevelObject (Game game, AgilityTraining agility, int x, int y, int type) 
	{
		this.posX = x;
		this.posY = y;
		this.type = type;
		this.agility = agility;
		
		// Items use a fixed 23 by 23 box, and the other known types take their size from a sprite.
		// Any other type leaves width and height at 0.
		if (isItem()) {
			width = 23;
			height = 23;
		} else {
			switch (type) {
			case OBJECT_BOMB:
				width = Game.sprites[19].width;
				height = Game.sprites[19].height;
				break;
			case OBJECT_ENEMY:
				hitPoints = 2;	
				width = Game.sprites[12].width;
				height = Game.sprites[12].height;
				break;			
			}
		}
	}
	
	public void Update () {
		switch (type) {
		case OBJECT_ITEM_HEALTH: 
			break;
		case OBJECT_ITEM_SPEED:
			break;
		case OBJECT_ITEM_STRENGTH:
			break;
		case OBJECT_BOMB:
			if (objectState != OBJECT_STATE_DYING) {
				// The fuse frame advances once the timer passes 50, and it wraps from 5 back to 0.
				sequenceTimer += agility.frameDelta;
				if (sequenceTimer > 50) {
					frame++;
					frame = frame % 6;
					sequenceTimer = 0;
				}
			} else {
				sequenceTimer += agility.frameDelta;
				// Each step raises every started particle, stopping at 9, and a particle that
				// reaches 4 starts the next one. The loop reaches that next particle in the same
				// pass, so it begins at 2. Particles are filled by spawnParticles, which both bomb
				// Start methods call before setting DYING.
				if (sequenceTimer > 3) {
					for (int i = 0; i < particles.length; i++) {
						if (particles[i][2] != 0 && particles[i][2] < 9) {
							particles[i][2] += 1;
						}
						if (particles[i][2] == 4) {
							if (i < 3) {
								particles[i + 1][2] = 1;
							}
						}
					}
					
					// From spawn, the last particle reaches 4 on the ninth step. By then particle
					// 0 is at 9, and the others are at 8, 6 and 4.
					if (particles[3][2] == 4) {
						objectState = OBJECT_STATE_KILLED;
					}
					
					sequenceTimer = 0;
				}
			}
			
			break;
		case OBJECT_ENEMY:
			int[] selfRect = GetCollisionRect();
			int[] turtleRect = agility.CreateCollisionRectTurtle();
			// Horizontal centers are taken from the left and right edges. Facing 2 means the
			// turtle is to the right, and Draw then picks sprite 12.
			int selfCenter = (selfRect[0] + selfRect[2]) >> 1;
			int turtleCenter = (turtleRect[0] + turtleRect[2]) >> 1;
			
			if (turtleCenter > selfCenter) {
				facing = 2;
			} else {
				facing = 1;
			}
			
			switch (objectState) {
			case OBJECT_STATE_IDLE:
				sequenceTimer += agility.frameDelta;
				
				// After an attack, the enemy stays flagged for more than 1000 units of idle time
				// before the flag clears.
				if (hasAttacked && sequenceTimer > 1000) {
					hasAttacked = false;
					sequenceTimer = 0;
				}
	
				break;
			case OBJECT_STATE_ATTACKING1:
			case OBJECT_STATE_ATTACKING2:
				sequenceTimer += agility.frameDelta;
				
				// The attack pose is held for more than 300 units, and previousState keeps it so
				// StartAttackSequence can alternate.
				if (sequenceTimer > 300) {
					previousState = objectState;
					objectState = OBJECT_STATE_IDLE;
					sequenceTimer = 0;
					frameIndex = 0;
					hasAttacked = true;
				}
				
				break;
			case OBJECT_STATE_ATTACKING_IDLE:
				sequenceTimer += agility.frameDelta;
				
				if (sequenceTimer > 300) {
					previousState = objectState;
					objectState = OBJECT_STATE_IDLE;
					sequenceTimer = 0;
					frameIndex = 0;
					hasAttacked = true;
				}
				
				break;
			case OBJECT_STATE_DYING:
				sequenceTimer += agility.frameDelta;

				if (sequenceTimer > 100) {
					frameIndex += 1;
					// Six frames of at least 100 units each are shown, starting from
					// dyingFrames[0], which StartDyingSequence sets. After that the enemy becomes
					// KILLED.
					if (frameIndex >= dyingFrames.length) {
						frameIndex = 0;
						objectState = OBJECT_STATE_KILLED;
						sequenceTimer = 0;
					} else {
						frame = dyingFrames[frameIndex];
						sequenceTimer = 0;
					}
				}
				
				break;
			case OBJECT_STATE_HIT:
				// The timer is checked before it is added to, so the hit pose lasts one more
				// update after passing 100.
				if (sequenceTimer > 100) {
					objectState = OBJECT_STATE_IDLE;
					sequenceTimer = 0;
				}
				
				sequenceTimer += agility.frameDelta;
				
				break;
			}
		}
	}	
	
	public void Draw (Graphics g) {
		int x = (posX - AgilityTraining.cameraX);
		// cameraY is shifted right by 4, which divides it by 16, while cameraX is used as is.
		int y = (posY - (AgilityTraining.cameraY >> 4));
		
		switch (type) {
		case OBJECT_ITEM_HEALTH:
			Game.drawImage(22, x, y);
			break;
		case OBJECT_ITEM_SPEED:
			Game.drawImage(23, x, y);
			break;
		case OBJECT_ITEM_STRENGTH:
			Game.drawImage(Game.strengthImageOffset + 8, x, y);
			break;
		case OBJECT_BOMB:
			
			if (objectState != OBJECT_STATE_DYING) {
				if (objectState != OBJECT_STATE_KILLED) {
					Game.sprites[19].draw(g, 0, x, (y + 2));
					
					// Frame 5 draws no fuse sprite, which makes the fuse blink once per cycle.
					if (frame < 5) {
						Game.sprites[20].draw(g, frame, (x + 2), (y + 6));
					}
				}
			} else {
				for (int i = 0; i < particles.length; i++) {
					/* draw particle at particles[i][0], particles[i][1] */
					if (particles[i][2] > 0 && particles[i][2] < 8) {
						// Particle values 1 to 7 are used as sprite frames. Unstarted particles at
						// 0 and finished ones at 8 or 9 are not drawn.
						Game.sprites[21].draw(g, particles[i][2], (particles[i][0] - AgilityTraining.cameraX), 
								(particles[i][1] - (AgilityTraining.cameraY >> 4)));
					}
				}
			}
			break;
		case OBJECT_ENEMY:
			Jamai spriteEnemy;
			
			if (facing == 2) {
				spriteEnemy = Game.sprites[12];
			} else {
				spriteEnemy = Game.sprites[13];
			}
			
			switch (objectState) {
			case OBJECT_STATE_IDLE:
			case OBJECT_STATE_ATTACKING_IDLE:
				spriteEnemy.draw(g, 0, x, y);
				break;	
			case OBJECT_STATE_TURTLE_NEAR:
				/* nothing is drawn in this state */
				break;
			case OBJECT_STATE_ATTACKING1:
				spriteEnemy.draw(g, 7, x, y);
				break;
			case OBJECT_STATE_ATTACKING2:
				spriteEnemy.draw(g, 8, x, y);
				break;
			case OBJECT_STATE_BLOCKING:
				spriteEnemy.draw(g, 13, x, y);
				break;
			case OBJECT_STATE_DYING:
				spriteEnemy.draw(g, frame, x, y);
				break;
			case OBJECT_STATE_HIT:
				spriteEnemy.draw(g, 12, x, y);
				break;
			}
			break;
		}
	}
	
	public void StartAttackSequence() {
		sequenceTimer = 0;

		// Consecutive attacks alternate between the two poses. After any other state, one pose is
		// chosen at random.
		if (previousState == OBJECT_STATE_ATTACKING1) {
			objectState = OBJECT_STATE_ATTACKING2;
		} else if (previousState == OBJECT_STATE_ATTACKING2) {
			objectState = OBJECT_STATE_ATTACKING1;
		} else {
			if (LibGame.random(2) == 0) {
				objectState = OBJECT_STATE_ATTACKING1;
			} else {
				objectState = OBJECT_STATE_ATTACKING2;
			}
		}
		
		// Starting an attack hits the turtle at once and restarts its state timer.
		agility.turtleState = AgilityTraining.TURTLE_STATE_HIT;
		agility.stateTimer = 0;
	}
	
	public void StartDyingSequence() {
		objectState = OBJECT_STATE_DYING;
		frameIndex = 0;
		// The first dying frame is set here so Draw shows it before Update first advances.
		frame = dyingFrames[frameIndex];
		sequenceTimer = 0;
	}

	public void StartExplodingSequence() {
		objectState = OBJECT_STATE_DYING;
		spawnParticles();
		agility.turtleState = AgilityTraining.TURTLE_STATE_HIT;
		agility.stateTimer = 0;
		frameIndex = 0;
		sequenceTimer = 0;
	}
	
	/**
	 * Plays the same particle sequence as an explosion, but it does not change the turtle's state.
	 */
	public void StartMineDisabledSequence() {
		objectState = OBJECT_STATE_DYING;
		spawnParticles();
		frameIndex = 0;
		sequenceTimer = 0;
	}
	
	private boolean isItem() {
		if (((type == OBJECT_ITEM_HEALTH) || (type == OBJECT_ITEM_SPEED) || (type == OBJECT_ITEM_STRENGTH))) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns left, top, right and bottom. The enemy box comes from the offsets and size of sprite
	 * 12's frame 0, widened by 18 on each side. For example, a frame 30 wide gives a box 66 wide.
	 */
	public int[] GetCollisionRect () {
		int rect[] = new int[4];
		
		if (type == OBJECT_ENEMY) {
			rect[0] = posX + Game.sprites[12].xOffsets[0];
			rect[1] = posY + Game.sprites[12].yOffsets[0];
			rect[2] = rect[0] + Game.sprites[12].frames[0].getWidth();
			rect[3] = rect[1] + Game.sprites[12].frames[0].getHeight();
			rect[0] -= 18;
			rect[2] += 18;
		} else {
			rect[0] = posX;
			rect[1] = posY;
			rect[2] = rect[0] + width;
			rect[3] = rect[1] + height;
		}
		
		return rect;
	}
	
	private void spawnParticles () {
		particles = new int[4][3];
		
		// Four particles are placed at diagonal points about 10 pixels from the center and shifted
		// by half the particle sprite's width. Only particle 0 starts active.
		int centerX = posX + (width >> 1);
		int centerY = posY + (height >> 1);
		int halfWidth = Game.sprites[21].width >> 1;
		
		particles[0][0] = centerX - (10 + halfWidth);
		particles[0][1] = centerY - (10 + halfWidth);
		
		particles[1][0] = centerX + (10 - halfWidth);
		particles[1][1] = centerY + (10 - halfWidth);
		
		particles[2][0] = centerX - (10 + halfWidth);
		particles[2][1] = centerY + (10 - halfWidth);
		
		particles[3][0] = centerX + (10 - halfWidth);
		particles[3][1] = centerY - (10 + halfWidth);
		
		particles[0][2] = 1;
	}
}
