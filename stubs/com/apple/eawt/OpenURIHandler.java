// Stand-in for macOS's application framework (com.apple.eawt), which exists only inside Apple's Java on
// macOS; it keeps the members that AppleHandler uses so the program builds and runs elsewhere.
package com.apple.eawt;

public interface OpenURIHandler
{
    void openURI(AppEvent.OpenURIEvent oue);
}
