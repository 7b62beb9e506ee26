/*
 * Writes and parses the mvhd atom for the whole movie, sharing MediaProperties with the other
 * header atoms for time scale and duration. The constructor fixes every field but duration, which
 * populate recomputes on each getBytes call. Reading fills the fields from the stream but skips
 * the reserved bytes and the matrix, so matrixStructure keeps its constructor values.
 */
package com.galnorex.format.mov.atom;

import com.galnorex.format.MediaProperties;
import com.galnorex.format.mov.type.FixedPointType;

import java.io.DataInputStream;

public class MovieHeaderAtom extends Atom {
    private MediaProperties mediaProperties;

    private byte version;
    private byte[] flags = new byte[3];

    private int creationTime;
    private int modificationTime;
    private int timeScale;
    private int duration;

    private FixedPointType preferredRate;
    private short preferredVolume;
    private byte[] reservedZeroBits = new byte[10];
    private int[] matrixStructure = new int[9];

    private int previewTime;
    private int previewDuration;
    private int posterTime;
    private int selectionTime;
    private int selectionDuration;
    private int currentTime;
    private int nextTrackId;

    public MovieHeaderAtom(int trackCount, MediaProperties mediaProperties) {
        this.mediaProperties = mediaProperties;

        type = "mvhd";

        version = 0;
        flags[0] = 0x00;
        flags[1] = 0x00;
        flags[2] = 0x00;
        creationTime = currentMovieTime();
        modificationTime = creationTime;

        timeScale = mediaProperties.getTimeScale();
        duration = mediaProperties.calculateDurationTime();

        // Must exist before read, which fills this object in place rather than replacing it.
        preferredRate = new FixedPointType((short) 1);
        preferredVolume = 0x0100;

        for (int i = 0; i < reservedZeroBits.length; i++) {
            reservedZeroBits[i] = 0x00;
        }

        // Nine ints written row by row, 36 bytes. 0x00010000 is 1.0 in 16.16 fixed point; the last
        // column (u, v, w) uses 2.30 fixed point, where 0x40000000 is 1.0.
        matrixStructure[0] = 0x00010000;
        matrixStructure[1] = 0;
        matrixStructure[2] = 0;
        matrixStructure[3] = 0;
        matrixStructure[4] = 0x00010000;
        matrixStructure[5] = 0;
        matrixStructure[6] = 0;
        matrixStructure[7] = 0;
        matrixStructure[8] = 0x40000000;

        previewTime = 0;
        previewDuration = 0;
        posterTime = 0;
        selectionTime = 0;
        selectionDuration = 0;

        currentTime = 0;
        // Example: with two tracks the header gives 3 as the next free track ID.
        nextTrackId = trackCount + 1;
    }

    public void addSample() {
        // Refreshes only the cached field; populate recomputes the written duration separately.
        duration = mediaProperties.calculateDurationTime();
    }

    @Override
    protected void populate() {
        write(version); // Version
        write(flags); // Flags
        write(creationTime); // Creation time
        write(modificationTime); //Modification Time
        write(timeScale); // Time scale
        // Recomputed instead of using duration, so the written value follows mediaProperties at
        // the moment getBytes runs.
        write(mediaProperties.calculateDurationTime()); // Duration
        write(preferredRate); // Preferred Rate
        write(preferredVolume); // Preferred Volume
        write(reservedZeroBits); // 10 reserved bytes

        for (int m : matrixStructure) {
            write(m); // Matrix Structure
        }

        write(previewTime);
        write(previewDuration);
        write(posterTime);
        write(selectionTime);
        write(selectionDuration);
        write(currentTime);
        write(nextTrackId);
    }

    /**
     * Consumes 108 bytes with the header: 20 for version, flags and four ints, 4 for the rate, 2
     * for volume, 46 skipped, 28 for the seven trailing ints.
     */
    @Override
    public void read(DataInputStream dis) throws Exception {
        super.read(dis);

        version = dis.readByte();

        dis.readFully(flags);

        creationTime = dis.readInt();
        modificationTime = dis.readInt();
        timeScale = dis.readInt();
        duration = dis.readInt();
        read(preferredRate, dis);
        preferredVolume = dis.readShort();
        dis.skipBytes(reservedZeroBits.length);
        dis.skipBytes(matrixStructure.length * 4);

        previewTime = dis.readInt();
        previewDuration = dis.readInt();
        posterTime = dis.readInt();
        selectionTime = dis.readInt();
        selectionDuration = dis.readInt();
        currentTime = dis.readInt();

        nextTrackId = dis.readInt();
    }

}
