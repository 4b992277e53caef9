/*
 * Drives the application's screens. The constructor loads the menu icons, and startApp shows a
 * splash for 1.5 seconds, then either the activation form or the main menu, and finally builds the
 * Highscore screen with its commands. Every screen registers this object as its listener, so
 * commandAction routes each button by its label, by command identity, or by which Displayable sent
 * it. The game canvas is created on the first Tetris selection and reused after that. The
 * activated flag decides whether Back leads to the activation form or to the main menu.
 */
import QMobileEngine.Activation;
import QMobileEngine.Sound;
import QMobileEngine.SplashScreen;
import QMobileEngine.credits;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

//MIDlet class//
public class tetris extends MIDlet implements CommandListener{

    //Globals//
    private String appTitle = "Q-Tetris";
    /**
     * Set once in the constructor; every screen switch in this class goes through it.
     */
    private static Display display; //object controlling the displays of a MIDlet
    private Form startForm;
    private Activation activation;
    /**
     * Set in startApp from the activation check and turned true after a code is accepted; the Back
     * branch reads it to choose its target.
     */
    private boolean activated = false; //to see if the user has activated at the start
    private Command backCommand, resetCommand;
    private List mainMenu;
    private Ticker ticker;
    private tetrisPanel gamePanel;
    private Image logoImage, highScoreImage, creditsImage, soundImage, exitImage;
    Highscore highscore;
    Sound sound;
    ////////////////////////////////////////////////////////////////

    public tetris() {
        display = Display.getDisplay( this );
        // backCommand is added to both the game canvas and the Highscore screen, and its "Back"
        // label is handled in commandAction.
        backCommand = new Command("Back", Command.ITEM, 2);
        resetCommand = new Command("Back", Command.ITEM, 2);
        // If one image fails to load, the images after it in this block are skipped and stay null;
        // List.append accepts a null image, so the menu still shows its text.
        try
        {
           logoImage = Image.createImage("/Q-Tetris.png");
           highScoreImage = Image.createImage("/high.png");
           creditsImage = Image.createImage("/credits.png");
           soundImage = Image.createImage("/speak.png");
           exitImage = Image.createImage("/off.png");
        }
        catch(Exception e)
        {
            System.out.println(e);
            e.printStackTrace();
        }

    }
    //Action listener//
    public void commandAction(Command c, Displayable d){
        // Each check below is a separate if, so one command can enter more than one branch. Labels
        // are compared by reference with ==, which matches identical string literals because Java
        // interns them.
        String label = c.getLabel();

        //Highscore functions//
	if(label == "Retrieve Top Five"){
            highscore.getTopFive();
        }

        if(label == "Submit Score"){
            highscore.submitScore();
        }

        // After the name is stored, needsName is cleared, so the next High Score selection goes
        // straight to the score screen instead of the name form.
        if(label == "Next"){
            highscore.highscoreSubmitName();
            highscore.needsName = false;
            highscore.highscore();
            highscore.repaint();
            display.setCurrent(highscore);
        }

        // needsName is set before the name form is built, and the form is hooked to this listener
        // so its commands reach this method.
        if(label == "Change Player Name"){
            highscore.needsName = true;
            highscore.highscoreNameChange();
            highscore.nameForm.setCommandListener(this);
        }
        ///////////////////////////////////////////////////////////////////////
        
        if(label == "Exit"){
            destroyApp( true );
        }
        // With activation still pending, Back returns to startForm; otherwise MainMenu builds and
        // shows a fresh menu.
        if(label == "Back"){
            if(activated == false){//if not activated
                display.setCurrent(startForm);
            }
            else{ //if activated
                MainMenu();
            }
        }
        

        ////////////////////////////////////////////////////////////////////////
        //getting next screen//
      
        if (label == "Submit Code"){
            // Only a true result from submitCode leaves the activation screen and marks the app
            // activated, so later Back presses go to the menu.
            if(activation.submitCode()){
                MainMenu();
                activated = true;
            }
        }//getCode Button
        // Get Code toggles on activation.getCodeStatus. The first press shows the code form; the
        // next press sends the code, clears the flag and returns to startForm, so the cycle can
        // repeat.
        if (label == "Get Code"){
            if(activation.getCodeStatus == false){
                Form codeForm = activation.getCodeForm();
                codeForm.setCommandListener(this);
                display.setCurrent(codeForm);
                activation.getCodeStatus = true;
            }else{
                activation.sendCode();
                activation.getCodeStatus = false;
                display.setCurrent(startForm);
            }
        }
      //*****************get the sound status************//
        if(c == sound.saveCommand){
           	 sound.setSound(sound.soundChoice.getSelectedIndex());
           	 MainMenu(); 
           	
        }
        
        // Clearing running ends the canvas's fall loop; soundStatus is set to 0.
        if(c == resetCommand){
        	gamePanel.running = false;
        	gamePanel.soundStatus = 0;
        }
      //**********************************************//	 
        //---------------------------------------------------------------------------
        if(d.equals(mainMenu)){
            if(c == List.SELECT_COMMAND){
                if(d.equals(mainMenu)){
                    int selection = ((List)d).getSelectedIndex();
                    if(selection == 0){                        
                        // The first selection creates the canvas, whose constructor starts its own
                        // polling and falling threads. Later selections reuse the same canvas,
                        // keeping its board and score, and only refresh soundStatus and running
                        // before showing it.
                        if(gamePanel == null){//if the panel is not created						
                            gamePanel = new tetrisPanel(this);
                            gamePanel.soundStatus = sound.getSoundStatus();
                            gamePanel.addCommand(backCommand);
                            gamePanel.setCommandListener(this);
                            display.setCurrent(gamePanel);
                            new Thread(gamePanel).start();
                            
                        }else{//reuse the panel
                        	gamePanel.soundStatus = sound.getSoundStatus();
                            gamePanel.running = true;
                            display.setCurrent(gamePanel);
                        }
                    }
                    else if(selection == 1)
                    {
                    		// highscore() is called before needsName is checked; while a name is
                    		// still required, the name form is shown instead of the score screen.
                    		highscore.highscore();
                            if(highscore.needsName){
                                highscore.highscoreNameChange();
                                highscore.nameForm.setCommandListener(this);
                            }
                            else{
                                display.setCurrent(highscore);
                            }
                    }
                    else if(selection == 2){
                        display.setCurrent(sound.soundForm);
                    }
                    else if(selection == 3){
                        // A new credits form is built on each selection.
                        Form creditsForm = new credits().creditsView(appTitle, "1.0", "2008");
                        creditsForm.setCommandListener(this);
                        display.setCurrent(creditsForm);
                    }
                    else if(selection == 4){
                        destroyApp(true);
                    }
                }//if
            }
        }
        //----------------------------------------------------------------------------

    }

