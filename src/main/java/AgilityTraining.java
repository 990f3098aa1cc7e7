import javax.microedition.lcdui.Graphics;

/**
 * The agility training sub-game
 */
public class AgilityTraining {
	
	
	public static final int TURTLE_STATE_IDLE 			= 1;
	public static final int TURTLE_STATE_HIT				= 2;
	public static final int TURTLE_STATE_HIT_FALL		= 6;
	public static final int TURTLE_STATE_WALKING_RIGHT	= 3;
	public static final int TURTLE_STATE_WALKING_LEFT	= 4;
	public static final int TURTLE_STATE_LANDED 			= 5;	
	public static final int TIME_STATE_HIT 				= 200;   // time for which turtle in hit state
	public static final int TIME_WALK_FRAME				= 50;   // time per walking frame	
	public static final int TURTLE_STATE_LEVEL_COMPLETED     = 7;
	public static final int TURTLE_STATE_GAME_OVER     		   = 8;
	public static final int AGILITY_LEVEL_WIDTH       = 14;  // the level grid has 14 columns
	public static final int AGILITY_LEVEL_HEIGHT      = 120; // and 120 rows	
	public static final int AGILITY_BLOCK_WIDTH  	   = 32; // x size of a level grid block
	public static final int AGILITY_BLOCK_HEIGHT   	   = 43; // y size of a level grid block
	
	// The main game context
    public Game game;
    // Reference to the sprites, for easier access
	public  Jamai[] sprites;
	/**
	 * energy bar width currently displayed, shrinks slowly towards the real energy
	 */
	public static int displayEnergy = 0;
	//Timer used to draw HUD effects	
    public static int blinkTimer=0;
	/**
	 * lastFrameTime is static and is reset in the constructor, so the first frame of a level does
	 * not see the time spent elsewhere.
	 */
	public static long lastFrameTime = 0;
	public int frameDelta = 0; //roughly in ms
	
	// for easier access and faster gameplay, we save the level grid in a seperate array
	private byte levelGrid[][] = null;
	
	public int turtleState = TURTLE_STATE_IDLE;
	public int stateTimer=0;
	public int turtleWalkingState=0; // a state for walking animation of turtle, turtleState referes to direction
	private boolean airborne=false;	// indicates turtle in the air
	private int landDuration=0;  // period in ms for turtle animation while landing
	
	private int levelType=0;
	
	/**
	 * Boost lasts 3000 ms and shield lasts 5000 ms, counted in updateTurtle. Both end early on a
	 * hit.
	 */
	private int boostTimer=0;
	private boolean boostActive=false;
	private int shieldTimer=0;
	private boolean shieldActive=false;
	
	private boolean introFinished=false;
	private int introTimer=0;	
	
	public Car movingCar=null;
	
	// objects that can be encountered on the level
	private LevelObject powerUps[] = new LevelObject[0];
	private LevelObject enemies[] = new LevelObject[0];
	private LevelObject mines[] = new LevelObject[0];
	
	// the cars on level
	private Car cars[] = null;
	
	// the camera scrolling on the screen will adjust the position where the level
	// should be drawn
	public static int cameraX;
	/**
	 * cameraY is in 1/16 pixel units like the turtle position, while cameraX is in whole pixels.
	 * Every screen test shifts cameraY right by 4.
	 */
	public static int cameraY;
	
	//Adjustments according to level type
	private int walkSpeed=5;
	private int maxEnergy=60;
	private int attackRange=25;
	private int attackDamage=1;
	private int elapsedTime=0; //Current level time
	private int airTime=0;
	
    /**
     * These flags are set elsewhere and cleared in updateTurtle once handled.
     */
    public static boolean attackExecuted = false;
    public static boolean lowAttackExecuted = false;
	
	public static int currentLevel = 0;
	
	private static String titleText=null;
	private static String levelPrefix=null;
	private static String oddLevelText=null;
	private static String evenLevelText=null;
	private static String levelCompleteText=null;
	private static String gameOverText=null;
	
	private int heightScored = 0; //in units of two block rows, to calulate score by height reached
	
	// level layouts, each row is copied into every second row of the level grid
	private byte layoutOne[][] ={
									{2,0,2,0,2,0,1,0,0, 3,0,2,0,0},
									{2,0,0,0,0,2,0,2,0, 0,0,0,2,0},
									{2,0,0,0,0,2,0,2,0, 3,0,0,1,0},
									{2,0,0,0,0,2,0,2,0, 0,0,0,1,0},
									{2,0,2,0,0,0,0,1,0, 0,3,0,0,0},
									{0,5,0,0,0,0,0,1,0, 0,0,0,0,0},
									{2,0,2,0,0,0,0,2,0,  2,0,4,0,0},
									{2,0,0,0,0,2,0,2,0,  2,0,0,0,0},
									{2,0,0,0,0,0,6,0,0,  0,4,0,1,0},
									{2,0,0,0,0,2,0,1,0,  0,0,0,2,0},
									{8,0,0,0,0,0,8,0,0,  0,0,7,0,0},
									{8,0,0,0,0,0,0,8,0,  0,0,0,0,7},
									{8,0,0,0,0,8,0,0,0,  0,7,0,0,0},
									{2,0,3,0,0,1,0,0,4,  0,2,0,2,0},
									{2,0,0,0,0,0,0,0,0,  0,2,0,1,0},
									{1,0,0,4,0,0,0,0,3,  0,0,1,0,0},
									{1,0,0,0,0,0,0,0,0,  0,0,1,0,0},
									{0,2,0,4,0,0,0,0,3,  0,0,0,0,0},
									{1,0,0,0,0,0,0,0,0,  0,0,2,0,0},
									{1,0,0,1,0,0,3,0,0,  2,0,2,0,0},
									{0,0,0,3,0,0,0,0,0,  0,0,0,0,0},
									{0,0,0,0,0,0,1,0,0,  0,0,0,0,0},
								};

