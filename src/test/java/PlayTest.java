/*
 * Drives the falling-block game on its canvas through key presses and direct changes to its board
 * and pieces. Each test opens the game from the menu. pause stops the falling and resets the board
 * and counters so a test can set exact rows, and fallAgain restarts a stopped game because the
 * same canvas serves later tests. pixel paints the canvas off screen to read one colour, and
 * keyLoops counts threads inside tetrisPanel.run to check that a restart leaves a single key loop.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PlayTest {

    private tetrisPanel game;

    @Before
    public void play() throws Exception {
        Running.menu();
        Running.choose(0);
        game = (tetrisPanel) Running.shown(tetrisPanel.class);
    }

    @After
    public void fallAgain() {
        if (!game.running) {
            game.running = true;
            game.moveItDown();
        }
    }

    /** Stops the falling and starts the board and counters afresh. */
    private void pause() throws Exception {
        Running.stop(game);
        game.board.resetGrid();
        game.score = 0;
        game.lines = 0;
        game.level = 1;
        game.levelLines = 0;
        game.fallDelay = 650;
    }

    private int pixel(int x, int y) {
        Image screen = Image.createImage(game.getWidth(), game.getHeight());
        game.paint(screen.getGraphics());
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB gives ARGB; the mask drops alpha so the value compares with plain RGB constants
        // such as 0x808080.
        return rgb[0] & 0xffffff;
    }

    private long keyLoops() {
        return Thread.getAllStackTraces().values().stream().filter(stack -> java.util.Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().equals("tetrisPanel") && frame.getMethodName().equals("run")))
                .count();
    }

    @Test
    public void pieceFallsMovesTurnsAndTheGameWaitsBehindTheMenu() throws Exception {
        int y = game.pieces.y0;
        assertTrue(Running.waitFor(() -> game.pieces.y0 != y));
        assertEquals("the next piece shows", 0x808080, pixel(game.boardX + 149, game.boardY + 30));

        pause();

        game.pieces.tPiece();
        game.pieces.y0 += 3; game.pieces.y1 += 3; game.pieces.y2 += 3; game.pieces.y3 += 3;
        int x = game.pieces.x0;
        Running.press(game, Canvas.LEFT);
        assertEquals(x - 1, game.pieces.x0);
        Running.press(game, Canvas.RIGHT);
        Running.press(game, Canvas.RIGHT);
        // LEFT, then RIGHT twice, is -1 + 2, ending one column right of the start.
        assertEquals("after LEFT, RIGHT, RIGHT from " + x, x + 1, game.pieces.x0);
        int x2 = game.pieces.x2;
        Running.press(game, Canvas.FIRE);
        assertNotEquals(x2, game.pieces.x2);

        // held, DOWN drops a row about every 75 ms
        int before = game.pieces.y0;
        Running.hold(game, Canvas.DOWN, 300);
        // At about 75 ms a row, 300 ms gives four rows; asking for three leaves room for timing.
        assertTrue(game.pieces.y0 >= before + 3);

        Running.command("Back");
        Running.shown(List.class);
        Running.choose(0);
        // Going back to the menu and choosing Tetris again must resume the same canvas, not make a
        // new one.
        assertSame(game, Running.shown(tetrisPanel.class));
    }

    @Test
    public void fullRowsClearScoreAndTenLinesRaiseTheLevel() throws Exception {
        pause();
        // Nine lines so far, so two more pass ten and raise the level.
        game.levelLines = 9;
        for (int row = 12; row < 14; row++) {
            for (int column = 0; column < 10; column++) {
                // Rows 12 and 13 are full but for columns 5 and 6, which the O piece, one row
                // lower after moveDown, is expected to fill.
                game.board.grid[row][column] = column == 5 || column == 6 ? 0 : 3;
            }
        }
        // A block above the full rows, to check that it drops two rows when they clear.
        game.board.grid[11][0] = 7;
        game.pieces.oPiece();
        game.pieces.y0 = game.pieces.y1 = 11;
        game.pieces.y2 = game.pieces.y3 = 12;
        game.pieces.moveDown();

        assertEquals(2, game.lines);
        assertEquals(2, game.level);
        assertEquals(600, game.fallDelay);
        // two rows at once: 100 once, times the new level plus one
        assertEquals(300, game.score);
        assertEquals(7, game.board.grid[13][0]);
        // After the clear, row 12 holds what was the empty row 10.
        assertEquals(0, game.board.grid[12][0]);
    }

    @Test
    public void gameOverShowsItsImagesAndUpStartsANewGame() throws Exception {
        pause();
        // Where the game over image is drawn; it is gray there only once the game ends.
        int gameOverX = game.boardX + 61, gameOverY = game.boardY + 80;
        assertNotEquals(0x808080, pixel(gameOverX, gameOverY));
        Running.endGame(game);
        assertEquals(0x808080, pixel(gameOverX, gameOverY));

        Running.press(game, Canvas.UP);
        int y = game.pieces.y0;
        assertTrue("the new game falls", Running.waitFor(() -> game.pieces.y0 != y));
        assertTrue("one thread reads the keys", Running.waitFor(() -> keyLoops() == 1));
        assertEquals(0, game.score);
        // A cell that Running.endGame filled is empty again, so the board was reset.
        assertEquals(0, game.board.grid[13][5]);
        assertNotEquals(0x808080, pixel(gameOverX, gameOverY));
    }

    @Test
    public void turnsAndMovesStayOffBlocksAndTheFloorAndTheKeysGoOn() throws Exception {
        pause();
        game.pieces.tPiece();
        game.pieces.y0 += 3; game.pieces.y1 += 3; game.pieces.y2 += 3; game.pieces.y3 += 3;
        // A block where the turned piece would go, so the turn must be refused and x2 stay at 4.
        game.board.grid[2][6] = 7;
        Running.press(game, Canvas.FIRE);
        assertEquals("no turn onto a block", 4, game.pieces.x2);
        game.board.grid[2][6] = 0;
        // Four RIGHTs push the piece against the right wall before it turns.
        for (int i = 0; i < 4; i++) {
            Running.press(game, Canvas.RIGHT);
        }
        Running.press(game, Canvas.FIRE);
        assertEquals("a turn beside the wall", 9, game.pieces.x2);

        // The test expects the O piece, after LEFT, to cover column 4 and lock in rows 11 and 12
        // on top of this block, marking them 2.
        game.board.grid[13][4] = 7;
        game.pieces.oPiece();
        game.pieces.y0 = game.pieces.y1 = 11;
        game.pieces.y2 = game.pieces.y3 = 12;
        Running.press(game, Canvas.LEFT);
        game.pieces.moveDown();
        assertEquals("a piece moved onto a block stays on it", 7, game.board.grid[13][4]);
        assertEquals(2, game.board.grid[11][4]);

        game.board.resetGrid();
        game.pieces.IPiece();
        game.pieces.y0 = game.pieces.y1 = game.pieces.y2 = game.pieces.y3 = 12;
        // One turn here and one by FIRE; after both, the piece must lie on row 12 again from
        // column 3, and LEFT must still move it.
        game.pieces.rotate(game.pieces.x1, game.pieces.y1);
        Running.press(game, Canvas.FIRE);
        assertEquals(12, game.pieces.y0);
        assertEquals(3, game.pieces.x0);
        Running.press(game, Canvas.LEFT);
        assertEquals(2, game.pieces.x0);
    }
}
