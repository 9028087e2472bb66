package com.briroto.android.lib.json;

/**
 * One token of the tokenizer: its type code and its [start, end) range in the buffer.
 */
public class JsonToken
{
    public int _type = 0;
    /**
     * End is exclusive: a token at [3, 7) spans four chars.
     */
    public int _start = 0;
    public int _end = 0;
    public char[] _buffer;
}
