/*
 * Runs one game of falling blocks on a full-screen GameCanvas. The constructor can start looping
 * MIDI music on its own thread. It also loads images, creates the Board and Pieces that share this
 * panel, and picks the first piece. It then starts two threads: run polls the keys every 10 ms and
 * moves or rotates the piece, while the thread from moveItDown drops the piece one step every
 * fallDelay ms. Both loops check a thread field and exit once it is replaced, which lets a restart
 * after game over swap in fresh threads. update draws the grid, the piece, the next piece, the
 * stats and the game-over images from this shared state.
 */
import QMobileEngine.Rand;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class tetrisPanel extends GameCanvas implements Runnable, PlayerListener{

    //variables//
    Player musicPlayer;
    InputStream musicStream;
    /**
     * Read by the fall loop on each pass, where false ends it; the midlet also sets this flag.
     */
    boolean running = true;
    /**
     * While true, run ignores every key except UP, and update draws the game-over images.
     */
    private boolean over = false;
    int soundStatus;
    /**
     * Each field holds the one thread whose loop may keep running; assigning a new thread makes
     * the old loop exit at its next check.
     */
    private Thread gameThread, fallThread;
    private int width, height;
    int boardX, boardY;  
    private tetris midlet;
    Board board;
    Pieces pieces;
    private Image blockImage, gameOverImage, continueImage;
    private boolean leftHeld, rightHeld, rotateHeld;
    Rand random;
    int level = 1, lines = 0, score = 0, levelLines = 0;
    private Font labelFont, valueFont;
    /**
     * Milliseconds between fall steps, read fresh on each pass of the fall loop and reset to 650
     * on restart.
     */
    int fallDelay = 650;
    /////////////////////////////////////////////////////////

    /**
     * Creates an instance of tetrisPanel class.
     */
    public tetrisPanel(tetris midlet) {
        // Passing true suppresses normal key events for the game keys, so input is read only by
        // polling getKeyStates in run.
        super(true);
        
        this.midlet = midlet;
        try{  
        						   
        	width = getWidth();
            height = getHeight();
            soundStatus = midlet.sound.getSoundStatus();            
            if(soundStatus == 1){//sound on
            	final String url = "/tetrisMusic.mid";
                // Runs on its own thread so creating and prefetching the player does not block the
                // constructor. An existing player is stepped down by its state: a STARTED player
                // is stopped and becomes PREFETCHED, is then deallocated to REALIZED, and is then
                // closed. After that a new player loops the resource forever, since the loop count
                // is -1.
                Runnable playMusic = new Runnable(){
                    public void run(){
                        try {
                        	if(musicPlayer != null){
                        		if(musicPlayer.getState() == Player.STARTED){
                        			musicPlayer.stop();
                        		}
                        		if(musicPlayer.getState() == Player.PREFETCHED){
                        			musicPlayer.deallocate();
                        		}
                        		if(musicPlayer.getState() == Player.UNREALIZED ||  musicPlayer.getState() == Player.REALIZED){
                        			musicPlayer.close();
                        		}                        	
                        	}
																
                        	musicPlayer = null;
                        	// On the first run musicStream is still null, so close throws and the
                        	// empty catch moves on.
                        	try{
                          		musicStream.close();
                          		musicStream = null;
                          	}
                          	catch(Exception ex){}
							  
							musicStream = getClass().getResourceAsStream(url);
                            musicPlayer = Manager.createPlayer(musicStream, "audio/midi");
                            musicPlayer.realize();
                            musicPlayer.prefetch();
                            musicPlayer.setLoopCount(-1);
                            musicPlayer.start();                              
                        }
                        catch (Throwable t) {
                        	try{
                           		musicPlayer = null;
                        		musicStream.close();
                        		musicStream = null;
                        	}
                        	catch(Exception ex){}
                    	}
                    }
                };
				new Thread(playMusic).start();
            }
                           
            
            // For a 240 x 320 screen this gives boardX 32 and boardY 72.
            boardX = getWidth()/2 - 88;
            boardY = getHeight()/2 - 88;
            labelFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            valueFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);          
            blockImage = Image.createImage("/block.png");
            gameOverImage = Image.createImage("/gameover.png");
            continueImage = Image.createImage("/up.png");
        } catch (Exception e) {
            System.out.println(e);
        }

        // Created after the try, so Board and Pieces exist even if an image failed to load.
        board = new Board(this);
        pieces = new Pieces(this);
        
        //Create a new instance of the Random class//
        random = new Rand();

        //Select the first piece that will drop down at the start of the game
        pieces.oPiece();

        //Start piece falling
        moveItDown();

        // gameThread is assigned before start, so the identity check in run passes for this
        // thread.
        gameThread = new Thread( this );
        gameThread.start();
    }

    public void run(){  
    	//scrolling and repaint needs to be handled at this level for smooth playing
		Thread curr = Thread.currentThread();

    	// a restart hands the keys to a new thread, and this one ends
    	while(curr == gameThread){
    		// getKeyStates also reports keys pressed since the last call, so a brief press between
    		// 10 ms polls is not lost.
    		int keyState = getKeyStates();
    		if((keyState & GameCanvas.UP_PRESSED) != 0){
                    // The high score is checked before score is zeroed; for example, a stored high
                    // of 500 and a score of 720 stores 720.
                    if(over){
                        over = false;
                        board.topRowsEmpty = true;
                        board.resetGrid();
                        //get a sample piece                    
                        pieces.randomiser();
                        //check highscore
                        int high = midlet.highscore.getCurrentHighScore();
                        if(high < score){
                            midlet.highscore.setScore(score);
                        }
                        score = 0;
                        lines = 0;
                        level = 1;
                        fallDelay = 650;
                        pieces.locked = false;
                        //start piece falling; running is set first, as the fall loop reads it at once
                        running = true;
                        moveItDown();
                        // The new gameThread makes this loop's check fail, so this thread ends
                        // after the current pass while the new one takes over polling.
                        gameThread = new Thread( this );
                        gameThread.start();
                        repaint();
                    }
    		}
    		if(!over){
	    		if((keyState & GameCanvas.LEFT_PRESSED) != 0){
                                // leftHeld makes a held key move only once; the key must be
                                // released, clearing the flag, before it moves again.
                                if(leftHeld == false){
                                    leftHeld = true;
                                    if(board.collisionDetectionLeft(pieces.x0, pieces.y0, pieces.x1, pieces.y1, pieces.x2, pieces.y2, pieces.x3, pieces.y3) == false){
                                        pieces.moveLeft();
                                    }
                                    repaint();
                                }	    			
	    		}
                        else{
                            leftHeld = false;
                        }	    		
	    		
	    		if((keyState & GameCanvas.RIGHT_PRESSED) != 0){
                                if(rightHeld == false){
                                    rightHeld = true;
                                    if(board.collisionDetectionRight(pieces.x0, pieces.y0, pieces.x1, pieces.y1, pieces.x2, pieces.y2, pieces.x3, pieces.y3) == false){
                                        pieces.moveRight();
                                    }
                                    repaint();
                                }	    			
	    		}
                        else{
                            rightHeld = false;
                        }	    		
	    		
	    		// Down is not latched and repeats while held, one step per pass: 65 ms plus the 10
	    		// ms loop sleep gives about 75 ms per step.
	    		if((keyState & GameCanvas.DOWN_PRESSED) != 0){
                            pieces.moveDown();
                            repaint();
                            //slow down the piece
                            try{
                                Thread.sleep(65);
                            }
                            catch(Exception x){System.out.println(x);}
                        }
	    		
	    		if((keyState & GameCanvas.FIRE_PRESSED) != 0){
                                if(rotateHeld == false){
                                    rotateHeld = true;
                                    // Each piece type rotates about one of its own four cells,
                                    // chosen per type. The flags are checked independently of one
                                    // another.
                                    if(pieces.sPiece)pieces.rotate(pieces.x0, pieces.y0);
                                    if(pieces.iPiece)pieces.rotate(pieces.x1, pieces.y1);
                                    if(pieces.lPiece)pieces.rotate(pieces.x1, pieces.y1);
                                    if(pieces.jPiece)pieces.rotate(pieces.x3, pieces.y3);
                                    if(pieces.tPiece)pieces.rotate(pieces.x0, pieces.y0);
                                    if(pieces.zPiece)pieces.rotate(pieces.x2, pieces.y2); 
                                    repaint();
                                }
	    		}
                        else{
                            rotateHeld = false;
                        }	    		
    		}
    		try {
    			Thread.sleep(10);
    		} catch(Exception e){
    			System.out.println(e);
    		}
    	}
    }
    
    /**
     * Each call starts a new thread that drops the piece until running turns false or a later call
     * replaces it; after gameOver a new call is needed to start falling again.
     */
    public void moveItDown(){
    	//has to be done on its own level
    	//to generate movement down the screen and stay independent of
    	//button presses
         
        Runnable fall = new Runnable(){
            public void run(){
                // The loop stops when running turns false or when a later moveItDown call replaces
                // fallThread.
                while(running && fallThread == Thread.currentThread()){
                    	
                    pieces.moveDown();
                    repaint();
                    try {
                        Thread.sleep(fallDelay);
                    }
                    catch(Exception e){
                        System.out.println(e);
                    }
                }
            }
        };
	// Replacing fallThread ends any earlier fall loop at its next check.
	fallThread = new Thread(fall);
        fallThread.start();
    }
    
    //Game Over////////
    public void gameOver(){
        // Clearing running ends the fall loop, and setting over limits run to waiting for UP.
        over = true;
        running = false;
        repaint();       
    }
    ///////////////////

    public void drawGrid(Graphics g){
        // Cells are drawn 12 pixels apart from an offset of (1, 4). For example, grid[2][3] lands
        // at boardX + 37, boardY + 28. Values 1 to 7 pick a coloured block, and any other value
        // draws blockImage.
        int tempX = boardX + 1;
        int tempY = boardY + 4;
        //tempX is reset from boardX for every row//
        for(int i = 0; i < board.grid.length; i++){
            for(int j = 0; j < board.grid[i].length; j++){
            	if(board.grid[i][j] == 1){
                    g.drawImage(pieces.cyanBlock, tempX, tempY, 0);
                }
            	else if(board.grid[i][j] == 2){
                    g.drawImage(pieces.yellowBlock, tempX, tempY, 0);
                }
            	else if(board.grid[i][j] == 3){
                    g.drawImage(pieces.purpleBlock, tempX, tempY, 0);
                }
            	else if(board.grid[i][j] == 4){
                    g.drawImage(pieces.blueBlock, tempX, tempY, 0);
                }
            	else if(board.grid[i][j] == 5){
                    g.drawImage(pieces.orangeBlock, tempX, tempY, 0);
                }
            	else if(board.grid[i][j] == 6){
                    g.drawImage(pieces.greenBlock, tempX, tempY, 0);
                }
            	else if(board.grid[i][j] == 7){
                    g.drawImage(pieces.redBlock, tempX, tempY, 0);
                }
            	else{
                    g.drawImage(blockImage, tempX, tempY, 0);
                }
                tempX += 12;
            }
            tempX = boardX + 1;
            tempY += 12;
        }
    }

    /**
     * Override of paint
     */
    public void paint(Graphics g) {
        // Sends paint through update so both paths draw the full frame.
        update(g);
    }

    public void update(Graphics g) {
        //erase previous frame
        g.setColor(0x040035);
        // The whole screen is cleared on every frame before redrawing.
        g.fillRect(0, 0, width, height);
        drawGrid(g);
        // The falling piece is drawn only while board.topRowsEmpty is true; a restart sets it back to true.
        if(board.topRowsEmpty){
        	pieces.drawPiece(g);
        }
        pieces.drawNextPiece(g);
        
        g.setFont(labelFont);
        g.setColor(0x0042FF);
        // Labels and values sit to the right of the board, at boardX + 135 and boardX + 145; the
        // divider is drawn at boardX + 122.
        g.drawString("level", boardX + 135, boardY + 60, 0);
        g.drawString("lines", boardX + 135, boardY + 90, 0);
        g.drawString("score", boardX + 135, boardY + 120, 0);
        
        g.setFont(valueFont);
        g.drawString(String.valueOf(level), boardX + 145, boardY + 75, 0);
        g.drawString(String.valueOf(lines), boardX + 145, boardY + 105, 0);
        g.drawString(String.valueOf(score), boardX + 145, boardY + 135, 0);
        
        g.drawLine(boardX + 122, 0, boardX + 122, height);
        
        if(over){
            // Both images are centred on x = boardX + 61, one under the other.
            g.drawImage(gameOverImage, boardX + 61 - (gameOverImage.getWidth()/2), boardY + 74, 0);
            g.drawImage(continueImage, boardX + 61 - (continueImage.getWidth()/2), boardY + 100, 0);
        }
    }
	/**
	 * Player events are ignored.
	 */
	public void playerUpdate(Player player, String event, Object eventData) {
	}
}
