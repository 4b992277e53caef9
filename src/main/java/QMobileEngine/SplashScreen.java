/*
 * Canvas that fills the screen white and centres the logo image on it, or shows only white when
 * the image failed to load and logo stayed null.
 */
package QMobileEngine;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Canvas {

	private Image logo;

	public SplashScreen() {
		try {
			logo = Image.createImage("/qstuff2.png");
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	public void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (logo != null) {
			g.drawImage(logo, getWidth() / 2, getHeight() / 2,
					Graphics.HCENTER | Graphics.VCENTER);
		}
	}

}
