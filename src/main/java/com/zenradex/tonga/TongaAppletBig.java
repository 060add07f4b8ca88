/*
 * Overrides only init(): as in TongaApplet, the settings are filled in before RootPanel is built.
 * start, stop and destroy are inherited.
 */
package com.zenradex.tonga;

/**
 * Bigger applet implementation, directly inherits from TongaApplet.
 * <p/>
 * Uses scale 2 with an applet area of 356x310.
 *
 */
public class TongaAppletBig extends TongaApplet
{
    /**
     * Applet specific Init method, sets global properties not to be set in
     * stand-alone.
     */
    public void init()
    {
        GlobalSettings.setScale(2);
        GlobalSettings.setFramesPerSecond(50);

        GlobalSettings.setWidth(356);
        GlobalSettings.setHeight(310);

        GlobalSettings.setBaseUrl(getCodeBase());

        rootPanel = new RootPanel();
    }
}