    /**
     * Builds a new List and Ticker on every call. Because mainMenu is replaced, the
     * d.equals(mainMenu) check in commandAction matches only the latest menu.
     */
    public void MainMenu(){
        ticker = new Ticker("Q-Tetris");
        mainMenu = new List("Q-Tetris", List.IMPLICIT);
        mainMenu.append("Tetris", logoImage);
        mainMenu.append("High Score", highScoreImage);
        mainMenu.append("Sound", soundImage);
        mainMenu.append("Credits", creditsImage);
        mainMenu.append("Exit", exitImage);
        mainMenu.setTicker(ticker);
        mainMenu.setCommandListener(this);
        display.setCurrent(mainMenu);
    }

    /**
     * The splash is held for 1500 ms on the calling thread before Sound exists. Sound must be
     * created before any command arrives, since commandAction reads sound.saveCommand for every
     * command.
     */
    public void startApp() {        
        SplashScreen splash = new SplashScreen();
        try {
          display.setCurrent(splash);
          Thread.sleep(1500);
        } catch(Exception ex) {
          System.out.println(ex);
        }
        
        // The record store is initialised before needActivating is asked.
        activation = new Activation(appTitle);
        activation.initRecordStore();
        sound = new Sound(appTitle);
        sound.soundForm.setCommandListener(this);

        //Check for the Activation code////////////////////////////////////////////////////////
        activated = activation.needActivating();
        // needActivating's result is stored as activated; a false result shows the activation
        // form.
        if(!activated){//if the activation code is not set
            startForm = activation.activationForm();
            startForm.setCommandListener( this );
            display.setCurrent( startForm );

            // Unless the platform name starts with a particular vendor prefix, focus moves to
            // activation.cf2. A null property would throw inside the try and be ignored.
            String name = "";
             try {
                 name = System.getProperty( "microedition.platform" ) ;
                 if( !name.startsWith( "Nokia" ) ) {
                     display.setCurrentItem( activation.cf2 ) ;
                 }
             }
             catch( Exception x ) { }

        }
        else{//if activated
            MainMenu();
        }

        //Highscore stuff//
	highscore = new Highscore( appTitle, display );

	// These labels must equal the strings tested in commandAction, since routing there is by
	// label.
	Command rTopFiveCmd = new Command("Retrieve Top Five", Command.ITEM, 0);
	Command getScoreCmd = new Command("Submit Score", Command.ITEM, 0);
	Command changeNameCmd = new Command("Change Player Name", Command.ITEM, 0);
        highscore.addCommand( getScoreCmd );
        highscore.addCommand( rTopFiveCmd );
        highscore.addCommand( changeNameCmd );
        highscore.addCommand( backCommand );
        highscore.setCommandListener( this );
        //////////////////////////////////////////////////////////////////////////////////////



    }

    /**
     * Nothing is paused here, and the game threads are left running.
     */
    public void pauseApp(){}

    /**
     * Ignores its flag and calls notifyDestroyed, so both Exit paths end the MIDlet at once.
     */
    public void destroyApp( boolean b ){
        notifyDestroyed();
    }

}
