// Stand-in for macOS's application framework (com.apple.eawt), which exists only inside Apple's Java on
// macOS; it keeps the members that AppleHandler uses so the program builds and runs elsewhere.
package com.apple.eawt;

import java.io.File;
import java.net.URI;
import java.util.List;

public class AppEvent
{
    public static class AboutEvent extends AppEvent
    {
    }

    public static class PreferencesEvent extends AppEvent
    {
    }

    public static class QuitEvent extends AppEvent
    {
    }

    public static class OpenFilesEvent extends AppEvent
    {
        private final List<File> files;

        public OpenFilesEvent(List<File> files)
        {
            this.files = files;
        }

        public List<File> getFiles()
        {
            return files;
        }
    }

    public static class OpenURIEvent extends AppEvent
    {
        private final URI uri;

        public OpenURIEvent(URI uri)
        {
            this.uri = uri;
        }

        public URI getURI()
        {
            return uri;
        }
    }
}
