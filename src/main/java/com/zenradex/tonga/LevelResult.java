/*
 * Holds the counts from one finished level and derives its score: 100 points per collected candy
 * plus 20 per second left, so 10 candies and 32 seconds score 1000 + 640 = 1640.
 */
package com.zenradex.tonga;

public class LevelResult {

    static final int SCORE_CANDY = 100;
    static final int SCORE_PER_SECOND = 20;

    private int candy;
    private int totalCandy;
    private int timeLeft;

    public LevelResult(int candy, int totalCandy, int timeLeft) {
        this.candy = candy;
        this.totalCandy = totalCandy;
        this.timeLeft = timeLeft;
    }

    public int getTotalScore() {
        return getCandyScore()+getTimeScore();
    }

    public int getCandyScore() {
        return candy*SCORE_CANDY;
    }

    public int getTimeScore() {
        return timeLeft*SCORE_PER_SECOND;
    }

    public int getCandyCount() {
        return candy;
    }

    public int getLevelCandyCount() {
        return totalCandy;
    }
}
