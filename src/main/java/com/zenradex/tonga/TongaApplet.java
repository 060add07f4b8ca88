/*
 * Applet entry point. init() fills GlobalSettings and builds the RootPanel, and start() registers
 * it with TongaTime and puts it on screen. stop() halts the timer and music, and destroy()
 * releases sound. The one-cell GridLayout makes the root panel fill the applet.
 */
package com.zenradex.tonga;

import java.applet.Applet;
import java.awt.GridLayout;

/**
 * Tonga main Applet, creates a RootPanel as child. After start a ticker will invoke the RootPanel in order to step
 * data-model and refresh paintings.
 * <p/>
 * Starts and stops the timer and stops music. Screen dimensions are set as well.
 */
public class TongaApplet extends Applet
{
    protected RootPanel rootPanel;

    public TongaApplet()
    {
        setLayout(new GridLayout(1, 1));
    }

    /**
     * Applet specific Init method, sets global properties not to be set in stand-alone.
     */
    public void init()
    {
        GlobalSettings.setScale(1);
        GlobalSettings.setWidth(356);
        GlobalSettings.setHeight(400);

        GlobalSettings.setFramesPerSecond(50);

        GlobalSettings.setBaseUrl(getCodeBase());

        // RootPanel reads the width and height from GlobalSettings in its constructor, so it must
        // be built after they are set.
        rootPanel = new RootPanel();
    }

    /**
     * Starts Tonga timer, adds TickListener -a RootPanel- and stops any playing music.
     */
    public void start()
    {
        TongaTime.start();
        TongaTime.addListener(rootPanel);

        add(rootPanel);
        setVisible(true);

        TongaSound tongaSound = TongaSound.getInstance();
        tongaSound.stopMusic();

        // RootPanel's key listener receives events only while that panel holds keyboard focus.
        rootPanel.requestFocus();
        rootPanel.requestFocusInWindow();
        rootPanel.requestFocus();
    }

    public void stop()
    {
        TongaTime.stop();

        TongaSound tongaSound = TongaSound.getInstance();
        tongaSound.stopMusic();
    }

    public void destroy()
    {
        TongaSound.destroy();
    }

    public void check()
    {
    }
}
