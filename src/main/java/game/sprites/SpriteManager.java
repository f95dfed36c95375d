package game.sprites;

import java.util.Vector;

/**
 * The game loop. Every frame it updates the added Updatables in the order added, then the owner,
 * and sleeps frameDelay ms. While paused it only sleeps pauseDelay ms between checks.
 */
public class SpriteManager extends Thread {

    private final Vector updatables = new Vector();
    private final int pauseDelay;
    private final int frameDelay;
    private Updatable owner;
    private volatile boolean paused = false;

    public SpriteManager(int pauseDelay, int frameDelay) {
        this.pauseDelay = pauseDelay;
        this.frameDelay = frameDelay;
    }

    public void setOwner(Updatable owner) {
        this.owner = owner;
    }

    public void add(Updatable updatable) {
        updatables.addElement(updatable);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void reset() {
        updatables.removeAllElements();
    }

    public void run() {
        while (true) {
            try {
                if (paused) {
                    Thread.sleep(pauseDelay);
                } else {
                    for (int i = 0; i < updatables.size(); ++i) {
                        ((Updatable) updatables.elementAt(i)).update();
                    }
                    owner.update();
                    Thread.sleep(frameDelay);
                }
            } catch (InterruptedException e) {
            }
        }
    }
}
