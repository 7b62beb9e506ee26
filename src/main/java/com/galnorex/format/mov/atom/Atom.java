/*
 * Serializes one atom into a byte array: getBytes rewinds the cursor, writes a 4-byte length
 * placeholder and the 4-character type, and lets the subclass append its body through populate and
 * the big-endian write overloads. It then patches the finished length into the first four bytes.
 * The size field is both the write cursor and the length last read, so read and getBytes each
 * overwrite it.
 */
package com.galnorex.format.mov.atom;

import com.galnorex.format.mov.type.FixedPointType;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class Atom {
    private static final int DEFAULT_SIZE = 200;

    protected int size = 0;
    protected String type = "";
    private byte[] bytes = new byte[DEFAULT_SIZE];

    /**
     * Runs after the 8-byte header is written, and must append only through the write methods so
     * size keeps counting.
     */
    protected abstract void populate();

    public byte[] getBytes() {
        size = 0;
        write(size);     // Will override this later
        write(type);
        populate();

        write(0, size);    // Write the length to the beginning of the array
        byte[] resizedArray = new byte[size];
        System.arraycopy(bytes, 0, resizedArray, 0, size);
        return resizedArray;
    }

    /**
     * Consumes exactly the 8-byte header and leaves the stream at the body; a type mismatch throws
     * before any body byte is read.
     */
    public void read(DataInputStream dis) throws Exception {
        size = dis.readInt();

        byte[] b = new byte[4];
        dis.readFully(b);
        String readType = new String(b);
        if (!type.equals(readType)) {
            throw new Exception("Unexpected type: " + readType + " Expected: " + type);
        }
    }

    private void checkArraySize(int dataLengthToAccommodate) {
        int requiredSize = size + dataLengthToAccommodate;
        // Example: with 200 bytes, size 198 and 4 more needed, 202 is required, so the buffer
        // grows to 404.
        if (requiredSize >= bytes.length) {
            byte[] newArray = new byte[requiredSize * 2];
            System.arraycopy(bytes, 0, newArray, 0, size);
            bytes = newArray;
        }
    }

    protected void write(String string) {
        checkArraySize(string.length());
        byte[] stringBytes = string.getBytes();
        int length = string.length();
        for (int i = 0; i < length; i++) {
            bytes[size + i] = stringBytes[i];
        }
        size += length;
    }

    protected void write(byte b) {
        checkArraySize(1);
        bytes[size] = b;
        size++;
    }

    protected void write(byte[] b) {
        int length = b.length;
        checkArraySize(length);
        for (int i = 0; i < length; i++) {
            bytes[size + i] = b[i];
        }
        size += length;
    }

    protected void write(int i) {
        checkArraySize(4);
        bytes[size] = (byte) ((i >> 24) & 0xFF);
        bytes[++size] = (byte) ((i >> 16) & 0xFF);
        bytes[++size] = (byte) ((i >> 8) & 0xFF);
        bytes[++size] = (byte) (i & 0xFF);
        size++;
    }

    /**
     * Override any already-written bytes
     */
    protected void write(int position, int i) {
        // Neither grows the buffer nor moves size, so position through position+3 must already be
        // written; getBytes uses it for the length at 0.
        bytes[position] = (byte) ((i >> 24) & 0xFF);
        bytes[++position] = (byte) ((i >> 16) & 0xFF);
        bytes[++position] = (byte) ((i >> 8) & 0xFF);
        bytes[++position] = (byte) (i & 0xFF);
    }

    protected void write(short s) {
        checkArraySize(2);
        bytes[size] = (byte) ((s >> 8) & 0xFF);
        bytes[++size] = (byte) (s & 0xFF);
        size++;
    }

    protected void write(FixedPointType n) {
        write(n.getIntegerPart());
        write(n.getFractionPart());
    }

    protected void read(FixedPointType n, DataInputStream dis) throws IOException {
        n.setIntegerPart(dis.readShort());
        n.setFractionPart(dis.readShort());
    }

    /**
     * @return the time now in seconds since 1904, the movie epoch, 2082844800 seconds before 1970;
     *         the int keeps the 32 bits of the unsigned value
     */
    protected static int currentMovieTime() {
        return (int) (System.currentTimeMillis() / 1000 + 2082844800L);
    }

    protected String readString(DataInputStream dis, int readLength) throws IOException {
        byte b[] = new byte[readLength];
        dis.readFully(b);
        return new String(b);
    }

    /**
     * After getBytes this is the whole atom length including the header; after read it is the
     * length field taken from the stream.
     */
    public int getSize() {
        return size;
    }

}
