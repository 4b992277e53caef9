/*
 * Builds a fresh Credits form on each call, with title, version and year on separate lines and a
 * Back command.
 */
package QMobileEngine;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

public class credits {

	public Form creditsView(String title, String version, String year) {
		Form form = new Form("Credits");
		form.append(title + "\n");
		form.append("Version " + version + "\n");
		form.append(year);
		form.addCommand(new Command("Back", Command.BACK, 1));
		return form;
	}

}