	private byte layoutTwo[][] ={
			{ 6, 0,0,0,2,0,2,0,2,0,0,0,6,0},
			{ 0, 8,0,0,0,0,0,0,0,7,0,0,0,0},
			{ 0, 0,8,0,0,0,0,0,7,0,0,0,0,0},
			{ 2, 0,1,0,0,3,0,0,1,0,0,1,0,0},
			{ 0, 0,0,2,0,0,0,0,2,0,0,0,0,0},
			{ 0, 0,7,0,0,0,0,0,0,0,0,0,0,0},
			{ 6, 0,0,0,0,1,0,0,0,0,0,0,0,0},
			{ 0, 0,0,0,6,0,0,0,1,0,0,2,0,0},
			{ 0, 6,0,0,0,1,0,0,0,0,6,0,0,0},
			{ 8, 0,0,0,0,0,0,0,0,8,0,0,0,0},
			{ 0, 0,8,0,0,0,0,8,0,0,0,0,0,0},
			{ 0, 0,0,0,7,0,0,0,0,0,0,0,0,0},
			{ 0, 0,0,0,0,3,0,0,2,0,1,0,0,0},
			{ 0, 0,1,0,0,0,0,0,2,0,0,0,0,0},
			{ 0, 8,0,0,0,0,0,0,0,7,0,0,0,0},
			{ 0, 0,8,0,0,0,0,0,7,0,0,0,0,0},
			{ 6, 0,0,0,2,0,4,0,1,0,0,4,0,0},
			{ 0, 0,0,0,0,0,0,0,0,0,0,0,0,0},
			{ 2, 0,3,0,0,2,0,1,0,0,1,0,0,0},
			{ 4, 0,0,0,0,0,0,0,0,0,0,0,0,0},
			{ 0, 0,3,0,0,0,0,0,0,0,0,0,0,0},
			{ 0, 0,0,0,0,0,0,0,0,0,0,0,0,0},
		};

	private byte layoutThree[][] ={
			{ 0, 0,1,0,0,1,0,0,2,0,0,0,0,0},
			{ 1, 0,0,1,0,3,0,0,2,0,1,0,0,0},
			{ 3, 0,1,0,0,0,0,0,0,1,0,0,4,0},
			{ 0, 0,0,1,0,0,2,0,0,0,0,0,0,0},
			{ 4, 0,1,0,0,1,0,0,1,0,0,4,0,0},
			{ 0, 0,0,0,0,1,0,0,1,0,0,0,0,0},
			{ 4, 0,1,0,0,1,0,0,1,0,0,0,0,0},
			{ 0, 0,1,0,0,3,0,0,2,0,1,0,0,0},
			{ 4, 0,1,0,0,0,0,0,2,0,4,0,0,0},
			{ 0, 0,1,0,0,2,0,3,0,0,0,0,0,0},
			{ 0, 1,0,0,1,0,0,0,0,0,1,0,0,0},
			{ 0, 1,0,0,0,0,6,0,0,0,0,1,0,0},
			{ 3, 0,0,1,0,0,1,0,0,1,0,0,0,0},
			{ 0, 0,0,0,0,6,0,0,0,0,0,1,0,0},
			{ 5, 0,0,0,0,0,0,1,0,0,1,0,0,0},
			{ 4, 0,1,0,0,1,0,0,0,0,6,0,0,0},
			{ 0, 0,2,0,0,0,6,0,0,0,0,1,0,0},
			{ 4, 0,1,0,0,1,0,0,1,0,0,4,0,0},
			{ 0, 0,1,0,0,1,0,0,1,0,0,0,0,0},
			{ 2, 0,3,0,0,1,0,0,2,0,1,0,0,0},
			{ 2, 0,0,0,0,1,0,0,1,0,0,4,0,0},
			{ 0, 0,0,0,0,1,0,0,1,0,0,0,0,0},
		};

	private byte layoutZero[][] ={
			{ 1, 0,0,1,0,0,2,0,2,0,3,0,0,0},
			{ 2, 0,4,0,1,0,0,1,0,0,0,0,0,0},
			{ 2, 0,0,0,2,0,2,0,1,0,0,4,0,0},
			{ 3, 0,0,1,0,0,1,0,0,2,0,0,0,0},
			{ 0, 0,0,1,0,0,2,0,2,0,3,0,0,0},
			{ 3, 0,0,2,0,2,0,1,0,0,0,0,0,0},
			{ 0, 0,0,1,0,0,2,0,0,0,6,0,0,0},
			{ 0, 6,0,0,0,1,0,0,1,0,0,1,0,0},
			{ 0, 0,2,0,2,0,4,0,1,0,0,1,0,0},
			{ 0, 0,0,1,0,0,0,0,2,0,2,0,0,0},
			{ 0, 0,0,1,0,0,1,0,0,2,0,4,0,0},
			{ 0, 0,0,1,0,0,2,0,1,0,0,0,0,0},
			{ 0, 0,7,0,0,0,0,0,0,7,0,0,0,0},
			{ 2, 0,2,0,2,0,2,0,4,0,1,0,0,0},
			{ 0, 0,0,4,0,1,0,0,0,0,2,0,0,0},
			{ 0, 0,0,0,0,2,0,2,0,0,0,0,0,0},
			{ 1, 0,0,1,0,0,2,0,2,0,3,0,0,0},
			{ 0, 0,0,0,1,0,0,1,0,0,0,0,0,0},
			{ 2, 0,1,0,0,2,0,2,0,4,0,1,0,0},
			{ 0, 6,0,0,0,0,1,0,0,0,0,2,0,0},
			{ 6, 0,0,0,0,1,0,0,2,0,2,0,0,0},
			{ 1, 0,0,1,0,0,2,0,0,0,0,0,1,0},
		};



	/**
	 * Constructor, needs the main Game context
	 * and a type of level mode
	 * @param lvltype level type: 0=longer attack range, 1=more attack damage, 2=faster walking, 3=more energy
	 */
	public AgilityTraining(Game gcontext,int lvltype)
	{
		game = gcontext;
		levelType=lvltype;
        // set a reference to the sprites
        sprites=game.sprites;  
        // set the last frame time
		lastFrameTime = System.currentTimeMillis();
		// loadLevel must run before the create methods, because they size and index their arrays
		// by cars.
		loadLevel();
		createPowerUps();
		createEnemies();
		createMines();
		// place the player horizontally centered at the top
		game.turtleValues[0] = (LibGame.screenWidth >> 1) << 4;
		game.turtleValues[1] = 0;
		
    	// customize for special level type, if any
    	switch (levelType) {
		case 0:
			attackRange = 35;
			break;
		case 1:
			attackDamage = 2;
			break;
		case 2:
			walkSpeed = 6;
			break;
		case 3:
			maxEnergy = 70;
			break;
		}
    	// Energy starts full, after the level type may have raised maxEnergy.
    	game.turtleValues[5] = maxEnergy;
		
		titleText=Game.getText(27);
		levelPrefix=Game.getText(25);
		oddLevelText=Game.getText(30);
		evenLevelText=Game.getText(31);
		levelCompleteText=Game.getText(33);
		gameOverText=Game.getText(24);
	}
	
