/*
 * Checks Sprite, Bullet and GameCanvas.padNumber directly, with no emulator. Box sprites are built
 * by hand, and bullet tests set Sprite's static canvas size first.
 */
package game.sprites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/**
 * The framework's own rules, without the emulator.
 */
public class SpritesTest {

    /** A plain box; kill() only marks it, as no screen is set here. */
    private static class Box extends Sprite {

        /**
         * Sets the protected fields directly, so the box is placed and live without onActivate.
         */
        Box(int x, int y, int width, int height) {
            posX = x;
            posY = y;
            this.width = width;
            this.height = height;
            active = true;
        }

        protected void onActivate() {
        }

        protected void draw(Graphics g) {
        }

        public int getType() {
            return 0;
        }

        public void update() {
        }

        public void kill() {
            dead = true;
        }
    }

    @Test
    public void speedStaysWithinItsLimits() {
        Box box = new Box(0, 0, 1, 1);
        // After resetSpeed, speedDown stays at 1, two speedUps stop at 2, and setSpeed(3) is
        // ignored, leaving 1.
        box.resetSpeed();
        box.speedDown();
        assertEquals(1, box.speed);
        box.speedUp();
        box.speedUp();
        assertEquals(2, box.speed);
        box.setSpeed(1);
        box.setSpeed(3);
        assertEquals(1, box.speed);
    }

    @Test
    public void hitTestsIncludeTheEdgesAndSkipTheDead() {
        Box box = new Box(10, 10, 5, 5);
        // A box at 10,10 of size 5 covers x 10 to 15 inclusive, so 15 hits and 16 misses; an
        // overlap that only touches x 15 still counts.
        assertTrue(box.containsPoint(15, 15));
        assertFalse(box.containsPoint(16, 15));
        assertTrue(box.overlaps(15, 0, 3, 10));
        assertTrue(box.overlaps(0, 0, 30, 30));
        assertFalse(box.overlaps(16, 10, 3, 3));
        // A dead box fails every test, even where it covers the point.
        box.dead = true;
        assertFalse(box.containsPoint(12, 12));
        assertFalse(box.overlaps(0, 0, 30, 30));
    }

    @Test
    public void straightBulletHitsTheFirstLiveTargetAndDiesOffTheCanvas() {
        Sprite.canvasWidth = 100;
        Sprite.canvasHeight = 100;
        Bullet bullet = new Bullet(false);
        bullet.setSpeed(4);
        Box inactive = new Box(45, 5, 10, 10);
        inactive.deactivate();
        Box first = new Box(45, 5, 10, 10);
        Box second = new Box(45, 5, 10, 10);
        // The null and the inactive entries are skipped, so first takes the hit and second is
        // untouched.
        Sprite[] targets = {null, inactive, first, second};

        // From y 30 upward at speed 4, three steps reach y 18; the box spans y 5 to 15, so the
        // fourth step, at y 14, hits.
        bullet.spawn(50, 30, 0, -1);
        for (int i = 0; i < 3; ++i) {
            bullet.updateAgainst(targets);
        }
        assertFalse(first.isDead());
        bullet.updateAgainst(targets);
        assertTrue(first.isDead());
        assertFalse(second.isDead());
        assertFalse(bullet.isActive());

        // From y 2, one step of 4 leaves the top, so a straight bullet dies.
        bullet.spawn(50, 2, 0, -1);
        bullet.updateAgainst(targets);
        assertFalse(bullet.isActive());
    }

    @Test
    public void wrappingBulletCrossesTheEdgeAndExpires() {
        Sprite.canvasWidth = 100;
        Sprite.canvasHeight = 100;
        Bullet bullet = new Bullet(true);
        bullet.setSpeed(4);
        bullet.spawn(50, 2, 0, -1);
        bullet.updateAgainst(new Sprite[0]);
        // The first step leaves it just above the top; the next puts it at the bottom edge, y 100.
        assertEquals(-3, bullet.getY());
        bullet.updateAgainst(new Sprite[0]);
        assertEquals(100, bullet.getY());
        // Sixteen steps in all keep it alive; the seventeenth ends it.
        for (int i = 2; i < 16; ++i) {
            bullet.updateAgainst(new Sprite[0]);
        }
        assertTrue(bullet.isActive());
        bullet.updateAgainst(new Sprite[0]);
        assertFalse(bullet.isActive());
    }

    @Test
    public void padNumberLeftPadsWithZeros() {
        assertEquals("00042", GameCanvas.padNumber(42, 5));
        // A number longer than the width comes back whole.
        assertEquals("123456", GameCanvas.padNumber(123456, 5));
    }
}
