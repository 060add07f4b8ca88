package com.zenradex.tonga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class InGameScreenTest {

	static final Color TEXT = new Color(0xf0d030), INTRO_BOX = new Color(0x1199cc), CROSSHAIR = new Color(0xd02020);

	/** Starts a level from the game and dismisses its intro box after the box was shown for introMillis. */
	static InGameScreen play(RootPanel game, int level, int introMillis) {
		game.startGame(level);
		BufferedImage intro = Game.paint(game);
		assertTrue(Game.count(intro, 0, 100, 356, 200, INTRO_BOX) > 0);
		TongaTime.resume(introMillis);
		Game.key(game, KeyEvent.VK_SPACE);
		BufferedImage first = Game.paint(game);
		assertEquals(0, Game.count(first, 0, 100, 356, 200, INTRO_BOX));
		return (InGameScreen) Game.screen(game);
	}

	@Test
	public void fireKeysAloneSwingThePlayerToTheExitAndWinTheLevel() {
		RootPanel game = Game.build(true);
		InGameScreen level = play(game, 0, 0);
		BufferedImage hud = null, sweep = null, ending = null;
		for (int step = 1; Game.screen(game) == level; step++) {
			// shoot the tongue, then let go at the top of the swing
			if (step == 11 || step == 135) {
				Game.key(game, KeyEvent.VK_CONTROL);
			}
			BufferedImage image = Game.step(game, step);
			hud = step == 4 ? image : hud;
			sweep = step == 8 ? image : sweep;
			ending = step == 190 ? image : ending;
			assertTrue(step < 300);
		}
		// the crosshair sweeps; score (left) and countdown (right) show
		assertFalse(Game.count(hud, 0, 100, 356, 200, CROSSHAIR) == Game.count(sweep, 0, 100, 356, 200, CROSSHAIR)
				&& same(hud, sweep));
		assertTrue(Game.count(hud, 0, 0, 60, 12, TEXT) > 0 && Game.count(hud, 296, 5, 60, 12, TEXT) > 0);
		// the success text while the level ends
		assertTrue(Game.count(ending, 100, 20, 156, 12, TEXT) > 0);
		// one candy (+100) on the way; the exit was touched 7 s into the 150 s
		assertEquals(100, level.getScore());
		assertEquals(143, level.getTimeLeft());
		assertTrue(Game.screen(game) instanceof LevelCompletedScreen);

		Game.key(game, KeyEvent.VK_SPACE);
		assertEquals(1, ((InGameScreen) Game.screen(game)).getLevel());
	}

	static boolean same(BufferedImage a, BufferedImage b) {
		for (int y = 0; y < a.getHeight(); y++) {
			for (int x = 0; x < a.getWidth(); x++) {
				if (a.getRGB(x, y) != b.getRGB(x, y)) {
					return false;
				}
			}
		}
		return true;
	}

	@Test
	public void timeOverShowsGameOverThenTryAgainRestartsTheLevel() {
		RootPanel game = Game.build(true);
		InGameScreen level = play(game, 8, 0);
		int step = 1;
		while (Game.screen(game) == level) {
			Game.step(game, step++);
		}
		// 120 s of 40 ms steps, then 51 ending steps
		assertEquals(3000 + 51, step - 1);
		assertTrue(Game.screen(game) instanceof LevelCompletedScreen);
		Game.key(game, KeyEvent.VK_ENTER);
		assertEquals(8, ((InGameScreen) Game.screen(game)).getLevel());
	}

	@Test
	public void playStartsAtClockZeroAndPauseResumesWhereItStopped() {
		RootPanel game = Game.build(true);
		// the intro box was shown for 5 s
		InGameScreen level = play(game, 0, 5000);
		TongaTime.resume(TongaTime.time() + 2000);
		for (int i = 0; i < 100; i++) {
			Game.paint(game);
		}
		assertEquals(148, level.getTimeLeft());

		Game.key(game, KeyEvent.VK_P);
		BufferedImage paused = Game.paint(game);
		int pausedAt = TongaTime.time();
		TongaTime.resume(pausedAt + 3000);
		Game.paint(game);
		assertTrue(Game.count(paused, 0, 190, 356, 20, TEXT) > 0);
		assertEquals(148, level.getTimeLeft());
		Game.key(game, KeyEvent.VK_P);
		Game.paint(game);
		assertEquals(pausedAt, TongaTime.time());

		Game.key(game, KeyEvent.VK_P);
		Game.paint(game);
		Game.key(game, KeyEvent.VK_Q);
		assertTrue(Game.screen(game) instanceof IntroScreen);
	}

	@Test
	public void aTongueAlongOneAxisStopsAtTheWallItMeets() {
		InGameScreen level = play(Game.build(true), 0, 0);
		// from x 3.5, y 14.5: left into the outer wall, then straight up to the ceiling
		assertTrue(level.intersectTongue(229376, 950272, 32768, 950272));
		assertEquals(1, level.tongueIntersectionReturnEdge);
		assertEquals(1, level.tongueIntersectionReturnX >> 16);
		assertTrue(level.intersectTongue(229376, 950272, 229376, 32768));
		assertEquals(2, level.tongueIntersectionReturnEdge);
		assertEquals(1, level.tongueIntersectionReturnY >> 16);
	}

	@Test
	public void materialsThreeAndFourSlideAndBounceAlike() {
		InGameScreen level = new InGameScreen(Game.build(true));
		assertEquals(level.materialFriction[3], level.materialFriction[4]);
		assertEquals(level.materialBounciness[3], level.materialBounciness[4]);
	}
}
