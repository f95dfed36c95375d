/*
 * Plays the Rescue MIDlet through Harness: commands and key presses go through the emulator's
 * display, while fields are read and written by reflection to put the ship and enemies exactly
 * where a case needs them. All tests share one MIDlet started once in startRescue, so backToTitle
 * must restore the title screen before each case, and record store scores written by one test are
 * still there for the next. The game loop and display changes run on other threads, so most checks
 * poll with waitFor or showing instead of reading a value at once. The private helpers at the end
 * wrap the field names and the command list of a Displayable, which is reached by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import game.sprites.GameMidlet;
import game.sprites.PopupMenu;
import game.sprites.ScoreBoard;

/**
 * The jobs of Rescue, played through the real MIDlet in the headless emulator, then the rules
 * they rest on. Each test starts and ends on the title screen.
 */
public class RescueTest extends Harness {

    /**
     * Drop height used before each landing on a base, so the ship falls onto the base at the given
     * x rather than being placed on it.
     */
    private static final int SHIP_Y_CLEAR_OF_LANES = 140;

    /**
     * Runs once for the class, so every test works on the same MIDlet, screen and display.
     */
    @BeforeClass
    public static void startRescue() throws Exception {
        start();
    }

    @Before
    public void backToTitle() throws Exception {
        // A title screen needs no cleanup; only a game still running is forced to end here.
        if (!is(screen, "showingSplash")) {
            // Ends a game that a failed test left, without the score board.
            set(screen, "resumePending", Boolean.TRUE);
            set(screen, "level", 0);
            screen.onTick();
        }
        set(screen, "resumePending", Boolean.FALSE);
        // A test may stop on the score board, a popup or the main menu; closeDialog puts the
        // canvas back.
        if (current() != screen) {
            app.closeDialog();
        }
        // Without this wait the next test could send keys while a dialog is still current.
        backOnCanvas();
    }

    @Test
    public void startShowsTheTitleWithItsCommands() throws Exception {
        // Gives the loader thread time to finish; startApp built the gauge with a maximum of 4, so
        // 4 means every load step ran.
        Thread.sleep(300);
        assertEquals(4, ((Gauge) get(app, "progress")).getValue());
        assertSame(screen, current());
        // labels() lists the commands in the order the screen holds them.
        assertEquals("[Quit, Start, Pause, Scores, Options]", labels(screen));
        // pixel reads the off-screen buffer, so the check sees what was drawn even before the
        // display repaints; the centre may be either of two colours.
        int center = pixel(screen.getScreenWidth() / 2, screen.getScreenHeight() / 2);
        assertEquals(0xffffffff, pixel(0, 0));
        assertTrue(center == 0xff2040c0 || center == 0xffc04020);
    }

    @Test
    public void startCommandBeginsAGame() throws Exception {
        command(GameMidlet.startCommand);
        // A running game shows no commands at all.
        assertEquals("[]", labels(screen));
        assertEquals(0, getInt(screen, "score"));
        // level counts lives: a new game starts with 3, and each crash in these tests lowers it by
        // one.
        assertEquals(3, getInt(screen, "level"));
        assertTrue(is(screen, "showingIntro"));
        // For a screen 200 px high, middle is 100 and the first three enemies start at y 103, 94
        // and 85, 9 px apart; the fourth stays inactive.
        Enemy[] enemies = enemies();
        int middle = screen.getScreenHeight() / 2;
        assertEquals(middle + 9 - 6, enemies[0].getY());
        assertEquals(middle - 6, enemies[1].getY());
        assertEquals(middle - 9 - 6, enemies[2].getY());
        assertFalse(enemies[3].isActive());
        // The intro ends on its own; only after that is the green corner expected.
        assertEquals(Boolean.FALSE, waitFor(screen, "showingIntro", Boolean.FALSE));
        Thread.sleep(200);
        // Waits a few frames after the intro so the corner has been drawn.
        assertEquals(0xff00ff00, pixel(screen.getScreenWidth() - 3, 3));
    }

