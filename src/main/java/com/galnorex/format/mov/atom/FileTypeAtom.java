/*
 * Builds a fixed ftyp atom, with major brand, minor version 512 and one compatible brand making a
 * 12-byte body, so getBytes returns 20 bytes; read checks the header and skips the rest.
 */
package com.galnorex.format.mov.atom;

import java.io.DataInputStream;

public class FileTypeAtom extends Atom {
    private final static String majorBrand = "qt  ";
    private final static int minorVersion = 512;
    private final static String compatibleBrands = "qt  ";

    public FileTypeAtom() {
        type = "ftyp";
    }

    @Override
    protected void populate() {
        write(majorBrand);
        write(minorVersion);
        write(compatibleBrands);
    }

    @Override
    public void read(DataInputStream dis) throws Exception {
        super.read(dis);
        dis.skipBytes(size - 8);    //- 8 since size and type already read
    }

}
