/*
 * Shows a menu of the four levels in one season. The button key (code 3) starts the level numbered
 * seasonIndex * 4 plus the highlighted item, and other keys move the menu. RootPanel calls
 * setSeason() and then updateDimmed() before showing this screen, because the menu only exists
 * after setSeason(). Each paint clears the screen, advances and draws the shared cloud animation,
 * blinks the title and draws the menu.
 */
package com.zenradex.tonga;

import java.awt.Color;
import java.awt.Graphics;

public class SelectLevelScreen extends TongaScreen implements Constants
{
    private TongaListMenu menu;
    private CloudAnimation cloudAnimation;
    /**
     * Season chosen on the previous screen; it turns a menu position into a global level number.
     */
    private int seasonIndex;
    private int tick;
    private TongaLocalization tongaLocalization;

    /**
     * Create the 'Select Level' screen, listing the four levels of the current season.
    */
    public SelectLevelScreen(RootPanel root)
    {
        super(root);
        setBackground(new Color(COLOR_UI_BACKGROUND));
        cloudAnimation = CloudAnimation.getInstance();
        tongaLocalization = TongaLocalization.getInstance();
    }

    /**
     * Set the current season before showing, required for correct translation of menu-items.
     *
     * @param seasonIndex current level season
     */
    public void setSeason(int seasonIndex)
    {
        this.seasonIndex = seasonIndex;
        menu = new TongaListMenu(TongaLocalization.getInstance().getLevelLabels(seasonIndex));
    }

    public void doPaint(Graphics g)
    {
        GraphicsHelper graphicsHelper = new GraphicsHelper();
        graphicsHelper.clearScreen(g, this, COLOR_UI_BACKGROUND);

        //clouds background
        cloudAnimation.animateClouds();
        cloudAnimation.paintClouds(g, 0, graphicsHelper);

        tick++;

        // The title shows for 20 paints, then hides for the next 20.
        if (tick % 40 < 20)
            graphicsHelper.printerDrawString(g, FONT_BOLD, new StringBuffer(tongaLocalization.get("tonga.select.level")), 170, 230, 200, GraphicsHelper.CENTERED);

        menu.paint(g);
    }

    public void keyPressed(int keyCode)
    {
        if (keyCode == FIRE)
        {
            int selected = menu.getSelectedItemIndex();
            // For example, season 2 with item 1 starts level 9.
            rootPanel.startGame(seasonIndex * LEVELS_PER_SEASON + selected);
        } else {
            menu.keyPressed(keyCode);
        }
    }

    public void updateDimmed()
    {
        TongaUserProfile profile = TongaUserProfile.getInstance();

        for(int i = 0; i < LEVELS_PER_SEASON; i++)
        {
            // Flags are only ever set here, never cleared.
            if(profile.isLevelLocked(seasonIndex * LEVELS_PER_SEASON + i))
                menu.setDimmed(i, true);

            if (profile.isLevelAwarded(seasonIndex * LEVELS_PER_SEASON + i))
                menu.setMarked(i, true);
        }
    }
}
