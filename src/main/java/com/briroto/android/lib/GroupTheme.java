/*
 * Theme for a group. The constructor reads an optional name, palette colours, avatar, default tag
 * nickname, header and ad carousel from a primitive. Each image is wrapped in a CachedImage,
 * attached to the session's image cache and loaded at once. Setters change single parts, and
 * toPrimitive writes the current state back in the same key layout. Image paths read by the
 * constructor first pass through encodeImagePath, while paths given to the setters are used
 * exactly as passed.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GGroupAd;
import com.briroto.android.api.GImage;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

class GroupTheme implements GGroupThemePrivate
{
    //
    // Internal data
    //
    private GImageCachePrivate imageCache;

    private String primaryColor;
    private String secondaryColor;
    private String tertiaryColor;
    private String headerHref;
    private String headerColor;
    private String tagNickname;
    private String name;

    private GVector<GGroupAd> ads;
    private GImagePrivate logo;
    private GImagePrivate avatar;

    //
    // Constructor
    //
    public GroupTheme(GPrimitive primitive, GBrirotoPrivate briroto)
    {
        // Kept so that images created later by the setters use the same cache as the constructor's
        // images.
        imageCache = briroto.getImageCachePrivate();
        // Starts empty and is never null, so getAds, the setters and toPrimitive all work when the
        // source has no carousel.
        ads = new GVector<GGroupAd>();

        // Pick out the theme name
        name = primitive.getString(Helpers.staticString("name"));

        // Pick out the primary, secondary and tertiary colors
        GPrimitive palette;
        // Every section is optional: a missing palette leaves all three colours null, and the same
        // holds for each later section.
        palette = primitive.get(Helpers.staticString("palette"));
        if (null != palette)
        {
            primaryColor = palette.getString(Helpers.staticString("primary"));
            secondaryColor = palette.getString(Helpers.staticString("secondary"));
            tertiaryColor = palette.getString(Helpers.staticString("tertiary"));
        }
        // The avatar image
        GPrimitive avatarPrim;
        avatarPrim = primitive.get(Helpers.staticString("avatar"));
        if (null != avatarPrim)
        {
            String path;
            path = avatarPrim.getString(Helpers.staticString("default"));
            if (null != path)
            {
                // Built only when "avatar.default" is present, so otherwise getAvatar returns
                // null. The cache is attached before load, which is the order used for every image
                // in this class.
                avatar = new CachedImage(encodeImagePath(path), null);
                avatar.attachCache(imageCache);
                avatar.load();
            }
        }
        // The default tag name for the group
        GPrimitive tagNamePrim;
        tagNamePrim = primitive.get(Helpers.staticString("userName"));
        if (null != tagNamePrim)
        {
            // The nickname is read from "userName.default", not from a key of its own.
            tagNickname = tagNamePrim.getString(Helpers.staticString("default"));
        }
        // The header attributes (href, background color)
        GPrimitive header;
        header = primitive.get(Helpers.staticString("header"));
        if (null != header)
        {
            headerHref = header.getString(Helpers.staticString("href"));
            // The header colour comes from the "background" key, which toPrimitive writes back
            // under the same name.
            headerColor = header.getString(Helpers.staticString("background"));

            // We can also add a logo, if it's specified
            String path;
            path = header.getString(Helpers.staticString("logo"));
            if (null != path)
            {
                logo = new CachedImage(encodeImagePath(path), null);
                logo.attachCache(imageCache);
                logo.load();
            }
        }
        // One or multiple ads
        GPrimitive carousel;
        carousel = primitive.get(Helpers.staticString("adCarousel"));
        if (null != carousel)
        {
            GPrimitive adsNode = carousel.get(Helpers.staticString("ads"));
            // Ads are parsed only when "ads" is an array; any other shape leaves the ad list
            // empty.
            if (null != adsNode && adsNode.isArray())
            {
                // Pull out each ad with its link and image
                GArray<GPrimitive> items = adsNode.getArray();
                for (int ii = 0, length = items.length(); ii < length; ++ii)
                {
                    // Pick out the details for this ad
                    GPrimitive theme = items.at(ii);
                    String link = theme.getString(Helpers.staticString("href"));
                    String imagePath = theme.getString(Helpers.staticString("image"));

                    // Create its image
                    CachedImage image = null;
                    // An ad without an image path still gets an entry with a null image, so each
                    // array element gives exactly one ad, in array order.
                    if (null != imagePath)
                    {
                        image = new CachedImage(encodeImagePath(imagePath), null);
                        image.attachCache(imageCache);
                        image.load();
                    }

                    // And create the ad and keep track of it
                    GGroupAd ad = new GroupAdImpl(link, image);
                    ads.addElement(ad);
                }
            }
        }
    }

    /**
    * URL-encodes the last path segment unless it already holds encoded characters
    */
    private String encodeImagePath(String in)
    {
        // A null path passes straight through as null.
        if (null == in)
        {
            return null;
        }
        // lastIndexOf gives -1 when there is no slash, so slash becomes 0 and the path is returned
        // unchanged. For "a/b c.png", slash is 2 and only "b c.png" is considered.
        int slash = in.lastIndexOf('/') + 1;
        if (slash > 0)
        {
            String name = Helpers.substr(in, slash);
            if (null != name)
            {
                String original = name;
                // If decoding changes the segment, it already held escapes and is kept as is:
                // "b%20c.png" decodes to "b c.png", so it is not encoded twice. "b c.png" decodes
                // to itself, so it gets encoded.
                String decoded = Helpers.urlDecode(name);
                if (decoded.equals(original))
                {
                    // no decoding was needed so encode
                    name = Helpers.urlEncode(name);
                }
            }
            in = Helpers.substrlen(in, 0, slash) + name;
        }
        return in;
    }

    //
    // GGroupTheme interface
    //
    public String getName()
    {
        return (name);
    }

    public String getTagNickname()
    {
        return (tagNickname);
    }

    /**
     * Returns the same vector that the setters change, so a caller holding it sees later ad
     * replacements.
     */
    public GArray<GGroupAd> getAds()
    {
        return (ads);
    }

    public GImage getAvatar()
    {
        return (avatar);
    }

    public GImage getLogo()
    {
        return (logo);
    }

    public String getHeaderHref()
    {
        return (headerHref);
    }

    public String getHeaderColor()
    {
        return (headerColor);
    }

    public String getPrimaryColor()
    {
        return (primaryColor);
    }

    public String getSecondaryColor()
    {
        return (secondaryColor);
    }

    public String getTertiaryColor()
    {
        return (tertiaryColor);
    }

    public GPrimitive toPrimitive()
    {
        GPrimitive group = CoreFactory.createPrimitive(2);
        // Generate the group name
        group.put(Helpers.staticString("name"), name);

        // Generate palette information
        GPrimitive palette = CoreFactory.createPrimitive(2);
        // The palette, userName and header sections are always written, even for values never set.
        // The avatar and logo are written only when their image has a URL.
        palette.put(Helpers.staticString("primary"), primaryColor);
        palette.put(Helpers.staticString("secondary"), secondaryColor);
        palette.put(Helpers.staticString("tertiary"), tertiaryColor);
        group.put(Helpers.staticString("palette"), palette);

        // An avatar whose URL is null is left out entirely rather than written as an empty asset.
        if (null != avatar && null != avatar.getUrl())
        {
            GPrimitive avatarAsset = CoreFactory.createPrimitive(2);
            avatarAsset.put(Helpers.staticString("default"), avatar.getUrl());
            group.put(Helpers.staticString("avatar"), avatarAsset);
        }

        // The default tag name for the group
        GPrimitive tagNamePrim = CoreFactory.createPrimitive(2);
        tagNamePrim.put(Helpers.staticString("default"), tagNickname);
        group.put(Helpers.staticString("userName"), tagNamePrim);

        // The header attributes (href, background color)
        GPrimitive header = CoreFactory.createPrimitive(2);
        header.put(Helpers.staticString("background"), headerColor);
        header.put(Helpers.staticString("href"), headerHref);
        // We can also add a logo, if it's specified
        if (null != logo && null != logo.getUrl())
        {
            header.put(Helpers.staticString("logo"), logo.getUrl());
        }
        group.put(Helpers.staticString("header"), header);

        // One or multiple ads
        GPrimitive carousel = CoreFactory.createPrimitive(2);
        GPrimitive adsNode = CoreFactory.createPrimitive(1);
        // Each ad becomes one node in the array. Its href is left out when the link is empty, and
        // its image is left out when there is no image.
        int length = ads.size();
        for (int ii = 0; ii < length; ++ii)
        {
            GGroupAd theme = ads.at(ii);
            // Add the ad's link and image where present
            GPrimitive adNode = CoreFactory.createPrimitive(2);
            if (!Helpers.isEmpty(theme.getLink()))
            {
                adNode.put(Helpers.staticString("href"), theme.getLink());
            }
            if (null != theme.getImage())
            {
                adNode.put(Helpers.staticString("image"), theme.getImage().getUrl());
            }
            adsNode.put(adNode);
        }
        // The carousel is always written, with an empty ads array when there are no ads.
        carousel.put(Helpers.staticString("ads"), adsNode);
        group.put(Helpers.staticString("adCarousel"), carousel);

        return (group);
    }

    //
    // Setters
    //
    public void setAdHref(String link)
    {
        // Create the ad, or replace the first one with the new link
        if (0 == ads.size())
        {
            // With no ads yet, the link starts a new ad with no image.
            GroupAdImpl ad = new GroupAdImpl(link, null);
            ads.addElement(ad);
        }
        else
        {
            GGroupAd oldAd = ads.at(0);
            GroupAdImpl newAd = new GroupAdImpl(link, (GImagePrivate)oldAd.getImage());
            // The replacement is appended at the end, not put back at index 0. So with ads [A, B]
            // the result is [B, A'], and the next call then changes B instead.
            ads.removeElementAt(0);
            ads.addElement(newAd);
        }
    }

    public void setAdPath(String path)
    {
        // Load the image
        GImagePrivate image = new CachedImage(path, null);
        // Unlike the constructor, the path is not passed through encodeImagePath.
        image.attachCache(imageCache);
        image.load();

        // Create the ad, or replace the first one with the new image
        if (0 == ads.size())
        {
            GroupAdImpl ad = new GroupAdImpl(null, image);
            ads.addElement(ad);
        }
        else
        {
            GGroupAd oldAd = ads.at(0);
            // The first ad's link is kept and only its image is replaced; the same move to the end
            // as in setAdHref applies.
            GroupAdImpl newAd = new GroupAdImpl(oldAd.getLink(), image);
            ads.removeElementAt(0);
            ads.addElement(newAd);
        }
    }

    public void setAvatarPath(String path)
    {
        // Replaces any earlier avatar with a fresh cached image; the path is not encoded here.
        avatar = new CachedImage(path, null);
        avatar.attachCache(imageCache);
        avatar.load();
    }

    public void setHeaderColor(String color)
    {
        headerColor = color;
    }

    public void setHeaderHref(String href)
    {
        headerHref = href;
    }

    public void setLogoPath(String path)
    {
        // Replaces the logo in the same way, and toPrimitive then writes this image's URL under
        // "header.logo".
        logo = new CachedImage(path, null);
        logo.attachCache(imageCache);
        logo.load();
    }

    public void setPrimaryColor(String color)
    {
        primaryColor = color;
    }

    public void setSecondaryColor(String color)
    {
        secondaryColor = color;
    }

    public void setTagNickname(String tagName)
    {
        tagNickname = tagName;
    }

    public void setTertiaryColor(String color)
    {
        tertiaryColor = color;
    }
}