	/**
	 * The AgilityUpdate() method will be called constantly from the main game class.
	 * Takes care to update the game state on each loop.
	 * Should always only be called when the game is in the right state (AGILITY_TRAINING)!
	 */
	public void AgilityUpdate()
	{
		// calculate the correct frame delta time
		frameDelta = (int)(System.currentTimeMillis() - lastFrameTime);
		// cap the frame delta at 200ms
		if (frameDelta > 200)
			frameDelta = 200;
		// remember the last frame time for next loop
		lastFrameTime = System.currentTimeMillis();
		
		// Check intro time
		if (!introFinished){
			introTimer += frameDelta;
			if (introTimer > 4000){
				introFinished=true;
			}
		}
		
		
		// handle level completed timer first
		if (turtleState == TURTLE_STATE_LEVEL_COMPLETED) {
			stateTimer += frameDelta;
			if (stateTimer > 2000) {

				// go to next level
				cameraX=0;cameraY=0;
				
				// place the player for the next level
				game.turtleValues[0] = (LibGame.screenWidth<<2);
				game.turtleValues[1] = 0;
				
				attackExecuted = false;
				
				game.startNextLevel();
				stateTimer = 0;
				
				LibGame.setState(Game.STATE_AGILITY);
			}
			return;
		}
		
		// handle game over timer
		if (turtleState == TURTLE_STATE_GAME_OVER) {
			stateTimer += frameDelta;
			if (stateTimer > 2000) {
				stateTimer = 0;				
				LibGame.setState(Game.STATE_GAME_OVER);
			}
			return;			
		}
		
				
		// Update elapsed time		
		elapsedTime += frameDelta;
															    
		// update the state of the turtle sprite
		updateTurtle();        
        
		// update cars, power-ups, enemies and mines
		updateObjects();
		
		// check for collisions with power-ups, enemies and mines
		checkCollisions();
		
		// update the camera position last so we have the correct positions for turtle, cars, etc.
		updateCamera();		
		

		
	}

	/**
	 * The AgilityPaint() method will be called constantly from the main game class.
	 * It takes care of drawing the game.
	 * Should always only be called when the game is in the right state (AGILITY_TRAINING)!
	 * 
	 * @param g The graphics handle passed in from the main game class
	 */
	public void AgilityPaint(Graphics g){
		
		if (turtleState == TURTLE_STATE_LEVEL_COMPLETED){
			LibGame.drawTextLine(levelCompleteText,1,LibGame.screenHeight>>1,2);
		}

		if (turtleState == TURTLE_STATE_GAME_OVER){
			LibGame.drawTextLine(gameOverText,1,LibGame.screenHeight>>1,2);
		}			
		
		
		//////////////////////////////////////////////
		//// DRAW NORMAL CAR GAME //////
		//////////////////////////////////////////////		
		if((turtleState != TURTLE_STATE_LEVEL_COMPLETED) && (turtleState != TURTLE_STATE_GAME_OVER))
		{		
			// draw background and cars first
			drawBackgroundAndCars(g);
			drawLevelObjects(g);
			
	        	
			drawTurtle(g);

			drawHud(g);

		}
	}
	
	/**
	 * Loads the level grid into levelGrid and creates the cars from it
	 */
	public void loadLevel()
	{
		byte layout[][] = null;
		
		// Levels cycle through the layouts as 1, 2, 3, 0, repeating every four levels.
		if(currentLevel%4==1)
			layout = layoutOne;
		if(currentLevel%4==2)
			layout = layoutTwo;
		if(currentLevel%4==3)
			layout = layoutThree;
		if(currentLevel%4==0)
			layout = layoutZero;
		
		// first copy the level grid layout into a separate level array, every second row from row 2 on
		
		levelGrid = new byte[AGILITY_LEVEL_WIDTH][AGILITY_LEVEL_HEIGHT];
		int j = 0;
		for(int y=0;y<AGILITY_LEVEL_HEIGHT;y++)
		{
			// Rows 0 and 1 stay empty. Each layout row fills one even row and the layout wraps. A
			// 22-row layout fills the 59 even rows 2..118 as 22 + 22 + 15.
			if(y%2 == 0 && y >=2)
			{
				for(int x=0;x<AGILITY_LEVEL_WIDTH;x++)
				{						
					levelGrid[x][y] = layout[j][x];					
				}
				j++;
				j %= (layout.length);
			}
		}
		
		// then determine the number of cars in this final level
		int i=0;
		for (int y=0; y<AGILITY_LEVEL_HEIGHT; y++) {
			for (int x=0; x<AGILITY_LEVEL_WIDTH; x++) {
				// This count must match the cars created below. The two loops test > 0 and != 0,
				// which agree because every layout value is non-negative.
				if (levelGrid[x][y] > 0)
					i++;
			}
		}
		
		// create that number of cars		
		cars = new Car[i];
		i = 0;
		// put the car information into the cars
		for (int y=0; y<AGILITY_LEVEL_HEIGHT; y++) {
			for (int x=0; x<AGILITY_LEVEL_WIDTH; x++) {
				if (levelGrid[x][y] != 0) {
					// create a car at the block position in pixels
					
					cars[i] = new Car(x*AGILITY_BLOCK_WIDTH, y*AGILITY_BLOCK_HEIGHT, levelGrid[x][y],game);					
				    
					// A car can carry an enemy if it is in the first row, or if there is a car two rows above it or to the right of that
					try {
						// Cars sit only on even rows from row 2, so y-2 is always a valid row. At
						// the last column, x+1 runs past the grid and the exception is swallowed.
						// That car then gets enemyPossible only if the cell directly two rows
						// above is a car, because that test short-circuits first.
						if( (y==2||(levelGrid[x][y-2]!=0) || levelGrid[x+1][y-2]!=0)){						
							cars[i].enemyPossible = true;
						}
					}
					catch (Exception e) {}
				    
					i++;
				}
			}
		}
	}


	private void drawBackgroundAndCars(Graphics g){
		// draw background					
		// scroll background together with camera
		int bgWidth = (sprites[0].width - LibGame.screenWidth);
		int maxTowerX = (((AGILITY_LEVEL_WIDTH * AGILITY_BLOCK_WIDTH)) - LibGame.screenWidth);
		// The camera's horizontal range maps onto the background's extra width, and maxTowerX must
		// stay positive. With a 240 px screen, maxTowerX is 448 - 240 = 208. A 300 px background
		// gives bgWidth 60, so cameraX 104 draws the background at -30.
		int bgOffset = -(cameraX * bgWidth / maxTowerX);			
		sprites[0].draw(g, 0, bgOffset,0);
				    
		// then the cars on the screen					    
		for (int i=this.cars.length-1; i>=0; i--) {
			// just draw cars which are current and only cars that appeared on the screen already  
				if ( (cars[i].yPos + cars[i].height < ( cameraY >> 4 )) )
					break; // then draw is not needed anymore, so break out of loop
				// Cars are created row by row from the top, so a lower index is never lower on
				// screen. Walking backwards, the loop can stop at the first car wholly above the
				// view. Cars below the view are skipped but the loop goes on.
				if ((cars[i].yPos <=  ( cameraY >> 4 ) + LibGame.screenHeight))
				   	cars[i].Draw(g,i); // the draw must know the current index in the cars array
		}
	}

