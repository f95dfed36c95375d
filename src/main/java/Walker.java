/*
 * Runs the man walking along the screen bottom. He stands until the player's ship sits on a pad,
 * then heads toward the ship's x each update. When the ship's box covers his x at the ship's
 * height, he tells the screen, which removes him and makes the ship lift off. His two animation
 * frames alternate each update, from an image pair chosen by his heading.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.sprites.Sprite;

class Walker extends Sprite {

    /**
     * Static, set by GameScreen; update dereferences it, so it must be set before the first
     * update.
     */
    private static Player player;

    private int stepX;
    private int frame;
    private int direction;

    private Image altImage;

    /**
     * Flips each update to alternate between image and altImage.
     */
    private boolean toggle;
    private boolean dead2;
    private boolean turned;
    private boolean paused;

    private int offset;

    public Walker() {
        register();
        image    = GameScreen.walkerImages[0];
        altImage = GameScreen.walkerImages[1];
        width    = image.getWidth();
        height   = image.getHeight();
        minSpeed = 2;
        maxSpeed = 2;
        points   = 50;
    }

    public static void setPlayer(Player player) {
        Walker.player = player;
    }

    /**
     * Starts at the left edge on the bottom row, facing forward and standing.
     */
    protected void onActivate() {
        posX      = 0;
        posY      = canvasHeight - height;
        dead      = false;
        active    = true;
        direction = 0;
        updateImages();
        resetSpeed();
        dead2     = false;
        turned    = false;
        paused    = false;
        offset    = 0;
    }

    protected void draw(Graphics g) {
        if (dead2 || !active) {
            return;
        }
        if (toggle) {
            g.drawImage(image, posX + offset, posY, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(altImage, posX + offset, posY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void update() {
        if (!active) {
            return;
        }
        if (player.isOnPlatform()) {
            // Tests the ship's box at the walker's x and the ship's own y, so only horizontal
            // alignment decides arrival.
            if (player.containsPoint(posX, player.getY())) {
                screen.onSpriteArrived(this);
            } else {
                // Turns toward the ship; at equal x the heading is kept.
                if (player.getX() < posX) {
                    direction = -1;
                    updateImages();
                } else if (player.getX() > posX) {
                    direction = 1;
                    updateImages();
                }
            }
        }
        toggle = !toggle;
        // Moves speed pixels in the heading plus globalSpeed, so while standing (direction 0) only
        // globalSpeed moves him.
        posX += speed * direction + globalSpeed;
    }

    private void updateImages() {
        // Heading -1 uses images 2 and 3, heading 0 uses images 0 and 1, and heading 1 uses images
        // 4 and 5; any other value keeps the current pair.
        switch (direction) {
            case -1:
                image    = GameScreen.walkerImages[2];
                altImage = GameScreen.walkerImages[3];
                break;
            case 0:
                image    = GameScreen.walkerImages[0];
                altImage = GameScreen.walkerImages[1];
                break;
            case 1:
                image    = GameScreen.walkerImages[4];
                altImage = GameScreen.walkerImages[5];
                break;
        }
    }

    public int getType() {
        return 0;
    }

}
