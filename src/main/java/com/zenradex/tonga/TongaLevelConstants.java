/*
 * Fixed tables for the 16 levels, indexed 0 to 15. SelectLevelScreen builds the same level number
 * as season * 4 plus position. One table holds each level's time limit, and the other holds the
 * points needed for the award.
 */
package com.zenradex.tonga;

public class TongaLevelConstants
{
    static final int LEVEL_COUNT = 16;

    static final int[] levelTimeLimits = new int[LEVEL_COUNT];
    static final int[] levelAwardLimits = new int[LEVEL_COUNT];

    /**
     * Entries come in groups of four, one group per season: indexes 0 to 3 belong to the first
     * season.
     */
    static
    {
        levelTimeLimits[0] = 150;
        levelTimeLimits[1] = 180;
        levelTimeLimits[2] = 150;
        levelTimeLimits[3] = 165;

        levelTimeLimits[4] = 165;
        levelTimeLimits[5] = 210;
        levelTimeLimits[6] = 210;
        levelTimeLimits[7] = 150;

        levelTimeLimits[8] = 120;
        levelTimeLimits[9] = 150;
        levelTimeLimits[10] = 180;
        levelTimeLimits[11] = 120;

        levelTimeLimits[12] = 135;
        levelTimeLimits[13] = 130;
        levelTimeLimits[14] = 120;
        levelTimeLimits[15] = 155;

        levelAwardLimits[0] = 3200;
        levelAwardLimits[1] = 5200;
        levelAwardLimits[2] = 4700;
        levelAwardLimits[3] = 5200;

        levelAwardLimits[4] = 5500;
        levelAwardLimits[5] = 5500;
        levelAwardLimits[6] = 5800;
        levelAwardLimits[7] = 4100;

        levelAwardLimits[8] = 2100;
        levelAwardLimits[9] = 4200;
        levelAwardLimits[10] = 4400;
        levelAwardLimits[11] = 2600;

        levelAwardLimits[12] = 3300;
        levelAwardLimits[13] = 2900;
        levelAwardLimits[14] = 3800;
        levelAwardLimits[15] = 4000;
    }

    /**
    * Returns the player-has-won limit of points for specific level.
    *
    * @param level level number
    * @return [player-has-won] limit of points
    */
   public static int getLevelAwardLimit(int level)
   {
       // A level outside 0 to 15 throws ArrayIndexOutOfBoundsException, and the same holds for
       // getLevelTimeLimit.
       return levelAwardLimits[level];
   }

    /**
    * Returns the player-can-play time limit  for specific level.
    *
    * @param level level number
    * @return time limit
    */
    public static int getLevelTimeLimit(int level)
    {
        return levelTimeLimits[level];
    }
}
