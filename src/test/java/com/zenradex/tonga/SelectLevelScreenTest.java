/*
 * Checks the level menu of the third season. With levels 0 to 8 each scored at its award limit,
 * space, two downs and space open the autumn list. Its rows must show level 8 marked, level 9 as
 * an open item and level 10 dimmed, and two more downs then space must start level 9.
 */
package com.zenradex.tonga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class SelectLevelScreenTest {

	@Test
	public void levelMenuDimsLockedLevelsAndStartsLevelSeasonTimesFourPlusItem() {
		RootPanel game = Game.build(false);
		// Writing each award limit into the shared profile unlocks the seasons up to autumn before
		// any menu is opened.
		for (int level = 0; level < 9; level++) {
			TongaUserProfile.getInstance().setScore(level, TongaLevelConstants.getLevelAwardLimit(level));
		}
		Game.key(game, KeyEvent.VK_SPACE);
		Game.key(game, KeyEvent.VK_DOWN);
		Game.key(game, KeyEvent.VK_DOWN);
		Game.key(game, KeyEvent.VK_SPACE);
		BufferedImage menu = Game.paint(game);
		// autumn: level 8 won with its award, 9 open, 10 and 11 locked
		assertTrue(SelectSeasonScreenTest.marked(menu, 0) && !SelectSeasonScreenTest.marked(menu, 1));
		assertEquals(SelectSeasonScreenTest.ITEM, SelectSeasonScreenTest.row(menu, 1));
		assertEquals(SelectSeasonScreenTest.DIMMED, SelectSeasonScreenTest.row(menu, 2));
		Game.key(game, KeyEvent.VK_DOWN);
		Game.key(game, KeyEvent.VK_DOWN);
		Game.key(game, KeyEvent.VK_SPACE);
		// Season index 2 times four plus menu row 1 gives 9.
		assertEquals(9, ((InGameScreen) Game.screen(game)).getLevel());
	}
}
