/*
 * Fireworks show for the game-completed screen. Each paint advances the show one step and draws
 * it: rockets rise from the bottom edge, burst at the top of their climb into a ring of coloured
 * sparks, and the sparks spread, fall under gravity and fade out. A new rocket starts every 15
 * steps. Positions and speeds are 16.16 fixed point in pixels.
 */
package com.zenradex.tonga;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Random;

public class Fireworks implements Constants {

	private static final int[] COLORS = { 0xff4040, 0xffff40, 0x40ff40, 0x40c0ff, 0xff40ff, 0xffa020 };

	private int[] rockets = new int[32]; // four ints per rocket: x, y, vy and colour, 8 rockets
	private int rocketCount;
	private int[] sparks = new int[1024]; // four ints per spark: x, vx, y, vy, 256 sparks
	private int[] sparkData = new int[256]; // colour << 8 | remaining life in steps
	private int sparkCount;
	private int step;
	private int width = GlobalSettings.getWidth();
	private int height = GlobalSettings.getHeight();
	private Random random = new Random();

	public void paint(Graphics g) {
		if( step++ % 15 == 0 && rocketCount < 8 ) {
			// climbing 7 to 9 pixels per step against 0.15 pixels per step of gravity, a rocket
			// bursts 160 to 270 pixels above the bottom edge
			rockets[rocketCount*4] = (20 + (random.nextInt() & Integer.MAX_VALUE) % (width - 40)) << 16;
			rockets[rocketCount*4 + 1] = height << 16;
			rockets[rocketCount*4 + 2] = -(7 << 16) - (random.nextInt() & 131071);
			rockets[rocketCount*4 + 3] = COLORS[(random.nextInt() & Integer.MAX_VALUE) % COLORS.length];
			rocketCount++;
		}

		// Counts down so that removing a rocket or spark only moves ones already handled.
		for( int i=rocketCount-1; i>=0; i-- ) {
			rockets[i*4 + 2] += 9830;
			rockets[i*4 + 1] += rockets[i*4 + 2];
			if( rockets[i*4 + 2] >= 0 ) {
				burst(rockets[i*4], rockets[i*4 + 1], rockets[i*4 + 3]);
				rocketCount--;
				System.arraycopy(rockets, rocketCount*4, rockets, i*4, 4);
			} else {
				g.setColor(Color.WHITE);
				g.fillRect(rockets[i*4] >> 16, rockets[i*4 + 1] >> 16, 2, 4);
			}
		}

		for( int i=sparkCount-1; i>=0; i-- ) {
			int life = (sparkData[i] & 255) - 1;
			if( life <= 0 ) {
				sparkCount--;
				System.arraycopy(sparks, sparkCount*4, sparks, i*4, 4);
				sparkData[i] = sparkData[sparkCount];
				continue;
			}
			sparkData[i] = sparkData[i] & ~255 | life;
			sparks[i*4] += sparks[i*4 + 1];
			sparks[i*4 + 3] += 3277; // gravity, 0.05 pixels per step
			sparks[i*4 + 2] += sparks[i*4 + 3];

			// the colour fades to black over the last 32 steps of a spark's life
			int color = sparkData[i] >>> 8;
			int fade = life < 32 ? life : 32;
			g.setColor(new Color((color >> 16 & 255) * fade >> 5, (color >> 8 & 255) * fade >> 5, (color & 255) * fade >> 5));
			g.fillRect(sparks[i*4] >> 16, sparks[i*4 + 2] >> 16, 2, 2);
		}
	}

	private void burst(int x, int y, int color) {
		int speed = 98304 + (random.nextInt() & 65535); // 1.5 to 2.5 pixels per step
		for( int n=0; n<32 && sparkCount<256; n++ ) {
			// the 32 sparks spread in an even ring
			int angle = n * FP_TWO_PI / 32;
			sparks[sparkCount*4] = x;
			sparks[sparkCount*4 + 1] = (int)((long)speed * TongaMath.cos(angle) >> 16);
			sparks[sparkCount*4 + 2] = y;
			sparks[sparkCount*4 + 3] = (int)((long)speed * TongaMath.sin(angle) >> 16);
			sparkData[sparkCount] = color << 8 | 40 + (random.nextInt() & 15);
			sparkCount++;
		}
	}
}
