/*
 * Writes and parses an mdhd atom whose time scale and duration come from the shared
 * MediaProperties, a 24-byte body in a 32-byte atom. Reading copies the stored time scale back
 * into those properties as the frame rate.
 */
package com.galnorex.format.mov.atom;

import com.galnorex.format.MediaProperties;

import java.io.DataInputStream;

public class MediaHeaderAtom extends Atom {
    private static final short HIGH_QUALITY_HINT = 256;

    private MediaProperties mediaProperties;

    private byte version;
    private byte[] flags = new byte[3];

    private int creationTime;
    private int modificationTime;
    private int timeScale;
    private int duration;

    private short language;
    private short quality;

    public MediaHeaderAtom(MediaProperties mediaProperties) {
        this.mediaProperties = mediaProperties;

        type = "mdhd";

        version = 0;

        flags[0] = 0x00;
        flags[1] = 0x00;
        flags[2] = 0x00;

        creationTime = currentMovieTime();
        modificationTime = creationTime;

        timeScale = mediaProperties.getFrameRate();
        duration = mediaProperties.getSampleCount();

        language = 0x00;
        quality = HIGH_QUALITY_HINT;
    }

    public void addSample() {
        duration = mediaProperties.getFrameRate();
    }

    @Override
    protected void populate() {
        write(version); // Version
        write(flags); // Flags
        write(creationTime); // Creation time
        write(modificationTime); //Modification Time
        // Time scale and duration come from mediaProperties when getBytes runs, not from the
        // timeScale and duration fields, so later changes to the properties show up here.
        write(mediaProperties.getFrameRate()); // Time scale
        write(mediaProperties.getSampleCount()); // Duration
        write(language); // Language
        write(quality); // Quality
    }

    @Override
    public void read(DataInputStream dis) throws Exception {
        super.read(dis);

        version = dis.readByte();

        dis.readFully(flags);

        creationTime = dis.readInt();
        modificationTime = dis.readInt();
        timeScale = dis.readInt();
        // Reading this atom changes the shared MediaProperties, so any holder reading the frame
        // rate afterwards sees the file's value.
        mediaProperties.setFrameRate(timeScale);

        duration = dis.readInt();

        language = dis.readShort();
        quality = dis.readShort();
    }

}
