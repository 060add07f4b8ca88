/*
 * Holds process-wide display and game settings as mutable statics; panels and singletons copy the
 * size when they are created, so the setters must run before those are built. Scaled sizes are the
 * logical ones multiplied by the integer scale.
 */
package com.zenradex.tonga;

import java.net.URL;

public class GlobalSettings {
	
	private static String baseUrl = "http://localhost:8080";
	private static int width = 356;
	private static int height = 400;
	private static int scale = 1;
	private static int framesPerSecond = 40;
	private static boolean cheat = false;

	public static int getFramesPerSecond() {
		return framesPerSecond;
	}

	public static void setFramesPerSecond(int framesPerSecond) {
		GlobalSettings.framesPerSecond = framesPerSecond;
	}

	public static int getScale() {
		return scale;
	}

	public static void setScale(int scale) {
		GlobalSettings.scale = scale;
	}

	public static int getWidth() {
		return width;
	}

	public static void setWidth(int width) {
		GlobalSettings.width = width;
	}

	public static int getHeight() {
		return height;
	}

	public static void setHeight(int height) {
		GlobalSettings.height = height;
	}

	public static String getBaseUrl() {
		return baseUrl;
	}
	
	public static void setBaseUrl(URL codeBase) {
		// getPort() is -1 when the URL has no explicit port
		int port = codeBase.getPort();
		// Keeps only the host and an explicit port under http; the codebase's own protocol and
		// path are dropped.
		baseUrl = "http://"+codeBase.getHost()+(port != -1 ? ":"+port : "");
	}

	public static int getScaledWidth() {
		return width*scale;
	}

	public static int getScaledHeight() {
		return height*scale;
	}

	public static boolean isCheat() {
		return cheat;
	}

	public static void setCheat(boolean b) {
		cheat = b;		
	}
	
	
}
