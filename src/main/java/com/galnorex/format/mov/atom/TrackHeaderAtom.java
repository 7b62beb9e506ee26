/*
 * Writes and parses a tkhd atom for one track, taking duration and display size from the shared
 * MediaProperties. The constructor fixes ID, layer, volume, the identity matrix and flags, whose
 * last byte is 0x02. populate recomputes duration each time getBytes runs, and reading restores
 * every field except the matrix, which it skips.
 */
package com.galnorex.format.mov.atom;

import com.galnorex.format.MediaProperties;
import com.galnorex.format.mov.type.FixedPointType;

import java.io.DataInputStream;

public class TrackHeaderAtom extends Atom {
    private MediaProperties mediaProperties;

    private byte version;
    private byte[] flags = new byte[3];
    private int creationTime;
    private int modificationTime;
    private int trackID;
    private int reserved1;
    private int duration;

    private byte[] reserved2 = new byte[8];
    private short layer;
    private short alternateGroup;
    private short volume;
    private short reserved3;

    private int[] matrixStructure = new int[9];

    private FixedPointType width;
    private FixedPointType height;

    public TrackHeaderAtom(int trackId, MediaProperties mediaProperties) {
        this.mediaProperties = mediaProperties;

        type = "tkhd";

        version = 0;
        flags[0] = 0x00;
        flags[1] = 0x00;
        flags[2] = 0x02;

        creationTime = currentMovieTime();
        modificationTime = creationTime;
        trackID = trackId;
        reserved1 = 0;
        duration = mediaProperties.calculateDurationTime();

        for (int i = 0; i < reserved2.length; i++) {
            reserved2[i] = 0x00;
        }

        layer = 0x01;

        alternateGroup = 0;
        volume = 10;
        reserved3 = 0;

        matrixStructure[0] = 0x00010000;
        matrixStructure[1] = 0;
        matrixStructure[2] = 0;
        matrixStructure[3] = 0;
        matrixStructure[4] = 0x00010000;
        matrixStructure[5] = 0;
        matrixStructure[6] = 0;
        matrixStructure[7] = 0;
        matrixStructure[8] = 0x40000000;

        // The short cast keeps the low 16 bits, so a width above 32767 turns negative; a width of
        // 640 stays 640.
        width = new FixedPointType((short) mediaProperties.getWidth());
        height = new FixedPointType((short) mediaProperties.getHeight());
    }

    public void addSample() {
        duration = mediaProperties.calculateDurationTime();
    }

    @Override
    protected void populate() {
        write(version);
        write(flags);
        write(creationTime);
        write(modificationTime);
        write(trackID);
        write(reserved1);
        // As in the movie header, duration is recomputed here rather than taken from the duration
        // field.
        write(mediaProperties.calculateDurationTime());
        write(reserved2);
        write(layer);
        write(alternateGroup);
        write(volume);
        write(reserved3);

        //Write the Matrix Structure
        for (int i = 0; i < matrixStructure.length; i++) {
            write(matrixStructure[i]);
        }

        write(width);
        write(height);

    }

    /**
     * Consumes 92 bytes: 8 of header, 4 of version and flags, 20 for five ints, 8 reserved, 8 for
     * four shorts, 36 of skipped matrix and 8 for width and height.
     */
    @Override
    public void read(DataInputStream dis) throws Exception {
        super.read(dis);

        version = dis.readByte();
        dis.readFully(flags);

        creationTime = dis.readInt();
        modificationTime = dis.readInt();
        trackID = dis.readInt();
        reserved1 = dis.readInt();
        duration = dis.readInt();
        dis.readFully(reserved2);
        layer = dis.readShort();
        alternateGroup = dis.readShort();
        volume = dis.readShort();
        reserved3 = dis.readShort();
        dis.skipBytes(matrixStructure.length * 4); // Matrix

        // Width and height must already exist from the constructor, since read fills them in
        // place.
        read(width, dis);
        read(height, dis);
    }

}
