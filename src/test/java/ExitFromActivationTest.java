/*
 * Presses Exit on the form titled with the game's name and expects the emulator's current midlet
 * to change within ten seconds.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitFromActivationTest {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        tetris midlet = Running.midlet();
        Running.titled("Q-Tetris");
        Running.command("Exit");
        assertTrue(Running.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet));
    }
}
