/*
 * Checks the start-up screens and the activation form of the game that Running starts once per
 * JVM. Before the start, a watcher thread polls every 10 ms, at most 400 times, for a SplashScreen
 * on the display, and the start itself is timed. The tests then check the splash, the first form,
 * the Get Code round trip, and that refused codes leave the form in place.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import QMobileEngine.SplashScreen;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ActivationTest {

    /**
     * Written by the watcher thread and read by the test thread, hence volatile.
     */
    private static volatile boolean splashShown;
    private static long startMillis;
    private static Form startForm;

    @BeforeClass
    public static void start() throws Exception {
        // Started before the midlet so that a splash shown during start-up is not missed.
        Thread watch = new Thread(() -> {
            for (int i = 0; i < 400 && !splashShown; i++) {
                MIDlet midlet = MIDletBridge.getCurrentMIDlet();
                splashShown = midlet != null && Display.getDisplay(midlet).getCurrent() instanceof SplashScreen;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        watch.start();
        long began = System.currentTimeMillis();
        Running.midlet();
        startMillis = System.currentTimeMillis() - began;
        startForm = (Form) Running.shown(Form.class);
    }

    @Test
    public void startShowsTheSplashThenTheActivationForm() {
        assertTrue(splashShown);
        assertTrue(startMillis >= 1500);
        assertEquals("Q-Tetris", startForm.getTitle());
        assertTrue(startForm.get(0) instanceof TextField);
    }

    @Test
    public void getCodeShowsTheRequestFormAndItsSecondPressSends() throws Exception {
        Running.command("Get Code");
        assertEquals("Get Code", Running.titled("Get Code").getTitle());
        Running.command("Get Code");
        assertTrue(Running.showing(startForm));
        // The getCode request is built only in sendCode, which sends it from its own thread, so
        // the test waits for the URL rather than checking at once.
        assertTrue(Running.waitFor(() -> Running.requested.contains("http://games.example/activation/getCode.php?game=Q-Tetris")));

        Running.command("Get Code");
        assertEquals("Get Code", Running.titled("Get Code").getTitle());
        Running.command("Back");
        assertTrue(Running.showing(startForm));
    }

    @Test
    public void theLicenceServerRefusesACodeAndTheMenuStaysClosed() throws Exception {
        TextField code = (TextField) startForm.get(0);
        code.setString("12345678");
        Running.command("Submit Code");
        assertTrue(Running.requested.contains("http://games.example/activation/submitCode.php?game=Q-Tetris&code=12345678"));
        code.setString("");
        Running.command("Submit Code");
        assertTrue(Running.requested.contains("http://games.example/activation/submitCode.php?game=Q-Tetris&code="));
        // The server that Running routes requests to answers 403 to every activation request, so
        // after a pause the form must still be current.
        Thread.sleep(300);
        assertSame(startForm, Running.current());
    }
}
