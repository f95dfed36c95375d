package game.sprites;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public abstract class GameMidlet extends MIDlet implements CommandListener {

    public static final Command quitCommand = new Command("Quit", Command.EXIT, 1);
    public static final Command startCommand = new Command("Start", Command.SCREEN, 1);
    public static final Command pauseMenuCommand = new Command("Pause", Command.SCREEN, 2);
    public static final Command scoresCommand = new Command("Scores", Command.SCREEN, 3);
    public static final Command optionsMenuCommand = new Command("Options", Command.SCREEN, 4);
    public static final Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
    public static final Command exitCommand = new Command("Exit", Command.EXIT, 1);
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font introFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public static final String introText = "Get ready!";

    protected int difficulty;
    protected GameCanvas canvas;
    private Gauge progress;
    private List mainMenu;

    public abstract void init();
    public abstract String getAppName();

    /**
     * Shows the load progress, then runs init() on its own thread so that the screen can show each
     * load step. Only the first call does this; the canvas stays for later ones.
     */
    protected void startApp() {
        if (canvas != null) {
            return;
        }
        progress = new Gauge("Loading", false, 4, 0);
        Form loading = new Form(getAppName());
        loading.append(progress);
        showScreen(loading, false);
        new Thread() {
            public void run() {
                init();
            }
        }.start();
    }

    protected void pauseApp() {
    }

    /**
     * Empties the sprite tables and stops updating the sprites, so that a new start begins clean.
     */
    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.reset();
        }
    }

    public void setLoadStep(int step) {
        progress.setValue(step);
    }

    public void showCanvas(GameCanvas canvas) {
        this.canvas = canvas;
        closeDialog();
    }

    /**
     * Shows a screen over the canvas. Every caller passes false for the flag, and no screen here
     * is shown differently.
     */
    public void showScreen(Displayable screen, boolean modal) {
        Display.getDisplay(this).setCurrent(screen);
    }

    public void closeDialog() {
        showScreen(canvas, false);
    }

    public void showMainMenu() {
        if (mainMenu == null) {
            mainMenu = new List(getAppName(), List.IMPLICIT);
            mainMenu.append("Back to game", null);
            mainMenu.addCommand(exitCommand);
            mainMenu.setCommandListener(this);
        }
        showScreen(mainMenu, false);
    }

    /**
     * The main menu's one entry leads back to the game; exitCommand ends the MIDlet.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            destroyApp(true);
            notifyDestroyed();
        } else {
            closeDialog();
        }
    }

    public String[] getPauseMenuContent() {
        return new String[] {"Main menu", "Resume"};
    }

    public String[] getOptionsMenuContent() {
        return new String[] {"Main menu", "Back"};
    }
}
