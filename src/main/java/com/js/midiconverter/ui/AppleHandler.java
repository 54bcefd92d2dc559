package com.js.midiconverter.ui;

import com.apple.eawt.AboutHandler;
import com.apple.eawt.AppEvent;
import com.apple.eawt.Application;
import com.apple.eawt.OpenFilesHandler;
import com.apple.eawt.OpenURIHandler;
import com.apple.eawt.PreferencesHandler;
import com.apple.eawt.QuitHandler;
import com.apple.eawt.QuitResponse;

/**
 * Receives macOS application events (open files, about, preferences, quit, open URI); only the
 * About request does anything, the rest are accepted and ignored.
 */
public class AppleHandler  implements OpenFilesHandler, AboutHandler, PreferencesHandler, QuitHandler, OpenURIHandler
{
    private MainForm handler;
    
    public AppleHandler(MainForm handler) 
    {
            // The returned Application is discarded, so this constructor registers none of these
            // handlers itself.
            Application.getApplication();
            this.handler = handler;
    }

    @Override
    public void openFiles(AppEvent.OpenFilesEvent ofe)
    {
    }

    @Override
    public void handleAbout(AppEvent.AboutEvent ae)
    {
        System.out.println("about");
    }

    @Override
    public void handlePreferences(AppEvent.PreferencesEvent pe)
    {
    }

    @Override
    public void handleQuitRequestWith(AppEvent.QuitEvent qe, QuitResponse qr)
    {
    }

    @Override
    public void openURI(AppEvent.OpenURIEvent oue)
    {
    }

}
