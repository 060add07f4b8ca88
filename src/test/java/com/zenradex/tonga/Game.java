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
		return (RootPanel) Frame.getFrames()[0].getComponent(0);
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