    @Test
    public void fireDropsTheShipArrowsSteerAndTheGroundCostsALife() throws Exception {
        newGame();
        Player player = player();
        // Drops the ship first, so the arrow keys steer it in flight.
        drop();
        assertFalse(player.isAboard());
        int y = player.getY();
        int x = player.getX();
        // Held for 400 ms, RIGHT moves the ship right while it keeps falling, so both x and y
        // grow.
        press(Canvas.RIGHT);
        Thread.sleep(400);
        release(Canvas.RIGHT);
        assertTrue(player.getX() > x);
        assertTrue(player.getY() > y);
        x = player.getX();
        press(Canvas.LEFT);
        Thread.sleep(400);
        release(Canvas.LEFT);
        assertTrue(player.getX() < x);

        // The fall over 600 ms is measured first with FIRE up, then with FIRE held; a shorter fall
        // while held shows FIRE slows the descent.
        y = player.getY();
        Thread.sleep(600);
        int freeFall = player.getY() - y;
        press(Canvas.FIRE);
        y = player.getY();
        Thread.sleep(600);
        release(Canvas.FIRE);
        assertTrue(player.getY() - y < freeFall);

        // Placed at y 150 in the middle of the screen, the ship is expected to hit the ground.
        crashAt(screen.getScreenWidth() / 2, 150);
        assertEquals(2, getInt(screen, "level"));
        // After the crash the ship waits aboard again, 3 px below topY.
        assertEquals(topY() + 3, player.getY());
    }

    @Test
    public void landingRescueAndDocking() throws Exception {
        newGame();
        Player player = player();
        Platform upper = platform(1);
        // Two px in from the left edge of the upper base keeps the whole ship over it.
        dropAt(upper.getX() + 2, SHIP_Y_CLEAR_OF_LANES);
        assertEquals(Boolean.TRUE, waitFor(player, "onPlatform", Boolean.TRUE));
        // A landing on the upper base is worth 100; the lower one gives 150 in
        // landingNeedsTheWholeShipOnABase.
        assertEquals(100, getInt(screen, "score"));

        // The walker reaches the ship, which lifts off; that base goes.
        assertEquals(Boolean.FALSE, waitFor(player, "onPlatform", Boolean.FALSE));
        // Once the walker is picked up, the upper base and the walker both go inactive.
        assertFalse(upper.isActive());
        assertFalse(walker().isActive());
        // speedY below zero means the ship is moving up.
        assertTrue(getInt(player, "speedY") < 0);

        // Fired while rising, the shot goes up into an enemy held still above the ship.
        set(player, "posY", 60);
        // Enemy 0 is moved to the ship's x, 15 px above it, with speed 0 so it stays there for the
        // shot.
        Enemy enemy = enemies()[0];
        set(enemy, "speed", 0);
        set(enemy, "posX", player.getX());
        set(enemy, "posY", 45);
        // FIRE stays held through the docking below.
        press(Canvas.FIRE);
        assertEquals(Boolean.FALSE, waitFor(enemy, "active", Boolean.FALSE));
        // The hit adds 30, the same as an enemy touching the ship: 100 + 30 = 130.
        assertEquals(130, getInt(screen, "score"));

        set(player, "posX", baseX() + 10);
        // baseX + 10 puts the rising ship under the bay, the same spot dockFrom uses.
        assertEquals(Boolean.TRUE, waitFor(player, "aboard", Boolean.TRUE));
        release(Canvas.FIRE);
        // Docking with the walker adds 50: 130 + 50 = 180; the shot enemy and the walker are
        // active again afterwards.
        assertEquals(180, getInt(screen, "score"));
        assertTrue(enemy.isActive());
        assertTrue(walker().isActive());
    }

    @Test
    public void fourthLandingEndsTheStageAndTheDemoLimitTheGame() throws Exception {
        newGame();
        set(screen, "landings", 3);
        // With landings set to 3, this landing is the fourth.
        Player player = player();
        dropAt(platform(1).getX() + 2, SHIP_Y_CLEAR_OF_LANES);
        assertEquals(Boolean.TRUE, waitFor(player, "onPlatform", Boolean.TRUE));
        waitFor(player, "onPlatform", Boolean.FALSE);
        dockFrom(20);
        // After the stage the upper base is back for the next one.
        assertEquals(2, getInt(screen, "level2"));
        assertTrue(platform(1).isActive());
        // The game ends on the board with level at 0, though no crash cost a life.
        showing(ScoreBoard.class);
        assertEquals(0, getInt(screen, "level"));
        // Leaving the board returns to the title, not to the game.
        back();
        assertTrue(is(screen, "showingSplash"));
    }

