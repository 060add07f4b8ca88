/*
 * Animates ten clouds drifting left across the area and wrapping back to the right edge;
 * animateClouds moves them and paintClouds draws them shifted by a vertical offset. X positions
 * and speeds are 16.16 fixed point, allowing fractional-pixel speeds.
 */
package com.zenradex.tonga;

import java.awt.Graphics;

public class CloudAnimation implements Constants {

	private int[] cloudInfos = new int[64]; // cloud info, every cloud has 4 ints: x, y, vx and one unused slot
	private Images images = Images.getMenuInstance();
	private int width;
	private int height;
	private static CloudAnimation instance;

	public CloudAnimation(int width, int height) {
		this.width = width;
		this.height = height;

		initClouds();
	}

	public void paintClouds(Graphics g, int iCurY, GraphicsHelper graphicsHelper) {
		for( int i=0; i<ANIMATION_MAIN_MENU_CLOUD_COUNT; i++) {
			int nCloudX = cloudInfos[i*4] >> 16;
			int nCloudY = cloudInfos[i*4 + 1];

			nCloudY += iCurY;

			graphicsHelper.drawImage(g, images.getImages()[IMAGE_CLOUD], nCloudX, nCloudY, GraphicsHelper.LEFT_TOP);
		}
	}

	// cloud animation
	public void animateClouds() {
		if( images != null && images.getImages()[IMAGE_CLOUD] != null ) {
			int w = images.getImages()[IMAGE_CLOUD].getWidth(null) << 16;

			for(int i=0; i<ANIMATION_MAIN_MENU_CLOUD_COUNT; i++) {
				cloudInfos[i*4] -= cloudInfos[i*4 + 2]; // vx

				// if cloud has left the screen, move it back to the right edge
				if( cloudInfos[i*4] < -w ) {
					cloudInfos[i*4] = width << 16;
				}
			}
		}
	}

	private void initClouds() {
		int cl_w = images.getImages()[IMAGE_CLOUD].getWidth(null);
		int cl_h = images.getImages()[IMAGE_CLOUD].getHeight(null);
		// Spaces the ten clouds evenly: for height 400 and a cloud height of 20, dist is (400 -
		// 200) / 11 = 18, giving y = 18, 56, 94 and so on.
		int dist = (height - ANIMATION_MAIN_MENU_CLOUD_COUNT*cl_h) / (ANIMATION_MAIN_MENU_CLOUD_COUNT+1);

		for(int i=0; i<ANIMATION_MAIN_MENU_CLOUD_COUNT; i++) {
			cloudInfos[i*4] = ( ((((123+i) * (547-i))*37) % (width+cl_w)) - cl_w )*FP_ONE;
			cloudInfos[i*4+1] = ( dist*(i+1) + i*cl_h);
			// Speed ranges from 1.0 to just under 3.0 pixels per step; for i = 0 it is 9217497 %
			// 131072 + 65536 = 107993, about 1.65.
			cloudInfos[i*4+2] = ((123-i) * (i+547))*137 % 131072 + 65536;
		}
	}

	public static CloudAnimation getInstance() {
		if( instance == null ) {
			instance = new CloudAnimation(GlobalSettings.getWidth(),GlobalSettings.getHeight());
		}
		return instance;
	}

}
