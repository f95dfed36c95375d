import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import game.sprites.Sprite;

/**
 * Fire on the title ends the MIDlet; the canvas is reset on the way out. In its own JVM, as the
 * emulator then runs its launcher instead of Rescue.
 */
public class ExitTest extends Harness {

    @Test
    public void fireOnTheTitleEndsTheMidletAndResetsTheCanvas() throws Exception {
        start();
        Vector updatables = (Vector) get(get(screen, "spriteManager"), "updatables");
        Sprite player = (Sprite) get(screen, "player");
        assertFalse(updatables.isEmpty());

        press(Canvas.FIRE);
        for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == app; ++i) {
            Thread.sleep(50);
        }
        assertNotSame(app, MIDletBridge.getCurrentMIDlet());
        assertTrue(updatables.isEmpty());
        assertNull(((Sprite[]) get(player, "players"))[0]);
        assertNull(((Sprite[]) get(player, "sprites"))[0]);
    }
}