    @Test
    public void lastLifeEndsTheGameOnTheScoreBoard() throws Exception {
        newGame();
        set(screen, "level", 1);
        set(screen, "score", 1230);
        // With one life left, this crash ends the game.
        crashAt(screen.getScreenWidth() / 2, 150);
        Form board = (Form) showing(ScoreBoard.class);
        // padNumber widens 1230 to five digits, so the first row reads Score 01230.
        assertEquals("Score 01230", ((StringItem) board.get(0)).getText());
        back();
        assertSame(screen, current());
        assertTrue(is(screen, "showingSplash"));
    }

    @Test
    public void scoresCommandShowsTheBoardAndBackReturns() throws Exception {
        command(GameMidlet.scoresCommand);
        Form board = (Form) showing(ScoreBoard.class);
        // No Score row leads the board, as with showScores(0), so the five places fill it and the
        // first item is place 1.
        assertEquals(5, board.size());
        assertTrue(((StringItem) board.get(0)).getText().startsWith("1. "));
        back();
        assertSame(screen, current());
    }

    @Test
    public void popupMenusLeadToTheMainMenuOrBack() throws Exception {
        Command[] menus = {GameMidlet.pauseMenuCommand, GameMidlet.optionsMenuCommand};
        for (int i = 0; i < menus.length; ++i) {
            command(menus[i]);
            PopupMenu menu = (PopupMenu) showing(PopupMenu.class);
            // Both popups take the app's name as title.
            assertEquals("Rescue", menu.getTitle());
            // Two entries each: index 1 leads back to the game, index 0 to the main menu.
            assertEquals(2, menu.size());
            select(1);
            backOnCanvas();
            assertSame(screen, current());

            command(menus[i]);
            showing(PopupMenu.class);
            select(0);
            // The main menu is shown right after the canvas: wait for both changes.
            Thread.sleep(300);
            // showing(List.class) also matches a PopupMenu, so the next check makes sure this is
            // the main menu.
            List mainMenu = (List) showing(List.class);
            assertFalse(mainMenu instanceof PopupMenu);
            assertEquals("Back to game", mainMenu.getString(0));
            // The main menu's only entry leads back to the game.
            select(0);
            backOnCanvas();
            assertSame(screen, current());
        }
    }

    @Test
    public void quitLeadsToTheMainMenuAndTheNextGameEndSkipsTheBoardOnce() throws Exception {
        // Quit from the title shows the main menu list.
        command(GameMidlet.quitCommand);
        showing(List.class);
        select(0);
        backOnCanvas();
        assertSame(screen, current());

        // After a visit to the main menu, the next game end goes straight to the title without the
        // board.
        newGame();
        set(screen, "level", 1);
        crashAt(screen.getScreenWidth() / 2, 150);
        assertEquals(Boolean.TRUE, waitFor(screen, "showingSplash", Boolean.TRUE));
        // Waits past any display change the game end could queue, then checks that no board
        // appeared.
        Thread.sleep(300);
        assertSame(screen, current());

        // The skip holds for one game end only: this one shows the board again.
        newGame();
        set(screen, "level", 1);
        crashAt(screen.getScreenWidth() / 2, 150);
        assertTrue(showing(ScoreBoard.class) instanceof ScoreBoard);
        back();
    }

    @Test
    public void gameLoopPausesWhileTheCanvasIsHidden() throws Exception {
        newGame();
        set(screen, "level", 1);
        crashAt(screen.getScreenWidth() / 2, 150);
        showing(ScoreBoard.class);
        // While the board hides the canvas, enemy 0 is expected to hold still; the first 300 ms
        // lets a frame already under way finish.
        Enemy enemy = enemies()[0];
        Thread.sleep(300);
        int x = enemy.getX();
        Thread.sleep(500);
        assertEquals(x, enemy.getX());
        back();
        // Back on the canvas the loop runs again and the enemy moves.
        Thread.sleep(500);
        assertTrue(enemy.getX() != x);
    }