	/**
	 * Draw the heads-up display with player information
	 * @param g
	 */
	private void drawHud(Graphics g){
		// Energy is scaled to the 60 px bar. With maxEnergy 70, 35 energy draws 30 px.
		int energy = (game.turtleValues[5] * 60)/ maxEnergy;
		blinkTimer +=frameDelta;
		if(blinkTimer>90) blinkTimer=0; // effect every each 90ms
		g.setColor(255, 255, 255);
		g.drawRect(2,2, 64, 11);
		g.setColor(0);				
		g.fillRect(3,3,63,10);
		g.setColor(Game.energyLossColor);
		g.drawRect(4,4, energy, 7);
		if(displayEnergy>energy){
			// blinkTimer is 0 only on the frame after it wraps past 90 ms. So the lost-energy
			// section shrinks by one pixel roughly every 90 ms or more.
			if(blinkTimer==0) // effect
				displayEnergy--;
			g.fillRect(4,4, displayEnergy, 8);
		}else 
			displayEnergy = energy;

		// Below 11 px the fill color is set only on blink frames. Otherwise the bar keeps the loss
		// color, so low energy flashes.
		if(displayEnergy>10||LibGame.blinkState)
			g.setColor(Game.energyFillColor);

		g.fillRect(5,5, energy, 6);

		// print player info	
		LibGame.setTextStyle(0,10,4);	
		
		// After 45300 ms, timeLeft is 14, which shows "0:14".
		int timeLeft=(60-elapsedTime/1000); // countdown
		int minutes =(timeLeft/60); 
		int seconds =(timeLeft%60);
		String sMinutes = ""+minutes;
		String sSeconds = ((seconds<10)? "0"+seconds:""+seconds);
        
        LibGame.drawText(game.score+"",3,1,1);
        LibGame.drawTextLine(sMinutes+":"+sSeconds,1,1,2);

         // display level info during the intro

		if (!introFinished && !Game.paused && introTimer < 2500){		     
		  // Level text shows for the first 2500 ms of the intro. The camera starts scrolling only
		  // after 4000 ms.
		  LibGame.drawTextLine(levelPrefix + " " + currentLevel ,0, (LibGame.screenHeight>>1)-20,2);
		  LibGame.drawTextLine(titleText ,0, (LibGame.screenHeight>>1),2);
		  LibGame.drawTextLine((currentLevel%2==0)? evenLevelText: oddLevelText,0, (LibGame.screenHeight>>1)+20,2);
		}
	}
	
	
	private void drawLevelObjects(Graphics g)
	{
		// first power ups
		for(int i = 0;i<powerUps.length;i++)
		{
			if(powerUps[i] != null)
			{
		        powerUps[i].Draw(g);
			}
		}
		
		// then enemy
		for(int i = 0;i<enemies.length;i++)
		{
			if(enemies[i] != null)
			{
		        enemies[i].Draw(g);
			}
		}
		
		// then mine
		for(int i = 0;i<mines.length;i++)
		{
			if(mines[i] != null)
			{
		        mines[i].Draw(g);
			}
		}
		
	}

	/**
	 * collides the turtle collision rectangle with power ups, enemies and mines
	 */
	private void checkCollisions()
	{
		
		int[] turtCollisionRect = this.CreateCollisionRectTurtle();
				
		// check if power ups exists at current turtle position
		for(int i = 0;i<powerUps.length;i++)
		{
			if(powerUps[i] != null)
			{
				// only check powerups which are already on the screen
				if (powerUps[i].posY <  ( cameraY >> 4 ) - powerUps[i].height)
					continue;
				// don't check powerups further down than the screen
				if (powerUps[i].posY > ( cameraY >> 4) + LibGame.screenHeight)
					break;
				
				// Power-ups, enemies and mines keep the order of their creation-time cars, so
				// their posY ascends with index. That is what lets these loops break at the first
				// object below the screen.
				if(rectsOverlap(turtCollisionRect, powerUps[i].GetCollisionRect()))
				{
					if(powerUps[i].type==LevelObject.OBJECT_ITEM_HEALTH)
					{
						game.score +=50;
						// This adds a quarter of maxEnergy, capped at the maximum; with 60 that is
						// +15.
						game.turtleValues[5] += maxEnergy>>2;
						if (game.turtleValues[5]>maxEnergy) {
							game.turtleValues[5]=maxEnergy;
						}
					}
					if(powerUps[i].type==LevelObject.OBJECT_ITEM_SPEED)
					{
						boostActive=true;
						boostTimer=0;
						game.score +=50;
					}
					if(powerUps[i].type==LevelObject.OBJECT_ITEM_STRENGTH)
					{
						shieldActive=true;
						game.turtleFlags[1]=true;
						shieldTimer=0;
						game.score +=50;
					}
					// destroy the power up
					powerUps[i] = null;										
				}
			}
		}		
		
		
		// Check collisions with enemies
		for(int i = 0;i<enemies.length;i++)
		{
			// Enemies react to contact only while the turtle is on the ground and the enemy is
			// idle.
			if(enemies[i] != null && enemies[i].objectState==LevelObject.OBJECT_STATE_IDLE && !airborne){
				// only check enemies which are already on the screen
				if (enemies[i].posY <  ( cameraY >> 4 ) - enemies[i].height)
					continue;
				// don't check enemies further down than the screen
				if (enemies[i].posY > ( cameraY >> 4) + LibGame.screenHeight)
					break;				
				
				
				if(rectsOverlap(turtCollisionRect, enemies[i].GetCollisionRect()))
				{
					// On level 0 an enemy blocks instead of attacking. hasAttacked stops
					// a second attack.
					if(currentLevel>0){ // don't repeat the attack
						if(!enemies[i].hasAttacked) enemies[i].StartAttackSequence();
					}else enemies[i].objectState=LevelObject.OBJECT_STATE_BLOCKING;
				}
				
			}
		}

		// Check collisions with Mine
		for(int i = 0;i<mines.length;i++)
		{
			// Dying or killed mines no longer react; killed ones are removed in updateObjects.
			if(mines[i] != null && !(mines[i].objectState==LevelObject.OBJECT_STATE_DYING || mines[i].objectState== LevelObject.OBJECT_STATE_KILLED)){
				// only check mines which are already on the screen
				if (mines[i].posY <  ( cameraY >> 4 ) - mines[i].height)
					continue;
				// don't check mines further down than the screen
				if (mines[i].posY > ( cameraY >> 4) + LibGame.screenHeight)
					break;				
				if(rectsOverlap(turtCollisionRect, mines[i].GetCollisionRect()))
				{
					mines[i].StartExplodingSequence();
				}
			}
		}		
		
	}
	
