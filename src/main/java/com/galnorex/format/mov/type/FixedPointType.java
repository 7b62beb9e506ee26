package com.galnorex.format.mov.type;

/**
 * A 16.16 fixed-point number: the integer part and the fraction, each stored as a short.
 */
public class FixedPointType {
    private short realNumber;
    private short rationalNumber;

    public FixedPointType(short realNumber) {
        this.realNumber = realNumber;
        this.rationalNumber = 0;
    }

    public short getRealNumber() {
        return realNumber;
    }

    public void setRealNumber(short realNumber) {
        this.realNumber = realNumber;
    }

    public short getRationalNumber() {
        return rationalNumber;
    }

    public void setRationalNumber(short rationalNumber) {
        this.rationalNumber = rationalNumber;
    }
}