    @Test
    public void landingNeedsTheWholeShipOnABase() throws Exception {
        newGame();
        Player player = player();
        Platform lower = platform(0);
        Platform upper = platform(1);
        // One px in from the left edge of the lower base keeps the whole ship on it.
        dropAt(lower.getX() + 1, SHIP_Y_CLEAR_OF_LANES);
        assertEquals(Boolean.TRUE, waitFor(player, "onPlatform", Boolean.TRUE));
        // 150 for the lower base, against 100 for the upper.
        assertEquals(150, getInt(screen, "score"));
        waitFor(player, "onPlatform", Boolean.FALSE);
        dockFrom(20);

        // Four px left of the upper base the ship overhangs its edge, so this drop is expected to
        // crash rather than land, lowering lives from 3 to 2.
        crashAt(upper.getX() - 4, 140);
        assertEquals(2, getInt(screen, "level"));
    }

    @Test
    public void dockingNeedsTheWholeShipInTheBayAndThenDropsAgain() throws Exception {
        newGame();
        Player player = player();
        drop();
        set(player, "speedY", -2);
        set(player, "posX", baseX() + 16);
        set(player, "posY", 20);
        // At baseX + 16 the ship is only partly under the bay, so it crashes instead of docking:
        // lives go to 2, the score stays 0, and the ship is back aboard.
        waitFor(screen, "level", new Integer(2));
        assertEquals(Boolean.TRUE, waitFor(player, "aboard", Boolean.TRUE));
        assertEquals(0, getInt(screen, "score"));

        // Back on the mother ship after a crash on the way up, the ship drops again.
        drop();
        int y = player.getY();
        Thread.sleep(400);
        assertTrue(player.getY() > y);
        assertEquals(0, getInt(screen, "score"));
    }

    @Test
    public void anEnemyTouchingTheShipCostsALifeAndScores() throws Exception {
        newGame();
        Player player = player();
        Enemy enemy = enemies()[0];
        // Dropped 40 px down at mid-width, well above the bases.
        dropAt(screen.getScreenWidth() / 2, 40);
        set(enemy, "speed", 0);
        set(enemy, "posX", player.getX() + 1);
        set(enemy, "posY", player.getY() + 1);
        // An enemy 1 px inside the ship's corner costs a life and adds 30 to the score.
        assertEquals(new Integer(2), waitFor(screen, "level", new Integer(2)));
        assertFalse(enemy.isActive());
        assertEquals(30, getInt(screen, "score"));

        // Hit while landed, the ship comes back off the base and drops again on fire.
        waitFor(player, "dead", Boolean.FALSE);
        // Waits first for the crash to clear, then lands on the lower base.
        dropAt(platform(0).getX() + 1, SHIP_Y_CLEAR_OF_LANES);
        waitFor(player, "onPlatform", Boolean.TRUE);
        // Brings back the enemy killed above so it can be placed on the landed ship.
        enemy.activate();
        set(enemy, "speed", 0);
        set(enemy, "posX", player.getX() + 1);
        set(enemy, "posY", player.getY() + 1);
        // The second hit leaves one life.
        waitFor(screen, "level", new Integer(1));
        assertEquals(Boolean.TRUE, waitFor(player, "aboard", Boolean.TRUE));
        drop();
        int y = player.getY();
        Thread.sleep(400);
        assertTrue(player.getY() > y);
    }

    @Test
    public void scoreBoardKeepsTheBestFiveInTheRecordStore() throws Exception {
        // A fresh board first loads whatever earlier tests left in the store.
        ScoreBoard board = new ScoreBoard(app);
        // Each insert moves lower entries down: after 70000 then 90000 the top two are 90000,
        // 70000; 80000 then takes place 2 and pushes 70000 to 3, until 40000 falls below all five.
        int[] scores = {70000, 90000, 80000, 60000, 50000, 40000};
        for (int i = 0; i < scores.length; ++i) {
            board.showScores(scores[i]);
        }
        // 10 is below all five kept scores, so nothing moves and nothing is saved.
        board.showScores(10);
        // A second board reads the store again, so matching rows show the scores were written, not
        // only held by the first board.
        ScoreBoard kept = new ScoreBoard(app);
        kept.showScores(0);
        showing(ScoreBoard.class);
        Thread.sleep(300);
        String[] best = {"1. 90000", "2. 80000", "3. 70000", "4. 60000", "5. 50000"};
        for (int i = 0; i < best.length; ++i) {
            assertEquals(best[i], ((StringItem) kept.get(i)).getText());
        }
    }

