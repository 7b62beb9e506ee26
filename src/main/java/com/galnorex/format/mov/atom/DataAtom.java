package com.galnorex.format.mov.atom;

/**
 * The header of the data atom that holds the frames. getBytes() gives only the 8-byte header; the
 * writer follows it with the frames and patches the size. read() leaves the stream at the first
 * frame.
 */
public class DataAtom extends Atom {

    public DataAtom() {
        type = "mdat";
    }

    @Override
    protected void populate() {
    }

}
