/*
 * Checks the screen shown after the last level: gameSuccess on level 15 followed by a space press
 * must reach GameCompletedScreen. Sixty warm-up paints let the fireworks run, and two further
 * paints must hold coloured spark pixels and differ in at least one pixel. Enter then returns to
 * IntroScreen.
 */
package com.zenradex.tonga;

import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class GameCompletedScreenTest {

	@Test
	public void continueAfterTheLastLevelShowsMovingFireworksUntilFire() throws Exception {
		RootPanel game = Game.start();
		game.gameSuccess(15, new LevelResult(10, 20, 32));
		Game.key(game, KeyEvent.VK_SPACE);
		assertTrue(Game.screen(game) instanceof GameCompletedScreen);

		// Each paint advances the fireworks one step, and sixty of them let the first rockets
		// reach the top of their climb and burst.
		for (int i = 0; i < 60; i++) {
			Game.paint(game);
		}
		BufferedImage before = Game.paint(game);
		BufferedImage after = Game.paint(game);
		assertTrue(sparks(after) > 0);
		boolean differ = false;
		// Walks the image as one index, split into column i % width and row i / width, and stops
		// at the first pixel that differs. Moving or fading sparks must change something between
		// consecutive paints.
		for (int i = 0; i < after.getWidth() * after.getHeight() && !differ; i++) {
			differ = before.getRGB(i % after.getWidth(), i / after.getWidth()) != after.getRGB(i % after.getWidth(), i / after.getWidth());
		}
		assertTrue(differ);

		Game.key(game, KeyEvent.VK_ENTER);
		assertTrue(Game.screen(game) instanceof IntroScreen);
	}

	/** Pixels in colour: neither black background, nor white rockets, nor the yellow text. */
	static int sparks(BufferedImage image) {
		int n = 0;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				// Masking off alpha leaves only RGB, so the comparisons below match the plain
				// colour values.
				int rgb = image.getRGB(x, y) & 0xffffff;
				n += rgb != 0 && rgb != 0xffffff && rgb != 0xf0d030 ? 1 : 0;
			}
		}
		return n;
	}
}
