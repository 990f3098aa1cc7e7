import javax.microedition.lcdui.Graphics;

/**
 * One car in the level. Its type picks its width, whether it drops, whether it slides sideways,
 * and when the sliding starts.
 */
public class Car {
    /** Car type constant. */
    public static final int CAR_LARGE = 1;
    /** Car type constant. */
    public static final int CAR_SMALL = 2;
    /** Car type constant. */
    public static final int CAR_SMALL_DROPDOWN = 4;
    /** Car type constant. */
    public static final int CAR_LARGE_DROPDOWN = 3;
    /** Car type constant. */
    public static final int CAR_LARGE_MOVE = 5;
    /** Car type constant. */
    public static final int CAR_SMALL_MOVE = 6;
    /** Car type constant. */
    public static final int CAR_LARGE_DROPMOVE = 7;
    /** Car type constant. */
    public static final int CAR_SMALL_DROPMOVE = 8;
    /** Enemy possible at this car. */
    public boolean enemyPossible = false;
    /** Original x coord of car. */
    public int originalX;
    /** Original y coord of car. */
    public int originalY;
    /** x coord of Car */
    public int xPos;
    /** y coord of Car */
    public int yPos;
    /** width of car */
    public int width;
    /** height of car */
    public int height = AgilityTraining.AGILITY_BLOCK_HEIGHT;
    /** type of car */
    public int carType;
    /** refer back to main game class. */
    private Game game;
    /** Is car moving sideways. */
    public boolean isMoving = false;
    /** Sprite variant of this car (1 to 3). */
    private int spriteVariant = 0;
    /** Sprite variant of the previously created car. */
    private static int lastSpriteVariant = 0;

    /*-------------Car Constructor----------------*/
    /**
     * originalX and originalY are the anchors that sliding, tilting and dropping measure their
     * offsets from.
     */
    public Car(int x, int y, int carType, Game game) {
        this.xPos = x;
        this.yPos = y;
        this.carType = carType;
        this.game = game;
        originalY = y;

        /*----------- Sets flags for certain car types ---------------*/
        switch (carType) {
            case CAR_SMALL_DROPMOVE:
            case CAR_LARGE_DROPMOVE:
                originalY = y;
                originalX = x;
                // Drop-move cars get a direction here but are not marked as moving. Their sliding
                // begins only in InitiateTilting.
                moveDirection = 1;
                break;
            case CAR_SMALL_DROPDOWN:
            case CAR_LARGE_DROPDOWN:
                originalY = y;
                dropDownOnCollision = true;
                break;
            case CAR_SMALL_MOVE:
            case CAR_LARGE_MOVE:
                // Plain moving cars start sliding as soon as they are created.
                isMoving = true;
                originalX = x;
                moveDirection = 2;
                break;
        }

        /*---------Randomly select car graphic based on 3 variants ------------*/
        // The loop repeats until the variant is nonzero and differs from the last car created, so
        // two cars in a row never share a graphic.
        while ((spriteVariant == lastSpriteVariant) || (spriteVariant == 0)) {
            spriteVariant = LibGame.random(3) + 1;
        }

        lastSpriteVariant = spriteVariant;

        // Large types are 128 wide and the rest are 96. Draw and GetCollisionRect both branch on
        // these values.
        width = (carType == CAR_LARGE || carType == CAR_LARGE_DROPDOWN || carType == CAR_LARGE_MOVE || carType == CAR_LARGE_DROPMOVE) ? 128 : 96;


    }