	/**
	 * Update helper method
	 */
	private void updateObjects(){
		
		// move all objects first (only those that are currently on screen)
		
		for (int i=cars.length-1; i>=0; i--) {
			// just move cars which are current and only cars that appeared on the screen already  
				if ( (cars[i].yPos + cars[i].height < ( cameraY >> 4 )) )
					break; // then update is not needed anymore, so break out of loop
				if ((cars[i].yPos <=  ( cameraY >> 4 ) + LibGame.screenHeight)){
				   	cars[i].Update(frameDelta);
				}  
		}
		
		// then power ups
		for (int i=0; i<(powerUps.length); i++) {
			if(powerUps[i] != null)
			 powerUps[i].Update();
		}
		
		// then enemies
		for (int i=0; i<(enemies.length); i++) {
			if(enemies[i] != null)
			{
				if(enemies[i].objectState == LevelObject.OBJECT_STATE_KILLED)
					enemies[i] = null;
				else
			       enemies[i].Update();
			}
		}
		
		// then mines
		for (int i=0; i<(mines.length); i++) {
			if(mines[i] != null)
			{
				if(mines[i].objectState == LevelObject.OBJECT_STATE_KILLED)
					mines[i] = null;
				else
			       mines[i].Update();
			}
		}
		
	}
	
