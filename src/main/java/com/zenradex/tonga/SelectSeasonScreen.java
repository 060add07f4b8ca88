/*
 * Shows a menu of the four seasons. The button key (code 3) opens the level menu for the
 * highlighted season through RootPanel.selectLevel(), and other keys go to the menu. The menu is
 * built once in the constructor, and RootPanel calls updateDimmed() every time before showing it.
 */
package com.zenradex.tonga;

import java.awt.Color;
import java.awt.Graphics;

public class SelectSeasonScreen extends TongaScreen implements Constants
{
    private TongaListMenu menu;

    private CloudAnimation cloudAnimation;

    private TongaLocalization tongaLocalization;

    int tick = 0;

    /**
     * Create 'Select Season' screen
     *
     * @param rootPanel root panel
     */
    public SelectSeasonScreen(RootPanel rootPanel)
    {
        super(rootPanel);
        setBackground(new Color(COLOR_UI_BACKGROUND));
        tongaLocalization = TongaLocalization.getInstance();
        menu = new TongaListMenu(tongaLocalization.getSeasonLabels());
        cloudAnimation = CloudAnimation.getInstance();
    }

    public void doPaint(Graphics g)
    {
        GraphicsHelper graphicsHelper = new GraphicsHelper();
        graphicsHelper.clearScreen(g, this, COLOR_UI_BACKGROUND);

        //Moving cloud
        cloudAnimation.paintClouds(g, 0, graphicsHelper);
        cloudAnimation.animateClouds();

        tick++;

        // The title is visible for 20 of every 40 paints.
        if (tick % 40 < 20) {
            graphicsHelper.printerDrawString(g, FONT_BOLD, new StringBuffer(tongaLocalization.get("tonga.select.season")), 170, 230, 200, GraphicsHelper.CENTERED);
        }

        menu.paint(g);
    }

    public void keyPressed(int keyCode)
    {
        if (keyCode == FIRE) {
            int season = menu.getSelectedItemIndex();
            rootPanel.selectLevel(season);
        } else {
            menu.keyPressed(keyCode);
        }
    }

    public void updateDimmed()
    {
        TongaUserProfile profile = TongaUserProfile.getInstance();
        for(int i = 0; i < MAX_SEASONS; i++)
        {
            // The menu is built once, so both flags are set from the profile each time, and a
            // season unlocked since the last visit is no longer dimmed.
            menu.setDimmed(i, profile.isSeasonLocked(i));
            menu.setMarked(i, profile.isSeasonAwarded(i));
        }
    }
}
