package com.briroto.android.lib;

import com.briroto.android.api.GImage;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Helpers;

/**
 * A person's names, each with its normalized (search) form, company and avatar. Local persons are
 * addressed by uris "person://<id>".
 */
public abstract class AbstractUserTag implements GPerson
{
    protected long id;
    protected String firstName;
    protected String normalizedFirstName;
    protected String lastName;
    protected String normalizedLastName;
    protected String name;
    protected String normalizedName;
    protected String company;
    protected String normalizedCompany;
    protected GImage avatar;

    public AbstractUserTag() {}

    /** Trimmed and lower-cased form used for searching; null stays null. */
    public static String getNormalizedName(String name)
    {
        // For example, "  Ann Lee " becomes "ann lee". toLowerCase() without arguments uses the
        // default locale.
        return (null == name) ? null : name.trim().toLowerCase();
    }

    public static String personSchema()
    {
        return Helpers.staticString("person");
    }

    /** Id of a "person://<id>" uri, or -1. */
    public static long personIdFromUri(GUri uri)
    {
        if ((null == uri) || !personSchema().equalsIgnoreCase(uri.getScheme()))
        {
            return -1;
        }
        String id = uri.getHost();
        if (Helpers.isEmpty(id))
        {
            GArray<String> segments = uri.getSegments();
            id = ((null != segments) && (segments.length() > 0)) ? segments.at(0) : null;
        }
        try
        {
            // Non-numeric ids such as "abc", and numbers beyond the long range, throw
            // NumberFormatException and give -1.
            return Helpers.isEmpty(id) ? -1 : Long.parseLong(id);
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }

    @Override
    public long getId() { return id; }

    @Override
    public String getName() { return name; }

    @Override
    public String getNormalizedName() { return normalizedName; }

    @Override
    public String getFirstName() { return firstName; }

    @Override
    public String getNormalizedFirstName() { return normalizedFirstName; }

    @Override
    public String getLastName() { return lastName; }

    @Override
    public String getNormalizedLastName() { return normalizedLastName; }

    @Override
    public String getCompany() { return company; }

    @Override
    public String getNormalizedCompany() { return normalizedCompany; }

    @Override
    public GImage getAvatar() { return avatar; }

    /**
     * Each tag counts as a single unit.
     */
    @Override
    public int getSpan() { return 1; }
}
