/*
 * Holds the four payload bytes of a time-signature meta event as MidiFile.getAsText stores them,
 * all zero until then. Values stay raw, so a 6/8 event gives nn 6 and dd 3.
 */
package com.js.midiconverter.midi;

public class TimeSignature {

    private int nn = 0;  /* Nominator          :b[0] */
    private int dd = 0;  /* Denominator 2^dd   :b[1] */
    private int cc = 0;  /* MIDI clocks        :b[2] */
    private int bb = 0;  /* No of 32th notes   :b[3] */

    public int getNn() {
        return nn;
    }

    public int getDd() {
        return dd;
    }

    public int getCc() {
        return cc;
    }

    public int getBb() {
        return bb;
    }

    public void setNn(int nn) {
        this.nn = nn;
    }

    public void setDd(int dd) {
        this.dd = dd;
    }

    public void setCc(int cc) {
        this.cc = cc;
    }

    public void setBb(int bb) {
        this.bb = bb;
    }

}
