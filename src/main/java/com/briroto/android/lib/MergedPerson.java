/*
 * Presents two GPerson objects as one. Each name and company getter returns the first person's
 * value unless it is null, and otherwise the second's; the avatar follows the same rule. The id
 * always comes from the first person, and the span adds both spans together.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GImage;

/**
 * Two contacts with the same normalized name seen as one: the first one's fields win, the second
 * fills the gaps, and the span counts both.
 */
class MergedPerson implements GPerson
{
    public MergedPerson(GPerson first, GPerson second)
    {
        _first = first;
        _second = second;
    }

    private static String pick(String first, String second)
    {
        // Only null falls through to the second value, so an empty string from the first person
        // still wins.
        return (null != first) ? first : second;
    }

    @Override public long getId() { return _first.getId(); }
    @Override public String getName() { return pick(_first.getName(), _second.getName()); }
    /**
     * Each value and its normalized form are picked separately, so the name and the normalized
     * name of a merged person can come from different people.
     */
    @Override public String getNormalizedName() { return pick(_first.getNormalizedName(), _second.getNormalizedName()); }
    @Override public String getFirstName() { return pick(_first.getFirstName(), _second.getFirstName()); }
    @Override public String getNormalizedFirstName() { return pick(_first.getNormalizedFirstName(), _second.getNormalizedFirstName()); }
    @Override public String getLastName() { return pick(_first.getLastName(), _second.getLastName()); }
    @Override public String getNormalizedLastName() { return pick(_first.getNormalizedLastName(), _second.getNormalizedLastName()); }
    @Override public String getCompany() { return pick(_first.getCompany(), _second.getCompany()); }
    @Override public String getNormalizedCompany() { return pick(_first.getNormalizedCompany(), _second.getNormalizedCompany()); }

    @Override
    public GImage getAvatar()
    {
        GImage avatar = _first.getAvatar();
        return (null != avatar) ? avatar : _second.getAvatar();
    }

    @Override
    public int getSpan()
    {
        // Example: spans of 2 and 3 give 5.
        return _first.getSpan() + _second.getSpan();
    }

    public GPerson getFirst()
    {
        return _first;
    }

    public GPerson getSecond()
    {
        return _second;
    }

    private GPerson _first;
    private GPerson _second;
}
