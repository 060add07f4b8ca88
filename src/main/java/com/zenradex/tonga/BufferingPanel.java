/*
 * Gives panels flicker-free drawing: subclasses implement doPaint, and each update renders it into
 * a fresh off-screen image, then copies that image to the screen scaled by the global integer
 * scale.
 */
package com.zenradex.tonga;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Panel;
import java.awt.image.BufferedImage;

/**
 * Adds doublebuffering to Panel objects, just by extending
 * this class. Instead of "paint", use "doPaint".
 */
public abstract class BufferingPanel extends Panel {

	/**
	 * Logical, unscaled size copied once at construction; later GlobalSettings changes do not
	 * reach an existing panel.
	 */
	protected int widthZ;
	protected int heightZ;

	public BufferingPanel() {
		widthZ = GlobalSettings.getWidth();
		heightZ = GlobalSettings.getHeight();
		setBounds(0,0,GlobalSettings.getScaledWidth(),GlobalSettings.getScaledHeight());
	}

	public int getWidthZ() {
		return widthZ;
	}

	public int getHeightZ() {
		return heightZ;
	}

	/**
	 * Paint calls that bypass update draw straight to the screen, unbuffered and unscaled.
	 */
	public void paint(Graphics g) {
		doPaint(g);
	}

	public abstract void doPaint(Graphics g);

	public synchronized void update (Graphics g) {
		//prepare graphics for doublebuffering
		Dimension size = getSize ();

		Image bufferImage = this.createImage(size.width, size.height);
		Graphics2D graphicsBuffer = ((BufferedImage)bufferImage).createGraphics();

		//clear background with component's background color
	    graphicsBuffer.setColor(getBackground());
	    graphicsBuffer.fillRect(0, 0, size.width, size.height);
	    // Set after the clear so doPaint starts drawing in the foreground color.
	    graphicsBuffer.setColor(getForeground());

	    paint (graphicsBuffer);
	    graphicsBuffer.dispose();

	    //show everything
	    Graphics2D g2d = (Graphics2D)(g);
	    // A scale of 1 or less leaves the target untransformed.
	    if(GlobalSettings.getScale()>1) {
	    	g2d.scale(GlobalSettings.getScale(), GlobalSettings.getScale());
	    }
	    g.setClip(0,0,GlobalSettings.getScaledWidth(),GlobalSettings.getScaledHeight());
		g.drawImage (bufferImage, 0, 0, this);
	}
}
