import java.util.Enumeration;
import java.util.Vector;

public class Board {
	public int[][] grid;
	public int[][] gridbak;
	public Vector fullrows;
	public Enumeration e;
	public int linescore[];
	public tetrisPanel game;

	public boolean topRowsEmpty = true;

	public Board(tetrisPanel game) {

		grid = new int[14][10];
		gridbak = new int[14][10];
		linescore = new int[5];
		this.game = game;

		linescore[0] = 0;
		linescore[1] = 40;
		linescore[2] = 100;
		linescore[3] = 300;
		linescore[4] = 1200;

		resetGrid();

	}

	public void resetGrid() {

		for (int i = 0; i < grid.length; i++) {
			for (int j = 0; j < grid[i].length; j++) {
				grid[i][j] = 0;
				gridbak[i][j] = 0;
			}
		}

		fullrows = new Vector();
	}

	public boolean searchTopTwoRows() {
		// returns true if the top two rows are empty
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < grid[i].length; j++) {
				if (grid[i][j] != 0) {
					return false;
				}
			}
		}
		return true;
	}

	public boolean gameover(int x0, int y0, int x1, int y1, int x2, int y2,
			int x3, int y3) {
		if (collisionDetectionBelow(x0, y0, x1, y1, x2, y2, x3, y3)) {
			game.pieces.moving = false;
			topRowsEmpty = searchTopTwoRows();
			game.gameOver();
			return true;
		} else
			return false;
	}

	public void setBlock(int x, int y, int id) {
		// x,y are the required grid locations
		grid[y][x] = id;
	}

	public void removeLineNeeded() {
		int counter = 0;
		for (int i = 0; i < grid.length; i++) {
			for (int j = 0; j < grid[i].length; j++) {
				if (grid[i][j] != 0)
					counter++; // add one for every block in row...

			}
			if (counter == 10)
				fullrows.addElement(new Integer(i)); // mark that row as full
			counter = 0;
		}

	}

	public boolean collisionDetectionRight(int x0, int y0, int x1, int y1,
			int x2, int y2, int x3, int y3) {
		x0 = x0 + 1;
		x1 = x1 + 1;
		x2 = x2 + 1;
		x3 = x3 + 1;

		if (x0 > 9 | x1 > 9 | x2 > 9 | x3 > 9)
			return true;

		else {
			if (grid[y0][x0] != 0)
				return true; // moving right is not possible
			if (grid[y1][x1] != 0)
				return true; // moving right is not possible
			if (grid[y2][x2] != 0)
				return true; // moving right is not possible
			if (grid[y3][x3] != 0)
				return true; // moving right is not possible
			else
				return false;
		}

	}

	public boolean collisionDetectionLeft(int x0, int y0, int x1, int y1,
			int x2, int y2, int x3, int y3) {
		x0 = x0 - 1;
		x1 = x1 - 1;
		x2 = x2 - 1;
		x3 = x3 - 1;

		if (x0 < 0 | x1 < 0 | x2 < 0 | x3 < 0)
			return true;

		else {
			if (grid[y0][x0] != 0)
				return true; // moving left is not possible
			if (grid[y1][x1] != 0)
				return true; // moving left is not possible
			if (grid[y2][x2] != 0)
				return true; // moving left is not possible
			if (grid[y3][x3] != 0)
				return true; // moving left is not possible
			else
				return false;
		}

	}

	public boolean collisionDetectionBelow(int x0, int y0, int x1, int y1,
			int x2, int y2, int x3, int y3) {
		y0 = y0 + 1;
		y1 = y1 + 1;
		y2 = y2 + 1;
		y3 = y3 + 1;

		if (grid[y0][x0] != 0)
			return true; // moving down not possible
		if (grid[y1][x1] != 0)
			return true; // moving down not possible
		if (grid[y2][x2] != 0)
			return true; // moving down not possible
		if (grid[y3][x3] != 0)
			return true; // moving down not possible
		else
			return false;

	}

	public boolean hasCollided(int x0, int y0, int x1, int y1, int x2, int y2,
			int x3, int y3) {
		boolean collRight = collisionDetectionRight(x0, y0, x1, y1, x2, y2, x3,
				y3);
		boolean collLeft = collisionDetectionLeft(x0, y0, x1, y1, x2, y2, x3,
				y3);
		boolean collBelow = collisionDetectionBelow(x0, y0, x1, y1, x2, y2, x3,
				y3);

		if (collRight | collLeft | collBelow)
			return true;

		return false;
	}

	public void dropEverything(int i) {

		int rowsRemoved = fullrows.size(); // get how many lines were removed
											// to see how many points earnt....

		e = fullrows.elements(); // technique for getting all elements from
									// vector

		while (e.hasMoreElements()) {
			game.lines++;
			game.levelLines++;

			if (game.levelLines == 10) {
				game.levelLines = 0;
				game.level++;
				game.fallDelay -= 50;
			}

			int n = (Integer) e.nextElement();

			// copy grid into gridbak
			for (int v = 0; v < n; v++)
			{
				for (int v1 = 0; v1 < grid[v].length; v1++)
					gridbak[v][v1] = grid[v][v1];
			}

			// paste grid into the grid one off...
			for (int v = 0; v < n; v++)
			{
				for (int v1 = 0; v1 < grid[v].length; v1++)
					grid[v + 1][v1] = gridbak[v][v1];
			}
			// the top row has moved down: empty it
			for (int v1 = 0; v1 < grid[0].length; v1++)
				grid[0][v1] = 0;

		}

		// update score once for all the lines cleared
		game.score += linescore[rowsRemoved] * (game.level + 1);

		game.repaint();

		fullrows.removeAllElements();

	}

}
