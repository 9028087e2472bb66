/*
 * Splits a range of a char buffer into JSON tokens, one token per call. init sets the buffer and
 * the [start, end) range. Each readToken then skips whitespace, classifies the token by its first
 * character and moves _position past it, writing type, start and end into a single reused
 * JsonToken. Comments come back as tokens rather than being skipped, and escapes inside strings
 * are only stepped over, not decoded.
 */
package com.briroto.android.lib.json;

import com.briroto.android.core.GCommon;
import com.briroto.android.hal.Helpers;

/**
 * Tokenizer.
 */
public class JsonTokener implements GCommon
{
    public JsonTokener()
    {
    }
    
    public JsonToken getToken()
    {
        return _token;
    }
    
    public char getCurrentChar()
    {
        // Reads the char at the current position with no limit check, so it is valid only while
        // _position is inside the buffer.
        return _buffer[_position];
    }
    
    /**
     * end is exclusive: scanning stops when _position reaches it. The token gets the same array,
     * so its start and end offsets index into the source.
     */
    public void init(char[] source, int start, int end)
    {
        _buffer = source;
        _position = start;
        _limit = end;
        _token._buffer = source;
    }
    
    public void skipSpaces()
    {
        while (_position != _limit)
        {
            char ch = _buffer[_position];
            if (ch != ' ' &&
                ch != '\t' &&
                ch != '\r' &&
                ch != '\n')
            {
                break;
            }
            _position++;
        }
    }
    
    public boolean readToken()
    {
        skipSpaces();
        // The start is taken before the first char is consumed, so the token span covers the whole
        // token, including a string's quotes.
        _token._start = _position;
        
        boolean result = true;
        char ch = nextChar();
        
        switch (ch)
        {
            case '{':
            {
                _token._type = 2; // left brace
                break;
            }
            case '}':
            {
                _token._type = 3; // right brace
                break;
                
            }
            case ':':
            {
                _token._type = 13; // colon
                break;
            }
            case ',':
            {
                _token._type = 12; // comma
                break;
            }
            case '[':
            {
                _token._type = 4; // left bracket
                break;
            }
            case ']':
            {
                _token._type = 5; // right bracket
                break;
            }
            case 'f':
            {
                _token._type = 10; // false
                // The first letter is already consumed, so only the remaining letters are matched:
                // 4 for false, 3 for true and null.
                result = matchLiteral(_falseLiteral, 4);
                break;
            }
            case 't':
            {
                _token._type = 9; // true
                result = matchLiteral(_trueLiteral, 3);
                break;
            }
            case 'n':
            {
                _token._type = 11; // null
                result = matchLiteral(_nullLiteral, 3);
                break;
            }
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
            case '-':
            {
                // A number starts as an integer token; readNumber switches it to floating point if
                // it meets '.', 'e', 'E', '+' or '-'.
                _token._type = 7; // integer number
                readNumber();
                break;
            }
            case '"':
            {
                _token._type = 6; // string
                result = readString();
                break;
            }
            case '/':
            {
                _token._type = 14; // comment
                result = skipComment();
                break;
            }
            // nextChar returns 0 at the limit, so reaching the end gives the end-of-input type; a
            // NUL char inside the range does the same.
            case 0:
            {
                _token._type = 1; // end of input
                break;
            }
            default:
            {
                result = false;
                break;
            }
        }
        if (!result)
        {
            // Any failed branch overwrites the type chosen above with the error type; _end still
            // records how far scanning got.
            _token._type = 15; // error
        }
        _token._end = _position;
        
        return result;
    }
    
    private char nextChar()
    {
        // Returns 0 instead of reading past the limit, and does not advance.
        if (_position == _limit) return 0;
        
        return _buffer[_position++];
    }
    
    private boolean readString()
    {
        boolean result = false;
        
        char ch = 0;
        while (_position != _limit)
        {
            ch = nextChar();
            
            // A backslash consumes the next char as well, so an escaped quote does not end the
            // string.
            if (ch == '\\')
            {
                nextChar();
            }
            else if (ch == '"')
            {
                break;
            }
        }
        // Succeeds only if the last char read is the closing quote; input that runs out first,
        // such as "abc with no closing quote, fails.
        if (ch == '"') result = true;
        
        return result;
    }
    
    private boolean skipComment()
    {
        char ch = nextChar();
        if (ch == '*')
        {
            return skipBlockComment();
        }
        else if (ch == '/')
        {
            return skipLineComment();
        }
        return false;
    }
    
    private boolean skipBlockComment()
    {
        while (_position != _limit)
        {
            char ch = nextChar();
            // Stops on the star of the closing pair and leaves the slash for the return check to
            // consume. An unterminated comment reaches the limit, where nextChar gives 0, so the
            // result is false.
            if (ch == '*' && _position != _limit && _buffer[_position] == '/')
            {
                break;
            }
        }
        return (nextChar() == '/');
    }
    
    private boolean skipLineComment()
    {
        while (_position != _limit)
        {
            char ch = nextChar();
            if (ch == '\r' ||
                ch == '\n')
            {
                break;
            }
        }
        // Ends after the first CR or LF, which is consumed, or at the limit; a line comment always
        // succeeds.
        return true;
    }
    
    private void readNumber()
    {
        while (_position != _limit)
        {
            char ch = _buffer[_position];
            // Digits and the chars '.', 'e', 'E', '+' and '-' are consumed. Any other char ends
            // the number without being consumed, so "-12.5e3," stops before the comma as a
            // floating-point token.
            if (ch >= '0' && ch <= '9')
            {
            }
            else if (within(ch, '.', 'e', 'E', '+', '-'))
            {
                _token._type = 8; // floating-point number
            }
            else
            {
                break;
            }
            _position++;
        }
    }
    
    public static boolean within(char ch, char a, char b, char c, char d)
    {
        return (ch == a || ch == b || ch == c || ch == d);
    }
    
    public static boolean within(char ch, char a, char b, char c, char d, char e)
    {
        return (ch == a || ch == b || ch == c || ch == d || ch == e);
    }
    
    private boolean matchLiteral(String literal, int length)
    {
        char[] str = literal.toCharArray();
        // Fails without advancing if fewer than length chars remain: "tr" at the end of input
        // leaves 1 char after the t, which is fewer than 3.
        if (_limit - _position < length) return false;
        
        int i = length;
        // Compares from the last char back to the first; _position moves only after a full match.
        while (i-- != 0)
        {
            if (_buffer[_position + i] != str[i])
            {
                return false;
            }
        }
        _position += length;
        return true;
    }
    
    /**
     * One token object is reused by every readToken call, so its fields must be read before the
     * next call.
     */
    private JsonToken _token = new JsonToken();
    private char[] _buffer;
    private int _position;
    private int _limit;
    private String _trueLiteral = Helpers.staticString("rue");
    private String _falseLiteral = Helpers.staticString("alse");
    private String _nullLiteral = Helpers.staticString("ull");
}
