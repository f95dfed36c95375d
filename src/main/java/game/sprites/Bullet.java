/*
 * Straight-line projectile that spawn places and activates, updateAgainst moves by direction times
 * speed, wraps or retires at the canvas edges and uses to kill the first live sprite it lands in,
 * and draw renders as a short line.
 */
package game.sprites;

import javax.microedition.lcdui.Graphics;

public class Bullet extends Sprite {

    private int directionX = 0;
    private int directionY = 0;
    private int age = 0;
    private boolean wraps;
    private int color = 0xffffff;
    private int length = 0;

    public Bullet(boolean wraps) {
        this.wraps = wraps;
        minSpeed = 1;
        maxSpeed = 5;
    }

    /**
     * The start is offset by one direction step from the given point, and age is reset so a reused
     * bullet gets its full wrapping life.
     */
    public void spawn(int x, int y, int dirX, int dirY) {
        super.activate();
        this.age = 0;
        this.posX = x + dirX;
        this.posY = y + dirY;
        this.directionX = dirX;
        this.directionY = dirY;
    }

    protected void onActivate() {
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void update() {
    }

    public void updateAgainst(Sprite[] sprites) {
        if (!active) {
            return;
        }

        posX += directionX * speed;
        posY += directionY * speed;

        if (wraps) {
            // Wrapping bullets expire after a fixed number of moves
            if (age++ > 15) {
                deactivate();
                return;
            }

            // Wrapping waits until the bullet is more than 3 pixels past an edge, then puts it at
            // the opposite edge.
            if (posY > canvasHeight + 3) {
                posY = 0;
            } else if (posY < -3) {
                posY = canvasHeight;
            }

            if (posX > canvasWidth + 3) {
                posX = 0;
            } else if (posX < -3) {
                posX = canvasWidth;
            }
        } else if (posY > canvasHeight || posY < 0
                    || posX > canvasWidth || posX < 0) {
            deactivate();
        }

        // Only one sprite is hit per call: the first active one whose box holds the point is
        // killed and the search stops.
        for (int i = 0; i < sprites.length; ++i) {
            if (sprites[i] != null &&
                    sprites[i].isActive() &&
                    sprites[i].containsPoint(posX, posY)) {
                deactivate();
                sprites[i].kill();
                return;
            }
        }
    }

    public void draw(Graphics g) {
        if (!active) {
            return;
        }

        g.setColor(color);
        // With length 0 this draws a single point.
        g.drawLine(posX, posY,
                posX + directionX * length,
                posY + directionY * length);
    }

    public int getType() {
        return 0;
    }
}
