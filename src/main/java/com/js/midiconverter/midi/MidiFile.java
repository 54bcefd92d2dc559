/*
 * Wraps one MIDI file on disk, named by path, and reads or rewrites it through javax.sound.midi.
 * getAsText dumps the header chunk bytes and every track event as text, recording tempo, SMPTE
 * offset, time and key signature as it goes. readInfo gathers the distinct note-on keys, sorted by
 * octave, plus the playing length. convert rewrites the file according to its current type and
 * then calls readInfo. Each method opens the file anew by name; the note list and length stay
 * empty and zero until readInfo or convert runs.
 */
package com.js.midiconverter.midi;

import com.js.midiconverter.base.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiFileFormat;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

public class MidiFile {

    /**
     * Every line of the text dump ends with CR LF.
     */
    private final String LINE_BREAK = "\r\n";
    private final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
    private final String SPACE = " ";
    private final String TAB = "    ";

    private String fileName;
    /**
     * Set by getAsText from the last set-tempo event it reaches; bpm is derived from it at the
     * same time.
     */
    private float tempo = 0;
    private float bpm = 0;

    private long lengthMicroseconds = 0;

    private SMPTEOffset smpteOffset;
    private TimeSignature timeSignature;
    private KeySignature keySignature;
    /**
     * Distinct note-on keys; the same list object is returned by getNoteList and refilled by
     * readInfo.
     */
    private ArrayList<MidiNote> noteList;
    /**
     * Becomes true once convert has written an output file and stays true.
     */
    private boolean converted = false;
    /**
     * MIDI file type taken from the header by readInfo; 0 until readInfo has run.
     */
    private int format;

    public MidiFile(String fileName) {
        this.fileName = fileName;
        this.smpteOffset = new SMPTEOffset();
        this.timeSignature = new TimeSignature();
        this.keySignature = new KeySignature();
        this.noteList = new ArrayList<>();
    }

    /**
     * Orders notes by octave only, so notes in the same octave compare equal. Because
     * Collections.sort is stable, they keep the order in which they were found.
     */
    private class MidiNoteComparator implements Comparator<MidiNote> {

        @Override
        public int compare(MidiNote note1, MidiNote note2) {
            if (note1.getOctave() < note2.getOctave()) {
                return -1;
            } else if (note1.getOctave() > note2.getOctave()) {
                return 1;
            } else {
                return 0;
            }
        }

    }

    public ArrayList<MidiNote> getNoteList() {
        return noteList;
    }