    /*------------Command to update CarClass --------------*/
    public void Update(int timeDelta) {
        /*------If Car object is moving sideways --------------*/
        if (isMoving == true) {

            /*------- if moving down --------------*/
            if ((carType == CAR_SMALL_DROPMOVE) || (carType == CAR_LARGE_DROPMOVE)) {
                stateTimer += timeDelta;


                /*------ Add to Car position ------------- */
                int prevAddition = moveAddition;

                /*------- Move at half the speed of the turtle. Moves in units of 16 --------*/
                // The x offset is stateTimer / 32 pixels. For example, a timer of 640 moves the
                // car 20 pixels left of originalX.
                moveAddition = stateTimer >> 1;
                xPos = originalX - (moveAddition >> 4); // done with subtraction as moving down


                if (this == this.game.carManager.movingCar) { // If this car is the car that the turtle landed on, the turtle moves with it.
                    // The turtle is shifted by the change in moveAddition, not by the pixel change,
                    // so it stays with the car it landed on.
                    int carShift = moveAddition - prevAddition;
                    Game.turtleValues[0] -= carShift;
                }
            } else {


                /*-------Updater for sideways movement of Car ---------------*/
                if (moveDirection == 2) {
                    /*---------- if moving to the right ---------------*/
                    stateTimer += timeDelta;
                } else {
                    /*---------- if moving to the left ---------------- */
                    stateTimer -= timeDelta;
                }

                int prevAddition = moveAddition;

                /*------- Moving at half the speed of the turtle. Moves in units of 16 -------*/
                moveAddition = stateTimer >> 1;
                // With the timer at 0 the car sits 32 pixels left of originalX.
                xPos = originalX + (moveAddition >> 4) - 32;

                /*-- if moving to the right and moved past range --------*/
                // This turns back once the offset passes 64, which needs a timer of at least 2080.
                if ((moveDirection == 2) && (xPos > originalX + 32)) {
                    moveDirection = 1;
                }

                // The timer is falling, so as soon as it goes negative the arithmetic shift gives
                // an offset of -1. That puts xPos below originalX - 32.
                if ((moveDirection == 1) && (xPos < originalX - 32)) {
                    moveDirection = 2;
                    // Resetting the timer restarts the sweep from originalX - 32. Without it the
                    // timer would keep drifting negative.
                    stateTimer = 0;
                }


                if (this == this.game.carManager.movingCar) { // If this car is the car that the turtle landed on, the turtle moves with it.
                    int carShift = moveAddition - prevAddition;
                    // The sign is the opposite of the drop-move branch because here xPos grows
                    // with moveAddition.
                    Game.turtleValues[0] += carShift;
                }
            }
        }

// If car is tilting, offset it vertically over the tilt time

        if (isTilting == true) {

            tiltTimer += timeDelta;

            // In the first half the car sinks tiltTimer / 16 pixels, up to maxTiltTime / 32. In
            // the second half it returns at the same rate.
            yPos = (tiltTimer < (maxTiltTime >> 1)) ? (originalY + (tiltTimer >> 4)) : (originalY + ((maxTiltTime - tiltTimer) >> 4));

            // tiltTimer can overshoot maxTiltTime, which makes the shifted offset negative.
            // Snapping to originalY removes that residue.
            if (tiltTimer > maxTiltTime) {
                isTilting = false;
                yPos = originalY;
            }
        }

        if (isDroppingDown == true) {
            stateTimer += timeDelta; // Increment timer
            // The car drops one pixel per 4 time units, so the full 86 pixels takes about 344.
            int offset = stateTimer >> 2;
            yPos = originalY + offset;


            // After one car height (43) the cars are re-ordered, and only once per drop thanks to
            // carsOrdered.
            if ((yPos >= originalY + height) && !carsOrdered) {
                this.game.carManager.OrderCars(this);
                carsOrdered = true;
            }

            if (yPos >= originalY + 86) { // Should only drop for 2 levels downwards

                yPos = originalY + 86;
                isDroppingDown = false;
                // The new resting height becomes the anchor for later tilts and drops.
                originalY = yPos;
            }
        }
    }

    /*---------------Draw Car Object ----------------*/
    public void Draw(Graphics g, int drawLayer) {
        // The y camera value is shifted right by 4 before use, but the x camera value is used as
        // it is.
        int screenX = xPos - AgilityTraining.cameraX;
        int screenY = yPos - (AgilityTraining.cameraY >> 4);

        /*---------- Get sprite ID from sprite variant found --------------*/
        int spriteIdx = 0;

        /*-------- Pick the sprite set for this car's variant --------------*/
        switch (spriteVariant) {
            case 1:
                spriteIdx = 23;
                break;
            case 2:
                spriteIdx = 22;
                break;
            case 3:
                spriteIdx = 24;
                break;
        }

        // Every variant is laid out with the part width of sprite 22.
        int w = Game.sprites[22].width;

        // A large car uses frames 0 to 3 placed side by side. A small car uses frames 0, 1 and 4.
        if (width == 128) {/*--------- draw correct sprite frame ---------------*/

            Game.sprites[spriteIdx].draw(g, 0, screenX, screenY);
            Game.sprites[spriteIdx].draw(g, 1, screenX + w, screenY);
            Game.sprites[spriteIdx].draw(g, 2, screenX + w * 2, screenY);
            Game.sprites[spriteIdx].draw(g, 3, screenX + w * 3, screenY);


            /*------- overlay for sprite variant 2 ------------*/
            // Only a large car of variant 2 gets the extra frames from sprite 25, drawn at the
            // car's origin.
            switch (spriteVariant) {
                case 2: {

                    Game.sprites[25].draw(g, 0, screenX, screenY);
                    Game.sprites[25].draw(g, 1, screenX, screenY);
                    Game.sprites[25].draw(g, 2, screenX, screenY);
                    break;
                }
            }
        } else if (width == 96) {

            Game.sprites[spriteIdx].draw(g, 0, screenX, screenY);
            Game.sprites[spriteIdx].draw(g, 1, screenX + w, screenY);
            Game.sprites[spriteIdx].draw(g, 4, screenX + w * 2, screenY);
        }
    }

