/*
 * Final screen after the last level: each repaint draws fireworks, flashes a congratulation line
 * and shows a game-completed line, and key code 3 returns to the main menu.
 */
package com.zenradex.tonga;

import java.awt.Color;
import java.awt.Graphics;

/**
 * GameCompletedScreen is the screen that shows after completing the last level.
 */
public class GameCompletedScreen extends TongaScreen implements Constants {

	private int tick;

	private TongaLocalization tongaLocalization = TongaLocalization.getInstance();

	private Fireworks fireworks = new Fireworks();

	public GameCompletedScreen(RootPanel rootPanel) {
		super(rootPanel);
		this.setBackground(Color.BLACK);
	}

	public void keyPressed(int keyCode) {
		if( keyCode == FIRE ) {
			rootPanel.mainMenu();
		}
	}

	public void doPaint(Graphics g) {
		TongaSound.getInstance().playMusic(5);

		GraphicsHelper graphicsHelper = new GraphicsHelper();

		// make sure we clip our painting to the size of the game canvas
		g.setClip(0,0,getWidthZ(),getHeightZ());

		// draw fireworks
		fireworks.paint(g);

		// Counts repaints, not time, so the flash rate follows how often the screen is painted:
		// the line is shown for 20 painted frames, then hidden for 20.
		tick++;

		// flash the congratulation text
		if ((tick % 40) < 20 ) {
			graphicsHelper.printerDrawString(g,FONT_BOLD,new StringBuffer(tongaLocalization.get("tonga.congratulations.congratulations")),170,150,200,GraphicsHelper.CENTERED);
		}

		graphicsHelper.printerDrawString(g,FONT_BOLD,new StringBuffer(tongaLocalization.get("tonga.congratulations.gamecompleted")),170,250,200,GraphicsHelper.CENTERED);
	}


}
