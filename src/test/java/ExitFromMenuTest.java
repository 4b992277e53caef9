/*
 * Chooses Exit, the fifth menu entry, and expects the current midlet to change within ten seconds.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitFromMenuTest {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        tetris midlet = Running.midlet();
        Running.menu();
        Running.choose(4);
        assertTrue(Running.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet));
    }
}
