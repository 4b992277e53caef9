/*
 * Gates the game behind an activation code that a server must accept. initRecordStore opens the
 * record store that needActivating counts and submitCode writes to. activationForm builds the
 * entry form and keeps its field in cf2, and submitCode reads cf2 outside its try, so
 * activationForm must run first. submitCode sends the title and code and stores the code only on
 * an HTTP 200 answer, while sendCode asks for a code on its own thread and drops the answer. Both
 * use request, which opens and closes one connection per call.
 */
package QMobileEngine;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * The game's licence check: a code is accepted only by the licence server, and only an accepted
 * code is stored.
 */
public class Activation {

	public TextField cf2;
	public boolean getCodeStatus = false;
	private String appTitle;
	private RecordStore store;

	public Activation(String appTitle) {
		this.appTitle = appTitle;
	}

	public void initRecordStore() {
		try {
			store = RecordStore.openRecordStore(appTitle + "Activation", true);
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	// true when the store holds an accepted activation
	public boolean needActivating() {
		// A null store, when initRecordStore was not called or failed, throws here and so reads as
		// not activated.
		try {
			return store.getNumRecords() > 0;
		} catch (Exception e) {
			return false;
		}
	}

	public Form activationForm() {
		cf2 = new TextField("Activation Code", "", 16, TextField.NUMERIC);
		Form form = new Form(appTitle);
		form.append(cf2);
		form.addCommand(new Command("Submit Code", Command.SCREEN, 1));
		form.addCommand(new Command("Get Code", Command.SCREEN, 2));
		form.addCommand(new Command("Exit", Command.EXIT, 3));
		return form;
	}

	public Form getCodeForm() {
		Form form = new Form("Get Code");
		form.append("Press Get Code again to ask for an activation code.");
		form.addCommand(new Command("Get Code", Command.SCREEN, 1));
		form.addCommand(new Command("Back", Command.BACK, 2));
		return form;
	}

	public void sendCode() {
		Runnable r = new Runnable() {
			public void run() {
				try {
					request("getCode.php?game=" + appTitle);
				} catch (Exception e) {
					System.out.println(e);
				}
			}
		};
		new Thread(r).start();
	}

	public boolean submitCode() {
		String code = cf2.getString();
		try {
			// Any accepted submit adds one record, which is what makes needActivating true; a
			// refusal or a failed connection stores nothing and returns false.
			if (request("submitCode.php?game=" + appTitle + "&code=" + code) == HttpConnection.HTTP_OK) {
				byte[] data = code.getBytes();
				store.addRecord(data, 0, data.length);
				return true;
			}
		} catch (Exception e) {
			System.out.println(e);
		}
		return false;
	}

	private int request(String page) throws IOException {
		HttpConnection c = (HttpConnection) Connector.open("http://games.example/activation/" + page);
		try {
			return c.getResponseCode();
		} finally {
			c.close();
		}
	}

}
