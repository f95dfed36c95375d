/*
 * Abstract base for game objects with a position, a bounding box, active and dead flags, and a
 * speed kept between minSpeed and maxSpeed. Static state shared by all sprites holds the fixed
 * player and sprite slot tables and the screen with its sizes. setScreen must run before register
 * or kill, since both call into that screen. Subclasses supply onActivate, draw, getType and
 * update.
 */
package game.sprites;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Sprite implements Updatable {

    /**
     * These are fixed slot tables with room for 2 players and 20 sprites. A null entry
     * marks a free slot.
     */
    protected static Sprite[] players = new Sprite[2];
    protected static Sprite[] sprites = new Sprite[20];
    protected static GameCanvas screen;
    /**
     * Set only by setScreen: the canvas pair comes from the live canvas size, and the game pair
     * from the sizes GameCanvas captured at its construction.
     */
    protected static int canvasWidth;
    protected static int canvasHeight;
    protected static int gameWidth;
    protected static int gameHeight;
    public static final Random random = new Random();
    protected Image image;
    protected int posX;
    protected int posY;
    protected boolean active = false;
    protected boolean dead = false;
    protected int width;
    protected int height;
    protected int points;
    protected int speed;
    protected int minSpeed = 1;
    protected int maxSpeed = 2;
    protected static int globalSpeed = 0;

    protected abstract void onActivate();
    protected abstract void draw(Graphics g);
    public abstract int getType();

    public static void setGlobalSpeed(int gameSpeed) {
        globalSpeed = gameSpeed;
    }

    public void resetSpeed() {
        speed = minSpeed;
    }

    /**
     * Values outside minSpeed to maxSpeed are ignored, and the current speed is kept.
     */
    public void setSpeed(int speed) {
        if (speed >= minSpeed && speed <= maxSpeed) { this.speed = speed; }
    }

    public void speedUp() {
        if (speed < maxSpeed) { speed++; }
    }

    public void speedDown() {
        if (speed > minSpeed) { speed--; }
    }

    public int getPoints() {
        return points;
    }

    public void register() {
        screen.addUpdatable(this);
    }

    /**
     * dead is cleared before the onActivate hook runs, so a killed sprite can be activated again
     * and be hit.
     */
    public void activate() {
        active = true;
        dead = false;
        onActivate();
    }

    public void deactivate() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isDead() {
        return dead;
    }

    /**
     * Bounds are inclusive on both sides: with posX 10 and width 5, any x from 10 to 15 hits. A
     * dead sprite never contains a point.
     */
    public boolean containsPoint(int x, int y) {
        return !dead && x >= posX && x <= posX + width
                && y >= posY && y <= posY + height;
    }

    /**
     * On each axis the ranges overlap when either one's start lies inside the other, edges
     * included; a dead sprite never overlaps.
     */
    public boolean overlaps(int x, int y, int width, int height) {
        return !dead && ((y >= posY && y <= posY + this.height
                    || this.posY >= y && this.posY <= y + height)
                && (x >= posX && x <= posX + this.width
                    || this.posX >= x && this.posX <= x + width));
    }

    public int getX() {
        return posX;
    }

    public int getY() {
        return posY;
    }

    /**
     * Only dead is set and active is left as it was; the screen's onSpriteKilled hook then gets
     * this sprite.
     */
    public void kill() {
        dead = true;
        screen.onSpriteKilled(this);
    }

    public void revive() {
        dead = false;
    }

    public static void addPlayer(Sprite sprite) {
        // The sprite goes into the first null slot, and nothing checks whether it is already in
        // the table.
        for (int i = 0; i < players.length; ++i) {
            if (players[i] == null) {
                players[i] = sprite;
                break;
            }
        }
    }

    /**
     * When all 20 slots are taken the sprite is dropped without any signal. addPlayer behaves the
     * same with its 2 slots.
     */
    public static void addSprite(Sprite sprite) {
        for (int i = 0; i < sprites.length; ++i) {
            if (sprites[i] == null) {
                sprites[i] = sprite;
                break;
            }
        }
    }

    public static void setScreen(GameCanvas screen) {
        Sprite.screen = screen;
        canvasWidth = screen.getWidth();
        canvasHeight = screen.getHeight();
        gameWidth = screen.getScreenWidth();
        gameHeight = screen.getScreenHeight();
    }

    public static void clearAll() {
        for (int i = 0; i < players.length; ++i) {
            players[i] = null;
        }

        for (int i = 0; i < sprites.length; ++i) {
            sprites[i] = null;
        }
    }

    public abstract void update();
}
