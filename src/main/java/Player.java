/*
 * Runs the player's ship and the mother ship that patrols the top row. The ship is in one of three
 * states. While aboard, it rides the mother ship until fire drops it. While falling or rising,
 * move steers it and checks pads, floor and docking bay. While on a platform, it is frozen until
 * liftOff. It owns the four pads and a shared shot, and reports landings and dockings to the
 * screen. A crash kills it, and draw shows the wreck for four frames before revive and
 * screen.onTick.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import game.sprites.Bullet;
import game.sprites.Sprite;

class Player extends Sprite {

    /**
     * One shot shared by every Player, set up once by the static block below.
     */
    protected static final Bullet shots = new Bullet(false);

    /**
     * Mother ship row and ceiling: 0 on screens under 100 pixels tall, else 10.
     */
    private final int topY;
    private Platform[] platforms = new Platform[4];
    /**
     * Pad of the current landing; liftOff removes it.
     */
    private Platform landing;

    private int frames;
    /**
     * Key being acted on (LEFT, RIGHT or FIRE), or 0 for none.
     */
    private int command;
    /**
     * Mother ship step per update, +1 or -1.
     */
    private int dir;
    private int speedX, speedY;

    /**
     * Top-left of the mother ship; baseY stays at topY.
     */
    private int baseX, baseY;
    /**
     * Counts down the updates the ship skips in its slowed vertical mode.
     */
    private int cooldown = 0;

    private boolean aboard;
    private boolean firing;
    private boolean onPlatform;

    static {
        shots.setLength(4);
        shots.setSpeed(4);
        shots.setColor(0xffffff);
    }

    public Player() {
        topY = canvasHeight < 100 ? 0 : 10;
        register();
        // Enemy.update treats players[0] as the player, so this must be the first player
        // sprite added.
        addPlayer(this);
        image = GameScreen.shipImages[0];
        width = image.getWidth();
        height = image.getHeight();
        minSpeed = 2;
        maxSpeed = 3;
        // Pads are built here, so baseImages must be loaded before the Player is constructed.
        for (int i = 0; i < platforms.length; ++i) {
            platforms[i] = new Platform(i);
            platforms[i].activate();
        }
    }

    protected void onActivate() {
        baseX   = 0;
        baseY   = topY;
        // The ship sits 10 right of and 3 below the mother ship corner; dock and revive use the
        // same offset.
        posX    = baseX + 10;
        posY    = baseY + 3;
        dir     = 1;
        dead    = false;
        active  = true;
        aboard  = true;
        resetSpeed();
        speedX      = speed;
        speedY      = speed;
        onPlatform  = false;
        // Brings back platforms that liftOff() removed.
        for (int i = 0; i < platforms.length; ++i) {
            platforms[i].activate();
        }
    }

    protected void draw(Graphics g) {
        // Pads are drawn even while the player is inactive.
        for (int i = 0; i < platforms.length; ++i) {
            platforms[i].draw(g);
        }
        if (!active) {
            return;
        }
        g.drawImage(GameScreen.shipImages[1], baseX, baseY, Graphics.TOP | Graphics.LEFT);
        if (dead) {
            g.setColor(0xffcc33);
            g.fillArc(posX, posY, width, height, 0, 360);
            ++frames;
            // After four wreck frames the ship returns to the mother ship, and onTick may end the
            // game or advance the stage.
            if (frames >= 4) {
                revive();
                screen.onTick();
            }
        } else {
            g.drawImage(image, posX, posY, Graphics.TOP | Graphics.LEFT);
            if (firing) {
                g.drawImage(GameScreen.shipImages[2], posX + 2, posY + 5, Graphics.TOP | Graphics.LEFT);
            }
            shots.draw(g);
        }
    }

    /**
     * Releasing fire clears any command and the cooldown; releasing the held direction clears only
     * that; releasing any other key leaves the command.
     */
    protected void onKeyUp(int command) {
        if (command == Canvas.FIRE) {
            cooldown = 0;
            this.command = 0;
            firing       = false;
        } else if (command == this.command) {
            this.command = 0;
        }
    }

    protected void onKeyDown(int command) {
        switch (command) {
            case Canvas.LEFT:
            case Canvas.RIGHT:
            case Canvas.FIRE:
                this.command = command;
                // Runs one update at once so the key takes effect right away.
                update();
                break;
        }
    }

    public void update() {
        // The shot keeps moving while the ship is inactive or landed.
        shots.updateAgainst(sprites);
        if (!active || onPlatform) {
            return;
        }
        if (aboard) {
            walk();
        } else if (!dead) {
            move();
        }
    }

    public boolean isAboard() {
        return aboard;
    }

    private void move() {
        switch (command) {
            case Canvas.LEFT:
                if (posX > 0) {
                    posX -= speedX;
                }
                break;
            case Canvas.RIGHT:
                if (posX < canvasWidth - 10) {
                    posX += speedX;
                }
                break;
            case Canvas.FIRE:
                firing = true;
                // Only while rising, and only when the one shot is not already in flight.
                if (speedY < 0 && !shots.isActive()) {
                    shots.spawn(posX + 3, posY, 0, -1);
                }
                break;
        }
        // Holding fire slows the descent but keeps the ascent at full speed
        if (speedY > 0) {
            // Trace: falling with fire held sets cooldown to 3, and the following updates move
            // only when --cooldown reaches 0, so the ship moves every third update. Rising without
            // fire is slowed the same way; rising with fire moves every update.
            if (firing && cooldown <= 0) {
                cooldown = 3;
            }
            if (!firing || --cooldown <= 0) {
                posY += speedY;
            }
        } else {
            if (!firing && cooldown <= 0) {
                cooldown = 3;
            }
            if (firing || --cooldown <= 0) {
                posY += speedY;
            }
        }
        if (speedY > 0) {
            // Pads are checked in order, and standing wins over crossing for the same pad;
            // touching the screen bottom is a crash.
            if (posY + height < canvasHeight) {
                for (int i = 0; i < platforms.length; ++i) {
                    if (platforms[i].isActive()) {
                        if (platforms[i].isStandingAt(posX, posY + height, width)) {
                            landOn(platforms[i]);
                            return;
                        }
                        if (platforms[i].isCrossing(posX, posY + height, width)) {
                            crash();
                            return;
                        }
                    }
                }
            } else {
                crash();
            }
        } else {
            // Rising: either dock in the mother ship's bay or crash into it
            if (baseY + 3 >= posY) {
                // Docking needs the ship wholly inside the bay from baseX + 7 to baseX + 21. For
                // example, with baseX 40 and width 10, posX 47 to 51 docks; a ship straddling
                // either bay edge crashes.
                if (posX >= baseX + 7 && posX + width <= baseX + 21) {
                    dock();
                } else if (posX <= baseX + 7 && posX + width <= baseX + 21 || posX >= baseX + 7 && posX + width >= baseX + 21) {
                    crash();
                }
            } else if (topY >= posY) {
                crash();
            }
        }
    }

    private void walk() {
        baseX += dir;
        posX += dir;
        // The mother ship bounces between x 0 and canvasWidth - 28, carrying the ship along.
        if (baseX < 0 || baseX > canvasWidth - 28) {
            dir = -dir;
        }
        // Fire releases the ship; from the next update on, move steers it.
        if (command == Canvas.FIRE) {
            aboard = false;
        }
    }

    public boolean isOnPlatform() {
        return onPlatform;
    }

    public int getType() {
        return speed * dir;
    }

    /**
     * Called once the walker reaches the landed ship. The pad is removed, so it cannot be landed
     * on again until onActivate restores it, and the ship starts rising.
     */
    public void liftOff() {
        landing.deactivate();
        speedY     = -speed;
        onPlatform = false;
    }

    private void dock() {
        // Must be set before notifying the screen, which scores 50 and ticks only for a player
        // aboard.
        aboard       = true;
        posX         = baseX + 10;
        posY         = baseY + 3;
        // Reset to falling for the next drop.
        speedY       = speed;
        points       = 50;
        firing       = false;
        command      = 0;
        screen.onSpriteArrived(this);
    }

    private void landOn(Platform landing) {
        onPlatform   = true;
        this.landing = landing;
        // Set before notifying the screen, which adds player.getPoints() to the score.
        points       = this.landing.getPoints();
        screen.onSpriteArrived(this);
        // Zeroed after the notification, so the screen handles the landing before the ship is
        // stopped.
        speedY       = 0;
    }

    private void crash() {
        onPlatform   = false;
        // Input is cleared so a held key does not act after revive, and the landing points are
        // dropped.
        points       = 0;
        firing       = false;
        command      = 0;
        kill();
    }

    public void kill() {
        super.kill();
    }

    public void revive() {
        // Puts the ship back aboard the mother ship at the usual offset.
        super.revive();
        frames  = 0;
        posX    = baseX + 10;
        posY    = baseY + 3;
        // A crash on the way up must not leave the ship rising, or the next drop docks at once;
        // nor a hit while landed leave it on the base, where update() ignores it.
        speedY  = speed;
        onPlatform = false;
        dead    = false;
        aboard  = true;
    }

}
