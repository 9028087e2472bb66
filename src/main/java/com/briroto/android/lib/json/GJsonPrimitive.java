package com.briroto.android.lib.json;

import com.briroto.android.core.GCommon;
import com.briroto.android.hal.Helpers;

/**
 * One reusable JSON token view over a shared char buffer; values are parsed lazily on first access
 * and cached through _processed.
 */
public class GJsonPrimitive implements GCommon
{
    public int _start = 0;
    public int _end = 0;
    public int _type = -1;
    public boolean _processed = false;
    public boolean _success = true;
    public char[] _buffer;
    public boolean _bool = false;

    private long _longValue = 0L;
    private double _doubleValue = 0;
    private String _stringValue = null;

    private boolean parseLongToken()
    {
        // Null terminate the string.
        char terminator = _buffer[_end];
        // The char after the token is swapped for 0 and put back, so the shared buffer ends
        // unchanged.
        _buffer[_end] = 0;
        String longValue = new String(_buffer, _start, _end - _start);
        _longValue = Helpers.toLong(longValue);
        _doubleValue = (double)_longValue;
        _buffer[_end] = terminator;
        return true;
    }

    private boolean parseQuotedLong()
    {
        // Null terminate the string.
        int end = _end -1;
        // Unlike the unquoted parse, the closing quote is overwritten with 0 and never restored.
        _buffer[end] = 0;
        int start = _start +1;
        String longValue = new String(_buffer, start, end - start);
        _longValue = Helpers.toLong(longValue);
        _doubleValue = (double)_longValue;
        return true;
    }

    private int parseHex4(int start, int end)
    {
        // Fewer than four chars before end returns -1 without reading, so no read goes past the
        // token.
        int numbers = end - start;
        if (numbers < 4)
        {
            return -1;
        }

        // Interpret string as a hexadecimal value.
        int value = 0;
        for (int i = 0; i < 4; ++i)
        {
            char c = _buffer[start++];
            int digit;
            // Each hex digit shifts the value left by one digit; for example "00e9" gives 0xE9.
            value *= 16;
            if (c >= '0' && c <= '9')      digit = (c - '0');
            else if (c >= 'a' && c <= 'f') digit = (c - 'a') + 10;
            else if (c >= 'A' && c <= 'F') digit = (c - 'A') + 10;
            else                           return -1;
            value += digit;
        }

        return value;
    }

    private boolean parseDoubleToken()
    {
        // Null terminate the string.
        char terminator = _buffer[_end];
        _buffer[_end] = 0;
        String doubleValue = new String(_buffer, _start, _end - _start);
        _doubleValue = Helpers.toDouble(doubleValue);
        _longValue = (long)_doubleValue;
        _buffer[_end] = terminator;
        return true;
    }

    public int getType()
    {
        return _type;
    }

