package com.zenradex.tonga;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

/** Drives the game the way its frame does: keys on the RootPanel, paints into an image. */
class Game {

	/** Starts the desktop game with TongaMain and returns its RootPanel. */
	static RootPanel start() throws Exception {
		TongaMain.main(null);
		return lastFrame();
	}

	/** The RootPanel of the frame opened last. */
	static RootPanel lastFrame() {
		Frame[] frames = Frame.getFrames();
		return (RootPanel) frames[frames.length - 1].getComponent(0);
	}

	/** Builds the game as TongaMain does, but leaves the clock to the test: no TongaTime thread. */
	static RootPanel build(boolean cheat) {
		GlobalSettings.setCheat(cheat);
		Frame frame = new Frame();
		frame.setBounds(0, 0, GlobalSettings.getScaledWidth() + 10, GlobalSettings.getScaledHeight() + 26);
		RootPanel rootPanel = new RootPanel();
		frame.add(rootPanel);
		frame.setVisible(true);
		return rootPanel;
	}

	/** Sets the game clock to logic step n (40 ms a step) and paints, which runs that step. */
	static BufferedImage step(RootPanel game, int n) {
		TongaTime.resume(40 * n);
		return paint(game);
	}

	static void key(Container panel, int keyCode) {
		((RootPanel) panel).keyPressed(new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, keyCode, ' '));
	}

	static TongaScreen screen(Container panel) {
		return (TongaScreen) panel.getComponent(0);
	}

	static BufferedImage paint(Container panel) {
		BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		panel.update(image.getGraphics());
		return image;
	}

	/** Counts the pixels of one colour in a rectangle of the image. */
	static int count(BufferedImage image, int x, int y, int w, int h, Color color) {
		int n = 0;
		for (int j = y; j < y + h; j++) {
			for (int i = x; i < x + w; i++) {
				n += (image.getRGB(i, j) & 0xffffff) == (color.getRGB() & 0xffffff) ? 1 : 0;
			}
		}
		return n;
	}
}
