/*
 * Keeps the player's best score per level and syncs them with a server over HTTP. loadProfile
 * fills the scores from a whitespace separated list and marks them loaded; setScore raises a score
 * and immediately calls saveProfile, which only sends when scores are both loaded and changed. The
 * upload is a comma separated score list with an MD5 hash of a fixed prefix plus that list. Lock
 * and award checks derive level and season state from the scores alone.
 */
package com.zenradex.tonga;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.StringTokenizer;

public class TongaUserProfile {
    private int[] scores = new int[Constants.MAX_LEVELS];

    /**
     * Marks unsaved changes; cleared only after a save request completes.
     */
    boolean updated = false;

    // Set once the server's scores are read in full; until then a save would overwrite them.
    boolean loaded = false;

    private static TongaUserProfile instance;
    
    public TongaUserProfile () {
        for( int i=0; i<scores.length; i++ ) {
            // With the cheat setting every level starts at 9999, which unlocks and likely awards
            // all levels.
            if( GlobalSettings.isCheat() ) {
                scores[i] = 9999;
            }
            else {
                scores[i] = 0;
            }
        }
    }

    public void loadProfile() {
        URLConnection con = null;
        try {
            con = new URL(GlobalSettings.getBaseUrl()+"/tonga/loadprofile").openConnection();
            con.connect();
	    InputStream in = con.getInputStream();
	    BufferedReader rd = new BufferedReader(new InputStreamReader(in));

	    String line;
	    StringBuilder sb = new StringBuilder();
	    while( (line = rd.readLine()) != null ) {
	    	sb.append(line).append("\n");
	    }

	    // Tokens fill levels in order; missing tokens leave the remaining scores unchanged and
	    // extra tokens are ignored.
	    StringTokenizer st = new StringTokenizer(sb.toString(), " \n");
	    for( int i=0; i<scores.length; i++ ) {
		if( st.hasMoreTokens() ) {
		    int score = Integer.parseInt(st.nextToken());
		    scores[i] = score;
		}
	    }
	    // Reached only if every token parsed, so a bad number leaves loaded false and earlier
	    // levels already overwritten.
	    loaded = true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (con != null && con instanceof HttpURLConnection) {
                ((HttpURLConnection) con).disconnect();
            }
        }
    }

    public void saveProfile () {
        if ( updated && loaded ) {
            HttpURLConnection con = null;
            try {
                String ss = getScoresString();
                String sh = getHash(ss);
    
                // Scores and hash travel as query parameters of a plain GET request, e.g.
                // ss=120,0,35.
                con = (HttpURLConnection) new URL(GlobalSettings.getBaseUrl()+"/tonga/saveprofile?ss="+ss+"&sh="+sh).openConnection();
                con.connect();
                // Reading the response code forces the request to be sent before disconnecting.
                con.getResponseCode();
                updated = false;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
        }
    }

    public static String getHash (String scoresString) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.reset();
        md5.update("SALT_PLACEHOLDER".getBytes());
        md5.update(scoresString.getBytes());
        byte[] code = md5.digest();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < code.length; i++)
            sb.append(Integer.toHexString(0xff & code[i]));
        return sb.toString();
    }

    private String getScoresString () {
        StringBuffer sb = new StringBuffer();
	for( int i=0; i<scores.length; i++ ) {
	    sb.append(scores[i]);
	    if( i < scores.length-1 ) {
	    	sb.append(",");
	    }
	}
	return sb.toString();
    }

    public boolean isSeasonAwarded(int season) {
	for( int i=0; i<Constants.LEVELS_PER_SEASON; i++ ) {
	    // Season s covers levels s*LEVELS_PER_SEASON up to the next season's first level; all of
	    // them must be awarded.
	    if( !isLevelAwarded(season*Constants.LEVELS_PER_SEASON+i) ) {
	    	return false;
	    }
	}
	return true;
    }

    public boolean isLevelAwarded(int level) {
	return scores[level] >= TongaLevelConstants.getLevelAwardLimit(level);
    }

    public boolean isSeasonLocked(int season) {
	if( season == 0 )
	    return false;
	// A season is locked exactly when its first level is, i.e. when the previous season's last
	// level has no score.
	return isLevelLocked(season*Constants.LEVELS_PER_SEASON);
    }

    public boolean isLevelLocked(int level) {
	if( level == 0 )
	    return false;
	// A level unlocks once the previous level has any positive score.
	return scores[level-1] <= 0;
    }

    public boolean isGameCompleted() {
        return scores[Constants.MAX_LEVELS - 1] > 0;
    }
    
    public boolean setScore(int level, int score) {
        // Only a strictly higher score is stored and saved; equal or lower scores return false.
        if (score>scores[level]) {
            scores[level] = score;
            updated = true;
            saveProfile();
            return true;
        } else {
            return false;
        }
    }

    public int getTotalScore() {
        int sum = 0;
	for( int i=0; i<scores.length; i++ ) {
	    sum += scores[i];
	}
	return sum;
    }

    public int getSeasonScore(int season) {
        int sum = 0;
	for( int i=0; i<Constants.LEVELS_PER_SEASON; i++ ) {
	    sum += scores[season*Constants.LEVELS_PER_SEASON+i];
	}
	return sum;
    }

    public int getLevelScore(int level) {
        return scores[level];
    }

    public static TongaUserProfile getInstance() {
	if( instance == null ) 
	    instance = new TongaUserProfile();
	return instance;
    }

    /**
     * Loads the profile and prints the raw score list followed by the award and lock state of each
     * level and season.
     */
    public static void main( String[] args ) {
	TongaUserProfile p = new TongaUserProfile();
	p.loadProfile();

	System.out.println(p.getScoresString());
    
	System.out.println("Level scores");
	for( int i=0; i<Constants.MAX_LEVELS; i++ ) {
	    System.out.println("*?"+p.isLevelAwarded(i)+" L?"+p.isLevelLocked(i)+" "+p.getLevelScore(i));
	}
	System.out.println("Season scores");
	for( int i=0; i<Constants.MAX_SEASONS; i++ ) {
	    System.out.println("*?"+p.isSeasonAwarded(i)+" L?"+p.isSeasonLocked(i)+" "+p.getSeasonScore(i));
	}
    }
}
