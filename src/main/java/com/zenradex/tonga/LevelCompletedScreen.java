/*
 * Shows the end-of-level result over animated clouds, and lets the player choose what to do next
 * from a TongaListMenu. levelSuccess or levelFailure must be called before the first paint,
 * because they set the result and create the menu. doPaint stacks a title box and, only on
 * success, candy, time and total rows, then draws a two-frame bouncing character and the menu.
 * keyPressed sends key code 3 to RootPanel according to the selected item and passes every other
 * key to the menu.
 */
package com.zenradex.tonga;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;

public class LevelCompletedScreen extends TongaScreen implements Constants {


    private Image[] images;
    private TongaLocalization localization;
    private int level;
    private boolean newHighScore;
    private TongaListMenu menu;
    private CloudAnimation cloudAnimation;
    private LevelResult levelResult;


    public LevelCompletedScreen(RootPanel rootPanel) {
        super(rootPanel);
        super.setBackground(new Color(COLOR_UI_BACKGROUND));

        images = Images.getMenuInstance().getImages();

        localization = TongaLocalization.getInstance();
        cloudAnimation = CloudAnimation.getInstance();
    }


    /**
     * The success menu comes from getGameSuccessLabels, whose items keyPressed treats as next
     * level, retry and main menu.
     */
    public void levelSuccess(int level, LevelResult result, boolean newHighScore) {
        this.newHighScore = newHighScore;
        this.levelResult = result;
        this.level = level;
        this.menu = new TongaListMenu(localization.getGameSuccessLabels());
    }

    /**
     * A null result marks failure; doPaint then hides the score rows and keyPressed shifts the
     * menu indices.
     */
    public void levelFailure(int level) {
        this.newHighScore = false;
        this.levelResult = null;
        this.level = level;
        this.menu = new TongaListMenu(localization.getGameFailureLabels());
    }

