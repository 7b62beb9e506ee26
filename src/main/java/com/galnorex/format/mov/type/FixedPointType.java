package com.galnorex.format.mov.type;

/**
 * A 16.16 fixed-point number: the integer part and the fraction, each stored as a short.
 */
public class FixedPointType {
    private short integerPart;
    private short fractionPart;

    public FixedPointType(short integerPart) {
        this.integerPart = integerPart;
        this.fractionPart = 0;
    }

    public short getIntegerPart() {
        return integerPart;
    }

    public void setIntegerPart(short integerPart) {
        this.integerPart = integerPart;
    }

    public short getFractionPart() {
        return fractionPart;
    }

    public void setFractionPart(short fractionPart) {
        this.fractionPart = fractionPart;
    }
}
