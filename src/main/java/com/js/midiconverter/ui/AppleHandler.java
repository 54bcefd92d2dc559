/*
 * Registers one object with the shared macOS Application as its handler for open-files, about,
 * preferences, quit and open-URI events, and routes these to the MainForm passed to the
 * constructor. Opened files and URIs are added to the form's file list, and the preferences event
 * opens its options view. Quitting saves the application settings before letting the quit go
 * ahead.
 */
package com.js.midiconverter.ui;

import com.apple.eawt.AboutHandler;
import com.apple.eawt.AppEvent;
import com.apple.eawt.Application;
import com.apple.eawt.OpenFilesHandler;
import com.apple.eawt.OpenURIHandler;
import com.apple.eawt.PreferencesHandler;
import com.apple.eawt.QuitHandler;
import com.apple.eawt.QuitResponse;
import com.js.midiconverter.base.ApplicationSettings;

import java.io.File;
import java.util.List;

/**
 * Receives macOS application events (open files, about, preferences, quit, open URI) and hands them
 * to the main window.
 */
public class AppleHandler  implements OpenFilesHandler, AboutHandler, PreferencesHandler, QuitHandler, OpenURIHandler
{
    private MainForm mainForm;
    
    /**
     * Registers this instance for all five event kinds on the Application singleton, so one object
     * receives every macOS application event this class handles.
     */
    public AppleHandler(MainForm mainForm) 
    {
            Application application = Application.getApplication();
            application.setOpenFileHandler(this);
            application.setAboutHandler(this);
            application.setPreferencesHandler(this);
            application.setQuitHandler(this);
            application.setOpenURIHandler(this);
            this.mainForm = mainForm;
    }

    @Override
    public void openFiles(AppEvent.OpenFilesEvent ofe)
    {
        mainForm.addFiles(ofe.getFiles());
    }

    @Override
    public void handleAbout(AppEvent.AboutEvent ae)
    {
        System.out.println("about");
    }

    @Override
    public void handlePreferences(AppEvent.PreferencesEvent pe)
    {
        mainForm.showOptions();
    }

    @Override
    public void handleQuitRequestWith(AppEvent.QuitEvent qe, QuitResponse qr)
    {
        // Settings are saved before performQuit because performQuit lets the application
        // terminate, after which nothing more can be written.
        ApplicationSettings.getInstance().saveSettings();
        qr.performQuit();
    }

    @Override
    public void openURI(AppEvent.OpenURIEvent oue)
    {
        // File(URI) accepts only an absolute hierarchical file: URI and throws
        // IllegalArgumentException for other schemes.
        mainForm.addFiles(List.of(new File(oue.getURI())));
    }

}
