/*
 * Tests the main menu: the order of its five entries, the Credits form and Back, and that a saved
 * sound setting stays in the record store and reaches a new game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import QMobileEngine.Sound;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class MenuTest {

    @Test
    public void theMenuOpensTheCreditsAndBackReturns() throws Exception {
        List menu = Running.menu();
        String[] entries = {"Tetris", "High Score", "Sound", "Credits", "Exit"};
        for (int i = 0; i < entries.length; i++) {
            assertEquals(entries[i], menu.getString(i));
        }
        Running.choose(3);
        Form credits = (Form) Running.titled("Credits");
        StringBuilder text = new StringBuilder();
        // Form.append with a string adds a StringItem, so each credits part is read back as text.
        for (int i = 0; i < credits.size(); i++) {
            text.append(((StringItem) credits.get(i)).getText());
        }
        // (?s) lets the dots cross the line breaks that creditsView puts between parts.
        assertTrue(text.toString(), text.toString().matches("(?s)Q-Tetris.*1\\.0.*2008"));
        Running.command("Back");
        Running.shown(List.class);
    }

    @Test
    public void soundSavesOffThenOnAndANewGameReadsIt() throws Exception {
        tetris midlet = Running.midlet();
        for (int status = 0; status < 2; status++) {
            Running.menu();
            Running.choose(2);
            Form form = (Form) Running.titled("Sound");
            ((ChoiceGroup) form.get(0)).setSelectedIndex(status, true);
            midlet.commandAction(midlet.sound.saveCommand, form);
            Running.shown(List.class);
            assertEquals(status, midlet.sound.getSoundStatus());
        }
        // A new Sound reads the same store, so it shows the last saved status, 1.
        assertEquals(1, new Sound("Q-Tetris").soundChoice.getSelectedIndex());
        Running.choose(0);
        assertEquals(1, ((tetrisPanel) Running.shown(tetrisPanel.class)).soundStatus);
    }
}
