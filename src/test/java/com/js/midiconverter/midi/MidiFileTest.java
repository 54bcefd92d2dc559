/*
 * Tests how MidiFile reads, converts and dumps as text small files that TestMidi writes into a
 * temporary folder. Each case converts with explicit ConvertOptions. It then reads the written
 * file back with javax.sound.midi and checks the track count, tick length, remaining meta events,
 * note list and which side files exist.
 */
package com.js.midiconverter.midi;

import static com.js.midiconverter.midi.TestMidi.meta;
import static com.js.midiconverter.midi.TestMidi.note;
import static com.js.midiconverter.midi.TestMidi.write;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.js.midiconverter.base.Constants;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Track;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MidiFileTest {

    @TempDir
    Path dir;

    /**
     * Builds options from the arguments alone, so results do not depend on the saved application
     * settings.
     */
    private static ConvertOptions options(boolean keepOriginalFile, boolean ignoreChannelPrefix, boolean ignoreEmptyTracks) {
        ConvertOptions options = new ConvertOptions();
        options.setKeepOriginalFile(keepOriginalFile);
        options.setIgnoreChannelPrefix(ignoreChannelPrefix);
        options.setIgnoreEmptyTracks(ignoreEmptyTracks);
        return options;
    }

    /**
     * Formats notes the way the main window's list does, as name followed by octave.
     */
    private static List<String> noteNames(MidiFile midiFile) {
        List<String> names = new ArrayList<>();
        for (MidiNote note : midiFile.getNoteList()) {
            names.add(note.getNoteName() + note.getOctave());
        }
        return names;
    }

    /**
     * True when any meta event of the given type is on the track.
     */
    private static boolean hasMeta(Track track, int type) {
        for (int i = 0; i < track.size(); i++) {
            MidiEvent event = track.get(i);
            if (event.getMessage() instanceof MetaMessage && ((MetaMessage) event.getMessage()).getType() == type) {
                return true;
            }
        }
        return false;
    }

    @Test
    void format0MovesEndOfTrackToTheLastEventIntoConvOrInPlace() throws Exception {
        // The end-of-track meta at 4800 stretches the track well past the last note at 480.
        File file = write(dir, "song.mid", 0, new MidiEvent[]{note(60, 0), note(62, 480), meta(Constants.MM_END_OF_TRACK, 4800)});
        MidiFile midiFile = new MidiFile(file.getPath());

        // With keepOriginalFile the result goes to a new "song CONV.mid" that shrinks to 480, the
        // last note's tick, while song.mid keeps 4800.
        assertTrue(midiFile.convert(options(true, true, true)));
        assertEquals(480, MidiSystem.getSequence(dir.resolve("song CONV.mid").toFile()).getTickLength());
        assertEquals(4800, MidiSystem.getSequence(file).getTickLength());
        assertTrue(midiFile.getConverted());

        // Without keepOriginalFile the same file is rewritten in place and stays format 0.
        midiFile.convert(options(false, true, true));
        assertEquals(480, MidiSystem.getSequence(file).getTickLength());
        assertEquals(0, midiFile.getFormat());
    }

    @Test
    void format1DropsTempoMapTracksEmptyTracksAndChannelPrefixesAndKeepsTheOriginal() throws Exception {
        // Four tracks follow. The first holds a tempo and C3. The second holds a key signature and
        // C4. The third holds only a name, and the last holds a channel prefix and E3 at tick 10.
        MidiEvent[] tempoTrack = {meta(Constants.MM_SET_TEMPO, 0, 7, 0xA1, 0x20), note(60, 0)};
        MidiEvent[] keyTrack = {meta(Constants.MM_KEY_SIGNATURE, 0, 0, 0), note(72, 0)};
        MidiEvent[] emptyTrack = {meta(Constants.MM_TRACK_NAME, 0, 'x')};
        MidiEvent[] prefixTrack = {meta(Constants.MM_CHANNEL_PREFIX, 0, 0), note(64, 10)};
        File file = write(dir, "song.mid", 1, tempoTrack, keyTrack, emptyTrack, prefixTrack);
        byte[] original = Files.readAllBytes(file.toPath());
        MidiFile midiFile = new MidiFile(file.getPath());
        midiFile.readInfo();
        // Key 60 reads as C3, 64 as E3 and 72 as C4.
        assertEquals(List.of("C3", "E3", "C4"), noteNames(midiFile));

        midiFile.convert(options(true, true, true));

        // For format 1, keepOriginalFile saves a byte-for-byte copy as "song ORIGINAL.mid" and
        // rewrites song.mid itself.
        assertArrayEquals(original, Files.readAllBytes(dir.resolve("song ORIGINAL.mid")));
        Track[] tracks = MidiSystem.getSequence(file).getTracks();
        // Two tracks remain: the tempo track first and the prefix track without its prefix; the
        // name-only and key-signature tracks are gone.
        assertEquals(2, tracks.length);
        assertTrue(hasMeta(tracks[0], Constants.MM_SET_TEMPO));
        assertFalse(hasMeta(tracks[1], Constants.MM_CHANNEL_PREFIX));
        // The note list now follows the converted file, so the key-signature track's C4 is gone.
        assertEquals(List.of("C3", "E3"), noteNames(midiFile));
        assertEquals(1, midiFile.getFormat());
    }

    @Test
    void format1KeepsEmptyTracksAndChannelPrefixesWhenNotIgnored() throws Exception {
        File file = write(dir, "song.mid", 1, new MidiEvent[]{note(60, 0)},
                new MidiEvent[]{meta(Constants.MM_TRACK_NAME, 0, 'x')},
                new MidiEvent[]{meta(Constants.MM_CHANNEL_PREFIX, 0, 0), note(64, 10)});

        // With every option off nothing is dropped and no copy is made.
        new MidiFile(file.getPath()).convert(options(false, false, false));

        Track[] tracks = MidiSystem.getSequence(file).getTracks();
        assertEquals(3, tracks.length);
        assertTrue(hasMeta(tracks[2], Constants.MM_CHANNEL_PREFIX));
        assertFalse(Files.exists(dir.resolve("song ORIGINAL.mid")));
    }

    @Test
    void keepOriginalFileKeepsTheOriginalOfAnUppercaseName() throws Exception {
        // Uppercase ".MID" names still produce the " CONV.mid" and " ORIGINAL.mid" side files.
        File format0 = write(dir, "ZERO.MID", 0, new MidiEvent[]{note(60, 0), meta(Constants.MM_END_OF_TRACK, 4800)});
        File format1 = write(dir, "ONE.MID", 1, new MidiEvent[]{note(60, 0)}, new MidiEvent[]{meta(Constants.MM_TRACK_NAME, 0, 'x')});
        byte[] original1 = Files.readAllBytes(format1.toPath());

        new MidiFile(format0.getPath()).convert(options(true, true, true));
        new MidiFile(format1.getPath()).convert(options(true, true, true));

        assertEquals(4800, MidiSystem.getSequence(format0).getTickLength());
        // With only a note at tick 0, moving the end of track to the last event leaves a length of
        // 0.
        assertEquals(0, MidiSystem.getSequence(dir.resolve("ZERO CONV.mid").toFile()).getTickLength());
        assertArrayEquals(original1, Files.readAllBytes(dir.resolve("ONE ORIGINAL.mid")));
    }

    @Test
    void asTextLabelsTheDivisionMetricalOrTimecode() throws Exception {
        // A PPQ division of 121 should be labelled metrical, and SMPTE_25 timecode.
        Sequence metrical = new Sequence(Sequence.PPQ, 121);
        metrical.createTrack().add(note(61, 0));
        File metricalFile = dir.resolve("metrical.mid").toFile();
        MidiSystem.write(metrical, 1, metricalFile);
        Sequence timecode = new Sequence(Sequence.SMPTE_25, 40);
        timecode.createTrack().add(note(61, 0));
        File timecodeFile = dir.resolve("timecode.mid").toFile();
        MidiSystem.write(timecode, 1, timecodeFile);

        String text = new MidiFile(metricalFile.getPath()).getAsText();
        assertTrue(text.contains("TickDiv: 121 metrical"), text);
        // Velocity 100 comes from TestMidi.note.
        assertTrue(text.contains("NOTE ON => note 61 velocity 100"), text);
        assertTrue(new MidiFile(timecodeFile.getPath()).getAsText().contains(" timecode"));
    }
}
