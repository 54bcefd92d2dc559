/*
 * Holds the five payload bytes of an SMPTE offset meta event, data[0] to data[4] in order, each a
 * signed byte widened to int. MidiFile.getAsText sets them, and all are zero until then. Plain
 * mutable holder with no checks.
 */
package com.js.midiconverter.midi;

public final class SMPTEOffset {

    private int hr = 0;
    private int mn = 0;
    private int se = 0;
    private int fr = 0;
    private int ff = 0;

    public int getHr() {
        return hr;
    }

    public int getMn() {
        return mn;
    }

    public int getSe() {
        return se;
    }

    public int getFr() {
        return fr;
    }

    public int getFf() {
        return ff;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public void setMn(int mn) {
        this.mn = mn;
    }

    public void setSe(int se) {
        this.se = se;
    }

    public void setFr(int fr) {
        this.fr = fr;
    }

    public void setFf(int ff) {
        this.ff = ff;
    }

}
