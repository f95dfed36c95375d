/*
 * Runs the game screen. It loads every image first, because the Player, Enemy and Walker
 * constructors read the static image arrays. It then builds one player, eight enemies and a
 * walker, and starts the sprite manager. Sprites report back through onSpriteArrived and
 * onSpriteKilled, which keep score, landings and remaining ships. onTick decides game over and
 * stage advance, and spawnEnemies sets how many enemy slots are in play. Each paint draws into an
 * off-screen buffer and copies it to the display in one call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.sprites.GameCanvas;
import game.sprites.GameMidlet;
import game.sprites.Sprite;

class GameScreen extends GameCanvas {

// Images

    public static Image[] baseImages = new Image[2];
    /**
     * Static so sprite constructors can read them; filled by loadImages.
     */
    public static Image[] shipImages = new Image[3];
    public static Image[] enemyImages = new Image[3];
    public static Image hudIcon;

    public static Image[] introImages = new Image[2];

    public static Image[] walkerImages = new Image[6];

// Sprites

    private final Player player;
    /**
     * Lanes are index % 5, so the slots get lanes 0, 1, 2, 3, 4, 0, 1, 2.
     */
    private final Enemy[] enemies = new Enemy[8];
    private final Walker walker;

// Buffering

    private final Image buffer;
    private final Graphics bufferGraphics;

// Statistics

    private int hits, landings;

// Animation

    private boolean flip = true;

// Stage counter

    private int level2;

// Intro display

    private boolean showingIntro = false;
    /**
     * Counts intro frames drawn; drawIntro resets it.
     */
    private int introTicks = 0;

// Ctor

    public GameScreen(GameMidlet midlet) {
        super(midlet);
        // Must come before any sprite is built, since the sprite constructors read the image
        // arrays.
        loadImages();
        buffer = Image.createImage(screenWidth, screenHeight);
        bufferGraphics = buffer.getGraphics();

        Sprite.setScreen(this);

        player = new Player();
        // Walker.update reads the player through this static field.
        Walker.setPlayer(player);
        for (int index = 0; index < enemies.length; ++index) {
            enemies[index] = new Enemy(index % 5);
        }
        walker = new Walker();

        spriteManager.start();
    }

    /**
     * Reports progress to the midlet in steps 1 to 4. An exception from any load ends the sequence
     * and is ignored, so later images stay null.
     */
    public void loadImages() {
        try {
            Thread.yield();

            introImages[0] = Image.createImage("/intro1.png");
            introImages[1] = Image.createImage("/intro2.png");

            icon    = Image.createImage("/watermark.png");
            hudIcon = Image.createImage("/ship.png");

            Thread.yield();
            app.setLoadStep(1);

            shipImages[0]  = Image.createImage("/ship.png");
            shipImages[1]  = Image.createImage("/mother.png");
            shipImages[2]  = Image.createImage("/fire.png");
            baseImages[0]  = Image.createImage("/base2.png");
            baseImages[1]  = Image.createImage("/base1.png");

            Thread.yield();
            enemyImages[0] = Image.createImage("/enemy1.png");
            enemyImages[1] = Image.createImage("/enemy2.png");
            enemyImages[2] = Image.createImage("/enemy3.png");
            app.setLoadStep(2);

            Thread.yield();
            app.setLoadStep(3);

            walkerImages[0] = Image.createImage("/man1.png");
            walkerImages[1] = Image.createImage("/man2.png");
            walkerImages[2] = Image.createImage("/manL1.png");
            walkerImages[3] = Image.createImage("/manL2.png");
            walkerImages[4] = Image.createImage("/manR1.png");
            walkerImages[5] = Image.createImage("/manR2.png");
            app.setLoadStep(4);

        } catch (Exception e) {
        }
    }

    /**
     * Starts a new game: it clears the enemies, resets score, ships and counters, reactivates
     * player and walker, spawns stage 1 enemies and shows the intro.
     */
    protected void hideCommands() {
        super.hideCommands();

        for (int index = 0; index < enemies.length; ++index) {
            enemies[index].deactivate();
        }

        score  = 0;
        // Ships left: onSpriteKilled lowers it for each player death, and onTick ends the game at
        // 0 or below.
        level  = 3;
        hits   = 0;
        landings = 0;

        resetSprites();

        level2 = 1;
        spawnEnemies();

        showingIntro = true;
    }

