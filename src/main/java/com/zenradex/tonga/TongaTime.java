/*
 * Runs a background thread that updates a smoothed game clock at the configured frame rate and
 * notifies registered tick listeners after each update. start launches the loop, reset and resume
 * shift the reference start time, and stop ends the loop and clears the listeners. All state is
 * static and shared.
 */
package com.zenradex.tonga;

import java.util.concurrent.CopyOnWriteArrayList;

public class TongaTime {
    /**
     * A copy-on-write list lets listeners add or remove themselves during onTick without breaking
     * the loop.
     */
    private static CopyOnWriteArrayList<TickListener> listeners = new CopyOnWriteArrayList<TickListener>();
    private static Thread runner;
    private static int time;
    private static long startTime;
    private static int enterStateTime;
    private static volatile boolean running = false;

    public static void start() {
        running = true;
        // Integer division, e.g. 50 frames per second gives a 20 ms pause between ticks.
        final long sleep = 1000 / GlobalSettings.getFramesPerSecond();
        
        runner = new Thread( new Runnable() {
            public void run() {
                while (running) {
                    tick();
                    try {
                        Thread.sleep(sleep);
                    } catch (InterruptedException e) {
                    }
                }
            }
        });
        runner.start();
    }

    public static void markEnterState() {
        enterStateTime = time;
    }
    
    public static void resume(int pause) {
        // Moves the start time forward by the time spent paused, e.g. time 8000 and pause 3000
        // shift it 5000 ms so the clock continues from about 3000.
        startTime += time-pause;
        time = pause;
    }
    
    public static void reset() {
        time = 0;
        startTime = System.currentTimeMillis();
    }
    
    public static void tick() {
        // smooth the elapsed time: weighted average of previous and current value
        time = (time * 3 + (int)(System.currentTimeMillis()-startTime)) >> 2;
        for (TickListener w : listeners) {
            w.onTick();
        }
    }
    public static void stop() {
        running=false;
        try {
            // Waits at most one second for the loop to finish before clearing listeners.
            runner.join(1000);
        } catch (InterruptedException e) {
        }
        listeners.clear();
    }
    
    public static int time () {
        return time;
    }
    
    public static int enterStateTime() {
        return enterStateTime;
    }
    
    public static void addListener(TickListener listener) {
        listeners.add(listener);
    }
    
    public static void removeListener(TickListener listener) {
        listeners.remove(listener);
    }
}
