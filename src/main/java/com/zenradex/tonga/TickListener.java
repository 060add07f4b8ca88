/*
 * Callback driven by TongaTime; RootPanel implements it to refresh the screen each tick.
 */
package com.zenradex.tonga;

public interface TickListener
{
    void onTick();
}
