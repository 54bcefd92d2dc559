/*
 * Builds note and meta events and writes them as a MIDI file of the chosen format at 480 ticks per
 * quarter note, one track per event array.
 */
package com.js.midiconverter.midi;

import java.io.File;
import java.nio.file.Path;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * Writes the MIDI files that the tests read, with javax.sound.midi.
 */
public final class TestMidi {

    public static MidiEvent note(int key, long tick) throws Exception {
        // A note-on on channel 0 at velocity 100; no note-off is written.
        return new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, key, 100), tick);
    }

    public static MidiEvent meta(int type, long tick, int... values) throws Exception {
        byte[] data = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // Each int is narrowed to its low eight bits, so byte values above 127, such as 0xA1,
            // can be passed as ints.
            data[i] = (byte) values[i];
        }
        return new MidiEvent(new MetaMessage(type, data, data.length), tick);
    }

    public static File write(Path dir, String name, int type, MidiEvent[]... tracks) throws Exception {
        Sequence sequence = new Sequence(Sequence.PPQ, 480);
        for (MidiEvent[] events : tracks) {
            Track track = sequence.createTrack();
            for (MidiEvent event : events) {
                track.add(event);
            }
        }
        File file = dir.resolve(name).toFile();
        // The type is the MIDI file format; the tests give format 0 files one track.
        MidiSystem.write(sequence, type, file);
        return file;
    }
}