		/**
		 * Update helper method
		 */
	private void updateCamera() {
								
		//	 free horizontal scrolling according to turtle
		cameraX=(game.turtleValues[0]>>4) - (LibGame.screenWidth>>1);
		// keep camera inside map bounds
		if (cameraX < 0) {
			cameraX = 0;
		}
		if (cameraX > (((AGILITY_LEVEL_WIDTH * AGILITY_BLOCK_WIDTH)) - LibGame.screenWidth)) {
			cameraX = (((AGILITY_LEVEL_WIDTH * AGILITY_BLOCK_WIDTH)) - LibGame.screenWidth);
		}

		// make sure the camera doesn't go above the top of the level
		if ( ( cameraY >> 4 ) < 0 )
			cameraY = 0;
		

        //Vertical scrolling 
        int speed = (frameDelta >> 2) + (((frameDelta * elapsedTime) >> 18)); // speed grows with time
        // speed is in 1/16 px. With frameDelta 40 and elapsedTime 30000, the base part is 10 + 4 =
        // 14. Level 3 adds 3 here and level/4 = 0 adds nothing, so 17, about one pixel per frame.
        speed += (frameDelta * currentLevel) >> 5 ; // speed with current level
        speed += (frameDelta * (currentLevel/4)) >> 4 ; // extra speed every 4 levels
		if(introFinished)		
		  cameraY +=speed;
		

		// game over when the turtle has left the top of the screen
		int turtleBottom=(game.turtleValues[1]>>4)+ 20;
		// turtleBottom is the bottom of the turtle's collision rectangle. The game ends when that is
		// above the top of the view.
		if ((turtleBottom <  ( cameraY >> 4 )))
		{
			turtleState=TURTLE_STATE_GAME_OVER;
			stateTimer=0;
			currentLevel=0;
		}
		
		// Check goal reached
		if (elapsedTime > 60200 && !airborne) //Level completed
		{
			// The level ends after 60200 ms only once the turtle is on a car, so a jump in
			// progress delays it.
			turtleState=TURTLE_STATE_LEVEL_COMPLETED;
			stateTimer=0;
		}	

		// make sure the camera does not leave the turtle behind (following the turtle vertically)
		if ((turtleBottom+20) > ( cameraY >> 4 ) + LibGame.screenHeight)
			cameraY = (((turtleBottom+20)- LibGame.screenHeight) << 4);
		
		// award 50 points for every two block rows the turtle has passed
		if( (game.turtleValues[1]>>4) -heightScored> AGILITY_BLOCK_HEIGHT*2){
			// heightScored counts 86 px bands already paid for. At y = 300 with one band scored, h
			// = (300 - 86) / 86 = 2, giving +100 points. h can be 0.
			int h = ( (game.turtleValues[1]>>4) -heightScored*AGILITY_BLOCK_HEIGHT*2)/(AGILITY_BLOCK_HEIGHT*2);
			heightScored +=h;
			game.score +=h*50;
		}
		
	}
	
	
	/**
	 * Updates the turtle state
	 */
	private void updateTurtle() {		
		
		// If out of energy, go to gameover mode after 1 sec, ignoring input meanwhile
		if(game.turtleValues[5]<=0){
			// stateTimer keeps counting while energy is at zero. Clearing keyCode each frame
			// blocks walking during that second.
			stateTimer += frameDelta;
			if (stateTimer > 1000) {
				turtleState=TURTLE_STATE_GAME_OVER;
				stateTimer=0;
				currentLevel=0;
				return;
			}
			LibGame.keyCode=0;
		}
		
		// If the turtle is hurt or falling, keep giving him that
		if (turtleState == TURTLE_STATE_HIT || turtleState == TURTLE_STATE_HIT_FALL)
		{
			// count the time he got hurt
			stateTimer += frameDelta;
			if (stateTimer > TIME_STATE_HIT) {
				if (turtleState == TURTLE_STATE_HIT) {
					turtleState = TURTLE_STATE_IDLE;
					stateTimer = 0;
					// A hit costs 6 energy, or 8 after level 4, and cancels boost and shield.
					int subEnergy=6;
					if(currentLevel>4){
						subEnergy=8;
					}
					game.turtleValues[5] -=subEnergy;
					boostActive=false;
					shieldActive=false;
				    game.turtleFlags[1]=false;
				}
				if (turtleState == TURTLE_STATE_HIT_FALL) {
					turtleState = TURTLE_STATE_LANDED;
					stateTimer = 0;
					// landDuration is a quarter of the air time. A 1200 ms fall gives 300 ms and
					// costs 10 energy.
					game.turtleValues[5] -=(landDuration/30);
					boostActive=false;
					shieldActive=false;
				    game.turtleFlags[1]=false;
				}
			}
			return;
		}
		
		// if landed, turtle will be in landing animation
		
		if(turtleState == TURTLE_STATE_LANDED){
			stateTimer += frameDelta;
			if (stateTimer > landDuration) {
				turtleState = TURTLE_STATE_IDLE;
				stateTimer = 0;
			}
			return;
		}
		
		// turtle is not hurt and not landing, so it is on ground or moving
		
		
		// advance the walking animation while on ground and walking
		if(!airborne && (turtleState ==TURTLE_STATE_WALKING_LEFT || turtleState ==TURTLE_STATE_WALKING_RIGHT)){
			stateTimer += frameDelta;
			if (stateTimer > TIME_WALK_FRAME) {
				turtleWalkingState++;
				turtleWalkingState%= 6; //6 frames
				stateTimer = 0;
			}
		}
		
		// Check boost effect
		if(boostActive){
	        boostTimer += frameDelta;
			if (boostTimer >= 3000) {
				boostActive = false;
				boostTimer = 0;
			}
		}
		
        // Check shield effect
		if (shieldActive)
{
		        shieldTimer += frameDelta;
			if (shieldTimer >= 5000) {
				shieldActive = false;
				shieldTimer = 0;
				game.turtleFlags[1]=false;
			}
		}
				
			// The x position before walking is saved so a move into a car can be undone below.
			int oldTurtleX = game.turtleValues[0];
			
		// let turtle walk left or right as long as left or right is pressed
		if ((LibGame.keyCode == -103) || (LibGame.keyCode == LibGame.KEY_NUM6)) {
			// Speed is in 1/16 px, and frameDelta below 3 moves nothing. With walkSpeed 5 and 40
			// ms, that is 13 * 5 = 65, about 4 px. Boost adds half, giving 97.
			int addSpeed = walkSpeed * (frameDelta / 3);
			// add boost if boost is active
			if (boostActive) {
				addSpeed+=(addSpeed>>1);
			}
			
			game.turtleValues[0] += addSpeed;
			// set direction flag for walking right
			game.turtleFlags[0] = true;
			// if turtle was not walking to the right just now, set the state
			if (turtleState != TURTLE_STATE_WALKING_RIGHT) {
				turtleState = TURTLE_STATE_WALKING_RIGHT;
				// also make sure that walking animation is reset to start
				turtleWalkingState = 0;
				stateTimer = 0;
			}
		} 
		else if ((LibGame.keyCode == -102) || (LibGame.keyCode == LibGame.KEY_NUM4)) {
			int addSpeed = walkSpeed * (frameDelta / 3);
			// add boost if boost is active
			if (boostActive) {
				addSpeed+=(addSpeed>>1);
			}
			game.turtleValues[0] -= addSpeed;

			// set direction flag for walking left
			game.turtleFlags[0] = false;

			// if turtle was not walking left just now, set the state
			if (turtleState != TURTLE_STATE_WALKING_LEFT) 
			{
				turtleState = TURTLE_STATE_WALKING_LEFT;
				// also make sure that walking animation is reset to start
				turtleWalkingState = 0;
				stateTimer = 0;
			}
		}
		else {
			// turtle is not walking left or right, set the IDLE state
			turtleState = TURTLE_STATE_IDLE;
		}
		
		// undo the move if it hits a car, else keep the turtle inside the level
		
		if (collidesWithCar(CreateCollisionRectTurtle()))
		{
			game.turtleValues[0]=oldTurtleX;
		}else
		{
		// The turtle is 30 px wide, so its centre stays 15 px inside the 448 px level; 448 - 15 =
		// 433.
		if ((game.turtleValues[0] >> 4) > (( AGILITY_LEVEL_WIDTH * AGILITY_BLOCK_WIDTH) - 15))
			game.turtleValues[0] = 433 << 4;
		if ((game.turtleValues[0] >> 4) < 15)
			game.turtleValues[0] =  15 << 4;
		}

		// increase/decrease y position due to gravity
		// gravity moves the turtle down by 1 pixel every 6 ms, at least 1 pixel per frame
		int yposchange = (frameDelta / 6) << 4;
		// At least 1 px per frame pushes a standing turtle into the car below. The resulting
		// overlap each frame is what keeps airborne false.
		if (yposchange == 0) yposchange = 1 << 4;
		game.turtleValues[1] += yposchange ;
		
	    // check for collisions with cars
		int[] turtCollisionRect = this.CreateCollisionRectTurtle();		
		
		if (collidesWithCar(turtCollisionRect))
		{
			// Landed on car, so reset position accordingly
			int carYCoord = landOnCar(turtCollisionRect);
			// Overlap is tested with inclusive edges, so the rectangle bottom (y + 20) is placed
			// at carTop - 1, just clear of the car. Gravity presses it back in on the next frame.
			carYCoord--;
			carYCoord -= 20;
			game.turtleValues[1] = carYCoord << 4;
			// A fall of more than 1000 ms lands as a hit-fall, which costs energy. Otherwise it is
			// a plain landing.
			if (airborne) {
				// coming from falling, go into landing state
				if (airTime > 1000)
					turtleState = TURTLE_STATE_HIT_FALL;
				else
					turtleState = TURTLE_STATE_LANDED;
				stateTimer = 0;
				// make sure to let turtle remain in the landed state over a minimum time
				landDuration =  airTime>> 2;
			}
			airborne = false;
			airTime = 0;
		}
		else 
		{
			// turtle is in the air
			airTime += frameDelta;
			airborne = true;
			
			// make sure to reset moving car as well here.
			movingCar = null;
		}		
		
		// Attack flags are handled only on the ground with energy left. While airborne they stay
		// set, so an attack requested mid-air fires on landing.
		if (!airborne && game.turtleValues[5]>0)
		{
	      if(lowAttackExecuted){
	          // Check collisions with mines
	          int[] attackRect = this.CreateAttackCollisionRectTurtle();
		     for (int i = 0; i < mines.length; i++){
		         if (mines[i] != null)	{
				if (rectsOverlap(mines[i].GetCollisionRect(), attackRect)){
							mines[i].StartMineDisabledSequence();
					    }	
		          }
	          }
	        lowAttackExecuted = false;	
	      } 
				
		  if (attackExecuted)
		  {
			// We attacked, so move turtle forward
			int velocity=10;
			// The lunge is 10 px, or 15 with the shield, converted to 1/16 px below.
			if(shieldActive){
				velocity+=5;
			}
			if (game.turtleFlags[0])
				game.turtleValues[0] += velocity << 4;
			else
				game.turtleValues[0] -= velocity << 4;

			// Check collisions with enemies
			int[] attackRect = this.CreateAttackCollisionRectTurtle();
			for (int i = 0; i < enemies.length; i++)
			{
				if (enemies[i] != null && enemies[i].objectState != LevelObject.OBJECT_STATE_DYING)
						if (rectsOverlap(
								enemies[i].GetCollisionRect(), attackRect)){
							// With hit points left the enemy is hit, with a reset timer.
							enemies[i].hitPoints-=attackDamage;
							// wound or destroy
							if(enemies[i].hitPoints>0){
								enemies[i].sequenceTimer =0;
								enemies[i].objectState=LevelObject.OBJECT_STATE_HIT;
							}else {
							    enemies[i].StartDyingSequence();
							   // reward accordingly
							   game.score+=100;
							}								
					    }	
				}
			  attackExecuted = false;	
			}
			
		} // end if airborne

	}

