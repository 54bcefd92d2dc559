/*
 * Holds the application's persisted settings in one process-wide instance that init creates and
 * fills from the user Preferences node "MIDIConverter", and that getInstance hands out afterwards.
 * Values sit in two child nodes: one for the last opened directory, one for the converter flags
 * kept in a single ConvertOptions object. Callers change flags by mutating the object from
 * getConvertOptions, so nothing reaches the Preferences store until saveSettings runs. init must
 * run before getInstance.
 */
package com.js.midiconverter.base;

import com.js.midiconverter.midi.ConvertOptions;

import java.util.prefs.Preferences;

import org.apache.commons.lang.StringUtils;

public class ApplicationSettings {
    private final String PREF_NODE_UI = "UI";
    private final String PREF_NODE_CONVERTER_OPTIONS = "CONVOPT";
    private final String PREF_UI_LASTOPENDIR = "LastOpenDir";
    private final String PREF_CONVOPT_IGNORECHANNELPREFIX = "IgnoreChannelPrefix";
    private final String PREF_CONVOPT_IGNOREEMPTYTRACK = "IgnoreEmptyTrack";    
    private final String PREF_CONVOPT_KEEPORIGINALFILE = "KeepOriginalFile";   
    
    /**
     * Set by init; a second init call replaces the instance, and holders of the old one keep a
     * separate copy of the settings.
     */
    private static ApplicationSettings applicationSettings = null;
    /**
     * Root node for both child nodes, "UI" and "CONVOPT", which node() creates on first use.
     */
    private Preferences prefs = Preferences.userRoot().node("MIDIConverter");
    private String lastOpenDirectory;    
    private ConvertOptions convertOptions = new ConvertOptions();

    public void loadSettings() {
        loadUISettings();
        loadConverterOptionsSettings();
    }

    public void saveSettings() {
        saveUISettings();
        saveConverterOptionsSettings();
    }
    
    private void saveUISettings( ) {
        Preferences uiPrefs = prefs.node(PREF_NODE_UI);
        // A null or empty directory is not written, so whatever value was stored earlier stays in
        // place.
        if (!StringUtils.isEmpty(lastOpenDirectory)) {
            uiPrefs.put(PREF_UI_LASTOPENDIR, lastOpenDirectory);
        }
    }   

    private void loadUISettings() {
        Preferences uiPrefs = prefs.node(PREF_NODE_UI);
        // Null when nothing has been stored yet, which callers receive from getLastOpenDirectory.
        lastOpenDirectory = uiPrefs.get(PREF_UI_LASTOPENDIR, null);
    }  
    
    private void saveConverterOptionsSettings( ) {
        Preferences optionsPrefs = prefs.node(PREF_NODE_CONVERTER_OPTIONS);   
        optionsPrefs.putBoolean(PREF_CONVOPT_IGNORECHANNELPREFIX, convertOptions.getIgnoreChannelPrefix());  
        optionsPrefs.putBoolean(PREF_CONVOPT_IGNOREEMPTYTRACK, convertOptions.getIgnoreEmptyTracks());  
        optionsPrefs.putBoolean(PREF_CONVOPT_KEEPORIGINALFILE, convertOptions.getKeepOriginalFile());  
    }   

    private void loadConverterOptionsSettings() {
        Preferences optionsPrefs = prefs.node(PREF_NODE_CONVERTER_OPTIONS);
        // Defaults when no value is stored: ignore channel prefix true, ignore empty tracks true,
        // keep original file false.
        convertOptions.setIgnoreChannelPrefix(optionsPrefs.getBoolean(PREF_CONVOPT_IGNORECHANNELPREFIX, true));
        convertOptions.setIgnoreEmptyTracks(optionsPrefs.getBoolean(PREF_CONVOPT_IGNOREEMPTYTRACK, true));  
        convertOptions.setKeepOriginalFile(optionsPrefs.getBoolean(PREF_CONVOPT_KEEPORIGINALFILE, false));  
    }     

    public String getLastOpenDirectory() {
        return lastOpenDirectory;
    }

    public void setLastOpenDirectory(String lastOpenDirectory) {
        this.lastOpenDirectory = lastOpenDirectory;
    } 
    
    public ConvertOptions getConvertOptions() {
        return convertOptions;
    }

    public static ApplicationSettings init() {
        applicationSettings = new ApplicationSettings();
        applicationSettings.loadSettings();
        return applicationSettings;
    }
    
    public static ApplicationSettings getInstance() {
        // The assert is only checked when assertions are enabled; otherwise a call before init
        // returns null.
        assert(applicationSettings!=null);
        return applicationSettings;
    }    
}
