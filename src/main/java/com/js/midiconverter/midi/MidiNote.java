/*
 * Wraps a MIDI key number and derives its pitch class, name and octave from it. Equality and hash
 * depend only on the key, which lets MidiFile keep one entry per key.
 */
package com.js.midiconverter.midi;

import com.js.midiconverter.base.Constants;

public class MidiNote {

    private int key = 0;

    /**
     * Not range-checked; MidiFile passes note-on data1, which is 0 to 127.
     */
    public MidiNote(int key) {
        this.key = key;
    }

    /**
     * Equal notes share a key, so hashCode returns the key.
     */
    @Override
    public boolean equals(Object obj) {
        boolean retVal = false;

        if (obj instanceof MidiNote) {
            MidiNote other = (MidiNote) obj;
            retVal = other.key == this.key;
        }

        return retVal;
    }

    @Override
    public int hashCode() {
        return key;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public int getNote() {
        // For example, key 61 gives 1, which is "C#".
        return key % 12;
    }   

    public int getOctave() {
        // Integer division, offset by 2: key 60 gives octave 3, key 0 gives -2 and key 127 gives
        // 8.
        return key / 12 - 2;
    }

    public String getNoteName() {
        // A negative key gives a negative remainder, and the array lookup then throws.
        return Constants.SM_NOTE_NAMES[getNote()];
    }   

}
