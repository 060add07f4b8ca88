/*
 * Opens the game in a desktop frame sized to the scaled game area, enables the cheat setting, then
 * starts TongaTime and registers the root panel as its listener before showing the frame.
 */
package com.zenradex.tonga;

import java.awt.Frame;

public class TongaMain {

	public static void main(String argv[]) throws Exception {

		GlobalSettings.setCheat(true);
		
		Frame f = new Frame();
		f.setBounds(0, 0, GlobalSettings.getScaledWidth() + 10, GlobalSettings.getScaledHeight() + 26);
		RootPanel rootPanel = new RootPanel();
		TongaTime.start();
		TongaTime.addListener(rootPanel);
		f.add(rootPanel);
		f.setVisible(true);
	}

}
