/*
 * Holds an app profile's id, name and icon image, and moves them to and from a GPrimitive under
 * the keys "id", "name" and "icon". decode fills the fields, encode writes back only the non-empty
 * ones, and isEqual compares two profiles by id, name and icon URL.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GAppProfile;
import com.briroto.android.api.GImage;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

class AppProfileImpl implements GAppProfile
{
    public AppProfileImpl()
    {
        // Both constructors create the icon, so decode and encode can call icon methods without a
        // null check.
        icon = new CachedImage();
    }

    public AppProfileImpl(String id, String name, String url)
    {
        this.id = id;
        this.name = name;
        icon = new CachedImage(url, null);
    }

    @Override
    public void decode(GPrimitive prim)
    {
        // decode data
        id = prim.getString(Helpers.staticString("id"));
        name = prim.getString(Helpers.staticString("name"));

        // The icon object is kept; only its URL is replaced by the decoded value.
        icon.setUrl(prim.getString(Helpers.staticString("icon")));
    }

    @Override
    public void encode(GPrimitive dest, int format)
    {
        // Empty values are skipped, so a profile with no name encodes with no "name" key; the
        // format argument is not used.
        if (!Helpers.isEmpty(id))
        {
            dest.put(Helpers.staticString("id"), id);
        }

        if (!Helpers.isEmpty(name))
        {
            dest.put(Helpers.staticString("name"), name);
        }

        String iconUrl = icon.getUrl();
        if (!Helpers.isEmpty(iconUrl))
        {
            dest.put(Helpers.staticString("icon"), iconUrl);
        }
    }

    @Override
    public GImage getIcon() {
        return icon;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isEqual(GCommon that)
    {
        AppProfileImpl other = (AppProfileImpl)that;

        if (other == null)
        {
            return false;
        }

        if (!Helpers.safeEquals(id, other.id))
        {
            return false;
        }

        if (!Helpers.safeEquals(name, other.name))
        {
            return false;
        }

        // Icons match when both are null or both have URLs equal by safeEquals; one null and one
        // not is unequal.
        if (icon == null)
        {
            if (other.icon != null)
            {
                return false;
            }
        }
        else if (other.icon == null)
        {
            return false;
        }
        else if (!Helpers.safeEquals(icon.getUrl(), other.icon.getUrl()))
        {
            return false;
        }

        return true;
    }

    private String id;
    private String name;
    private GImagePrivate icon;
}
