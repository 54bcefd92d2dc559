/*
 * Holds the two payload bytes of a key-signature meta event, as signed bytes widened to int;
 * MidiFile.getAsText fills them, and they stay zero until then.
 */
package com.js.midiconverter.midi;

public class KeySignature {

    private int sf = 0; /* Sharps (>0) / Flats (<0) */
    private int mi = 0; /* Major (0) / Minor (1) */

    public int getSf() {
        return sf;
    }

    public int getMi() {
        return mi;
    }

    public void setSf(int sf) {
        this.sf = sf;
    }

    public void setMi(int mi) {
        this.mi = mi;
    }

}
