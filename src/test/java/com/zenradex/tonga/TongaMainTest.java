/*
 * Starts the desktop game through TongaMain and sets the game clock by hand to sample the intro at
 * 1, 3 and 5 s. At those times it checks where the grey menu background, the orange and cream
 * artwork and the blinking yellow start prompt appear.
 */
package com.zenradex.tonga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class TongaMainTest {

	static final Color YELLOW_TEXT = new Color(0xf0d030);

	@Test
	public void desktopGameEasesTheIntroInThenBlinksTheStartPrompt() throws Exception {
		RootPanel game = Game.start();
		// The frame is the 356x400 game plus 10 and 26 pixels of border, the same sizing
		// Game.build uses.
		assertEquals(new Dimension(366, 426), Frame.getFrames()[0].getSize());
		assertTrue(GlobalSettings.isCheat());
		assertTrue(Game.screen(game) instanceof IntroScreen);

		TongaTime.resume(1000);
		BufferedImage early = Game.paint(game);
		TongaTime.resume(3000);
		BufferedImage rising = Game.paint(game);
		TongaTime.resume(5000);
		int prompts = 0;
		// All forty paints run at the same clock time, so the blink is counted per paint rather
		// than per second.
		for (int i = 0; i < 40; i++) {
			prompts += Game.count(Game.paint(game), 0, 226, 356, 10, YELLOW_TEXT) > 0 ? 1 : 0;
		}
		BufferedImage late = Game.paint(game);

		// the menu background (image 13) rises between 2 and 4 s and stays at y 262; the logos
		// come in between 4 and 4.5 s
		Color background = new Color(0xc0c0c0);
		assertEquals(0, Game.count(early, 0, 200, 356, 200, background));
		assertTrue(Game.count(rising, 0, 320, 356, 80, background) > 0);
		assertEquals(0, Game.count(rising, 0, 200, 356, 60, background));
		assertTrue(Game.count(late, 0, 262, 356, 4, background) > 0);
		assertEquals(0, Game.count(late, 0, 250, 356, 12, background));
		// Orange appears nowhere at 1 s but is present by 5 s.
		assertEquals(0, Game.count(early, 0, 0, 356, 400, new Color(0xf08020)));
		assertTrue(Game.count(late, 0, 340, 200, 40, new Color(0xf08020)) > 0);
		assertTrue(Game.count(late, 75, 20, 160, 60, new Color(0xf0e0c0)) > 0);
		// shown for 20 paints, hidden for 20 (the game's own timer paints too)
		assertTrue(prompts > 0 && prompts < 40);
		assertEquals(0, Game.count(early, 0, 226, 356, 10, YELLOW_TEXT));
	}
}
