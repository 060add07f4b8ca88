/*
 * Maps localization keys to display strings. The constructor fills the map with built-in
 * upper-case English defaults, and load can then replace any of them with values fetched over HTTP
 * from the configured base URL. getInstance ties the two steps together, building the map and
 * loading it once. The array getters pull fixed groups of keys through get, which reports missing
 * keys. main dumps the final map as SQL insert statements.
 */
package com.zenradex.tonga;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class TongaLocalization {
	/**
	 * Raw map from String key to String value. Only keys put by the constructor can ever be
	 * overridden by load.
	 */
	private Map localizations = new HashMap();
	
	/**
	 * MAIN_MENU_EXIT gets no default in the constructor, so get returns null for it and logs it as
	 * missing unless load cannot add it either.
	 */
	public static final String MAIN_MENU_EXIT = "MAIN_MENU_EXIT";
    public static final String SEASON_0_NAME = "tonga.season0.name";
    public static final String SEASON_1_NAME = "tonga.season1.name";
    public static final String SEASON_2_NAME = "tonga.season2.name";
    public static final String SEASON_3_NAME = "tonga.season3.name";
    public static final String LEVEL_0_NAME = "tonga.level0.name";
    public static final String LEVEL_1_NAME = "tonga.level1.name";
    public static final String LEVEL_2_NAME = "tonga.level2.name";
    public static final String LEVEL_3_NAME = "tonga.level3.name";
    public static final String LEVEL_4_NAME = "tonga.level4.name";
    public static final String LEVEL_5_NAME = "tonga.level5.name";
    public static final String LEVEL_6_NAME = "tonga.level6.name";
    public static final String LEVEL_7_NAME = "tonga.level7.name";
    public static final String LEVEL_8_NAME = "tonga.level8.name";
    public static final String LEVEL_9_NAME = "tonga.level9.name";
    public static final String LEVEL_10_NAME = "tonga.level10.name";
    public static final String LEVEL_11_NAME = "tonga.level11.name";
    public static final String LEVEL_12_NAME = "tonga.level12.name";
    public static final String LEVEL_13_NAME = "tonga.level13.name";
    public static final String LEVEL_14_NAME = "tonga.level14.name";
    public static final String LEVEL_15_NAME = "tonga.level15.name";

    public static final String LEVEL_0_DESC = "tonga.level0.desc";
    public static final String LEVEL_1_DESC = "tonga.level1.desc";
    public static final String LEVEL_2_DESC = "tonga.level2.desc";
    public static final String LEVEL_3_DESC = "tonga.level3.desc";
    public static final String LEVEL_4_DESC = "tonga.level4.desc";
    public static final String LEVEL_5_DESC = "tonga.level5.desc";
    public static final String LEVEL_6_DESC = "tonga.level6.desc";
    public static final String LEVEL_7_DESC = "tonga.level7.desc";
    public static final String LEVEL_8_DESC = "tonga.level8.desc";
    public static final String LEVEL_9_DESC = "tonga.level9.desc";
    public static final String LEVEL_10_DESC = "tonga.level10.desc";
    public static final String LEVEL_11_DESC = "tonga.level11.desc";
    public static final String LEVEL_12_DESC = "tonga.level12.desc";
    public static final String LEVEL_13_DESC = "tonga.level13.desc";
    public static final String LEVEL_14_DESC = "tonga.level14.desc";
    public static final String LEVEL_15_DESC = "tonga.level15.desc";
    
    public static final String INGAME_SCORE = "tonga.ingame.score"; // %0 is score
    public static final String INGAME_TIME = "tonga.ingame.time"; // %0:%1 is time
    public static final String INGAME_WEIGHT_BONUS_ACTIVE = "tonga.ingame.bonusactive";
    public static final String INGAME_END_SUCCESS = "tonga.ingame.end.success";
    public static final String INGAME_TIME_OVER = "tonga.ingame.time.over";
    public static final String INGAME_END_EXIT = "tonga.ingame.end.exit";
    public static final String INGAME_END_NEXT_LEVEL = "tonga.ingame.end.nextlevel";
    public static final String INGAME_END_PLAY_AGAIN = "tonga.ingame.end.playagain";
    public static final String INGAME_END_TOTAL = "tonga.ingame.end.total";
    public static final String SELECT_SEASON = "tonga.select.season";
    public static final String SELECT_LEVEL = "tonga.select.level";
    public static final String INGAME_END_CANDY = "tonga.ingame.end.candy"; //%0/%1
    public static final String INGAME_END_TIME = "tonga.ingame.end.time";
    public static final String INGAME_END_NEW_RECORD = "tonga.ingame.end.newrecord";
    public static final String INGAME_END_GAME_OVER = "tonga.end.gameover";
    public static final String CONGRATULATIONS_CONGRATULATIONS = "tonga.congratulations.congratulations";
    public static final String CONGRATULATIONS_GAME_COMPLETED = "tonga.congratulations.gamecompleted";
    public static final String INGAME_PAUSED_STATUS = "tonga.ingame.pausedstatus";

    public static final String MAIN_SCREEN_START_GAME = "tonga.main.startgame";
    
    /**
     * Set by the first getInstance call, which also runs load on it.
     */
    private static TongaLocalization instance;
    
    
    /**
     * Every key that load may replace must be put here, because load drops keys the map does not
     * already hold.
     */
    public TongaLocalization() {
		localizations.put(MAIN_SCREEN_START_GAME,"PRESS SPACE TO START GAME");

        localizations.put(SEASON_0_NAME,"SPRING");
        localizations.put(SEASON_1_NAME,"SUMMER");
        localizations.put(SEASON_2_NAME,"AUTUMN");
        localizations.put(SEASON_3_NAME,"WINTER");
        localizations.put(LEVEL_0_NAME,"EASY GOING");
        localizations.put(LEVEL_1_NAME,"SNAKEY");
        localizations.put(LEVEL_2_NAME,"PRISONER");
        localizations.put(LEVEL_3_NAME,"BREAKOUT");
        localizations.put(LEVEL_4_NAME,"CRUEL SUMMER");
        localizations.put(LEVEL_5_NAME,"GOING UP");
        localizations.put(LEVEL_6_NAME,"SPIKY FLOORS");
        localizations.put(LEVEL_7_NAME,"CAVE OUT");
        localizations.put(LEVEL_8_NAME,"LONGEST CLIMB");
        localizations.put(LEVEL_9_NAME,"FLOOD");
        localizations.put(LEVEL_10_NAME,"FROSTED");
        localizations.put(LEVEL_11_NAME,"TONGA ACID");
        localizations.put(LEVEL_12_NAME,"ROOMS OF DOOM");
        localizations.put(LEVEL_13_NAME,"POLAR TROUBLE");
        localizations.put(LEVEL_14_NAME,"GAME OF BOBBA");
        localizations.put(LEVEL_15_NAME,"CAVE UP");

        localizations.put(LEVEL_0_DESC,"PRESS SPACE TO SHOOT TONGUE AND AGAIN TO LET GO!");
        localizations.put(LEVEL_1_DESC,"!WATCH OUT FOR SPIKES AND ANIMALS!");
        localizations.put(LEVEL_2_DESC,"DON'T GET HIT TWICE!");
        localizations.put(LEVEL_3_DESC,"BOUNCE! BOUNCE!");
        localizations.put(LEVEL_4_DESC,"GET READY!");
        localizations.put(LEVEL_5_DESC,"REMEMBER TO BREATHE!");
        localizations.put(LEVEL_6_DESC,"GET READY!");
        localizations.put(LEVEL_7_DESC,"GET READY!");
        localizations.put(LEVEL_8_DESC,"YOU CAN FLY WITH THEM BIRDS!");
        localizations.put(LEVEL_9_DESC,"GET READY!");
        localizations.put(LEVEL_10_DESC,"THIS FLOOR SEEMS SLIPPERY...");
        localizations.put(LEVEL_11_DESC,"GETTING DOWN CAN BE HARD, TOO!");
        localizations.put(LEVEL_12_DESC,"DON'T LET YOUR TONGUE FREEZE!");
        localizations.put(LEVEL_13_DESC,"IF YOU'RE HEAVY YOU CAN BREAK THE ICE!");
        localizations.put(LEVEL_14_DESC,"DON'T STEP ON THE FLOORS...");
        localizations.put(LEVEL_15_DESC,"(THIS IS THE BAD ONE)");

        localizations.put(INGAME_SCORE,"SCORE: %0");
        localizations.put(INGAME_TIME,"TIME: %0:%1");
        localizations.put(INGAME_WEIGHT_BONUS_ACTIVE,"WEIGHT BONUS");
        localizations.put(INGAME_END_EXIT,"EXIT");
        localizations.put(INGAME_END_PLAY_AGAIN,"TRY AGAIN");
        localizations.put(INGAME_END_NEXT_LEVEL,"CONTINUE");
        localizations.put(INGAME_END_SUCCESS,"SUCCESS!!!");
        localizations.put(INGAME_END_NEW_RECORD,"NEW RECORD!");
        localizations.put(INGAME_TIME_OVER,"TIME OVER");
        // INGAME_END_TOTAL is put twice. The later put below wins, so its default is "TOTAL".
        localizations.put(INGAME_END_TOTAL,"TOTAL SCORE");
        localizations.put(SELECT_SEASON,"SELECT SEASON");
        localizations.put(SELECT_LEVEL,"SELECT LEVEL");
        localizations.put(INGAME_END_CANDY,"CANDY (%0/%1)");
        localizations.put(INGAME_END_TIME,"TIME");
        localizations.put(INGAME_END_TOTAL,"TOTAL");
        localizations.put(INGAME_END_GAME_OVER,"GAME OVER");
        localizations.put(CONGRATULATIONS_CONGRATULATIONS,"CONGRATULATIONS!!!");
        localizations.put(CONGRATULATIONS_GAME_COMPLETED,"YOU HAVE COMPLETED THE GAME!");
        localizations.put(INGAME_PAUSED_STATUS,"PRESS P TO CONTINUE, Q TO QUIT");
    }

    /**
     * Reads the whole response body and treats each line as "key=value". Lines with known keys
     * replace the defaults and lines with unknown keys are ignored.
     */
    public void load() {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(GlobalSettings.getBaseUrl() + "/tonga/localization");
			connection = (HttpURLConnection)url.openConnection();
			connection.connect();
						
			InputStream in = connection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			// Lines are joined with "\n" and split again by StringTokenizer, which drops empty
			// tokens, so blank lines in the response are skipped.
			StringBuilder contentBuffer = new StringBuilder();

			String line = null;
			while((line = reader.readLine()) != null) {
				contentBuffer.append(line).append("\n");
			}
			StringTokenizer tokenizer = new StringTokenizer(contentBuffer.toString(), "\n");
			while (tokenizer.hasMoreTokens()) {
                String localization = tokenizer.nextToken();

				// The value is the text between the first and second '='. Anything after a second
				// '=' is dropped. A line with no '=', or nothing after it, has no value and is
				// skipped.
				if (localization.split("=").length < 2) {
					continue;
				}
				String key = localization.split("=")[0];
				String value = localization.split("=")[1];
                // Stored values are upper-cased, while the log line prints the value as received.
                String upValue = value.toUpperCase();
                // Only keys already in the map are accepted, so the response cannot add new keys.
                if (localizations.containsKey(key)) {
                    localizations.put(key, upValue);
                    System.out.println("Used localization " + key + "=" + value);
                } else {
                    System.out.println("Not used localization " + key + "=" + value);
                }
			}
			System.out.println("Localizations loaded");
		} catch (Exception e) {
			// Any failure, such as an unreachable URL, is swallowed. The map keeps its defaults
			// plus whatever lines were applied before the failure.
			return;
		} finally {
			// Runs on the early return as well, so the connection is disconnected on every path.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

    /**
     * A missing key is logged to stderr and null is returned, not a fallback string.
     */
    public String get(String key) {
        String result = (String) localizations.get(key);
        if (result == null) {
            System.err.println("Missing key " + key);
        }
        return result;
    }

    /**
     * Season names in order 0 to 3. Each entry goes through get, so a missing key leaves a null
     * entry.
     */
    public String[] getSeasonLabels() {
		String[] result = new String[Constants.MAX_SEASONS];
        result[0] = get(SEASON_0_NAME);
        result[1] = get(SEASON_1_NAME);
        result[2] = get(SEASON_2_NAME);
        result[3] = get(SEASON_3_NAME);
		return result;
	}

	/**
	 * Season n takes levels 4n to 4n+3 from the full list. Season 2 gives indices 8 to 11, which
	 * by default are LONGEST CLIMB, FLOOD, FROSTED and TONGA ACID. Seasons outside 0 to 3 throw
	 * ArrayIndexOutOfBoundsException, and the full 16-entry array is rebuilt on every call.
	 */
	public String[] getLevelLabels(int season) {
        String[] levelNames = getLevelLabels();
		String[] result = new String[Constants.LEVELS_PER_SEASON];
        result[0] = levelNames[season*Constants.LEVELS_PER_SEASON+0];
        result[1] = levelNames[season*Constants.LEVELS_PER_SEASON+1];
        result[2] = levelNames[season*Constants.LEVELS_PER_SEASON+2];
        result[3] = levelNames[season*Constants.LEVELS_PER_SEASON+3];
        return result;
	}

    public String[] getLevelLabels() {
		String[] result = new String[Constants.MAX_LEVELS];
        result[0] = get(LEVEL_0_NAME);
        result[1] = get(LEVEL_1_NAME);
        result[2] = get(LEVEL_2_NAME);
        result[3] = get(LEVEL_3_NAME);
        result[4] = get(LEVEL_4_NAME);
        result[5] = get(LEVEL_5_NAME);
        result[6] = get(LEVEL_6_NAME);
        result[7] = get(LEVEL_7_NAME);
        result[8] = get(LEVEL_8_NAME);
        result[9] = get(LEVEL_9_NAME);
        result[10] = get(LEVEL_10_NAME);
        result[11] = get(LEVEL_11_NAME);
        result[12] = get(LEVEL_12_NAME);
        result[13] = get(LEVEL_13_NAME);
        result[14] = get(LEVEL_14_NAME);
        result[15] = get(LEVEL_15_NAME);
        return result;
    }

    /**
     * Same order as getLevelLabels, so index i describes the level named at index i there.
     */
    public String[] getLevelDescriptions() {
		String[] result = new String[Constants.MAX_LEVELS];
        result[0] = get(LEVEL_0_DESC);
        result[1] = get(LEVEL_1_DESC);
        result[2] = get(LEVEL_2_DESC);
        result[3] = get(LEVEL_3_DESC);
        result[4] = get(LEVEL_4_DESC);
        result[5] = get(LEVEL_5_DESC);
        result[6] = get(LEVEL_6_DESC);
        result[7] = get(LEVEL_7_DESC);
        result[8] = get(LEVEL_8_DESC);
        result[9] = get(LEVEL_9_DESC);
        result[10] = get(LEVEL_10_DESC);
        result[11] = get(LEVEL_11_DESC);
        result[12] = get(LEVEL_12_DESC);
        result[13] = get(LEVEL_13_DESC);
        result[14] = get(LEVEL_14_DESC);
        result[15] = get(LEVEL_15_DESC);
        return result;
    }

    /**
     * The order is continue, try again, exit. getGameFailureLabels drops the first entry, so the
     * same choice sits one index lower in that array.
     */
    public String[] getGameSuccessLabels() {
		String[] result = new String[3];
        result[0] = get(INGAME_END_NEXT_LEVEL);
        result[1] = get(INGAME_END_PLAY_AGAIN);
        result[2] = get(INGAME_END_EXIT);
		return result;
	}

	public String[] getGameFailureLabels() {
		String[] result = new String[2];
        result[0] = get(INGAME_END_PLAY_AGAIN);
        result[1] = get(INGAME_END_EXIT);
		return result;
	}

	/**
	 * The first call builds the instance and runs load, which may wait on the network. Later calls
	 * return the same object without reloading.
	 */
	public static TongaLocalization getInstance() {	
		if (instance == null) {
			instance = new TongaLocalization();
			instance.load();
		}
		return instance;
	}
	
	/**
	 * Prints one SQL insert per map entry, in HashMap iteration order, which is unspecified.
	 */
	public static void main(String[] argv) {
		// Goes through getInstance, so the output holds server values where the fetch succeeded
		// and defaults otherwise.
		Iterator i = new ArrayList(getInstance().localizations.entrySet()).iterator();
		while (i.hasNext()) {
			Map.Entry e = (Map.Entry)i.next();
			// Single quotes are doubled so values like "DON'T" stay valid SQL literals.
			System.out.println("insert ignore into property_entry select id, '" + ((String)e.getKey()).replace("'", "''") + "', '" + ((String)e.getValue()).replace("'", "''") + "', '39', '0', 'ingame localization, must be in CAPS' from property_set where set_name = 'web_tonga'");
		}
	}

}