    /**
     * Obtain string value (only valid for T_STRING).
     */
    public String getString(boolean preferDestructive)
    {
        if (4 != _type)
        {
            return null;
        }

        if (_processed)
        {
            return _stringValue;
        }

        // The result is cached even on failure, so later calls return the same null without
        // parsing again.
        _processed = true;
        _success = true;

        // Invariant -- token starts and ends with quotation marks (i.e. "), remove before processing.
        int begin = _start + 1;
        int output = begin;
        int start = output;
        int end = _end - 1;

        // If we are auto-destructive, work inline.
        if (preferDestructive)
        {
            // Destructive mode also writes 0 over the closing quote.
            _buffer[end] = 0;
        }
        // Both modes decode the escapes in place.
        {
            // Copy with destructive safety.
            _stringValue = null;
            // Unescaped chars are written back over the same buffer through start; output is never
            // behind start, so unread input is never overwritten.
            while (output != end)
            {
                char c = _buffer[output++];
                if (c == '\\')
                {
                    // Malformed quoted string, trailing backslash or two escapes?
                    if (output == end)
                    {
                        _success = false;
                        return null;
                    }

                    // Specific escape sequence as specified by standard.
                    c = _buffer[output++];
                    switch (c)
                    {
                        case 'b':
                        {
                            c = '\b';
                        }
                        break;
                        case 'f':
                        {
                            c = '\f';
                        }
                        break;
                        case 'n':
                        {
                            c = '\n';
                        }
                        break;
                        case 'r':
                        {
                            c = '\r';
                        }
                        break;
                        case 't':
                        {
                            c = '\t';
                        }
                        break;
                        case 'u':
                        {
                            // Four-digit unicode escape as described by standard.
                            int value = parseHex4(output, end);
                            output += 4;
                            if (-1 == value)
                            {
                                _success = false;
                                return null;
                            }

                            // Check if this is a high surrogate.
                            if (value >= 0xD800 && value <= 0xDBFF)
                            {
                                // Malformed, can't have just high surrogate.
                                if (end - output < 6 || _buffer[output++] != '\\' ||
                                                        _buffer[output++] != 'u')
                                {
                                    _success = false;
                                    return null;
                                }

                                int high = value;
                                int low = parseHex4(output, end);
                                output += 4;
                                if (-1 == low)
                                {
                                    _success = false;
                                    return null;
                                }

                                high &= 0x3FF;
                                low &= 0x3FF;
                                // Write the high surrogate here; the low one is written below.
                                _buffer[start++] = (char)(0xD800 + high);
                                value = 0xDC00 + low;
                            }

                            c = (char)value;
                        }
                        break; // unicode
                        case '"':
                        case '/':
                        case '\\':
                        {
                        } // straight mapping.
                        break;
                        default:
                        {
                            _success = false;
                            return null;
                        }
                    }
                }

                // Write the output.
                _buffer[start++] = c;
            }

            // Null terminate, and note the new end.
            _buffer[start] = 0;
            // The decoded text can be shorter than the quoted token, so the string is built up to
            // the new end.
            end = start;
        }

        // NOTE: this function is not thread-safe!
        if (_success)
        {
            _stringValue = new String(_buffer, begin, end - begin);
        }
        return _stringValue;
    }

    /**
     * Obtain long value (only valid for T_INT).
     */
    public long getLong()
    {
        // Any earlier access, including getString or getDouble, has set _processed, so the cached
        // value is returned even if it came from another parse.
        if (_processed)
        {
            return _longValue;
        }

        switch (_type)
        {
            case 2:
            {
                _processed = true;
                _success = parseLongToken();
            }
            break;
            case 3:
            {
                // Perhaps developer is trying to coerce to integer.
                _processed = true;
                _success = parseDoubleToken();
            }
            break;
            case 4:
            {
                // Strip string and get the integer out.
                _processed = true;
                // A quoted number is read by stripping its quotes; this overwrites the closing
                // quote in the buffer.
                _success = parseQuotedLong();
            }
        }

        return _longValue;
    }

    /**
     * Obtain double value (only valid for T_DOUBLE).
     */
    public double getDouble()
    {
        if (_processed)
        {
            return _doubleValue;
        }

        switch (_type)
        {
            case 2:
            {
                // Perhaps developer is trying to coerce an integer to double?
                _processed = true;
                _success = parseLongToken();
            }
            break;
            case 3:
            {
                _processed = true;
                _success = parseDoubleToken();
            }
            break;
            default:
            {
                _processed = true;
                _success = true;
                // Non-numeric types give NaN and are marked as parsed, so later getLong calls
                // return 0.
                _doubleValue = Double.NaN;
            }
            break;
        }

        return _doubleValue;
    }

    /**
     * Obtain bool value (only valid for T_BOOL).
     */
    public boolean getBool()
    {
        return _bool;
    }

    /**
     * Obtain an owned string.
     */
    public String ownString(boolean preferDestructive)
    {
        String str = getString(preferDestructive);
        if (null == str)
        {
            return null;
        }

        // No buffer reused so we own it.
        return new String(str.toCharArray());
    }
}
