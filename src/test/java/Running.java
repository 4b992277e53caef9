import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game as the emulator runs it, started once for the test JVM, with every request to
 * http://games.example sent to the stand-in server of stubs/.
 */
class Running {

    /** Every URL the game asked for. */
    static final List<String> requested = new CopyOnWriteArrayList<>();
    private static tetris midlet;

    static synchronized tetris midlet() throws IOException {
        if (midlet == null) {
            HttpServer server = StandInServer.start(0);
            Proxy proxy = new Proxy(Proxy.Type.HTTP, server.getAddress());
            ProxySelector.setDefault(new ProxySelector() {
                public List<Proxy> select(URI uri) {
                    requested.add(uri.toString());
                    return Collections.singletonList(proxy);
                }

                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                }
            });
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "tetris"});
            midlet = (tetris) MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    static Displayable current() throws IOException {
        return Display.getDisplay(midlet()).getCurrent();
    }

    /** Waits up to ten seconds for the screen to be shown, then returns the current one. */
    static Displayable shown(Class<?> type) throws Exception {
        waitFor(() -> type.isInstance(Display.getDisplay(midlet).getCurrent()));
        return current();
    }

    /** Waits up to ten seconds for a screen of that title, then returns the current one. */
    static Displayable titled(String title) throws Exception {
        waitFor(() -> title.equals(Display.getDisplay(midlet).getCurrent().getTitle()));
        return current();
    }

    /** Waits up to ten seconds for that screen to be the current one. */
    static boolean showing(Displayable screen) throws Exception {
        return waitFor(() -> Display.getDisplay(midlet).getCurrent() == screen);
    }

    /** Waits up to ten seconds for the condition, then returns whether it holds. */
    static boolean waitFor(Supplier<Boolean> condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.get(); i++) {
            Thread.sleep(50);
        }
        return condition.get();
    }

    /** The menu, as a player sees it once the activation is passed; tests begin here. */
    static javax.microedition.lcdui.List menu() throws Exception {
        java.lang.reflect.Field activated = tetris.class.getDeclaredField("activated");
        activated.setAccessible(true);
        activated.setBoolean(midlet(), true);
        Displayable before = current();
        midlet().MainMenu();
        waitFor(() -> Display.getDisplay(midlet).getCurrent() != before
                && Display.getDisplay(midlet).getCurrent() instanceof javax.microedition.lcdui.List);
        return (javax.microedition.lcdui.List) current();
    }

    /** Chooses an entry of the menu; the menu must be the current screen. */
    static void choose(int index) throws Exception {
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) shown(javax.microedition.lcdui.List.class);
        list.setSelectedIndex(index, true);
        midlet().commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, list);
    }

    /** Presses a command of the current screen, found by its label as tetris finds it. */
    static void command(String label) throws Exception {
        midlet().commandAction(new Command(label, Command.SCREEN, 1), current());
    }

    /** Stops the falling, so that a test can set the board. */
    static void stop(tetrisPanel game) throws InterruptedException {
        game.running = false;
        Thread.sleep(game.fallDelay + 1000);
    }

    /** Fills the board up to its second row and lands the piece: the next one has no room. */
    static void endGame(tetrisPanel game) {
        for (int row = 1; row < 14; row++) {
            for (int column = 1; column < 10; column++) {
                game.board.grid[row][column] = 1;
            }
        }
        game.pieces.lockPiece();
    }

    /** Presses and releases a key of the game canvas, by its game action. */
    static void press(Canvas canvas, int gameAction) throws Exception {
        hold(canvas, gameAction, 100);
    }

    static void hold(Canvas canvas, int gameAction, int millis) throws Exception {
        DisplayAccess keys = MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess();
        keys.keyPressed(canvas.getKeyCode(gameAction));
        Thread.sleep(millis);
        keys.keyReleased(canvas.getKeyCode(gameAction));
        Thread.sleep(150);
    }
}
