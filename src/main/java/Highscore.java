/*
 * Shows the stored player name and best score, plus a block of ranking text fetched from a web
 * service, on a full-screen canvas. Both values live in a record store whose record 1 holds the
 * name and record 2 the score; openStore seeds both records the first time, so readRecord and
 * writeRecord can address them by id. getTopFive and submitScore each run an HTTP request on a new
 * thread, put the response body or the error text into rankings, and repaint. paint then splits
 * rankings on newlines and draws one line per row.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class Highscore extends Canvas {

	public int w,h;
	public String score, playerName;
	public StringBuffer rankings;
	public boolean needsName;
	public Form nameForm;
	private TextField nameField;
	private Display display;
	private String storeName;
	
	/**
	 * The store name is the app title plus "Highscore", so each title keeps its own store;
	 * highscore() runs here so paint has a name and score to draw from the first frame.
	 */
	public Highscore(String appTitle, Display display) {

		w = this.getWidth();
		h = this.getHeight();
		
		this.display = display;
		storeName = appTitle + "Highscore";
		rankings = new StringBuffer();
		
		// Name entry is limited to 20 characters; the form is shown by highscoreNameChange, and
		// its "Next" command is handled by whatever listener the caller attaches.
		nameField = new TextField("Player Name", "", 20, TextField.ANY);
		nameForm = new Form("Player Name");
		nameForm.append(nameField);
		nameForm.addCommand(new Command("Next", Command.SCREEN, 1));

		highscore();

		try{
			
			Image.createImage("/qstuff2.png");
			
			Image.createImage("/highscore.png");
			
		}catch(Exception e){}
		
	}

	// reloads the player name and best score; needsName is set while no name is stored
	public void highscore() {
		playerName = readRecord(1);
		score = readRecord(2);
		// The name record is seeded with zero bytes, and readRecord returns "" for such a record
		// or on any store error, so needsName stays true until a name has been written.
		needsName = playerName.length() == 0;
	}

	public void highscoreNameChange() {
		nameField.setString(playerName);
		display.setCurrent(nameForm);
	}

	public void highscoreSubmitName() {
		// Only the store is written; playerName keeps its old value until highscore() reads the
		// records again.
		writeRecord(1, nameField.getString());
	}

	public int getCurrentHighScore() {
		// The seeded "0" gives 0; an empty string, which readRecord returns when the store cannot
		// be read, makes parseInt throw NumberFormatException.
		return Integer.parseInt(score);
	}

	public void setScore(int newScore) {
		score = String.valueOf(newScore);
		writeRecord(2, score);
	}

	// record 1 holds the player name, record 2 the best score
	private RecordStore openStore() throws Exception {
		// The true flag creates the store if it does not exist yet.
		RecordStore rs = RecordStore.openRecordStore(storeName, true);
		// Record ids in a new store start at 1, so these two adds create id 1 (empty name) and id
		// 2 (score "0").
		if (rs.getNumRecords() == 0) {
			rs.addRecord(null, 0, 0);
			rs.addRecord("0".getBytes(), 0, 1);
		}
		return rs;
	}

	private String readRecord(int id) {
		String value = "";
		try {
			RecordStore rs = openStore();
			// getRecord gives null for a record with no data, as the empty name record is at
			// first.
			byte[] data = rs.getRecord(id);
			if (data != null)
				value = new String(data);
			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println(e);
		}
		return value;
	}

	private void writeRecord(int id, String value) {
		try {
			RecordStore rs = openStore();
			byte[] data = value.getBytes();
			rs.setRecord(id, data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	public void paint(Graphics g) {
		
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		
		g.setColor(0xff0000);
		g.drawString("Player Name: " + playerName, 10, 5, 0);
		g.drawString("Your Highscore: " + score, 10, 20, 0);
		
		g.drawString("Top 5 Rankings:", 10, 45, 0);
		
		// An empty rankings buffer still yields one empty string, so the loop draws one blank
		// line.
		String[] names = split(rankings.toString(), "\n");
		
		// Rows step 15 pixels down from 60, so five ranking lines land at 60, 75, 90, 105 and 120,
		// just above the label at 135.
		int y = 60;
		g.setColor(0xffffff);
		for (int i = 0; i < names.length; i++){
			g.drawString(names[i], 10, y, 0);
			
			y += 15;
		}
		
		g.setColor(0xff0000);
		g.drawString("Full Table at:", 10, 135, 0);
		g.drawString("http://highscores.games.example", 10, 150, 0);
	}

	/**
	 * Each separator ends one piece, and whatever follows the last separator is always added, so
	 * "a\nb\n" yields "a", "b" and a trailing "".
	 */
	private static String[] split(String original, String separator) {

		Vector nodes = new Vector();
		// Parse nodes into vector
		int index = original.indexOf(separator);
		while (index >= 0) {
			nodes.addElement(original.substring(0, index));
			original = original.substring(index + separator.length());
			index = original.indexOf(separator);
		}
		// Get the last node
		nodes.addElement(original);
		// Create splitted string array
		String[] result = new String[nodes.size()];
		if (nodes.size() > 0) {
			for (int loop = 0; loop < nodes.size(); loop++)
				result[loop] = (String) nodes.elementAt(loop);
		}
		return result;
	}   

	// percent-encodes a value for use in a URL query string
	private static String urlEncode(String value) throws UnsupportedEncodingException {
		// Encodes the UTF-8 bytes, not the chars: letters, digits, '-', '_' and '.' pass through,
		// and every other byte becomes %XX, so a space gives "%20" and "é" (bytes C3 A9) gives
		// "%C3%A9"; a null value is encoded as the text "null".
		byte[] bytes = String.valueOf(value).getBytes("UTF-8");
		String hex = "0123456789ABCDEF";
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// Java bytes are signed; the mask turns 0xC3 into 195 rather than -61, so ch >> 4 is a
			// valid index into hex.
			int ch = bytes[i] & 0xff;
			if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')
					|| (ch >= '0' && ch <= '9') || ch == '-' || ch == '_' || ch == '.') {
				out.append((char) ch);
			} else {
				out.append('%');
				out.append(hex.charAt(ch >> 4));
				out.append(hex.charAt(ch & 0xf));
			}
		}
		return out.toString();
	}
	
	public void getTopFive() {
		// The request runs off the calling thread so the UI is not blocked while the connection
		// opens and reads.
		Runnable r = new Runnable() {
			public void run() {
				try {
					rankings = new StringBuffer();
					String url = "http://games.example/highscores/top10.php?game=Q-Bubbles";

					HttpConnection hc = (HttpConnection) Connector.open(url);
					hc.setRequestProperty("User-Agent", "Mozilla/4.0");

					InputStream is = hc.openInputStream();

					// read to the end: the body may arrive after the headers
					int ch;
					while ((ch = is.read()) != -1) {
						rankings.append((char) ch);
					}
					
					// The status is only checked after the whole body has been read, so a non-200
					// reply replaces the text already read with the exception message.
					int rc = hc.getResponseCode();
					is.close();
					hc.close();
					if (rc != HttpConnection.HTTP_OK) {
						throw new IOException("HTTP response code: " + rc);
					}
					repaint();

				} catch (Exception e) {
					// the failure shows where the rankings would
					rankings = new StringBuffer(e.toString());
					repaint();
				}
			}
		};

		new Thread(r).start();
	}
	
	public void submitScore() {
		Runnable r = new Runnable() {
			public void run() {
				try {
					// The score is a string of digits and goes into the query as is; only the name
					// is encoded, since it may hold spaces or non-ASCII text.
					String url = "http://games.example/highscores/submitScore.php?score="
							+ score
							+ "&game=Q-Bubbles&name="
							+ urlEncode(playerName);

					HttpConnection c = (HttpConnection) Connector.open(url);
					c.setRequestProperty("User-Agent", "Mozilla/4.0");
					c.setRequestProperty("Q-Stuff", ".com");
					
					InputStream is = c.openInputStream();
					
					// Whatever the server sends back in reply to a submission becomes the rankings
					// text that paint shows.
					rankings = new StringBuffer();
					
					// read to the end: the body may arrive after the headers
					int ch;
					while ((ch = is.read()) != -1) {
						rankings.append((char) ch);
					}
					
					int rc = c.getResponseCode();
					System.out.println(rc);
					is.close();
					c.close();
					
					if (rc != HttpConnection.HTTP_OK) {
						throw new IOException("HTTP response code: " + rc);
					}

				} catch (Exception ex) {
					// the failure shows in place of the server's reply
					rankings = new StringBuffer(ex.toString());
				}
				// Repaint runs after both the success and the failure path, so either the reply or
				// the error text appears.
				repaint();
			}
		};

		new Thread(r).start();
	}
	
	public void keyPressed(int keyCode) {
		getGameAction(keyCode);
		getGameAction(keyCode);
	}
	
}
