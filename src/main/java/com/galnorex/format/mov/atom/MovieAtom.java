package com.galnorex.format.mov.atom;

import com.galnorex.format.MediaProperties;
import com.galnorex.format.mov.type.FixedPointType;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The movie atom of a movie with one Motion-JPEG video track. Each sample is its own chunk, and the
 * samples lie one after another in the data atom from payloadOffset on. The media time scale is
 * the frame rate, so every sample lasts one media time unit.
 */
public class MovieAtom extends Atom {
    private static final int TRACK_ID = 1;
    private static final String COMPRESSOR_NAME = "Photo - JPEG";

    private MediaProperties mediaProperties;
    private int payloadOffset;
    private List<Integer> sampleSizes = new ArrayList<Integer>();

    private MovieHeaderAtom movieHeaderAtom;
    private TrackHeaderAtom trackHeaderAtom;
    private MediaHeaderAtom mediaHeaderAtom;

    public MovieAtom(int payloadOffset, MediaProperties mediaProperties) {
        this.payloadOffset = payloadOffset;
        this.mediaProperties = mediaProperties;

        type = "moov";

        movieHeaderAtom = new MovieHeaderAtom(1, mediaProperties);
        trackHeaderAtom = new TrackHeaderAtom(TRACK_ID, mediaProperties);
        mediaHeaderAtom = new MediaHeaderAtom(mediaProperties);
    }

    public void addSample(int sampleSize) {
        sampleSizes.add(sampleSize);
    }

    public int getSampleSize(int sample) {
        return sampleSizes.get(sample);
    }

    /**
     * @return the position of the sample in the file
     */
    public int getSampleOffset(int sample) {
        int offset = payloadOffset;
        for (int i = 0; i < sample; i++) {
            offset += sampleSizes.get(i);
        }
        return offset;
    }

    @Override
    protected void populate() {
        write(movieHeaderAtom.getBytes());
        write(new ContainerAtom("trak",
                trackHeaderAtom,
                new ContainerAtom("mdia",
                        mediaHeaderAtom,
                        new HandlerAtom("mhlr", "vide"),
                        new ContainerAtom("minf",
                                new VideoMediaHeaderAtom(),
                                new HandlerAtom("dhlr", "alis"),
                                new ContainerAtom("dinf", new DataReferenceAtom()),
                                new ContainerAtom("stbl",
                                        new SampleDescriptionAtom(),
                                        new TimeToSampleAtom(),
                                        new SampleToChunkAtom(),
                                        new SampleSizeAtom(),
                                        new ChunkOffsetAtom())))).getBytes());
    }

    /**
     * Reads the headers and the sample table into this atom and its MediaProperties: frame rate,
     * width, height, depth, resolution and sample count.
     */
    @Override
    public void read(DataInputStream dis) throws Exception {
        super.read(dis);
        byte[] body = new byte[size - 8];
        dis.readFully(body);
        readChildren(body, 0, body.length);
    }

    private void readChildren(byte[] body, int start, int end) throws Exception {
        int offset = start;
        while (offset + 8 <= end) {
            DataInputStream child = new DataInputStream(new ByteArrayInputStream(body, offset, end - offset));
            int childSize = child.readInt();
            String childType = readString(child, 4);
            if (childSize < 8 || offset + childSize > end) {
                throw new Exception("Bad atom size " + childSize + " of " + childType);
            }
            if (childType.equals("trak") || childType.equals("mdia") || childType.equals("minf")
                    || childType.equals("stbl")) {
                readChildren(body, offset + 8, offset + childSize);
            } else if (childType.equals("mvhd")) {
                movieHeaderAtom.read(new DataInputStream(new ByteArrayInputStream(body, offset, childSize)));
            } else if (childType.equals("tkhd")) {
                trackHeaderAtom.read(new DataInputStream(new ByteArrayInputStream(body, offset, childSize)));
            } else if (childType.equals("mdhd")) {
                mediaHeaderAtom.read(new DataInputStream(new ByteArrayInputStream(body, offset, childSize)));
            } else if (childType.equals("stsd")) {
                // version and flags, entry count, then the first entry up to its width
                child.skipBytes(4 + 4 + 4 + 4 + 6 + 2 + 2 + 2 + 4 + 4 + 4);
                mediaProperties.setSize(child.readUnsignedShort(), child.readUnsignedShort());
                short horizontalResolution = child.readShort();
                child.skipBytes(2);
                short verticalResolution = child.readShort();
                mediaProperties.setResolution(horizontalResolution, verticalResolution);
                // the rest of the vertical resolution, data size, frame count, compressor name
                child.skipBytes(2 + 4 + 2 + 32);
                mediaProperties.setDepth(child.readShort());
            } else if (childType.equals("stsz")) {
                child.skipBytes(4 + 4);
                int sampleCount = child.readInt();
                sampleSizes.clear();
                for (int i = 0; i < sampleCount; i++) {
                    sampleSizes.add(child.readInt());
                }
                mediaProperties.setSampleCount(sampleCount);
            }
            offset += childSize;
        }
    }