    /*-------------Method to initiate car drop down -------------*/
    public void InitiateDropDown() {
        // Dropping shares stateTimer with sliding, so the timer is cleared to start the drop from
        // offset 0.
        stateTimer = 0;
        isDroppingDown = true;
        // Clearing the flag stops a second collision from triggering the drop again.
        dropDownOnCollision = false;
    }


    /*------------ Method to initiate car tilting -----------------*/
    public void InitiateTilting(int maximumTiltTimer) {
        maxTiltTime = maximumTiltTimer;
        tiltTimer = 0;
        isTilting = true;


        /*------- if the car's carType suggests it should be moving, begin movement ------------*/
        // moveDirection is nonzero only for move and drop-move types. Move cars are already
        // moving, so in practice only drop-move cars start here.
        switch (moveDirection) {
            case 1:

                /*------- Ensuring not already moving then initiate moving ------*/
                if (!isMoving) {
                    isMoving = true;
                    // The slide starts from offset 0 and MoveCars is told once, because isMoving
                    // blocks repeats.
                    stateTimer = 0;
                    this.game.carManager.MoveCars(this);
                }
                break;
            case 2:

                /*------- Ensuring not already moving then initiate moving ------*/
                if (!isMoving) {
                    isMoving = true;
                    stateTimer = 0;
                    this.game.carManager.MoveCars(this);
                }
                break;
        }

    }


    /*----------- Method to return collision bounding box that relates to car sprite ----------------*/
    public int[] GetCollisionRect() {
        // The result is {left, top, right, bottom} in world coordinates.
        int[] collisionRect = new int[4];


        /*----------- Getting bounding box according to car carType and x,y,height, width variables ----------------*/
        switch (carType) {
            case CAR_LARGE:
            case CAR_LARGE_DROPDOWN:
            case CAR_LARGE_MOVE:
            case CAR_LARGE_DROPMOVE:
                // The box is inset 12 pixels from each side. A large car covers 12 to 116 of its
                // 128 width, and a small car covers 12 to 84 of 96.
                collisionRect[0] = xPos + 12;
                collisionRect[1] = yPos + (height / 4);
                collisionRect[2] = xPos + 116;
                break;
            default:
                collisionRect[0] = xPos + 12;
                collisionRect[1] = yPos + (height / 4);
                collisionRect[2] = xPos + 84;
                break;
        }

        // The top and bottom are each inset a quarter of the height. With a height of 43 the box
        // spans yPos + 10 to yPos + 33.
        collisionRect[3] = yPos + (height - (height / 4));
        return collisionRect;
    }
    /** Movement offset for horizontally moving cars. */
    public int moveAddition = 0;
    /** Main state timer. */
    public int stateTimer = 0;
    /** Timer dedicated to tilting car. */
    public int tiltTimer = 0;
    /** Maximum tilting time. */
    public int maxTiltTime = 0;
    /** Car is tilting. */
    public boolean isTilting = false;
    /** Car flagged to drop down when colliding. */
    public boolean dropDownOnCollision = false;
    /** Is car dropping down. */
    public boolean isDroppingDown = false;
    /** Have I ordered the cars positions */
    public boolean carsOrdered = false;



    /** Is horizontally moving car moving left (1) or right (2)? */
    private int moveDirection = 0;
}