    public long getLengthMicroseconds() {
        return lengthMicroseconds;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean getConverted() {
        return converted;
    }

    /**
     * Writes two uppercase hex digits per byte plus one trailing space; for example, {0x4D, 0x54}
     * gives "4D54 ".
     */
    private String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking maps a negative byte to 0-255, so both nibbles index 0 to 15 in HEX_ARRAY.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars) + " ";
    }

    /**
     * The file name with any ".mid" extension, in any case, replaced by the suffix.
     */
    private String nameWithSuffix(String suffix) {
        // For example, "Song.MID" with " CONV.mid" gives "Song CONV.mid"; a name without the
        // extension just gets the suffix appended.
        return fileName.replaceFirst("(?i)\\.mid$", "") + suffix;
    }

    public int getFormat() {
        return this.format;
    }

    /**
     * Positions count from the most significant bit, so pos 0 is bit 7 of bytes[0] and pos 9 is
     * bit 6 of bytes[1].
     */
    private int getBit(byte bytes[], int pos) {
        int posByte = pos / 8;  // which byte
        int posBit = pos % 8;   // which bit in the byte

        byte valByte = bytes[posByte];
        // Arithmetic shift of a signed byte still brings the wanted bit to position 0, and the & 1
        // discards any sign bits. For example, byte 0x80 (-128) at pos 0 gives -1, then 1.
        int valInt = valByte >> (8 - (posBit + 1));

        return valInt & 1;
    }

    public String getAsText() throws InvalidMidiDataException, IOException {

        // The library parses the events, while the header fields are read separately from the raw
        // bytes below.
        Sequence sequenceIn = MidiSystem.getSequence(new File(fileName));
        InputStream is = new FileInputStream(fileName);
        byte[] buffer = new byte[4];
        is.read(buffer);

        String chunkType = new String(buffer);
        String res = this.bytesToHex(buffer) + chunkType + LINE_BREAK;
        buffer = new byte[4];
        is.read(buffer);
        ByteBuffer wrapped = ByteBuffer.wrap(buffer); // big-endian by default
        // The chunk length is big-endian and sets the size of the next buffer; the header fields
        // below use its bytes 0 to 5.
        int num = wrapped.getInt();

        res = res + this.bytesToHex(buffer) + "Chunklen: " + num + LINE_BREAK;
        buffer = new byte[num];
        is.read(buffer);
        is.close();

        wrapped = ByteBuffer.wrap(new byte[]{buffer[0], buffer[1]});
        res = res + this.bytesToHex(new byte[]{buffer[0], buffer[1]}) + "Format: " + wrapped.getShort() + LINE_BREAK;

        wrapped = ByteBuffer.wrap(new byte[]{buffer[2], buffer[3]});
        short nrOfTracks = wrapped.getShort();
        res = res + this.bytesToHex(new byte[]{buffer[2], buffer[3]}) + "NrOfTracks: " + nrOfTracks + LINE_BREAK;

        byte[] tickdivBytes = new byte[]{buffer[4], buffer[5]};
        // The top bit of the division's first byte (position 0) tells timecode from metrical.
        int timing = getBit(tickdivBytes, 0);
        // For example, division 0x01E0 has top bit 0, so it prints 480 as metrical ticks per
        // quarter note; a timecode division prints as a negative short.
        String timingStr = (timing == 0) ? "metrical" : "timecode";
        wrapped = ByteBuffer.wrap(tickdivBytes);
        res = res + this.bytesToHex(tickdivBytes) + "TickDiv: " + wrapped.getShort() + " " + timingStr + LINE_BREAK;

        // Track lines come from the parsed Sequence rather than the raw bytes; each track gets a
        // fixed chunk-ID line numbered from 1.
        for (int t = 0; t < sequenceIn.getTracks().length; t++) {

            res = res + "4D54726B MTrk (" + (t + 1) + ")" + LINE_BREAK;
            Track track = sequenceIn.getTracks()[t];
            for (int i = 0; i < track.size(); i++) {

                MidiEvent event = track.get(i);
                // Each event line is indented and starts with its absolute tick.
                res = res + TAB + event.getTick() + " ";

                MidiMessage message = event.getMessage();

                // Messages that are neither short nor meta messages, such as system exclusive,
                // print only their tick.
                if (message instanceof ShortMessage) {
                    ShortMessage sm = (ShortMessage) message;

                    // getCommand gives the status with the channel cleared, and getChannel gives 0
                    // to 15. System messages at 0xF0 and above fall to UNSUPPORTED.
                    res = res + "0x" + Integer.toHexString(sm.getCommand()) + " " + "Ch" + sm.getChannel() + " ";

                    switch (sm.getCommand()) {
                        case Constants.SM_NOTE_ON:
                            res = res + "NOTE ON => note " + sm.getData1() + " velocity " + sm.getData2();
                            break;

                        case Constants.SM_NOTE_OFF:
                            res = res + "NOTE OFF => note " + sm.getData1() + " velocity " + sm.getData2();
                            break;

                        case Constants.SM_POLY_PRESSURE:
                            res = res + "POLYPHONIC PRESSURE => note " + sm.getData1() + " pressure " + sm.getData2();
                            break;

                        case Constants.SM_PROGAM_CHANGE:
                            res = res + "PROGAM CHANGE => program " + sm.getData1();
                            break;

                        case Constants.SM_CONTROLLER:
                            res = res + "CONTROLLER => controller " + sm.getData1() + " value " + sm.getData2();
                            break;

                        case Constants.SM_CHANNEL_PRESSURE:
                            res = res + "CHANNEL PRESSURE => pressure " + sm.getData1();
                            break;

                        case Constants.SM_PITCH_BEND:
                            res = res + "PITCH BEND => lsb " + sm.getData1() + " msb " + sm.getData2();
                            break;

                        default:
                            res = res + "UNSUPPORTED";
                            break;
                    }

                } else if (message instanceof MetaMessage) {

                    MetaMessage m = (MetaMessage) message;

                    // The tempo, SMPTE, time and key cases index into this payload directly, so a
                    // payload shorter than their fixed sizes raises
                    // ArrayIndexOutOfBoundsException.
                    byte[] data = m.getData();

                    res = res + "0x" + Integer.toHexString(m.getType()) + " ";

                    switch (m.getType()) {

                        case Constants.MM_SEQUENCE_NR:
                            res = res + "SEQUENCE NUMBER => " + new String(m.getData());
                            break;

                        case Constants.MM_TEXT:
                            res = res + "TEXT => " + new String(m.getData());
                            break;

                        case Constants.MM_COPYRIGHT:
                            res = res + "COPYRIGHT => " + new String(m.getData());
                            break;

                        case Constants.MM_TRACK_NAME:
                            res = res + "TRACK/SEQ NAME => " + new String(m.getData());
                            break;

                        case Constants.MM_INSTRUMENT_NAME:
                            res = res + "INSTRUMENT NAME => " + new String(m.getData());
                            break;

                        case Constants.MM_LYRIC:
                            res = res + "LYRIC => " + new String(m.getData());
                            break;

                        case Constants.MM_MARKER:
                            res = res + "MARKER => " + new String(m.getData());
                            break;

                        case Constants.MM_CUEPOINT:
                            res = res + "CUE POINT => " + new String(m.getData());
                            break;

                        case Constants.MM_PROGRAM_NAME:
                            res = res + "PROGRAM NAME => " + new String(m.getData());
                            break;

                        case Constants.MM_DEVICE_NAME:
                            res = res + "DEVICE_NAME => " + new String(m.getData());
                            break;

                        case Constants.MM_CHANNEL_PREFIX:
                            // The byte prints as a signed value.
                            res = res + "CHANNEL PREFIX => " + m.getData()[0];
                            break;

                        case Constants.MM_MIDI_PORT:
                            res = res + "MIDI PORT => " + m.getData()[0];
                            break;

                        case Constants.MM_END_OF_TRACK:
                            res = res + "END OF TRACK";
                            break;

                        case Constants.MM_SET_TEMPO:
                            // Builds a big-endian unsigned 24-bit value; for example, 07 A1 20
                            // gives 500000, and 60000000 / 500000 = 120 BPM.
                            this.tempo = ((data[0] & 0xff) << 16) | ((data[1] & 0xff) << 8) | (data[2] & 0xff);
                            // tempo is in microseconds per quarter note
                            this.bpm = 60000000f / this.tempo;
                            // The raw bytes print as signed values, so 0xA1 appears as -95.
                            res = res + "TEMPO => " + data[0] + " " + data[1] + " " + data[2] + " (" + this.tempo + " / " + this.bpm
                                    + " BPM)";
                            break;

                        case Constants.MM_SMPTE_OFFSET:
                            // Overwrites the shared offset, so after the dump the last SMPTE event
                            // in the file is the one kept.
                            this.smpteOffset.setHr(data[0]);
                            this.smpteOffset.setMn(data[1]);
                            this.smpteOffset.setSe(data[2]);
                            this.smpteOffset.setFr(data[3]);
                            this.smpteOffset.setFf(data[4]);
                            res = res + "SMTPE OFFSET => " + this.smpteOffset.getHr() + " " + this.smpteOffset.getMn() + " "
                                    + this.smpteOffset.getSe() + " " + this.smpteOffset.getFr() + " " + this.smpteOffset.getFf();
                            break;

                        case Constants.MM_TIME_SIGNATURE:
                            // For example, payload 06 03 18 08 stores nn 6, dd 3, cc 24, bb 8;
                            // values are stored raw and not converted.
                            this.timeSignature.setNn(data[0]);
                            this.timeSignature.setDd(data[1]);
                            this.timeSignature.setCc(data[2]);
                            this.timeSignature.setBb(data[3]);
                            res = res + "TIME SIGNATURE => " + this.timeSignature.getNn() + " " + this.timeSignature.getDd() + " "
                                    + this.timeSignature.getCc() + " " + this.timeSignature.getBb();
                            break;

                        case Constants.MM_KEY_SIGNATURE:
                            // sf comes from a signed byte, so flats come out negative; for
                            // example, 0xFD gives -3.
                            this.keySignature.setSf(data[0]);
                            this.keySignature.setMi(data[1]);
                            res = res + "KEY SIGNATURE => " + this.keySignature.getSf() + " " + this.keySignature.getMi();
                            break;

                        case Constants.MM_SEQ_SPECIFIC_EVENT:
                            // Arbitrary payload, so it is shown as hex rather than as text.
                            res = res + "SEQUENCER SPECIFIC EVENT => " + this.bytesToHex(m.getData());
                            break;

                        default:
                            res = res + "UNSUPPORTED";
                            break;
                    }

                }

                res = res + LINE_BREAK;

            }

        }

        return res;
    }

    /**
     * Each call starts from an empty note list, so it reflects the file as it is now.
     */
    public boolean readInfo() throws InvalidMidiDataException, IOException {

        // The type is stored before the sequence is parsed, so it is set even when the method
        // returns false.
        MidiFileFormat format = MidiSystem.getMidiFileFormat(new File(fileName));
        this.format = format.getType();

        Sequence sequenceIn = MidiSystem.getSequence(new File(fileName));
        if (sequenceIn == null) {
            return false;
        }

        this.lengthMicroseconds = sequenceIn.getMicrosecondLength();
        // Cleared only after a successful parse; a false return leaves the previous list and
        // length in place.
        noteList.clear();

        for (Track track : sequenceIn.getTracks()) {

            for (int i = 0; i < track.size(); i++) {

                MidiEvent event = track.get(i);
                MidiMessage message = event.getMessage();

                if (message instanceof ShortMessage) {
                    ShortMessage sm = (ShortMessage) message;

                    // Any note-on counts, including velocity 0, and from every channel and track.
                    if (sm.getCommand() == Constants.SM_NOTE_ON) {
                        MidiNote note = new MidiNote(sm.getData1());
                        // Duplicates are detected through MidiNote.equals on the key, so each key
                        // 0 to 127 appears at most once.
                        if (!noteList.contains(note)) {
                            noteList.add(note);
                        }

                    }

                }

            }

        }

        Collections.sort(noteList, new MidiNoteComparator());

        return true;
    }

    /**
     * Copies the first track as is, except that end-of-track is moved to the latest tick seen
     * before it; the output is written as type 0.
     */
    private boolean convertFormat0(ConvertOptions options) throws InvalidMidiDataException, IOException {
        Sequence sequenceIn = MidiSystem.getSequence(new File(fileName));

        // Keeping the division type and resolution leaves every tick with the same timing.
        Sequence sequenceOut = new Sequence(sequenceIn.getDivisionType(), sequenceIn.getResolution());

        long highestTick = 0;

        // Only track 0 is copied, so any further tracks are left out of the output; a sequence
        // with no tracks throws here.
        Track trackIn = sequenceIn.getTracks()[0];
        Track trackOut = sequenceOut.createTrack();

        for (int i = 0; i < trackIn.size(); i++) {

            MidiEvent event = trackIn.get(i);
            MidiMessage message = event.getMessage();

            if (message instanceof MetaMessage) {
                MetaMessage m = (MetaMessage) message;
                if (m.getType() == Constants.MM_END_OF_TRACK) {
                    // For example, with events up to tick 1920 and end-of-track at 2000,
                    // end-of-track is set to 1920. Events after it do not move it.
                    event.setTick(highestTick);
                }
            }

            highestTick = Math.max(event.getTick(), highestTick);
            trackOut.add(event);
        }

        File out;

        if (options.getKeepOriginalFile()) {
            // Uses a " CONV.mid" name when keeping the original, otherwise overwrites the input; the
            // name always differs from the input.
            out = new File(nameWithSuffix(" CONV.mid"));
        } else {
            out = new File(fileName);
        }

        // Type 0 output, whatever type the input had.
        MidiSystem.write(sequenceOut, 0, out);

        converted = true;
        // readInfo reads fileName, which is still the unchanged input when the original was kept.
        readInfo();

        return true;
    }

    /**
     * Copies track 0 with end-of-track retimed as in convertFormat0, then filters the later
     * tracks. A later track is dropped whole if it holds a tempo, SMPTE, time or key meta event,
     * or if it holds only meta events and empty tracks are ignored. Channel-prefix events are
     * removed from kept tracks when that option is on.
     */
    private boolean convertFormat1(ConvertOptions options) throws InvalidMidiDataException, IOException {
        Sequence sequenceIn = MidiSystem.getSequence(new File(fileName));
        Sequence sequenceOut = new Sequence(sequenceIn.getDivisionType(), sequenceIn.getResolution());

        long highestTick = 0;

        Track tempoTrackIn = sequenceIn.getTracks()[0];
        Track tempoTrackOut = sequenceOut.createTrack();

        for (int i = 0; i < tempoTrackIn.size(); i++) {

            MidiEvent event = tempoTrackIn.get(i);
            MidiMessage message = event.getMessage();

            if (message instanceof MetaMessage) {
                MetaMessage m = (MetaMessage) message;
                if (m.getType() == Constants.MM_END_OF_TRACK) {
                    event.setTick(highestTick);
                }
            }

            highestTick = Math.max(event.getTick(), highestTick);

            tempoTrackOut.add(event);
        }

        // Starts at 1 because track 0 was handled above.
        for (int t = 1; t < sequenceIn.getTracks().length; t++) {
            Track track = sequenceIn.getTracks()[t];

            boolean validTrack = true;

            for (int i = 0; i < track.size(); i++) {

                MidiEvent event = track.get(i);
                MidiMessage message = event.getMessage();

                if (message instanceof MetaMessage) {
                    MetaMessage m = (MetaMessage) message;

                    // One such event rules out the whole track, notes included.
                    if ((m.getType() == Constants.MM_SET_TEMPO)
                            || (m.getType() == Constants.MM_SMPTE_OFFSET)
                            || (m.getType() == Constants.MM_TIME_SIGNATURE)
                            || (m.getType() == Constants.MM_KEY_SIGNATURE)) {

                        validTrack = false;
                        break;
                    }
                }

            }

            if (validTrack) {

                // A track is empty when all its events are meta events; any other message,
                // including system exclusive, makes it non-empty.
                boolean emptyTrack = true;

                for (int i = 0; i < track.size(); i++) {
                    MidiEvent event = track.get(i);
                    MidiMessage message = event.getMessage();
                    if (!(message instanceof MetaMessage)) {
                        emptyTrack = false;
                    }
                }

                // A meta-only track is still copied when ignoring empty tracks is off.
                if (!(emptyTrack && options.getIgnoreEmptyTracks())) {
                    Track trackOut = sequenceOut.createTrack();

                    for (int i = 0; i < track.size(); i++) {
                        MidiEvent event = track.get(i);
                        MidiMessage message = event.getMessage();

                        if (message instanceof MetaMessage) {
                            MetaMessage m = (MetaMessage) message;

                            // All other meta events, end-of-track among them, are kept at their
                            // original ticks.
                            if (m.getType() == Constants.MM_CHANNEL_PREFIX) {
                                if (options.getIgnoreChannelPrefix()) {
                                    continue;
                                }
                            }
                        }

                        trackOut.add(event);
                    }
                }                             
            }

        }

        // The output always replaces the input path; keeping the original only adds a copy first.
        File out = new File(fileName);
        if (options.getKeepOriginalFile()) {
            Path source = Paths.get(fileName);
            Path dest = Paths.get(nameWithSuffix(" ORIGINAL.mid"));
            // The copy runs before the write, so it holds the input bytes; REPLACE_EXISTING
            // overwrites an earlier " ORIGINAL.mid".
            Files.copy(source, dest, StandardCopyOption.REPLACE_EXISTING);            
        }

        // Type 1 output.
        MidiSystem.write(sequenceOut, 1, out);

        converted = true;
        // Reads the result again, so getNoteList and getLengthMicroseconds reflect the new data.
        readInfo();

        return true;
    }

    /**
     * Chooses the path by header type: 1 goes to convertFormat1, and every other type, 0 or 2,
     * goes to convertFormat0 and comes out as type 0.
     */
    public boolean convert(ConvertOptions options) throws InvalidMidiDataException, IOException {

        MidiFileFormat format = MidiSystem.getMidiFileFormat(new File(fileName));

        if (format.getType() == 1) {
            return convertFormat1(options);
        }

        return convertFormat0(options);
    }

}
