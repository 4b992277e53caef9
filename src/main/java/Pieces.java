/*
 * Holds the falling piece as four grid cells (x0,y0 … x3,y3) on the shared board grid, along with
 * its colour image and the id that gets written into the grid. The spawn methods set the cells for
 * one of seven shapes; rotate, moveLeft, moveRight and moveDown change them. When moveDown finds
 * the piece on row 13 or resting on a filled cell, it locks the piece: it writes the id into the
 * board, loads the shape held in pieceType, picks the next pieceType, and has the board clear full
 * rows. Because of that order, the shape drawn by drawNextPiece is always the one that spawns
 * next. The locked and moving flags are shared between the timer path and input, and they keep
 * moves and turns off a piece while it settles.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Pieces {

	/**
	 * The bx/by fields hold the candidate cells of a turn, and px/py are scratch copies that
	 * rotation and drawing both overwrite.
	 */
	public int x0, y0, x1, y1, x2, y2, x3, y3, bx0, by0, bx1, by1, bx2, by2,
			bx3, by3, px0, py0, px1, py1, px2, py2, px3, py3;
	public Image cyanBlock;
	public Image yellowBlock;
	public Image purpleBlock;
	public Image blueBlock;
	public Image orangeBlock;
	public Image greenBlock;
	public Image redBlock;

	public Image currentPiece;

	public tetrisPanel game;

	public boolean iPiece = false;
	public boolean tPiece = false;
	public boolean lPiece = false;
	public boolean jPiece = false;
	public boolean sPiece = false;
	public boolean zPiece = false;

	public Image nextPieceImage1;
	public Image nextPieceImage2;
	public Image nextPieceImage3;
	public Image nextPieceImage4;
	public Image nextPieceImage5;
	public Image nextPieceImage6;
	public Image nextPieceImage7;

	/**
	 * The id is written into the board grid on lock, and the board treats 0 as empty, so the seven
	 * shapes use the ids 1 to 7.
	 */
	public int id = 1;

	/**
	 * The flag is set while a piece sits on the floor or on a block waiting to be locked; rotate
	 * does nothing while it is true.
	 */
	public boolean locked = false;
	/**
	 * Guards moveDown against a second call while a step, with its sleeps, is still running.
	 */
	public boolean moving = false;

	public Pieces(tetrisPanel game) {

		this.game = game;

		// All the images load in one try, so one failure skips every load after it and leaves
		// those images null.
		try {
			cyanBlock = Image.createImage("/cyanBlock.png");
			yellowBlock = Image.createImage("/yellowBlock.png");
			purpleBlock = Image.createImage("/purpleBlock.png");
			blueBlock = Image.createImage("/blueBlock.png");
			orangeBlock = Image.createImage("/orangeBlock.png");
			greenBlock = Image.createImage("/greenBlock.png");
			redBlock = Image.createImage("/redBlock.png");

			nextPieceImage1 = Image.createImage("/I.png");
			nextPieceImage2 = Image.createImage("/o.png");
			nextPieceImage3 = Image.createImage("/t.png");
			nextPieceImage4 = Image.createImage("/l.png");
			nextPieceImage5 = Image.createImage("/j.png");
			nextPieceImage6 = Image.createImage("/s.png");
			nextPieceImage7 = Image.createImage("/z.png");

		} catch (Exception e) {
			System.out.println(e);
		}

	}

	public void IPiece() {
		// ####
		iPiece = true;
		tPiece = false;
		lPiece = false;
		jPiece = false;
		sPiece = false;
		zPiece = false;
		id = 1;
		currentPiece = cyanBlock;
		// Spawn cells sit in rows 0 and 1, columns 3 to 7; loadPiece tests these against the grid
		// right away for game over.
		x0 = 3;
		y0 = 0;
		x1 = 4;
		y1 = 0;
		x2 = 5;
		y2 = 0;
		x3 = 6;
		y3 = 0;
	}

	public void oPiece() {
		// ##
		// ##

		iPiece = false;
		tPiece = false;
		lPiece = false;
		jPiece = false;
		sPiece = false;
		zPiece = false;

		currentPiece = yellowBlock;
		id = 2;
		x0 = 5;
		y0 = 0;
		x1 = 6;
		y1 = 0;
		x2 = 5;
		y2 = 1;
		x3 = 6;
		y3 = 1;
	}

	public void tPiece() {

		//  #
		// ###

		iPiece = false;
		tPiece = true;
		lPiece = false;
		jPiece = false;
		sPiece = false;
		zPiece = false;

		currentPiece = purpleBlock;
		id = 3;
		x0 = 5;
		y0 = 0;
		x1 = 5;
		y1 = 1;
		x2 = 4;
		y2 = 1;
		x3 = 6;
		y3 = 1;
	}

	public void lPiece() {

		// #
		// ###

		iPiece = false;
		tPiece = false;
		lPiece = true;
		jPiece = false;
		sPiece = false;
		zPiece = false;

		currentPiece = blueBlock;
		id = 4;
		x0 = 5;
		y0 = 0;
		x1 = 5;
		y1 = 1;
		x2 = 6;
		y2 = 1;
		x3 = 7;
		y3 = 1;
	}

	public void jPiece() {

		//   #
		// ###

		iPiece = false;
		tPiece = false;
		lPiece = false;
		jPiece = true;
		sPiece = false;
		zPiece = false;

		currentPiece = orangeBlock;
		id = 5;
		x0 = 7;
		y0 = 0;
		x1 = 5;
		y1 = 1;
		x2 = 6;
		y2 = 1;
		x3 = 7;
		y3 = 1;
	}

	public void sPiece() {

		//  ##
		// ##

		iPiece = false;
		tPiece = false;
		lPiece = false;
		jPiece = false;
		sPiece = true;
		zPiece = false;

		currentPiece = greenBlock;
		id = 6;
		x0 = 5;
		y0 = 0;
		x1 = 6;
		y1 = 0;
		x2 = 5;
		y2 = 1;
		x3 = 4;
		y3 = 1;
	}

	public void zPiece() {

		// ##
		//  ##

		iPiece = false;
		tPiece = false;
		lPiece = false;
		jPiece = false;
		sPiece = false;
		zPiece = true;

		currentPiece = redBlock;
		id = 7;
		x0 = 5;
		y0 = 0;
		x1 = 6;
		y1 = 0;
		x2 = 6;
		y2 = 1;
		x3 = 7;
		y3 = 1;
	}

	/**
	 * Computes the turned cells into bx/by without moving the piece; the turn is refused if any
	 * cell would leave columns 0 to 9 or rows 0 to 12, or land on a filled cell.
	 */
	public boolean isOkToRotate(int horiz, int down) {
		// horiz is the x to rotate around

		px0 = x0;
		py0 = y0;
		px1 = x1;
		py1 = y1;
		px2 = x2;
		py2 = y2;
		px3 = x3;
		py3 = y3;

		// Turns each cell 90 degrees about (horiz, down): for the T at (5,0),(5,1),(4,1),(6,1)
		// with pivot (5,1), (5,0) goes to (4,1), (4,1) to (5,2) and (6,1) to (5,0), so the nub
		// turns from up to left.
		bx0 = 1 * (py0 - down) + horiz;
		by0 = 0 + -1 * (px0 - horiz) + down;

		bx1 = 1 * (py1 - down) + horiz;
		by1 = 0 + -1 * (px1 - horiz) + down;

		bx2 = 1 * (py2 - down) + horiz;
		by2 = 0 + -1 * (px2 - horiz) + down;

		bx3 = 1 * (py3 - down) + horiz;
		by3 = 0 + -1 * (px3 - horiz) + down;

		// check if i can rotate...

		if (bx0 < 0 | bx1 < 0 | bx2 < 0 | bx3 < 0)
			return false;
		else if (bx0 > 9 | bx1 > 9 | bx2 > 9 | bx3 > 9)
			return false;
		else if (by0 < 0 | by1 < 0 | by2 < 0 | by3 < 0)
			return false;
		// row 13 is the floor: a piece locks as it reaches it, so none turns onto it
		else if (by0 > 12 | by1 > 12 | by2 > 12 | by3 > 12)
			return false;

		else {
			// the cells the blocks turn into must be free
			int[][] grid = game.board.grid;
			if (grid[by0][bx0] != 0 | grid[by1][bx1] != 0 | grid[by2][bx2] != 0
					| grid[by3][bx3] != 0)
				return false;
			else
				return true;
		}
	}

	/**
	 * The same formula runs again on the live cells once isOkToRotate has accepted the turn.
	 */
	public void rotate(int horiz, int down) {

		if (locked == false) {
			if (isOkToRotate(horiz, down)) {

				px0 = x0;
				py0 = y0;
				px1 = x1;
				py1 = y1;
				px2 = x2;
				py2 = y2;
				px3 = x3;
				py3 = y3;

				x0 = 1 * (py0 - down) + horiz;
				y0 = 0 + -1 * (px0 - horiz) + down;

				x1 = 1 * (py1 - down) + horiz;
				y1 = 0 + -1 * (px1 - horiz) + down;

				x2 = 1 * (py2 - down) + horiz;
				y2 = 0 + -1 * (px2 - horiz) + down;

				x3 = 1 * (py3 - down) + horiz;
				y3 = 0 + -1 * (px3 - horiz) + down;
			}
		}

	}

	/**
	 * No bounds or collision test happens here; Board's collisionDetectionLeft and
	 * collisionDetectionRight test the shifted cells before a move.
	 */
	public void moveLeft() {

		x0 = x0 - 1;
		x1 = x1 - 1;
		x2 = x2 - 1;
		x3 = x3 - 1;

	}

	public void moveRight() {

		x0 = x0 + 1;
		x1 = x1 + 1;
		x2 = x2 + 1;
		x3 = x3 + 1;
	}

	/**
	 * One gravity step: drop a row if free, then lock on the floor row or on a block, with sleeps
	 * that give the player time to slide the piece.
	 */
	public void moveDown() {

		if (moving == false) {
			moving = true;

			if (locked == false) {

				// a piece that a move or turn has set on a block stays put,
				// and the check below locks it there
				if (game.board.collisionDetectionBelow(x0, y0, x1, y1, x2, y2,
						x3, y3) == false) {
					y0 = y0 + 1;
					y1 = y1 + 1;
					y2 = y2 + 1;
					y3 = y3 + 1;
				}

				game.repaint();

				// Row 13 is the last row of the 14-row grid; a piece there locks after a
				// half-second pause.
				if ((y0 == 13 | y1 == 13 | y2 == 13 | y3 == 13)) {
					locked = true;
					try {
						Thread.sleep(500);
						lockPiece();
					} catch (Exception e) {
						System.out.println(e);
					}

				}

				// check if it has hit another piece or bottom
				if (game.board.collisionDetectionBelow(x0, y0, x1, y1, x2, y2,
						x3, y3)) {
					locked = true;
					try {

						// After a 350 ms grace period the cells below are tested again; if a
						// sideways move has cleared them, the piece unlocks and keeps falling.
						Thread.sleep(350);
						if (game.board.collisionDetectionBelow(x0, y0, x1, y1, x2,
								y2, x3, y3) == false) {
							locked = false;
							game.repaint();
						} else
							lockPieceOnBlock();

					} catch (Exception e) {
						System.out.println(e);
					}
				}
				moving = false;
			}
		}

	}

	/**
	 * Order matters: the cells are written first, then loadPiece spawns the previewed shape and
	 * tests game over against that grid, then randomiser picks the next preview, and only then are
	 * full rows found and cleared.
	 */
	public void lockPiece() {

		game.board.setBlock(x0, y0, id);
		game.board.setBlock(x1, y1, id);
		game.board.setBlock(x2, y2, id);
		game.board.setBlock(x3, y3, id);

		loadPiece();
		randomiser();

		game.board.removeLineNeeded();// checks for a necessary line to be
										// removed and adds it to the vector if
										// it does...
		game.board.dropEverything(0);

		locked = false;

	}

	public void lockPieceOnBlock() {

		game.board.setBlock(x0, y0, id);
		game.board.setBlock(x1, y1, id);
		game.board.setBlock(x2, y2, id);
		game.board.setBlock(x3, y3, id);

		loadPiece();
		randomiser();

		game.board.removeLineNeeded();
		game.board.dropEverything(0);
		locked = false;
	}

	/**
	 * Holds the shape that spawns next; loadPiece and drawNextPiece read it with the same mapping.
	 */
	public int pieceType = 0;

	/**
	 * Any value outside 0 to 6 would leave loadPiece calling no spawn method, so the previous
	 * cells would stay in place.
	 */
	public void randomiser() {
		// picks a random number between 0 and 6
		pieceType = game.random.rand(0, 6);

	}

	/**
	 * The mapping is 0 I, 1 L, 2 J, 3 O, 4 S, 5 T, 6 Z.
	 */
	public void loadPiece() {
		if (pieceType == 0)
			IPiece();

		else if (pieceType == 1)
			lPiece();

		else if (pieceType == 2)
			jPiece();

		else if (pieceType == 3)
			oPiece();

		else if (pieceType == 4)
			sPiece();

		else if (pieceType == 5)
			tPiece();

		else if (pieceType == 6)
			zPiece();

		game.board.gameover(x0, y0, x1, y1, x2, y2, x3, y3); // every time a
																// piece is
																// loaded, check
																// for gameover

	}

	public void drawPiece(Graphics g) {

		// grid cells to screen positions (12 pixel blocks)
		px0 = game.boardX + 12 * x0 + 1;
		// With boardX and boardY at 0, the cell (5,1) is drawn at pixel (61, 16).
		py0 = game.boardY + 4 + 12 * y0;

		px1 = game.boardX + 12 * x1 + 1;
		py1 = game.boardY + 4 + 12 * y1;

		px2 = game.boardX + 12 * x2 + 1;
		py2 = game.boardY + 4 + 12 * y2;

		px3 = game.boardX + 12 * x3 + 1;
		py3 = game.boardY + 4 + 12 * y3;

		g.drawImage(this.currentPiece, px0, py0, 0);
		g.drawImage(this.currentPiece, px1, py1, 0);
		g.drawImage(this.currentPiece, px2, py2, 0);
		g.drawImage(this.currentPiece, px3, py3, 0);

	}

	/**
	 * Each preview is centred on boardX + 149 by taking off half its width, so a 40-pixel image
	 * starts at boardX + 129; the mapping from pieceType to image matches loadPiece's order.
	 */
	public void drawNextPiece(Graphics g) {
		if(pieceType == 0){
			g.drawImage(nextPieceImage1, game.boardX + 149
					- nextPieceImage1.getWidth() / 2, game.boardY + 25,
					0);
		}
		else if(pieceType == 1){
			g.drawImage(nextPieceImage4, game.boardX + 149
					- nextPieceImage4.getWidth() / 2, game.boardY + 25,
					0);
		}
		else if(pieceType == 2){
			g.drawImage(nextPieceImage5, game.boardX + 149
					- nextPieceImage5.getWidth() / 2, game.boardY + 25,
					0);
		}
		else if(pieceType == 3){
			g.drawImage(nextPieceImage2, game.boardX + 149
					- nextPieceImage2.getWidth() / 2, game.boardY + 25,
					0);
		}
		else if(pieceType == 4){
			g.drawImage(nextPieceImage6, game.boardX + 149
					- nextPieceImage6.getWidth() / 2, game.boardY + 25,
					0);
		}
		else if(pieceType == 5){
			g.drawImage(nextPieceImage3, game.boardX + 149
					- nextPieceImage3.getWidth() / 2, game.boardY + 25,
					0);
		}
		else if(pieceType == 6){
			g.drawImage(nextPieceImage7, game.boardX + 149
					- nextPieceImage7.getWidth() / 2, game.boardY + 25,
					0);
		}
	}

}
