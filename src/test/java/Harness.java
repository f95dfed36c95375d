import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Rescue in MicroEmulator's headless runner, in this JVM, and drives it as the emulator does:
 * keys and commands through the MIDlet's display.
 */
class Harness {

    static Rescue app;
    static GameScreen screen;
    static DisplayAccess display;

    static void start() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "Rescue"});
        app = (Rescue) MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        for (int i = 0; i < 200 && !(current() instanceof GameScreen); ++i) {
            Thread.sleep(50);
        }
        screen = (GameScreen) current();
        backOnCanvas();
    }

    static Displayable current() {
        return Display.getDisplay(app).getCurrent();
    }

    static void command(Command c) {
        display.commandAction(c, current());
    }

    static void press(int gameAction) {
        display.keyPressed(screen.getKeyCode(gameAction));
    }

    static void release(int gameAction) {
        display.keyReleased(screen.getKeyCode(gameAction));
    }

    static Object get(Object o, String name) throws Exception {
        return field(o, name).get(o);
    }

    static int getInt(Object o, String name) throws Exception {
        return ((Integer) get(o, name)).intValue();
    }

    static boolean is(Object o, String name) throws Exception {
        return ((Boolean) get(o, name)).booleanValue();
    }

    static void set(Object o, String name, Object value) throws Exception {
        field(o, name).set(o, value);
    }

    static void set(Object o, String name, int value) throws Exception {
        field(o, name).setInt(o, value);
    }

    /** Waits up to ten seconds for the field to hold the value and returns what it holds then. */
    static Object waitFor(Object o, String name, Object value) throws Exception {
        for (int i = 0; i < 200 && !value.equals(get(o, name)); ++i) {
            Thread.sleep(50);
        }
        return get(o, name);
    }

    /** Waits for a screen of the type to show over the hidden canvas, and returns it. */
    static Displayable showing(Class type) throws Exception {
        for (int i = 0; i < 200 && !(type.isInstance(current()) && is(screen, "hidden")); ++i) {
            Thread.sleep(50);
        }
        return current();
    }

    /** Waits for the canvas to show again. Display changes go through the emulator's event queue. */
    static void backOnCanvas() throws Exception {
        for (int i = 0; i < 200 && (current() != screen || is(screen, "hidden")); ++i) {
            Thread.sleep(50);
        }
    }

    private static Field field(Object o, String name) throws Exception {
        for (Class c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }
}
