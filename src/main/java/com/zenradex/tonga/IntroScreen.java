/*
 * Draws the intro screen: every paint clears the background, starts music 0 and eases three images
 * into place from the elapsed TongaTime value. TongaMath.smoothStep's result is used as a fraction
 * scaled by 65536, which is why each product is shifted right 16. Once time exceeds 4500 the
 * animation freezes for good and a blinking start prompt appears; key code 3 moves on to season
 * selection.
 */
package com.zenradex.tonga;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

public class IntroScreen extends TongaScreen implements Constants {


    private boolean firstTimeInMainMenu = true;
    private Images images;
    private CloudAnimation cloudAnimation;
    private TongaSound tongaSound;
    private int tick;
    private TongaLocalization tongaLocalization;

    public IntroScreen(RootPanel rootPanel) {
        super(rootPanel);
        images = Images.getMenuInstance();
        super.setBackground(new Color(COLOR_UI_BACKGROUND));
        cloudAnimation = CloudAnimation.getInstance();
        tongaLocalization = TongaLocalization.getInstance();
        tongaSound = TongaSound.getInstance();
    }

    @Override
    public void doPaint(Graphics g) {
        GraphicsHelper gh = new GraphicsHelper();

        gh.clearScreen(g, this, COLOR_UI_BACKGROUND);

        tongaSound.playMusic(MUSIC_MAIN_THEME);

        int s = TongaTime.time();
        if( s > ANIMATION_MAIN_MENU_END_TICK )
        {
            firstTimeInMainMenu = false;
        }

        // After the flag clears, the time is pinned at 4500 so every slide stays at its end
        // position.
        if( firstTimeInMainMenu == false )
        {
            s = ANIMATION_MAIN_MENU_END_TICK; // Stop animation...
        }

        Image background = images.getImages()[IMAGE_MAIN_MENU_BACKGROUND];
        int y = (getHeightZ()+12)-(((background.getHeight(null)+50) * TongaMath.smoothStep(ANIMATION_MAIN_MENU_BACKGROUND_SCROLL_START_TICK,ANIMATION_MAIN_MENU_BACKGROUND_SCROLL_END_TICK,s) ) >> 16);
        gh.drawImage(g, background, 0, y, GraphicsHelper.LEFT_TOP);
        cloudAnimation.paintClouds(g, 0, gh);


        Image tonga = images.getImages()[11];
        // Slides in from fully off the left edge to x = 50 between 4000 and 4500; a 100-wide image
        // goes from -100 to 50 before the +15 draw offset.
        int x = -tonga.getWidth(null) + (((tonga.getWidth(null)+50) * TongaMath.smoothStep(ANIMATION_MAIN_MENU_BACKGROUND_SCROLL_END_TICK,ANIMATION_MAIN_MENU_END_TICK,s) ) >> 16);
        gh.drawImage(g, tonga, x+15, getHeightZ()-42, GraphicsHelper.CENTERED);

        Image winterland = images.getImages()[12];
        x = 155;
        // Drops in from just above the top edge to y = 50 over the same interval.
        y = -(winterland.getHeight(null)+1) + (((winterland.getHeight(null)+1+50) * TongaMath.smoothStep(ANIMATION_MAIN_MENU_BACKGROUND_SCROLL_END_TICK,ANIMATION_MAIN_MENU_END_TICK,s) ) >> 16);
        gh.drawImage(g, winterland, x, y, GraphicsHelper.CENTERED);


        // Move clouds
        cloudAnimation.animateClouds();

        tick++;
        if( firstTimeInMainMenu == false )
        {
            // The prompt is shown for 20 paints and hidden for the next 20.
            if( tick % 40 < 20)
            {
                StringBuffer s1 = new StringBuffer(tongaLocalization.get("tonga.main.startgame"));
                gh.printerDrawString(g, FONT_BOLD, s1, 170,  230, 200, GraphicsHelper.CENTERED);
            }
        }
    }

    @Override
    public void keyPressed(int keyCode) {
        if(keyCode == FIRE)
        {
            rootPanel.selectSeason();
        }
    }
}