// Callbacks

    public void onTick() {
        // Out of ships: the player is removed and the command menu returns.
        if (level <= 0) {
            player.deactivate();
            showCommands();
            showingIntro = false;
            return;
        }

        spawnEnemies();
        walker.activate();

        // Four landings finish a stage: the ship is reset, the stage counter rises, the intro
        // shows again and more enemy slots come into play.
        if (landings == 4) {
            player.activate();
            landings = 0;
            ++level2;
            showingIntro = true;
            spawnEnemies();
        }

        if (level2 == 2 && soundEnabled) {
            player.deactivate();
            showCommands();
            showingIntro = false;
            level = 0;
        }
    }

// Paint methods

    protected void paint(Graphics g) {
        // Skips a paint that starts while another is still drawing.
        if (painting) {
            return;
        }
        painting = true;

        // The intro text is drawn over a normal game frame.
        if (showingIntro) {
            drawGame(bufferGraphics);
            drawHud(bufferGraphics);
            drawIntro(bufferGraphics);
        } else if (showingSplash) {
            drawSplash(bufferGraphics);
        } else {
            drawGame(bufferGraphics);
            drawHud(bufferGraphics);
        }

        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);

        painting = false;
    }

    private void drawGame(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        player.draw(g);
        // Only the enemy slots in play, as set by spawnEnemies().
        for (int i = 0; i < enemyCount; ++i) {
            enemies[i].draw(g);
        }
        walker.draw(g);
    }

    private void drawHud(Graphics g) {
        g.setColor(0xffffff);
        g.setFont(GameMidlet.font);
        // Score goes at the top left; the ship icon and the ship count go at the top right, with
        // the count 8 pixels in from the edge.
        g.drawString(padNumber(score, 5), 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(hudIcon, screenWidth, 1, Graphics.TOP | Graphics.RIGHT);
        g.drawString("" + level, screenWidth - 8, 0, Graphics.TOP | Graphics.RIGHT);
    }

    private void drawIntro(Graphics g) {
        // The post-increment gives ten frames with text (introTicks 0 to 9); the eleventh call
        // shows none and ends the intro.
        if (introTicks++ < 10) {
            g.setColor(0xffffff);
            g.setFont(GameMidlet.introFont);
            g.drawString(GameMidlet.introText, screenWidth / 2, screenHeight / 2 - 10, Graphics.TOP | Graphics.HCENTER);
        } else {
            introTicks = 0;
            showingIntro = false;
        }
    }

    private void drawSplash(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, screenHeight);

        flip = !flip;

        // Only multiples of 5 pass, including negatives, so about one frame in five shows the
        // first image and the rest show the second.
        if (Sprite.random.nextInt() % 5 == 0) {
            g.drawImage(introImages[0], screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        } else {
            g.drawImage(introImages[1], screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    protected void keyReleased(int keyCode) {
        player.onKeyUp(translateKey(keyCode));
    }

    protected void keyPressed(int keyCode) {
        // Presses are dropped during the intro, but keyReleased still forwards releases, so the
        // player's command clears.
        if (showingIntro) {
            return;
        }
        int gameKey = translateKey(keyCode);

        // Fire on the splash screen runs the exit command.
        if (showingSplash && gameKey == FIRE) {
            commandAction(GameMidlet.exitCommand, this);
        } else {
            if (!hidden) {
                player.onKeyDown(gameKey);
            }
        }
    }

// Notify callback

    public void onSpriteArrived(Sprite sprite) {
        if (sprite == player) {
            // A player aboard has docked: 50 points and the next tick. Otherwise it has landed,
            // scored by the platform's points.
            if (player.isAboard()) {
                score += 50;
                onTick();
            } else {
                ++landings;
                score += player.getPoints();
            }
        } else if (sprite == walker) {
            walker.deactivate();
            player.liftOff();
        }
    }

    /**
     * A player death costs a ship; any other killed sprite counts as a hit, scores 30 and is
     * removed.
     */
    public synchronized void onSpriteKilled(Sprite sprite) {
        if (sprite == player) {
            --level;
        } else {
            ++hits;
            score += 30;
            sprite.deactivate();
        }
    }

    /**
     * Sizes come from the off-screen buffer, which was created at screenWidth by screenHeight.
     */
    public int getScreenWidth() {
        return buffer.getWidth();
    }

    public int getScreenHeight() {
        return buffer.getHeight();
    }

    public void addScore(int score) {
        this.score += score;
    }

    private void resetSprites() {
        player.activate();
        walker.activate();
    }

    private void spawnEnemies() {
        // Stage plus two, capped at 7: stage 1 gives 3 slots, stage 5 and later give 7. This
        // method never activates the eighth slot.
        enemyCount = Math.min(level2 + 2, enemies.length - 1);
        for (int index = 0; index < enemyCount; ++index) {
            // Enemies already active keep their positions.
            if (!enemies[index].isActive()) {
                enemies[index].activate();
            }
        }
    }

}
