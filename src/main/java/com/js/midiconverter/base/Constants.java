/*
 * Gathers the numeric codes the MIDI code matches against: meta-message type bytes (MM_),
 * channel-message commands (SM_) as returned by ShortMessage.getCommand, and the twelve
 * pitch-class names MidiNote uses for display.
 */
package com.js.midiconverter.base;

public final class Constants {

    public static final int MM_SEQUENCE_NR = 0x00;
    public static final int MM_TEXT = 0x01;
    public static final int MM_COPYRIGHT = 0x02;
    public static final int MM_TRACK_NAME = 0x03;
    public static final int MM_INSTRUMENT_NAME = 0x04;
    public static final int MM_LYRIC = 0x05;
    public static final int MM_MARKER = 0x06;
    public static final int MM_CUEPOINT = 0x07;
    public static final int MM_PROGRAM_NAME = 0x08;
    public static final int MM_DEVICE_NAME = 0x09;
    public static final int MM_CHANNEL_PREFIX = 0x20;
    public static final int MM_MIDI_PORT = 0x21;
    public static final int MM_END_OF_TRACK = 0x2F;
    public static final int MM_SET_TEMPO = 0x51;
    public static final int MM_SMPTE_OFFSET = 0x54;
    public static final int MM_TIME_SIGNATURE = 0x58;
    public static final int MM_KEY_SIGNATURE = 0x59;
    public static final int MM_SEQ_SPECIFIC_EVENT = 0x7F;

    /**
     * Each SM_ value has its low four bits zero because getCommand strips the channel; for
     * example, a status byte 0x93 reads as 0x90 and matches SM_NOTE_ON.
     */
    public static final int SM_NOTE_ON = 0x90;
    public static final int SM_NOTE_OFF = 0x80;
    public static final int SM_POLY_PRESSURE = 0xA0;
    public static final int SM_PROGAM_CHANGE = 0xC0;
    public static final int SM_CONTROLLER = 0xB0;
    public static final int SM_CHANNEL_PRESSURE = 0xD0;
    public static final int SM_PITCH_BEND = 0xE0;

    /**
     * Indexed by key % 12, so index 0 is "C" and index 11 is "B".
     */
    public static final String[] SM_NOTE_NAMES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};

    /**
     * Private constructor, so the class only serves its static fields.
     */
    private Constants() {

    }

}