	/**
	 * Creates the collision rectangle for the turtle.
	 * 
	 * @return A rectangle which defines turtle collision
	 */
	public int[] CreateCollisionRectTurtle() {
		// define the size of the player in pixels
		// x size
	    int[] collisionRectTurtle = new int[4];
		collisionRectTurtle[0] = (game.turtleValues[0] >> 4) - 15;
		// y size
		collisionRectTurtle[1] = (game.turtleValues[1] >> 4);
		collisionRectTurtle[2] = collisionRectTurtle[0] + 30;
		collisionRectTurtle[3] = collisionRectTurtle[1] + 20;
		return collisionRectTurtle;
	}
	
	/**
	 * Creates the attack collision rectangle 
	 *
	 * @return A rectangle which defines the attack collision
	 */
	public int[] CreateAttackCollisionRectTurtle() {
		// define the size of the player in pixels
		// x size
	    int[] collisionRectTurtle = new int[4];
		collisionRectTurtle[0] = (game.turtleValues[0] >> 4) - 15;
		// y size
		collisionRectTurtle[1] = (game.turtleValues[1] >> 4);
		collisionRectTurtle[2] = collisionRectTurtle[0] + 30;
		collisionRectTurtle[3] = collisionRectTurtle[1] + 20;
		if(game.turtleFlags[0]){ // right direction, extend collider to forward
			collisionRectTurtle[0] +=(attackRange>>1);
			// Facing right with attackRange 25 at x = 100, the base rectangle 85..115 becomes
			// 97..140. A shield extends it to 146.
			collisionRectTurtle[2] += attackRange;
			if(shieldActive){ // boost attack
				collisionRectTurtle[2] +=(attackRange>>2);
			}
		}else {
			collisionRectTurtle[2] -=(attackRange>>1);
			collisionRectTurtle[0] -= attackRange;	
			if(shieldActive){ // boost attack			    
				collisionRectTurtle[0] -=(attackRange>>2);
			}
		}
		return collisionRectTurtle;
	}
	
	// places power ups of random kind on every 8th car
	private void createPowerUps()
	{
		powerUps = new LevelObject[cars.length];
		
		int[] carRect = null;
		
		for(int i = 0;i<cars.length;i++)
			{
				// Objects arrays are as long as cars and mostly null, indexed by car position at
				// creation. Power-ups use index 2 mod 8, enemies 0 mod 4 and mines 6 mod 8, so no
				// car carries two of them.
				if((i % 8 == 2) && (cars[i].carType == Car.CAR_SMALL || cars[i].carType == Car.CAR_LARGE))						
				{
					carRect = cars[i].GetCollisionRect();
					int y = carRect[1] - 1 - 23; // on top of the car
					int x = carRect[0] +11;
					int kind = 1+LibGame.random(3);
					powerUps[i] = new LevelObject(game,this,x,y,kind);
				}
			}
						
	}
		
	// places enemies on every 4th car that can carry one
	private void createEnemies()
	{
		enemies = new LevelObject[cars.length];
		
		int[] carRect = null;
		
		for(int i = 0;i<cars.length;i++)
			{
				if((i % 4 == 0) && (cars[i].enemyPossible) && (cars[i].carType == Car.CAR_SMALL || cars[i].carType == Car.CAR_LARGE))						
				{
					carRect = cars[i].GetCollisionRect();
					int y = carRect[1] - 1 - game.sprites[12].height; // on top of the car
					int x = carRect[0] +40;					
					enemies[i] = new LevelObject(game,this,x,y,LevelObject.OBJECT_ENEMY);
				}
			}
						
	}
	
		
	// places mines on every 8th car that can carry one
		private void createMines()
		{
			mines = new LevelObject[cars.length];
			int mineWidth=game.sprites[19].width;
			int mineHeight=game.sprites[19].height;
			int[] carRect = null;
			
			for(int i = 0;i<cars.length;i++)
				{
					if( (i % 8 == 6) && (cars[i].enemyPossible) && (cars[i].carType == Car.CAR_SMALL || cars[i].carType == Car.CAR_LARGE))						
					{
						carRect = cars[i].GetCollisionRect();
						int y = carRect[1] - 1 - mineHeight; // on top of the car
						int x = carRect[0] +(mineWidth>>1);					
						mines[i] = new LevelObject(game,this,x,y,LevelObject.OBJECT_BOMB);
					}
				}
							
		}
		
	/**
	 * Rectangles are [left, top, right, bottom] with inclusive edges, so touching counts as
	 * overlapping.
	 */
	private static boolean rectsOverlap(int[] r1, int[] r2) {
		if (r1[0] <= r2[2] && r1[1] <= r2[3] && r1[2] >= r2[0]
				&& r1[3] >= r2[1])
			return true;
		else
			return false;
	}
	
	// checks if the passed in collision rectangle intersects with ANY car
	private boolean collidesWithCar(int[] collRect) {
		int[] carRect = null;
		for (int i = 0; i < cars.length; i++) {
			carRect = cars[i].GetCollisionRect();
			// skip the car if it is above the screen
			if (carRect[3] < (cameraY >> 4))
				continue;
			// out-break if we're further down than the current screen bottom
			if (carRect[1] > (cameraY + LibGame.screenHeight))
				return false;

			if (rectsOverlap(collRect, carRect))
				return true;
		}
	    return false;
	}
	
	/*
	 * Returns the land height on car
	 */
	private int landOnCar(int[] collisionRect) {
		// This returns the top of the first overlapping car, or 0 if none. It also triggers that
		// car's drop-down or tilt.
		int[] carRect = null;
		for (int i = 0; i < cars.length; i++) {
			carRect = cars[i].GetCollisionRect();

			if (rectsOverlap(collisionRect, carRect)) {
				// Take note of the moving car
				if (cars[i].isMoving && movingCar == null) {
					// The first moving car touched is kept until the turtle leaves the ground or
					// touches a car that is not moving.
					movingCar = cars[i];
				}

				if (!cars[i].isMoving && movingCar != null) {
					movingCar = null;
				}

				// trigger when the car should start moving down
				if (cars[i].dropDownOnCollision && !cars[i].isDroppingDown) {
					cars[i].InitiateDropDown();
				}

				// trigger the car tilting when the turtle comes down on a car that doesn't drop
				if (airborne && !cars[i].dropDownOnCollision) {
					// A longer fall tilts the car harder; the strength is half the air time.
					cars[i].InitiateTilting(airTime >> 1);
				}

				return (carRect[1]); //carY
			}
		}
		return 0;
	}
	
	
	
