/*
 * Carries the three flags that steer MidiFile.convert: whether the source file survives the
 * conversion, whether channel-prefix meta events are dropped, and whether tracks holding only meta
 * events are left out. The last two are consulted only on the format-1 path. All start false here;
 * ApplicationSettings loads the stored values into them.
 */
package com.js.midiconverter.midi;

public class ConvertOptions {
    private boolean keepOriginalFile;
    private boolean ignoreChannelPrefix;
    private boolean ignoreEmptyTracks;

    public  boolean getKeepOriginalFile() {
        return keepOriginalFile;
    }

    public void setKeepOriginalFile(boolean keepOriginalFile) {
        this.keepOriginalFile = keepOriginalFile;
    }  
    
    public  boolean getIgnoreChannelPrefix() {
        return ignoreChannelPrefix;
    }

    public void setIgnoreChannelPrefix(boolean ignoreChannelPrefix) {
        this.ignoreChannelPrefix = ignoreChannelPrefix;
    }

    public boolean getIgnoreEmptyTracks() {
        return ignoreEmptyTracks;
    }

    public void setIgnoreEmptyTracks(boolean ignoreEmptyTracks) {
        this.ignoreEmptyTracks = ignoreEmptyTracks;
    }
}
