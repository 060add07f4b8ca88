/*
 * Holds one instance of each game screen and shows one of them, the active screen, in the centre
 * of a BorderLayout. Timer ticks and key presses arrive here and are passed to the active screen,
 * with key codes turned into the numbers 1 to 5. Screens move the game along by calling the public
 * navigation methods. Those methods stop music where needed, prepare the target screen and call
 * switchTo(). The user profile is loaded once in the constructor and later receives scores from
 * gameSuccess().
 */
package com.zenradex.tonga;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * The root panel consists of all tonga screens. Based on the screen selected by the user a different panel is
 * selected as child component a.k.a. the 'active screen'. Each screen uses only the RootPanel as communication.
 */
public class RootPanel extends Panel implements TickListener, KeyListener, Constants
{
    private TongaUserProfile tongaUserProfile;

    private TongaScreen activeScreen;
    private IntroScreen introScreen;
    private SelectSeasonScreen selectSeasonScreen;
    private SelectLevelScreen selectLevelScreen;
    private InGameScreen inGameScreen;
    private LevelCompletedScreen levelCompletedScreen;
    private GameCompletedScreen gameCompletedScreen;

    /**
     * Creates a new RootPanel and all TongaScreens.
     */
    public RootPanel()
    {
        addKeyListener(this);

        tongaUserProfile = TongaUserProfile.getInstance();
        tongaUserProfile.loadProfile();

        // The size comes from GlobalSettings, so the settings must be filled in before this panel
        // is constructed.
        setBounds(0, 0, GlobalSettings.getWidth(), GlobalSettings.getHeight());

        setLayout(new BorderLayout());
        introScreen = new IntroScreen(this);
        selectSeasonScreen = new SelectSeasonScreen(this);
        selectLevelScreen = new SelectLevelScreen(this);
        levelCompletedScreen = new LevelCompletedScreen(this);
        // activeScreen must be set before any tick or key arrives, because onTick() and
        // keyPressed() use it without a null check.
        switchTo(introScreen);
        inGameScreen = new InGameScreen(this);
        gameCompletedScreen = new GameCompletedScreen(this);

        TongaTime.reset();
    }

    public void onTick()
    {
        // When the active screen has a graphics context it is updated at once. Otherwise only a
        // repaint is requested.
        Graphics graphics = activeScreen.getGraphics();
        if(graphics != null) {
            activeScreen.update(graphics);
            graphics.dispose();
        } else
            activeScreen.repaint();
    }

    public void keyPressed(KeyEvent keyEvent)
    {
        //forward selected keys only: 1 up, 2 down, 3 button, 4 pause, 5 escape

        switch (keyEvent.getKeyCode())
        {
            // W and S are aliases of the up and down arrows, and any key not listed here is
            // ignored.
            case KeyEvent.VK_W:
                activeScreen.keyPressed(TongaScreen.UP);
                break;
            case KeyEvent.VK_S:
                activeScreen.keyPressed(TongaScreen.DOWN);
                break;
            case KeyEvent.VK_UP:
                activeScreen.keyPressed(TongaScreen.UP);
                break;
            case KeyEvent.VK_DOWN:
                activeScreen.keyPressed(TongaScreen.DOWN);
                break;

            case KeyEvent.VK_SPACE:
            case KeyEvent.VK_ENTER:
            case KeyEvent.VK_CONTROL:
                activeScreen.keyPressed(TongaScreen.FIRE);
                break;

            case KeyEvent.VK_P:
                activeScreen.keyPressed(TongaScreen.PAUSE);
                break;
            case KeyEvent.VK_Q:
                activeScreen.keyPressed(TongaScreen.QUIT);
                break;
        }
    }

    public void keyReleased(KeyEvent keyEvent) {
    }

    public void keyTyped(KeyEvent keyEvent) {
    }

    public void mainMenu()
    {
        TongaSound tongaSound = TongaSound.getInstance();
        tongaSound.stopMusic();

        switchTo(introScreen);
    }

    public void selectSeason()
    {
        selectSeasonScreen.updateDimmed();
        switchTo(selectSeasonScreen);
    }

    private void switchTo(TongaScreen deviceScreen)
    {
        // The old screen is removed and the layout revalidated before the new screen is added, so
        // the centre holds a single component. Revalidating again sizes the new screen to it.
        if (activeScreen != null) {
            remove(activeScreen);
            validate();
        }

        activeScreen = deviceScreen;
        activeScreen.repaint();
        add(activeScreen, BorderLayout.CENTER);
        validate();
        // Focus returns to this panel, whose key listener forwards input to the new screen.
        requestFocus();
    }

    public void selectLevel(int seasonIndex)
    {
        selectLevelScreen.setSeason(seasonIndex);
        selectLevelScreen.updateDimmed();

        switchTo(selectLevelScreen);
    }

    public void startGame(int level)
    {
        TongaSound tongaSound = TongaSound.getInstance();
        tongaSound.stopMusic();

        // A new InGameScreen is built for every game, replacing the one made in the constructor.
        // Registering this panel on it sends keys pressed while it has focus through keyPressed()
        // as well.
        inGameScreen = new InGameScreen(this);
        inGameScreen.addKeyListener(this);
        inGameScreen.load(level);

        switchTo(inGameScreen);
    }

    public void gameSuccess(int level, LevelResult levelResult)
    {
        TongaSound tongaSound = TongaSound.getInstance();
        tongaSound.stopMusic();

        int score = levelResult.getTotalScore();

        // setScore reports whether the score reached the top ten, and that flag is passed to the
        // completed screen.
        boolean playerOnTop10 = tongaUserProfile.setScore(level, score);

        levelCompletedScreen.levelSuccess(level, levelResult, playerOnTop10);
        switchTo(levelCompletedScreen);
    }

    public void gameFailed(int level)
    {
        TongaSound tongaSound = TongaSound.getInstance();
        tongaSound.stopMusic();

        levelCompletedScreen.levelFailure(level);
        switchTo(levelCompletedScreen);
    }

    public void gameCompleted()
    {
        // Unlike the other transitions, this one does not stop the music.
        switchTo(gameCompletedScreen);
    }

    /**
     * All painting is delegated to the active screen. The method is synchronized so two updates of
     * this panel never run at once.
     */
    public synchronized void update(Graphics graphics)
    {
        activeScreen.update(graphics);
    }
}
