package com.galnorex.format.mov.atom;

import java.io.DataInputStream;

/**
 * An empty atom that reserves room for a 64-bit data atom size.
 */
public class WideAtom extends Atom {

    public WideAtom() {
        type = "wide";
    }

    @Override
    protected void populate() {
    }

    @Override
    public void read(DataInputStream dis) throws Exception {
        super.read(dis);
        dis.skipBytes(size - 8);
    }

}
