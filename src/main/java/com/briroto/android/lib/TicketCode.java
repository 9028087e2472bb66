package com.briroto.android.lib;

/**
 * Invite codes: 6 to 12 letters and digits, written upper case in dash-separated groups. Six
 * characters ("XXX-XXX") name a request, seven to nine a ticket and ten to twelve a card.
 */
public class TicketCode
{
    /**
     * Returns the code in its standard form, or null if it is not a valid code. Case, spaces and
     * dashes in the input do not matter.
     */
    public static String cleanupInviteCode(String code)
    {
        if (null == code)
        {
            return null;
        }
        StringBuilder chars = new StringBuilder(code.length());
        for (int ii = 0; ii < code.length(); ++ii)
        {
            // Upper-casing comes first, so lower-case letters are kept. Dashes and whitespace are
            // dropped, and any other character rejects the code.
            char c = Character.toUpperCase(code.charAt(ii));
            if (((c >= 'A') && (c <= 'Z')) || ((c >= '0') && (c <= '9')))
            {
                chars.append(c);
            }
            else if ((c != '-') && !Character.isWhitespace(c))
            {
                return null;
            }
        }
        int length = chars.length();
        // The length is counted after separators are removed.
        if ((length < 6) || (length > 12))
        {
            return null;
        }
        // Six characters form two groups of three. Longer codes use groups of four with a shorter
        // last group: "abcdefghij" gives "ABCD-EFGH-IJ" and "abc def" gives "ABC-DEF".
        int group = (6 == length) ? 3 : 4;
        StringBuilder result = new StringBuilder(length + 3);
        for (int ii = 0; ii < length; ++ii)
        {
            if ((ii > 0) && (0 == ii % group))
            {
                result.append('-');
            }
            result.append(chars.charAt(ii));
        }
        return result.toString();
    }

    /**
     * The aspect of a cleaned code (BrirotoConstants.INVITE_ASPECT_*): 2 request, 1 ticket, 3 card,
     * 0 for anything else.
     */
    public static int getInviteAspect(String code)
    {
        if (null == code)
        {
            return 0;
        }
        // Only dashes are stripped here, so pass a cleaned code. Spaces would count toward the
        // length.
        int length = code.replace("-", "").length();
        if (6 == length)
        {
            return 2;
        }
        if ((length >= 7) && (length <= 9))
        {
            return 1;
        }
        if ((length >= 10) && (length <= 12))
        {
            return 3;
        }
        return 0;
    }
}