    /**
     * Starts a game and waits for the intro to end, so later steps act on a running game.
     */
    private static void newGame() throws Exception {
        command(GameMidlet.startCommand);
        waitFor(screen, "showingIntro", Boolean.FALSE);
    }

    /** Fire: the ship leaves the mother ship. */
    private static void drop() throws Exception {
        press(Canvas.FIRE);
        release(Canvas.FIRE);
        // The ship leaves the mother ship in the game loop, so wait for aboard to clear.
        waitFor(player(), "aboard", Boolean.FALSE);
    }

    private static void dropAt(int x, int y) throws Exception {
        // The position is set only after the drop, once the ship is free of the mother ship.
        drop();
        set(player(), "posX", x);
        set(player(), "posY", y);
    }

    /** Drops the ship at (x, y), waits for the crash to cost a life and for the ship's return. */
    private static void crashAt(int x, int y) throws Exception {
        // level holds the lives left; a crash lowers it by one.
        int lives = getInt(screen, "level");
        dropAt(x, y);
        waitFor(screen, "level", new Integer(lives - 1));
        // On the last life the game ends instead, so only earlier lives wait for the ship to come
        // back aboard.
        if (lives > 1) {
            waitFor(player(), "aboard", Boolean.TRUE);
        }
    }

    /** Puts the rising ship below the bay and waits for it to dock. */
    private static void dockFrom(int y) throws Exception {
        set(player(), "posX", baseX() + 10);
        set(player(), "posY", y);
        waitFor(player(), "aboard", Boolean.TRUE);
    }

    /**
     * setSelectedIndex alone fires nothing; sending SELECT_COMMAND delivers the choice to the
     * list's listener, as an IMPLICIT list does on a press.
     */
    private static void select(int index) {
        ((List) current()).setSelectedIndex(index, true);
        command(List.SELECT_COMMAND);
    }

    /** Leaves the score board by its one command and waits for the canvas. */
    private static void back() throws Exception {
        // Element 0 is the board's only command, its Back command.
        command((Command) commands(current()).elementAt(0));
        backOnCanvas();
    }

    /**
     * getCommands is reached by reflection and made accessible.
     */
    private static Vector commands(Displayable d) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector) m.invoke(d);
    }

    /**
     * Gives the labels in Vector.toString form, such as [Quit, Start], so a whole command list is
     * checked with one string compare.
     */
    private static String labels(Displayable d) throws Exception {
        Vector commands = commands(d);
        Vector labels = new Vector();
        for (int i = 0; i < commands.size(); ++i) {
            labels.addElement(((Command) commands.elementAt(i)).getLabel());
        }
        return labels.toString();
    }

    /**
     * Reads one ARGB pixel, so 0xffffffff is opaque white.
     */
    private static int pixel(int x, int y) throws Exception {
        int[] rgb = new int[1];
        ((Image) get(screen, "buffer")).getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    private static Player player() throws Exception {
        return (Player) get(screen, "player");
    }

    private static Walker walker() throws Exception {
        return (Walker) get(screen, "walker");
    }

    private static Enemy[] enemies() throws Exception {
        return (Enemy[]) get(screen, "enemies");
    }

    /**
     * Index 0 is the lower base and index 1 the upper one, as the landing tests use them.
     */
    private static Platform platform(int index) throws Exception {
        return ((Platform[]) get(player(), "platforms"))[index];
    }

    /**
     * Docking puts the ship at baseX + 10; baseX + 16 is too far to dock.
     */
    private static int baseX() throws Exception {
        return getInt(player(), "baseX");
    }

    /**
     * The ship waits 3 px below this y after a crash.
     */
    private static int topY() throws Exception {
        return getInt(player(), "topY");
    }
}
