/*
 * Tests the high score screens on the game that all test classes share. enterName fills the Player
 * Name form and presses Next. The tests check the name prompt and its change, that a game over
 * keeps only a better score, and that submitted scores come back from the server ranked best
 * first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class HighscoreTest {

    private void enterName(String name) throws Exception {
        Form form = (Form) Running.titled("Player Name");
        ((TextField) form.get(0)).setString(name);
        Running.command("Next");
    }

    @Test
    public void theFirstVisitAsksForANameThatCanChange() throws Exception {
        Highscore highscore = Running.midlet().highscore;
        Running.menu();
        Running.choose(1);
        enterName("Ann");
        assertSame(highscore, Running.shown(Highscore.class));
        assertEquals("Ann", highscore.playerName);

        Running.command("Change Player Name");
        enterName("Bob");
        assertTrue(Running.showing(highscore));
        Running.menu();
        Running.choose(1);
        assertTrue(Running.showing(highscore));
        assertEquals("Bob", highscore.playerName);
    }

    @Test
    public void aGameOverKeepsOnlyABetterScore() throws Exception {
        Highscore highscore = Running.midlet().highscore;
        int best = highscore.getCurrentHighScore();
        Running.menu();
        Running.choose(0);
        tetrisPanel game = (tetrisPanel) Running.shown(tetrisPanel.class);
        // If best is 400, the first game over raises it to 500, and the second, at 450, leaves
        // 500.
        for (int score : new int[] {best + 100, best + 50}) {
            Running.stop(game);
            game.score = score;
            Running.endGame(game);
            // UP after a game over starts a new game, which the running check confirms.
            Running.press(game, Canvas.UP);
            assertTrue(game.running);
            assertEquals(best + 100, highscore.getCurrentHighScore());
        }
        // After highscore() runs, the score field must show the stored best as text.
        highscore.highscore();
        assertEquals(String.valueOf(best + 100), highscore.score);
    }

    @Test
    public void submittedScoresComeBackBestFirst() throws Exception {
        Highscore highscore = Running.midlet().highscore;
        highscore.playerName = "Cy";
        highscore.score = "500";
        Running.command("Submit Score");
        // The server keeps scores in memory for the JVM's life, so this expects no earlier
        // submission for the game in this run.
        assertTrue(Running.waitFor(() -> highscore.rankings.toString().equals("Cy 500")));
        highscore.playerName = "Di Ek";
        highscore.score = "700";
        Running.command("Submit Score");
        // The server sorts by score, so 700 comes before 500 whatever the order of submission,
        // with one entry a line.
        assertTrue(Running.waitFor(() -> highscore.rankings.toString().equals("Di Ek 700\nCy 500")));

        Running.command("Retrieve Top Five");
        assertTrue(Running.waitFor(() -> Running.requested.contains("http://games.example/highscores/top10.php?game=Q-Bubbles")));
        assertTrue(Running.waitFor(() -> highscore.rankings.toString().equals("Di Ek 700\nCy 500")));
        highscore.highscore();
    }
}
