/*
 * Keeps the sound setting, 0 off or 1 on, as decimal text in record 1 of a record store named
 * after the game, and offers it on a form whose choice index equals the status. The constructor
 * preselects the stored value, and setSound and getSoundStatus open and close the store on each
 * call.
 */
package QMobileEngine;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

public class Sound {

	public Form soundForm;
	public ChoiceGroup soundChoice;
	public Command saveCommand;
	private String storeName;

	public Sound(String appTitle) {
		storeName = appTitle + "Sound";

		// the selected index is the status: 0 off, 1 on
		soundChoice = new ChoiceGroup("Sound", Choice.EXCLUSIVE);
		soundChoice.append("Off", null);
		soundChoice.append("On", null);
		soundChoice.setSelectedIndex(getSoundStatus(), true);

		saveCommand = new Command("Save", Command.SCREEN, 1);
		soundForm = new Form("Sound");
		soundForm.append(soundChoice);
		soundForm.addCommand(saveCommand);
	}

	public void setSound(int status) {
		try {
			RecordStore rs = RecordStore.openRecordStore(storeName, true);
			byte[] data = String.valueOf(status).getBytes();
			// The first save adds record 1; later saves overwrite it rather than adding more.
			if (rs.getNumRecords() == 0)
				rs.addRecord(data, 0, data.length);
			else
				rs.setRecord(1, data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	public int getSoundStatus() {
		// Stays 0, off, when nothing is saved yet or reading fails.
		int status = 0;
		try {
			RecordStore rs = RecordStore.openRecordStore(storeName, true);
			if (rs.getNumRecords() > 0)
				status = Integer.parseInt(new String(rs.getRecord(1)));
			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println(e);
		}
		return status;
	}

}
