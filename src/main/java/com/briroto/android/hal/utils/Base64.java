package com.briroto.android.hal.utils;

/**
 * Base64 text for byte arrays. Options for encoding: BREAK_LINES wraps the text every 76 chars,
 * URL_SAFE uses '-' and '_' for '+' and '/'. Decoding accepts both alphabets and skips line
 * breaks and other whitespace.
 */
public class Base64
{
    public static final int NO_OPTIONS  = 0;
    public static final int BREAK_LINES = 8;
    public static final int URL_SAFE    = 16;

    /**
     * A null array gives null.
     */
    public static String encodeBytes(byte[] data, int options)
    {
        return (data == null) ? null : encode(data, data.length, options);
    }

    /**
     * Encodes the first length bytes of data.
     */
    public static String encode(byte[] data, int length, int options)
    {
        if (data == null)
        {
            return null;
        }
        // URL_SAFE takes precedence. The URL encoder never wraps lines, so BREAK_LINES is then
        // applied by hand below. The MIME encoder wraps at 76 characters with CRLF.
        java.util.Base64.Encoder encoder = ((options & URL_SAFE) != 0) ? java.util.Base64.getUrlEncoder()
                : ((options & BREAK_LINES) != 0) ? java.util.Base64.getMimeEncoder() : java.util.Base64.getEncoder();
        byte[] bytes = data;
        // length must be between 0 and data.length, or arraycopy throws. A shorter length encodes
        // only the prefix.
        if (length != data.length)
        {
            bytes = new byte[length];
            System.arraycopy(data, 0, bytes, 0, length);
        }
        String text = encoder.encodeToString(bytes);
        if ((options & URL_SAFE) != 0 && (options & BREAK_LINES) != 0)
        {
            // The capacity allows 2 characters per full 76-character line. For example, 200
            // characters get 2 breaks, giving 204.
            StringBuilder sb = new StringBuilder(text.length() + text.length() / 76 * 2);
            for (int i = 0; i < text.length(); i += 76)
            {
                if (i > 0)
                {
                    sb.append("\r\n");
                }
                sb.append(text, i, Math.min(i + 76, text.length()));
            }
            text = sb.toString();
        }
        return text;
    }

    /**
     * The bytes of the text; null when it is not valid Base64.
     */
    public static byte[] decode(String text)
    {
        if (text == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); ++i)
        {
            char c = text.charAt(i);
            if (c == '-')
            {
                sb.append('+');
            }
            else if (c == '_')
            {
                sb.append('/');
            }
            else if (!Character.isWhitespace(c))
            {
                sb.append(c);
            }
        }
        // Restores padding that was left off. For example, 6 characters get two '=' to make 8. A
        // length of 4n+1 stays invalid and gives null.
        while (sb.length() % 4 != 0)
        {
            sb.append('=');
        }
        try
        {
            // The URL-safe characters were mapped to the standard alphabet above, so the basic
            // decoder handles both.
            return java.util.Base64.getDecoder().decode(sb.toString());
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }
}
