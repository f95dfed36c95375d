/*
 * Abstract game screen that owns the sprite manager, the score board and the pause and options
 * menus, and moves between a splash state that shows the game commands and play, where they are
 * removed. startCommand enters play through hideCommands. showCommands restores the commands and
 * shows the score board unless resumePending was set by a quit or a confirmed leave. hideNotify
 * and showNotify pause and resume the sprite manager, and subclasses handle sprite kill, arrival
 * and tick events.
 */
package game.sprites;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public abstract class GameCanvas extends Canvas implements CommandListener,
                                                              Updatable {

    public static Image icon;
    public static boolean soundEnabled = true;
    protected final SpriteManager spriteManager = new SpriteManager(500, 100);
    protected final ScoreBoard scoreBoard;
    protected PopupMenu pauseMenu;
    protected PopupMenu optionsMenu;
    protected final GameMidlet app;
    /**
     * Both sizes are read once, while the canvas is constructed; Sprite.setScreen uses them as the
     * game size but reads getWidth and getHeight again for the canvas size.
     */
    protected final int screenWidth = getWidth();
    protected final int screenHeight = getHeight();
    protected boolean painting = false;
    protected boolean showingSplash = true;
    protected int score = 0;
    protected int level;
    protected int enemyCount;
    protected boolean hidden = false;
    protected boolean resumePending = false;

    public GameCanvas(GameMidlet app) {
        System.out.println("GameScreen");
        this.app = app;
        scoreBoard = new ScoreBoard(this.app);
        spriteManager.setOwner(this);
        addCommand(GameMidlet.quitCommand);
        addCommand(GameMidlet.startCommand);
        addCommand(GameMidlet.pauseMenuCommand);
        addCommand(GameMidlet.scoresCommand);
        addCommand(GameMidlet.optionsMenuCommand);
        setCommandListener(this);
    }

    public void addUpdatable(Updatable sprite) {
        spriteManager.add(sprite);
    }

    public void update() {
        Sprite.setGlobalSpeed(0);
        repaint();
    }

    public void commandAction(Command c, Displayable d) {
        if (c == GameMidlet.quitCommand) {
            // Setting resumePending makes the next showCommands skip the score board.
            resumePending = true;
            app.showMainMenu();
        } else if (c == GameMidlet.pauseMenuCommand) {
            // Each menu is built on first use and reused after that.
            if (pauseMenu == null) {
                pauseMenu = new PopupMenu(this.app,
                                          this.app.getAppName(),
                                          this.app.getPauseMenuContent(),
                                          icon);
            }

            this.app.showScreen(pauseMenu, false);
        } else if (c == GameMidlet.scoresCommand) {
            scoreBoard.showScores(0);
        } else if (c == GameMidlet.optionsMenuCommand) {
            if (optionsMenu == null) {
                optionsMenu = new PopupMenu(this.app,
                                            this.app.getAppName(),
                                            this.app.getOptionsMenuContent(),
                                            icon);
            }

            this.app.showScreen(optionsMenu, false);
        } else if (c == GameMidlet.startCommand) {
            hideCommands();
        } else if (c == GameMidlet.exitCommand) {
            this.app.commandAction(c, d);
        } else if (c != GameMidlet.cancelCommand) {
            if (c == List.SELECT_COMMAND) {
                if (((List) d).getSelectedIndex() == 0) {
                    this.app.closeDialog();
                    resumePending = true;
                    this.app.showMainMenu();
                } else {
                    this.app.closeDialog();
                }
            }
        }
    }

    protected void hideNotify() {
        hidden = true;
        spriteManager.setPaused(hidden);
    }

    protected void showNotify() {
        hidden = false;
        spriteManager.setPaused(hidden);
    }

    public int translateKey(int keyCode) {
        return getGameAction(keyCode);
    }

    protected void hideCommands() {
        showingSplash = false;
        removeCommand(GameMidlet.quitCommand);
        removeCommand(GameMidlet.startCommand);
        removeCommand(GameMidlet.pauseMenuCommand);
        removeCommand(GameMidlet.scoresCommand);
        removeCommand(GameMidlet.optionsMenuCommand);

        // If the canvas is still marked hidden when play starts, showNotify runs so the sprite
        // manager is not left paused.
        if (hidden) {
            showNotify();
        }
    }

    protected void showCommands() {
        showingSplash = true;
        // After a quit or a confirmed leave the score board is skipped; the flag is cleared at the
        // end, so only that one return is affected.
        if (!resumePending) {
            scoreBoard.showScores(score);
        }

        addCommand(GameMidlet.quitCommand);
        addCommand(GameMidlet.startCommand);
        addCommand(GameMidlet.pauseMenuCommand);
        addCommand(GameMidlet.scoresCommand);
        addCommand(GameMidlet.optionsMenuCommand);
        resumePending = false;
    }

    // Left-pads the number with zeros up to the given width
    protected static String padNumber(int num, int width) {
        String s = Integer.toString(num);
        // A number longer than width is returned unchanged; otherwise width minus its digit count
        // zeros are prepended, so padNumber(42, 5) gives 00042, and that gap must not exceed the
        // 11 zeros available.
        if (s.length() > width) {
            return s;
        } else {
            return "00000000000".substring(0, width - s.length()) + s;
        }
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void addScore(int score) {
        this.score += score;
    }

    public void reset() {
        // The static player and sprite slot tables are emptied before the manager is reset, so all
        // fixed slots are free for the next round.
        Sprite.clearAll();
        spriteManager.reset();
    }

    public abstract void onSpriteKilled(Sprite sprite);
    public abstract void onSpriteArrived(Sprite sprite);
    public abstract void onTick();
}
