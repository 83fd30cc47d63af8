/*
 * MIDlet entry point that sets up the loader and GameEngine, creates the loading, splash, menu and
 * game screens, and switches between phases. startApp, startGame and startLoading each store a
 * phase number (1, 2 or 3) in LoadingScreen.screenIndex, enter the loading screen and start
 * LoadRunnable threads. leaveState then frees and loads resources according to that number. quit
 * goes through destroyApp, and launchLinkThreads starts the two link-launcher threads.
 */
package com.bf.midlet;

import com.lib.core.game.GameCore;

import com.bf.engine.GameEngine;
import com.bf.settings.AssetTable;
import com.bf.splash.GameScene;
import com.bf.splash.LoadingScreen;
import com.bf.splash.MainMenuScreen;
import com.bf.splash.SplashScreen;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class BF_MIDlet extends MIDlet
{
    public static BF_MIDlet instance;
    public boolean running = false;

    private LoadingScreen loadingScreen;

    public GameScene game;
    public MainMenuScreen mainMenu;
    public SplashScreen splashScreen;

    /**
     * Four separate LoadRunnable objects, each given this MIDlet; startApp starts two of them at
     * once.
     */
    private Runnable startRunnable = new LoadRunnable(this);
    private Runnable gameRunnable = new LoadRunnable(this);
    private Runnable loadRunnable = new LoadRunnable(this);
    private Runnable menuRunnable = new LoadRunnable(this);

    private boolean destroyed = false;

    public boolean paused = false;

    /**
     * Whether the play music is on; GameEngine keeps it in step with the sound setting.
     */
    public boolean musicOn = false;

    /**
     * GameEngine receives this MIDlet before instance is assigned and before the screens exist;
     * each screen is then built once, since the fields start out null.
     */
    public BF_MIDlet()
    {
        AssetTable.musicEnabled = false;
        GameCore.loader.init(2, AssetTable.fileSizes);
        GameCore.debugEnabled = false;
        GameEngine.instance.start(this);
        GameEngine.instance.setSlowFrameRate(15);

        instance = this;
        if (loadingScreen == null)
        {
            instance.loadingScreen = new LoadingScreen();
        }

        if (instance.splashScreen == null)
        {
            instance.splashScreen = new SplashScreen();
        }

        if (instance.mainMenu == null)
        {
            instance.mainMenu = new MainMenuScreen();
        }

        if (instance.game == null)
        {
            instance.game = new GameScene();
        }
    }

    public final void startGame()
    {
        running = true;
        LoadingScreen.screenIndex = 2;
        updateState();
        new Thread(instance.gameRunnable).start();
    }

    public final void startLoading()
    {
        running = true;
        LoadingScreen.screenIndex = 3;
        updateState();
        new Thread(instance.loadRunnable).start();
    }

    private static void updateState()
    {
        instance.loadingScreen.enter();
    }

    /**
     * A MIDletStateChangeException from destroyApp is only printed.
     */
    public static void quit()
    {
        try
        {
            instance.destroyApp(true);
        }
        catch (MIDletStateChangeException ex)
        {
            ex.printStackTrace();
        }
    }

    protected void destroyApp(boolean incomingUnconditional) throws MIDletStateChangeException
    {
        // Clears the current Displayable before notifyDestroyed tells the platform the MIDlet has
        // ended.
        Display.getDisplay(instance).setCurrent(null);
        notifyDestroyed();
    }

    /**
     * destroyed stays true from here on, so any later startApp starts no loading threads; the
     * game's menu is opened instead.
     */
    protected void pauseApp()
    {
        destroyed = true;
        instance.game.openMenu();
    }

    protected void startApp()
    {
        if (!destroyed)
        {
            running = true;
            LoadingScreen.screenIndex = 1;
            updateState();
            new Thread(instance.startRunnable).start();
            new Thread(instance.menuRunnable).start();
        }
    }

    private static Thread firstThread;
    private static Thread secondThread;

    public final void launchLinkThreads()
    {
        firstThread = new Thread(new UrlLauncher(this));
        firstThread.start();
        secondThread = new Thread(new SecondUrlLauncher(this));
        secondThread.start();
    }

    /**
     * Frees and loads resources by the phase in LoadingScreen.screenIndex. Phase 2 keeps the menu
     * data, unloads the game, reloads the splash image and refreshes the menu. Phase 3 clears the
     * splash and menu data and loads the game, and phase 1 clears both. Any other value also
     * unloads both and loads nothing. The text box is reset every time.
     */
    static void leaveState(BF_MIDlet midlet)
    {
        int preScreenIndex = LoadingScreen.screenIndex;
        GameCore.textBox.reset();
        if (preScreenIndex != 2)
        {
            SplashScreen.clearLastImage();
            instance.mainMenu.unloadItems();
        }
        if (preScreenIndex != 3)
        {
            instance.game.unload();
        }
        switch (preScreenIndex)
        {
            case 2:
                instance.splashScreen.loadLastImage();
                instance.mainMenu.refreshMenu();
                break;
            case 1:
                break;
            case 3:
                instance.game.load();
                break;
        }
    }
}
