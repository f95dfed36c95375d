/*
 * Runs one enemy that crosses the screen sideways in a fixed lane and wraps around at the edges.
 * Activation places it on its lane's row and picks a column, offset from any other sprite already
 * on that row. Each update moves it and checks its four corners against the player's box. A dead
 * enemy is drawn as a disc for three frames and then reactivates itself through onActivate.
 */
import javax.microedition.lcdui.Graphics;

import game.sprites.Sprite;

class Enemy extends Sprite {

    /**
     * Lane index 0 to 4, which picks the row and heading in onActivate; any other value leaves
     * posY and direction as they were.
     */
    private final int lane;

    /**
     * Either +1 (rightward) or -1 (leftward); getType multiplies speed by it.
     */
    protected int direction;

    /**
     * Counts frames drawn while dead; it is reset to 0 on respawn.
     */
    private int animTicks;
    private int unusedTicks;

    public Enemy(int lane) {
        register();
        this.lane = lane;
        // Picks one of the three enemy images at random.
        image     = GameScreen.enemyImages[Math.abs(random.nextInt()) % 3];
        width     = image.getWidth();
        height    = image.getHeight();
        minSpeed  = 2;
        maxSpeed  = 2;

        addSprite(this);
    }

    protected void onActivate() {
        // Rows step 9 pixels apart around mid-screen, and lanes alternate heading. For example,
        // with canvasHeight 128 and height 8, lane 0 gets posY 65, lane 1 gets 56, lane 2 gets 47,
        // lane 3 gets 38 and lane 4 gets 74.
        switch (lane) {
            case 0:
                posY      = canvasHeight / 2 + 9 - height;
                direction = 1;
                break;
            case 1:
                posY      = canvasHeight / 2 + 0 - height;
                direction = -1;
                break;
            case 2:
                posY      = canvasHeight / 2 - 9 - height;
                direction = 1;
                break;
            case 3:
                posY      = canvasHeight / 2 - 18 - height;
                direction = -1;
                break;
            case 4:
                // On screens under 100 pixels tall, lane 4 shares lane 1's row.
                if (canvasHeight < 100) {
                    posY = canvasHeight / 2 + 0 - height;
                } else {
                    posY = canvasHeight / 2 + 18 - height;
                }
                direction = -1;
                break;
        }
        // A sprite on exactly the same row puts this one half a screen ahead of it. For example,
        // with width 128 and the other at x 100, posX is (100 + 64) % 128 = 36.
        boolean positioned = false;
        for (int index = 0; index < sprites.length; ++index) {
            if (sprites[index] != null && sprites[index] != this && sprites[index].getY() == posY) {
                posX = (sprites[index].getX() + canvasWidth / 2) % canvasWidth;
                positioned = true;
                break;
            }
        }
        if (!positioned) {
            posX = Math.abs(random.nextInt()) % canvasWidth;
        }
        dead = false;
        resetSpeed();
    }

    protected void draw(Graphics g) {
        if (!active) {
            return;
        }
        // The disc stays for three draws; then onActivate picks a fresh position and clears dead.
        if (dead) {
            g.setColor(0xffcc33);
            g.fillArc(posX, posY, width, height, 0, 360);
            ++animTicks;

            if (animTicks >= 3) {
                animTicks = 0;
                onActivate();
            }
        } else {
            g.drawImage(image, posX, posY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void update() {
        if (!active) {
            return;
        }
        // Moving left, once fully off the left edge (posX <= -width), it reappears at canvasWidth;
        // moving right, once posX reaches canvasWidth, it reappears at -width.
        if (direction == -1) {
            if (posX > -width) {
                posX -= speed;
            } else {
                posX = canvasWidth;
            }
        } else {
            if (posX < canvasWidth) {
                posX += speed;
            } else {
                posX = -width;
            }
        }
        // players[0] is taken to be the player, which registers itself with addPlayer();
        // any enemy corner inside its box kills both.
        if (players[0].isActive() && !players[0].isDead()) {
            if (players[0].containsPoint(posX, posY)
                    || players[0].containsPoint(posX, posY + height)
                    || players[0].containsPoint(posX + width, posY)
                    || players[0].containsPoint(posX + width, posY + height)) {
                kill();
                players[0].kill();
            }
        }
    }

    private static void doNothing() {}

    /**
     * Signed velocity: positive when heading right.
     */
    public int getType() {
        return speed * direction;
    }

}
