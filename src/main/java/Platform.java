/*
 * Makes four stationary landing pads, two centred on the left quarter of the screen and two on the
 * right. In each pair, one sits on the floor worth 150 and one is raised by its own height worth
 * 100. The player tests its falling ship against each pad with isStandingAt before isCrossing.
 */
import javax.microedition.lcdui.Graphics;

import game.sprites.Sprite;

class Platform extends Sprite {

    public Platform(int i) {
        register();
        // For example, with canvasWidth 128 and width 16, pads 0 and 1 get x 24 and pads 2 and 3
        // get x 88.
        if (i == 0) {
            image  = GameScreen.baseImages[0];
            width  = image.getWidth();
            height = image.getHeight();
            posX   = canvasWidth / 4 - width / 2;
            posY   = canvasHeight - height;
            points = 150;
        } else if (i == 1) {
            image  = GameScreen.baseImages[1];
            width  = image.getWidth();
            height = image.getHeight();
            posX   = canvasWidth / 4 - width / 2;
            posY   = canvasHeight - height * 2;
            points = 100;
        } else if (i == 2) {
            image  = GameScreen.baseImages[0];
            width  = image.getWidth();
            height = image.getHeight();
            posX   = canvasWidth * 3 / 4 - width / 2;
            posY   = canvasHeight - height;
            points = 150;
        } else if (i == 3) {
            image  = GameScreen.baseImages[1];
            width  = image.getWidth();
            height = image.getHeight();
            posX   = canvasWidth * 3 / 4 - width / 2;
            posY   = canvasHeight - height * 2;
            points = 100;
        }
        // Zero speed; with update and onActivate empty, a pad never moves.
        minSpeed = 0;
        maxSpeed = 0;
    }

    /**
     * True when y has reached the pad top and the whole span x to x + wt lies within the pad.
     */
    public boolean isStandingAt(int x, int y, int wt) {
        return posY <= y && x >= posX && x + wt <= posX + width;
    }

    /**
     * True when y has reached the pad top and the pad's left edge falls between x and x + wt. For
     * example, a pad at 24 with a ship at x 20 and width 8 is crossing, not standing.
     */
    public boolean isCrossing(int x, int y, int wt) {
        return posY <= y && (x <= posX && posX <= x + wt || x >= posX && posX >= x + wt);
    }

    protected void draw(Graphics g) {
        if (!active) {
            return;
        }
        g.drawImage(image, posX, posY, Graphics.TOP | Graphics.LEFT);
    }

    public void update() {}

    protected void onActivate() {}

    public int getType() {
        return 0;
    }

}
