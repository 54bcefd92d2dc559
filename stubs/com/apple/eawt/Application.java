// Stand-in for macOS's application framework (com.apple.eawt), which exists only inside Apple's Java on
// macOS; it keeps the members that AppleHandler uses so the program builds and runs elsewhere.
package com.apple.eawt;

public class Application
{
    private static final Application application = new Application();

    private OpenFilesHandler openFilesHandler;
    private AboutHandler aboutHandler;
    private PreferencesHandler preferencesHandler;
    private QuitHandler quitHandler;
    private OpenURIHandler openURIHandler;

    public static Application getApplication()
    {
        return application;
    }

    /**
     * Only stored here and never called; macOS delivers open-file events to it.
     */
    public void setOpenFileHandler(OpenFilesHandler openFilesHandler)
    {
        this.openFilesHandler = openFilesHandler;
    }

    public void setAboutHandler(AboutHandler aboutHandler)
    {
        this.aboutHandler = aboutHandler;
    }

    public void setPreferencesHandler(PreferencesHandler preferencesHandler)
    {
        this.preferencesHandler = preferencesHandler;
    }

    public void setQuitHandler(QuitHandler quitHandler)
    {
        this.quitHandler = quitHandler;
    }

    public void setOpenURIHandler(OpenURIHandler openURIHandler)
    {
        this.openURIHandler = openURIHandler;
    }
}
