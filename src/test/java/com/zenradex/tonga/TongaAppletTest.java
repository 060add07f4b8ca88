/*
 * Hosts each applet in a frame as a browser would: a proxy stub, init, start and layout. A space
 * press then moves from the intro to the season menu, the result is painted into an image, and the
 * applet is stopped and destroyed. The small applet draws the cursor row at its logical position,
 * the big one at twice those coordinates.
 */
package com.zenradex.tonga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.net.URL;

import org.junit.Test;

/** Drives each applet through the calls its host makes. */
public class TongaAppletTest {

	@Test
	public void appletShowsTheGameAtScaleOne() throws Exception {
		BufferedImage image = host(new TongaApplet(), 356, 400);
		// the season menu's cursor row, at logical (170, 249)
		assertEquals(0xf0d030, image.getRGB(170, 249) & 0xffffff);
	}

	@Test
	public void bigAppletShowsTheGameAtScaleTwo() throws Exception {
		BufferedImage image = host(new TongaAppletBig(), 712, 620);
		assertEquals(0xf0d030, image.getRGB(340, 498) & 0xffffff);
		// At scale 2 the logical point (170, 249) holds another colour, 0x1199cc, which shows the
		// picture was not drawn at scale 1.
		assertEquals(new Color(0x1199cc).getRGB(), image.getRGB(170, 249));
	}

	static BufferedImage host(TongaApplet applet, int width, int height) throws Exception {
		URL codeBase = new URL("http://localhost:8123/tonga/");
		// the host's stub: the codebase for getCodeBase and getDocumentBase, active, no parameters
		applet.setStub((AppletStub) Proxy.newProxyInstance(null, new Class<?>[] { AppletStub.class },
				(proxy, method, args) -> method.getName().endsWith("Base") ? codeBase : method.getName().equals("isActive") ? Boolean.TRUE : null));
		applet.init();
		// The codebase path is dropped: init keeps only the scheme, host and port as the base URL.
		assertEquals("http://localhost:8123", GlobalSettings.getBaseUrl());

		Frame frame = new Frame();
		// With no layout manager the applet keeps exactly the bounds set on the next line.
		frame.setLayout(null);
		frame.add(applet);
		applet.setBounds(0, 0, width, height);
		frame.setSize(width, height);
		frame.setVisible(true);
		applet.start();
		// validate lays out what start added, so the RootPanel has its size before it is painted.
		frame.validate();

		RootPanel rootPanel = (RootPanel) applet.getComponent(0);
		assertTrue(Game.screen(rootPanel) instanceof IntroScreen);
		Game.key(rootPanel, KeyEvent.VK_SPACE);
		assertTrue(Game.screen(rootPanel) instanceof SelectSeasonScreen);
		BufferedImage image = Game.paint(rootPanel);

		// Stopping, destroying and disposing leave no running applet or open window for the next
		// test.
		applet.stop();
		applet.destroy();
		frame.dispose();
		return image;
	}
}
