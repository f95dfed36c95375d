/*
 * Entry midlet: sets difficulty 4 before the base startup and creates the single GameScreen on the
 * first init.
 */
import game.sprites.GameMidlet;

public class Rescue extends GameMidlet {

    protected void startApp() {
        difficulty = 4;
        super.startApp();
    }

    public synchronized void init() {
        if (canvas == null) {
            showCanvas(new GameScreen(this));
        }
    }

    public String getAppName() {
        return "Rescue";
    }
}
