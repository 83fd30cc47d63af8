package com.bf.midlet;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * Asks the platform for the portal link beside UrlLauncher; quitting is left to UrlLauncher.
 */
final class SecondUrlLauncher implements Runnable
{
    SecondUrlLauncher(BF_MIDlet midlet)
    {
    }

    public final void run()
    {
        try
        {
            // This reads BF_MIDlet.instance rather than the constructor argument. A refused
            // request is only printed, and nothing here quits.
            BF_MIDlet.instance.platformRequest("http://portal.example/gamecms/go/jpgd");
        }
        catch (ConnectionNotFoundException ex)
        {
            ex.printStackTrace();
        }
    }
}