	/**
	 * Draws the turtle onto the screen
	 */
	private void drawTurtle(Graphics g) {
		
		int turtleScreenX = 0;
		int turtleScreenY = 0;
		int sparksFrame = 0;

		if (airborne) {
			// draw jumping animation

			turtleScreenX = (game.turtleValues[0] >> 4) - 64 - cameraX;
			// The turtle sprites are drawn offset by 64 and 71 px from the turtle position.
			turtleScreenY = (game.turtleValues[1] >> 4) - 71 - (cameraY >> 4);

			// frame depends on level type
			switch (levelType) {
			case 1:
				sparksFrame = 5;
				break;
			case 2:
				sparksFrame = 3;
				break;
			case 3:
				sparksFrame = 5;
				break;
			case 0:
				sparksFrame = 3;
				break;
			default:
				sparksFrame = 5;
				break;
			}

			if (airTime < 200) {
				sprites[4].draw(g, 3, turtleScreenX, turtleScreenY);
				sprites[6].draw(g, 2, turtleScreenX, turtleScreenY);
			} else {
				sprites[4].draw(g, 3, turtleScreenX, turtleScreenY);
				sprites[6].draw(g, 2, turtleScreenX, turtleScreenY);
				sprites[2].draw(g, 3, turtleScreenX, turtleScreenY);
			}
			sprites[8].draw(g, sparksFrame, turtleScreenX, turtleScreenY);

		} 
		else {
			// draw normal turtle states
			switch (turtleState) {
			case TURTLE_STATE_IDLE:
				Game.drawTurtleIdle();  				
				return;
			case TURTLE_STATE_HIT:
				turtleScreenX = (game.turtleValues[0] >> 4) - 64 - cameraX;
				turtleScreenY = (game.turtleValues[1] >> 4) - 71 - (cameraY >> 4);
				if (game.turtleFlags[0])
					sprites[9].draw(g, 13, turtleScreenX, turtleScreenY);
				else
					sprites[8].draw(g, 13, turtleScreenX, turtleScreenY);
				break;
			case TURTLE_STATE_HIT_FALL:
				turtleScreenX = (game.turtleValues[0] >> 4) - 64 - cameraX;
				turtleScreenY = (game.turtleValues[1] >> 4) - 71 - (cameraY >> 4);
				if (game.turtleFlags[0])
					sprites[9].draw(g, 14, turtleScreenX, turtleScreenY);
				else
					sprites[8].draw(g, 14, turtleScreenX, turtleScreenY);
				break;
			case TURTLE_STATE_LANDED:

				turtleScreenX = (game.turtleValues[0] >> 4) - 64 - cameraX;
				turtleScreenY = (game.turtleValues[1] >> 4) - 71 - (cameraY >> 4);
				if (game.turtleFlags[0]) {
					sprites[5].draw(g, 2, turtleScreenX, turtleScreenY);
					sprites[7].draw(g, 1, turtleScreenX - 4, turtleScreenY);
					sprites[9].draw(g, 2, turtleScreenX, turtleScreenY);
				} else {
					sprites[4].draw(g, 2, turtleScreenX, turtleScreenY);
					sprites[6].draw(g, 1, turtleScreenX + 4, turtleScreenY);
					sprites[8].draw(g, 2, turtleScreenX, turtleScreenY);
				}
				break;
			case TURTLE_STATE_WALKING_RIGHT:
				turtleScreenX = (game.turtleValues[0] >> 4) - 64 - cameraX;
				turtleScreenY = (game.turtleValues[1] >> 4) - 71 - (cameraY >> 4);
				sprites[5].draw(g, 6, turtleScreenX, turtleScreenY + 3);
				sprites[7].draw(g, 9 + turtleWalkingState, turtleScreenX, turtleScreenY + 3);
				sprites[3].draw(g, turtleWalkingState / 2, turtleScreenX + 8, turtleScreenY + 6);
				sprites[9].draw(g, 15, turtleScreenX, turtleScreenY + 3);
				break;
			case TURTLE_STATE_WALKING_LEFT:
				turtleScreenX = (game.turtleValues[0] >> 4) - 64 - cameraX;
				turtleScreenY = (game.turtleValues[1] >> 4) - 71 - (cameraY >> 4);
				sprites[4].draw(g, 6, turtleScreenX, turtleScreenY + 3);
				sprites[6].draw(g, 9 + turtleWalkingState, turtleScreenX, turtleScreenY + 3);
				sprites[2].draw(g, turtleWalkingState / 2, turtleScreenX - 8, turtleScreenY + 6);
				sprites[8].draw(g, 15, turtleScreenX, turtleScreenY + 3);
				break;
			}
		}
	}
	
	/**
	 * Moves the passed car to its new place in the cars array
	 */
	public void OrderCars(Car car){
		// If no later car meets the insert condition, the copy reads past the end of cars. The
		// exception then leaves cars in its old order. If car is not in the array, found stays
		// false and the copy is identical.
		try{
			int oldIndex = 0;
			boolean found = false;
			boolean inserted = false;	
				Car orderedCars[] = new Car[cars.length];
				
				for (int i=0; i<cars.length; i++) {
					// after the car was removed, insert it before the first car that lies
					// further down than its original position two rows below
					if (found && !inserted){
						// This keeps cars sorted by yPos, then xPos; 86 is two block rows (2 *
						// 43). The moved car goes in before the first car that is either on the
						// row two rows below its original row and further right, or lower still.
						if ( (car.originalY + 86) == cars[oldIndex].yPos &&  car.xPos < cars[oldIndex].xPos  ||   (car.originalY + 86) < cars[oldIndex].yPos){
							orderedCars[i] = car; 
							inserted = true;					
							// don't increase oldIndex in this iteration, because the very same car still needs to be copied in the next iteration
							continue;
						} 
					    else{
					    	// just copy cars
				    		orderedCars[i] = cars[oldIndex];
						}
				    }
			    
					else{
						if(car.equals(cars[i])){
							// skip the moved car in the copy
							found = true;
					    	// The moved car's slot is filled on the next pass, which may insert the
					    	// car right there; oldIndex runs one ahead until the car is reinserted.
					    	oldIndex++;
					    	i--;
					    	continue;
					    }
					    else{    	
					      orderedCars[i] = cars[oldIndex];
					    }
					}

				    oldIndex++;
			} 

			cars = orderedCars;
		}catch(Exception err){ return;}
		
	}
	
	/**
	 * Starts moving the middle part cars in the row of the passed car
	 */
	public void MoveCars(Car car){
		
		for (int i=0; i<cars.length; i++) {
			// The break relies on cars being ordered by originalY. Only drop-move cars on
			// the passed car's original row start moving.
			if ( (cars[i].carType == Car.CAR_LARGE_DROPMOVE || cars[i].carType == Car.CAR_SMALL_DROPMOVE) && cars[i].originalY == car.originalY ){ 
				cars[i].isMoving = true;
				cars[i].stateTimer = 0;
			} 
		    if(cars[i].originalY>car.originalY)break;
	   }			
		
	}
	
	
}
