/*
 * Runs the two data tools. The image preview runs in a daemon thread and is checked through a
 * screen capture of its frame; the palette dump is checked against its printed output.
 */
package com.zenradex.tonga;

import static org.junit.Assert.assertEquals;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ToolsTest {

	@Test
	public void imagePreviewDrawsTheMenuImagesOneASecond() throws Exception {
		// A daemon thread lets the JVM exit while the preview is still running.
		Thread preview = new Thread(() -> {
			try {
				Images.main(null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		preview.setDaemon(true);
		preview.start();
		// image 0 at (0, 30) at once, image 1 (the black glyph sheet) beside it a second later
		Thread.sleep(2500);
		// The preview's frame is taken as the first frame opened in this JVM.
		Frame frame = Frame.getFrames()[0];
		Rectangle area = new Rectangle(frame.getLocationOnScreen(), frame.getSize());
		java.awt.image.BufferedImage screen = new Robot().createScreenCapture(area);
		assertEquals(0x000000, screen.getRGB(30, 38) & 0xffffff);
	}

	@Test
	public void paletteDumpPrintsTheColourCountAndTransparentIndex() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Palette.main(null);
		} finally {
			System.setOut(out);
		}
		// The expected output is the palette's colour count, 20, then transparent index 0.
		// Carriage returns are stripped so that line endings do not matter.
		assertEquals("20\n0\n", printed.toString().replace("\r", ""));
	}
}
