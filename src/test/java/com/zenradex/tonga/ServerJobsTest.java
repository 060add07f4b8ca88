/*
 * Runs the profile and localization jobs through TongaUserProfile and TongaLocalization against
 * the stand-in server stubs/TongaServer.java, started as a child process on a free port.
 */
package com.zenradex.tonga;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * All tests share one server process and one base URL, set up before the first test and torn down
 * after the last. The server keeps the last saved ss in memory, so scores saved by one test are
 * still there for the tests that follow.
 */
public class ServerJobsTest {

	private static Process server;

	@BeforeClass
	public static void startServer() throws Exception {
		int port;
		// Binding port 0 lets the OS choose a free port, which is closed again at once so the
		// child server can take it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// Runs the server source through the java launcher of this same JDK; its output is
		// discarded and its errors show in the test log.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/TongaServer.java", "" + port)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		GlobalSettings.setBaseUrl(new URL("http://localhost:" + port + "/"));
		// Polls every 100 ms for up to 300 retries, about 30 s, until a connection succeeds. It
		// rethrows the last connect error early if the process has already exited.
		for (int i = 0; ; i++) {
			try (Socket s = new Socket("localhost", port)) {
				return;
			} catch (Exception e) {
				if (i == 300 || !server.isAlive())
					throw e;
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.destroy();
		server.waitFor();
	}

	@Test
	public void newBestScoreIsSavedAndLoadedByTheNextGame() {
		TongaUserProfile first = new TongaUserProfile();
		first.loadProfile();
		assertTrue(first.isLevelLocked(1));
		// setScore returning true means the award-limit score counted as a new best and was sent
		// to the server.
		assertTrue(first.setScore(0, TongaLevelConstants.getLevelAwardLimit(0)));

		// A second profile, loaded afresh from the server, must see the saved score, level 0
		// awarded, level 1 open and level 2 still locked.
		TongaUserProfile next = new TongaUserProfile();
		next.loadProfile();
		assertEquals(TongaLevelConstants.getLevelAwardLimit(0), next.getLevelScore(0));
		assertTrue(next.isLevelAwarded(0));
		assertFalse(next.isLevelLocked(1));
		assertTrue(next.isLevelLocked(2));
	}

	@Test
	public void aProfileThatFailedToLoadLeavesTheServedScoresAlone() throws Exception {
		TongaUserProfile served = new TongaUserProfile();
		served.loadProfile();
		served.setScore(5, 3000);

		String url = GlobalSettings.getBaseUrl();
		// Pointing the base URL at a port that was just closed makes loadProfile fail. The URL is
		// restored before setScore, so any save would reach the running server.
		try (ServerSocket closed = new ServerSocket(0)) {
			GlobalSettings.setBaseUrl(new URL("http://localhost:" + closed.getLocalPort() + "/"));
		}
		TongaUserProfile unloaded = new TongaUserProfile();
		unloaded.loadProfile();
		GlobalSettings.setBaseUrl(new URL(url));
		unloaded.setScore(1, 10);

		TongaUserProfile next = new TongaUserProfile();
		next.loadProfile();
		// Level 5 keeps its 3000 and level 1 stays 0, so the profile that never loaded wrote
		// nothing over the served scores.
		assertEquals(3000, next.getLevelScore(5));
		assertEquals(0, next.getLevelScore(1));
	}

	/**
	 * Returns what main printed, with System.out sent to a buffer in the meantime. The finally
	 * block puts the stream back even when main throws.
	 */
	static String printed(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void dumpsPrintTheServedScoresAndTexts() {
		TongaUserProfile player = new TongaUserProfile();
		player.loadProfile();
		player.setScore(2, 4700);
		String profile = printed(() -> TongaUserProfile.main(null));
		// The dump starts with the comma-separated scores, level 2's 4700 third; (?s) lets .* run
		// over the lines that follow.
		assertTrue(profile.matches("(?s)\\d+,0,4700,0,.*"));
		assertTrue(profile.contains("*?true L?true 4700"));
		assertTrue(profile.contains("Season scores"));
		String texts = printed(() -> TongaLocalization.main(null));
		assertTrue(texts.contains("'tonga.select.season', 'PICK A SEASON'"));
		assertTrue(texts.contains("'tonga.select.level', 'PICK A LEVEL'"));
	}

	@Test
	public void servedTextsReplaceBuiltInOnesAndALineWithoutValueIsSkipped() {
		TongaLocalization texts = new TongaLocalization();
		texts.load();
		assertEquals("PICK A SEASON", texts.get(TongaLocalization.SELECT_SEASON));
		assertNull(texts.get("tonga.unknown.key"));
		assertEquals("PRESS SPACE TO START GAME", texts.get(TongaLocalization.MAIN_SCREEN_START_GAME));
		assertEquals("PICK A LEVEL", texts.get(TongaLocalization.SELECT_LEVEL));
	}
}