    @Override
    public void doPaint(Graphics g)
    {
        Image backgroundImage = images[IMAGE_SCORE_LIST_PARTS];
        GraphicsHelper gh = new GraphicsHelper();
        gh.clearScreen(g, this, COLOR_UI_BACKGROUND);

        cloudAnimation.paintClouds(g, 0, gh);
        int w=getWidthZ();
        int h=getHeightZ();

        // Centers the 158-pixel-wide boxes; a width of 176 gives cx = 9.
        int cx = (getWidthZ()-SCORE_LIST_TOP_BAR_WIDTH)>>1;
        int y = 4;

        // Images 18 and 19 are the success frames; failure switches to 16 and 17.
        int iconOffset = IMAGE_WIN_TONGO_FRAME1;

        String candyStr = localization.get("tonga.ingame.end.candy");
        String timeStr = localization.get("tonga.ingame.end.time");
        String totalStr = localization.get("tonga.ingame.end.total");
        String titleStr;
        int candyScore = 0;
        int timeScore = 0;
        int totalScore = 0;
        if( levelResult != null ) {
            if( newHighScore ) {
                titleStr = localization.get("tonga.ingame.end.newrecord");
            } else {
                titleStr = localization.get("tonga.ingame.end.success");
            }

            candyScore = levelResult.getCandyScore();
            timeScore = levelResult.getTimeScore();
            totalScore = levelResult.getTotalScore();
        } else {
            // Level failed..
            iconOffset = IMAGE_LOSE_TONGO_FRAME1;
            titleStr = localization.get("tonga.end.gameover");
            // Nulling these strings skips all three score rows below.
            candyStr = null;
            timeStr = null;
            totalStr = null;
        }

        gh.drawRoundedBox(g, this, backgroundImage, cx, y, SCORE_LIST_TOP_BAR_WIDTH, SCORE_LIST_TOP_BAR_HEIGHT, COLOR_SCORE_LIST_TOP_BG_COLOR);
        g.setClip(0,0,getWidthZ(), getHeightZ());
        StringBuffer s1 = new StringBuffer(titleStr);
        gh.printerDrawString(g, FONT_BOLD, s1, getWidthZ()>>1, y+9, SCORE_LIST_TOP_BAR_WIDTH, GraphicsHelper.CENTERED);
        // The title box is 19 tall but y advances only 17, so the next box overlaps it by 2
        // pixels; the 15-pixel steps below overlap the 17-tall rows the same way.
        y += 17;

        if( candyStr != null )
        {
            gh.drawRoundedBox(g, this, backgroundImage, cx, y, SCORE_LIST_NAME_BAR_WIDTH, SCORE_LIST_NAME_BAR_HEIGHT, COLOR_SCORE_LIST_NAME_BG_COLOR);
            // The score box starts 2 pixels inside the 105-wide label box, so the pair spans
            // exactly the 158-pixel title width.
            gh.drawRoundedBox(g, this, backgroundImage, (cx+SCORE_LIST_NAME_BAR_WIDTH)-2, y, SCORE_LIST_SCORE_BAR_WIDTH, SCORE_LIST_SCORE_BAR_HEIGHT, COLOR_SCORE_LIST_SCORE_BG_COLOR);
            g.setClip(0,0,w,h);
            // %0 = collected candy, %1 = candy in level
            String candyText = candyStr.replace("%0", String.valueOf(levelResult.getCandyCount()))
                    .replace("%1", String.valueOf(levelResult.getLevelCandyCount()));
            // For example, 10 of 20 candies with "%0/%1" gives "10/20".
            StringBuffer s2 = new StringBuffer(candyText);
            gh.printerDrawString(g, FONT_PLAIN, s2, cx+SCORE_LIST_TEXT_OFFSET_X, y+8, 0, GraphicsHelper.LEFT_VCENTER);


            StringBuffer s3 = new StringBuffer(String.valueOf(candyScore));
            gh.printerDrawString(g, FONT_PLAIN, s3, cx+SCORE_LIST_TOP_BAR_WIDTH-SCORE_LIST_TEXT_OFFSET_X, y+8, 0, GraphicsHelper.RIGHT_VCENTER);
            y += 15;
        }

        if( timeStr != null )
        {
            gh.drawRoundedBox(g, this, backgroundImage, cx, y, SCORE_LIST_NAME_BAR_WIDTH, SCORE_LIST_NAME_BAR_HEIGHT, COLOR_SCORE_LIST_NAME_BG_COLOR);
            gh.drawRoundedBox(g, this, backgroundImage, (cx+SCORE_LIST_NAME_BAR_WIDTH)-2, y, SCORE_LIST_SCORE_BAR_WIDTH, SCORE_LIST_SCORE_BAR_HEIGHT, COLOR_SCORE_LIST_SCORE_BG_COLOR);
            g.setClip(0,0,w,h);


            StringBuffer s4 = new StringBuffer(timeStr);
            gh.printerDrawString(g, FONT_PLAIN, s4, cx+SCORE_LIST_TEXT_OFFSET_X, y+8, 0, GraphicsHelper.LEFT_VCENTER);


            StringBuffer s5 = new StringBuffer(String.valueOf(timeScore));
            gh.printerDrawString(g, FONT_PLAIN, s5, cx+SCORE_LIST_TOP_BAR_WIDTH-SCORE_LIST_TEXT_OFFSET_X, y+8, 0, GraphicsHelper.RIGHT_VCENTER);
            y += 15;
        }

        if( totalStr != null )
        {
            gh.drawRoundedBox(g, this, backgroundImage, cx, y, SCORE_LIST_NAME_BAR_WIDTH, SCORE_LIST_BOTTOM_BAR_HEIGHT, COLOR_SCORE_LIST_BOTTOM_BG_COLOR);
            gh.drawRoundedBox(g, this, backgroundImage, (cx+SCORE_LIST_NAME_BAR_WIDTH)-2, y, SCORE_LIST_SCORE_BAR_WIDTH, SCORE_LIST_BOTTOM_BAR_HEIGHT, COLOR_SCORE_LIST_BOTTOM_BG_COLOR);
            g.setClip(0,0,w,h);


            StringBuffer s6 = new StringBuffer(totalStr);
            gh.printerDrawString(g, FONT_BOLD, s6, (cx+SCORE_LIST_TEXT_OFFSET_X-1), y+9, SCORE_LIST_BOTTOM_BAR_WIDTH, GraphicsHelper.LEFT_VCENTER);


            StringBuffer s7 = new StringBuffer(String.valueOf(totalScore));
            gh.printerDrawString(g, FONT_BOLD, s7, (cx+SCORE_LIST_BOTTOM_BAR_WIDTH-SCORE_LIST_TEXT_OFFSET_X)+1, y+9, SCORE_LIST_BOTTOM_BAR_WIDTH, GraphicsHelper.RIGHT_VCENTER);
            y += 19;
        }

        /**
         * Paint jumping tonga!
         */
        int t = (TongaTime.time() >> ANIMATION_SCORE_CALCULATION_TONGO_SPEED) & 1;
        Image tongaImage = images[iconOffset+t];
        int th = tongaImage.getHeight(null);

        int tongaY = 200 - th;
        // On success the character rises 2 pixels on the second frame; on failure it sinks 1
        // pixel.
        if( levelResult != null )
        {
            // Success
            tongaY += -(t<<1);
        }
        else {
            // Failed
            tongaY += t;
        }
        gh.drawImage(g, tongaImage, (w/2)-20, tongaY, GraphicsHelper.BOTTOM_MIDDLE);

        menu.paint(g);

        // Move clouds
        cloudAnimation.animateClouds();

    }

    @Override
    public void keyPressed(int keyCode) {
        if( keyCode == FIRE )
        {
            int selectedItemIndex = menu.getSelectedItemIndex();
            if( levelResult == null ) {
                // The failure menu lacks the next-level item, so its first item maps to retry (1)
                // and its second to main menu (2).
                selectedItemIndex++;
            }
            if( selectedItemIndex == 0 ) {
                // Levels below 15 continue to the next level; finishing level 15 ends the game
                // instead.
                if( level < 15 )
                {
                    rootPanel.startGame(level+1);
                }
                else
                {
                    rootPanel.gameCompleted();
                }
            }
            else if( selectedItemIndex == 1 )
            {
                rootPanel.startGame(level);
            }
            else if( selectedItemIndex == 2 )
            {
                rootPanel.mainMenu();
            }
        }
        else {
            menu.keyPressed(keyCode);
        }
    }


    public static void main(String args[]) throws Exception {
        Frame frame = new Frame();
        frame.setBounds(0, 0, GlobalSettings.getWidth()+8, GlobalSettings.getHeight()+20);

        RootPanel rootPanel = new RootPanel();
        TongaTime.start();
        TongaTime.addListener(rootPanel);
        frame.add(rootPanel);

        // Preview with 10 of 20 candies and 32 seconds left, giving 1000 + 640 = 1640 points.
        rootPanel.gameSuccess(1, new LevelResult(10,20,32));
        frame.setVisible(true);
        rootPanel.requestFocus();
    }
}
