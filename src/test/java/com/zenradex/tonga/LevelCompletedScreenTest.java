package com.zenradex.tonga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class LevelCompletedScreenTest {

	static final Color SCORE_ROW = new Color(0xffddbb);

	/** Width of the title text, in pixels from its first to its last glyph column. */
	static int titleWidth(BufferedImage image) {
		int left = image.getWidth(), right = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			if (Game.count(image, x, 6, 1, 16, InGameScreenTest.TEXT) > 0) {
				left = Math.min(left, x);
				right = x;
			}
		}
		return right - left + 1;
	}

	@Test
	public void previewShowsTheRowsOfTenOfTwentyCandiesAndThirtyTwoSeconds() throws Exception {
		LevelCompletedScreen.main(null);
		RootPanel game = Game.lastFrame();
		assertTrue(Game.screen(game) instanceof LevelCompletedScreen);
		// the candy and time rows
		assertTrue(Game.count(Game.paint(game), 0, 0, 356, 60, SCORE_ROW) > 1000);
		assertEquals(1640, new LevelResult(10, 20, 32).getTotalScore());
	}

	@Test
	public void successAndFailureMenusLeadToTheirScreens() {
		RootPanel game = Game.build(false);
		// NEW RECORD! on a best score, SUCCESS!!! when it is only matched
		game.gameSuccess(3, new LevelResult(1, 5, 100));
		assertEquals(10 * 8 + 7 - 1, titleWidth(Game.paint(game)));
		game.gameSuccess(3, new LevelResult(1, 5, 100));
		assertEquals(10 * 8 - 1, titleWidth(Game.paint(game)));
		Game.key(game, KeyEvent.VK_DOWN);
		Game.key(game, KeyEvent.VK_SPACE);
		assertEquals(3, ((InGameScreen) Game.screen(game)).getLevel());

		game.gameSuccess(3, new LevelResult(1, 5, 100));
		Game.key(game, KeyEvent.VK_DOWN);
		Game.key(game, KeyEvent.VK_DOWN);
		Game.key(game, KeyEvent.VK_SPACE);
		assertTrue(Game.screen(game) instanceof IntroScreen);

		// failure: GAME OVER with no score rows, and TRY AGAIN / EXIT
		game.gameFailed(3);
		assertEquals(0, Game.count(Game.paint(game), 0, 0, 356, 80, SCORE_ROW));
		Game.key(game, KeyEvent.VK_DOWN);
		Game.key(game, KeyEvent.VK_SPACE);
		assertTrue(Game.screen(game) instanceof IntroScreen);
	}
}
