package com.zenradex.tonga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class SelectSeasonScreenTest {

	static final int CURSOR = 0xf0d030, ITEM = 0xf0e0c0, DIMMED = 0xc0c0c0, MARK = 0xd02020;

	/** The menu row colour beside the label, and whether the row's mark shows. */
	static int row(BufferedImage menu, int i) {
		return menu.getRGB(220, 249 + 13 * i) & 0xffffff;
	}

	static boolean marked(BufferedImage menu, int i) {
		return (menu.getRGB(121, 249 + 13 * i) & 0xffffff) == MARK;
	}

	@Test
	public void seasonMenuDimsAndRefusesLockedSeasonsAndMarksAwardedOnes() {
		RootPanel game = Game.build(false);
		Game.key(game, KeyEvent.VK_SPACE);
		// the new screen is laid out to fill the game
		assertEquals(game.getSize(), Game.screen(game).getSize());
		assertEquals(DIMMED, row(Game.paint(game), 1));
		game.mainMenu();
		// spring won with every award since: summer, dimmed before, opens with its first level, autumn and winter stay locked
		for (int level = 0; level < 4; level++) {
			assertTrue(TongaUserProfile.getInstance().isSeasonLocked(1));
			TongaUserProfile.getInstance().setScore(level, TongaLevelConstants.getLevelAwardLimit(level));
		}
		Game.key(game, KeyEvent.VK_SPACE);
		assertTrue(Game.screen(game) instanceof SelectSeasonScreen);
		BufferedImage menu = Game.paint(game);
		assertEquals(CURSOR, row(menu, 0));
		assertEquals(ITEM, row(menu, 1));
		assertEquals(DIMMED, row(menu, 2));
		assertEquals(DIMMED, row(menu, 3));
		assertTrue(marked(menu, 0) && !marked(menu, 1));

		Game.key(game, KeyEvent.VK_S);
		Game.key(game, KeyEvent.VK_DOWN);
		assertEquals(CURSOR, row(Game.paint(game), 1));
		Game.key(game, KeyEvent.VK_W);
		assertEquals(CURSOR, row(Game.paint(game), 0));
		Game.key(game, KeyEvent.VK_DOWN);
		Game.key(game, KeyEvent.VK_ENTER);
		assertTrue(Game.screen(game) instanceof SelectLevelScreen);
	}
}
