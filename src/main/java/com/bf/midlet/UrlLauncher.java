/*
 * On its own thread, hands a fixed web address to platformRequest and then quits; if no handler is
 * found, it prints the error and the MIDlet keeps running.
 */
package com.bf.midlet;

import javax.microedition.io.ConnectionNotFoundException;

final class UrlLauncher implements Runnable
{
    UrlLauncher(BF_MIDlet midlet)
    {
    }

    public final void run()
    {
        try
        {
            BF_MIDlet.instance.platformRequest("http://portal.example/gamecms/go/jpgd");
            BF_MIDlet.quit();
        }
        catch (ConnectionNotFoundException ex)
        {
            ex.printStackTrace();
        }
    }
}
