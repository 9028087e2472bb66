package com.briroto.android.lib;

/**
 * Builds a hash code from a series of values; the same values in the same order give the same
 * hash.
 */
class HashBuilder
{
    private int _hash = 17;

    public void appendInt(int value)
    {
        // int overflow wraps, which is harmless for a hash. appendInt(1) on a new builder gives
        // 31*17+1 = 528.
        _hash = 31 * _hash + value;
    }

    public void appendLong(long value)
    {
        // Folds the high 32 bits into the low 32 so both affect the hash.
        appendInt((int)(value ^ (value >>> 32)));
    }

    /**
     * Uses the float's bits, so all NaN values hash alike.
     */
    public void appendFloat(float value)
    {
        appendInt(Float.floatToIntBits(value));
    }

    public int getHash()
    {
        return _hash;
    }
}