    /**
     * An atom that holds only other atoms.
     */
    private static class ContainerAtom extends Atom {
        private Atom[] children;

        ContainerAtom(String type, Atom... children) {
            this.type = type;
            this.children = children;
        }

        @Override
        protected void populate() {
            for (Atom child : children) {
                write(child.getBytes());
            }
        }
    }

    /**
     * A full atom: version 0 and the given flags before the body.
     */
    private abstract static class FullAtom extends Atom {
        private int flags;

        FullAtom(String type, int flags) {
            this.type = type;
            this.flags = flags;
        }

        @Override
        protected void populate() {
            write(flags);
            populateBody();
        }

        protected abstract void populateBody();
    }

    private static class HandlerAtom extends FullAtom {
        private String componentType;
        private String componentSubtype;

        HandlerAtom(String componentType, String componentSubtype) {
            super("hdlr", 0);
            this.componentType = componentType;
            this.componentSubtype = componentSubtype;
        }

        @Override
        protected void populateBody() {
            write(componentType);
            write(componentSubtype);
            write(0); // Manufacturer
            write(0); // Flags
            write(0); // Flags mask
            write((byte) 0); // Empty name
        }
    }

    private static class VideoMediaHeaderAtom extends FullAtom {
        VideoMediaHeaderAtom() {
            super("vmhd", 1);
        }

        @Override
        protected void populateBody() {
            write((short) 0x40); // Graphics mode: copy
            write((short) 0x8000); // Opcolor
            write((short) 0x8000);
            write((short) 0x8000);
        }
    }

    /**
     * One reference: the data is in this file.
     */
    private static class DataReferenceAtom extends FullAtom {
        DataReferenceAtom() {
            super("dref", 0);
        }

        @Override
        protected void populateBody() {
            write(1); // Entry count
            write(12);
            write("alis");
            write(1); // Self reference
        }
    }

    private class SampleDescriptionAtom extends FullAtom {
        SampleDescriptionAtom() {
            super("stsd", 0);
        }

        @Override
        protected void populateBody() {
            write(1); // Entry count
            write(86); // Entry size
            write("jpeg");
            write(new byte[6]); // Reserved
            write((short) 1); // Data reference index
            write((short) 0); // Version
            write((short) 0); // Revision level
            write(0); // Vendor
            write(0); // Temporal quality
            write(0x200); // Spatial quality: normal
            write((short) mediaProperties.getWidth());
            write((short) mediaProperties.getHeight());
            write(new FixedPointType(mediaProperties.getHorizontalResolution()));
            write(new FixedPointType(mediaProperties.getVerticalResolution()));
            write(0); // Data size
            write((short) 1); // Frame count
            byte[] compressorName = new byte[32];
            compressorName[0] = (byte) COMPRESSOR_NAME.length();
            System.arraycopy(COMPRESSOR_NAME.getBytes(), 0, compressorName, 1, COMPRESSOR_NAME.length());
            write(compressorName);
            write((short) mediaProperties.getDepth());
            write((short) -1); // No color table
        }
    }

    private class TimeToSampleAtom extends FullAtom {
        TimeToSampleAtom() {
            super("stts", 0);
        }

        @Override
        protected void populateBody() {
            write(1); // Entry count
            write(sampleSizes.size());
            write(1); // Each sample lasts one frame
        }
    }

    private class SampleToChunkAtom extends FullAtom {
        SampleToChunkAtom() {
            super("stsc", 0);
        }

        @Override
        protected void populateBody() {
            write(1); // Entry count
            write(1); // First chunk
            write(1); // Samples per chunk
            write(1); // Sample description id
        }
    }

    private class SampleSizeAtom extends FullAtom {
        SampleSizeAtom() {
            super("stsz", 0);
        }

        @Override
        protected void populateBody() {
            write(0); // The sizes differ
            write(sampleSizes.size());
            for (int sampleSize : sampleSizes) {
                write(sampleSize);
            }
        }
    }

    private class ChunkOffsetAtom extends FullAtom {
        ChunkOffsetAtom() {
            super("stco", 0);
        }

        @Override
        protected void populateBody() {
            write(sampleSizes.size());
            int offset = payloadOffset;
            for (int sampleSize : sampleSizes) {
                write(offset);
                offset += sampleSize;
            }
        }
    }
}
