/*
 * Keeps a group's branding as a list of defined routes plus a table of named themes. currentTheme
 * chooses which theme every color, image, link and ad accessor forwards to. When currentTheme is
 * null or names no stored theme, getters return null and setters do nothing. update merges a JSON
 * description into this state, replacing only the parts whose keys are present, and toPrimitive
 * writes the state back out with the same top-level keys.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GDefinedRoute;
import com.briroto.android.api.GGroupAd;
import com.briroto.android.api.GImage;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

class GroupBrandingImpl implements GGroupBrandingPrivate
{
    /**
     * getDefinedRoutes hands out this vector itself, so a caller's reference sees the clearing and
     * refilling done by a later update.
     */
    private GVector<GDefinedRoute> definedRoutes;
    /**
     * A key into themes, not a theme object. It can name a theme that does not exist, for example
     * after update sets it from JSON whose themes array lacks that name.
     */
    private String currentTheme;
    private GHashtable<String, GGroupThemePrivate> themes;

    public GroupBrandingImpl()
    {
        definedRoutes = new GVector<GDefinedRoute>();
        currentTheme = null;
        themes = new GHashtable<String, GGroupThemePrivate>();
    }

    /**
     * Resolved on every call, so a change to currentTheme or to the table takes effect on the next
     * accessor with no further bookkeeping.
     */
    private GGroupThemePrivate getCurrentTheme()
    {
        return currentTheme != null ? themes.get(currentTheme) : null;
    }
    /**
     * Points currentTheme at "0" and stores a theme built from a primitive that has only a name,
     * replacing any theme already stored under "0".
     */
    private void addDefaultTheme(GBrirotoPrivate briroto)
    {
        currentTheme = Helpers.staticString("0");
        GPrimitive primitive = CoreFactory.createPrimitive(2);
        primitive.put(Helpers.staticString("name"), currentTheme);
        GroupTheme theme = new GroupTheme(primitive, briroto);
        themes.put(currentTheme, theme);
    }

    /**
     * Like every theme accessor below, this returns null rather than failing when no current theme
     * resolves.
     */
    @Override
    public GArray<GGroupAd> getAds()
    {
        GGroupThemePrivate theme = getCurrentTheme();
        if (theme != null)
        {
            return theme.getAds();
        }
        return null;
    }

    @Override
    public GImage getAvatar()
    {
        GGroupThemePrivate theme = getCurrentTheme();
        if (theme != null)
        {
            return theme.getAvatar();
        }
        return null;
    }

    @Override
    public GArray<GDefinedRoute> getDefinedRoutes()
    {
        return definedRoutes;
    }

    @Override
    public String getHeaderColor()
    {
        GGroupThemePrivate theme = getCurrentTheme();
        if (theme != null)
        {
            return theme.getHeaderColor();
        }
        return null;
    }

    @Override
    public String getHeaderHref()
    {
        GGroupThemePrivate theme = getCurrentTheme();
        if (theme != null)
        {
            return theme.getHeaderHref();
        }
        return null;
    }

    @Override
    public GImage getLogo()
    {
        GGroupThemePrivate theme = getCurrentTheme();
        if (theme != null)
        {
            return theme.getLogo();
        }
        return null;
    }

    @Override
    public String getPrimaryColor()
    {
        GGroupThemePrivate theme = getCurrentTheme();
        if (theme != null)
        {
            return theme.getPrimaryColor();
        }
        return null;
    }

    @Override
    public String getSecondaryColor()
    {
        GGroupThemePrivate theme = getCurrentTheme();
        if (theme != null)
        {
            return theme.getSecondaryColor();
        }
        return null;
    }

    @Override
    public String getTagNickname()
    {
        GGroupThemePrivate theme = getCurrentTheme();
        if (theme != null)
        {
            return theme.getTagNickname();
        }
        return null;
    }

    @Override
    public String getTertiaryColor()
    {
        GGroupThemePrivate theme = getCurrentTheme();
        if (theme != null)
        {
            return theme.getTertiaryColor();
        }
        return null;
    }

    /**
     * Setters forward to the current theme only; with none resolved the value is discarded, not
     * held for a later theme.
     */
    @Override
    public void setAdHref(String adHref)
    {
        GGroupThemePrivate theme = getCurrentTheme();
        if (theme != null)
        {
            theme.setAdHref(adHref);
        }
    }

    @Override
    public void setAdPath(String adPath)
    {
        GGroupThemePrivate theme = getCurrentTheme();
        if (theme != null)
        {
            theme.setAdPath(adPath);
        }
    }

    @Override
    public void setAvatarPath(String avatarPath)
    {
        GGroupThemePrivate theme = getCurrentTheme();
        if (theme != null)
        {
            theme.setAvatarPath(avatarPath);
        }
    }

    /**
     * Stores the caller's vector itself, so a later update clears and refills that same vector.
     */
    @Override
    public void setDefinedRoutes(GVector<GDefinedRoute> definedRoutes)
    {
        this.definedRoutes = definedRoutes;
    }

    @Override
    public void setHeaderColor(String color)
    {
        GGroupThemePrivate theme = getCurrentTheme();
        if (theme != null)
        {
            theme.setHeaderColor(color);
        }
    }

    @Override
    public void setHeaderHref(String link)
    {
        GGroupThemePrivate theme = getCurrentTheme();
        if (theme != null)
        {
            theme.setHeaderHref(link);
        }
    }

    @Override
    public void setLogoPath(String logoPath)
    {
        GGroupThemePrivate theme = getCurrentTheme();
        if (theme != null)
        {
            theme.setLogoPath(logoPath);
        }
    }

    @Override
    public void setPrimaryColor(String primaryColor)
    {
        GGroupThemePrivate theme = getCurrentTheme();
        if (theme != null)
        {
            theme.setPrimaryColor(primaryColor);
        }
    }

    @Override
    public void setSecondaryColor(String secondaryColor)
    {
        GGroupThemePrivate theme = getCurrentTheme();
        if (theme != null)
        {
            theme.setSecondaryColor(secondaryColor);
        }
    }

    @Override
    public void setTagNickname(String tagNickname)
    {
        GGroupThemePrivate theme = getCurrentTheme();
        if (theme != null)
        {
            theme.setTagNickname(tagNickname);
        }
    }

    @Override
    public void setTertiaryColor(String tertiaryColor)
    {
        GGroupThemePrivate theme = getCurrentTheme();
        if (theme != null)
        {
            theme.setTertiaryColor(tertiaryColor);
        }
    }

    @Override
    public GPrimitive toPrimitive()
    {
        // The output mirrors update's input keys: currentTheme, definedRoutes as name/path
        // objects, and themes as an array.
        GPrimitive branding = CoreFactory.createPrimitive(2);
        branding.put(Helpers.staticString("currentTheme"), currentTheme);

        GPrimitive routes = CoreFactory.createPrimitive(1);
        for (int i = 0, length = definedRoutes.size(); i < length; i++) {
            GPrimitive route = CoreFactory.createPrimitive(2);
            GDefinedRoute routeObj = definedRoutes.at(i);
            // The name is written as held, which update has already URL-decoded, while the path
            // passes through unchanged both ways.
            route.put(Helpers.staticString("name"), routeObj.getName());
            route.put(Helpers.staticString("path"), routeObj.getPath());
            routes.put(route);
        }
        branding.put(Helpers.staticString("definedRoutes"), routes);

        GPrimitive themeArray = CoreFactory.createPrimitive(1);
        // Themes come out in the hashtable's enumeration order, not insertion order; their table
        // keys are not written separately, only each theme's own primitive.
        for (Enumeration theKeys = themes.keys(); theKeys.hasMoreElements();)
        {
            String key = (String)theKeys.nextElement();
            GGroupThemePrivate theTheme = themes.get(key);
            themeArray.put(theTheme.toPrimitive());
        }
        branding.put(Helpers.staticString("themes"), themeArray);
        return branding;
    }

    @Override
    public void update(GPrimitive json, GBrirotoPrivate briroto)
    {
        // A null description installs the default theme and changes nothing else, so routes and
        // any other themes remain.
        if (json == null)
        {
            addDefaultTheme(briroto);
            return;
        }
        // currentTheme is taken as given without checking it against themes; a themes section
        // later in the same call may still override it through addDefaultTheme.
        if (json.hasKey(Helpers.staticString("currentTheme")))
        {
            currentTheme = json.getString(Helpers.staticString("currentTheme"));
        }

        if (json.hasKey(Helpers.staticString("definedRoutes")))
        {
            // The old routes are cleared only when this key is present. Each new route is loaded
            // as it is built, then appended in array order.
            GArray<GPrimitive> routes = json.get(Helpers.staticString("definedRoutes")).getArray();
            definedRoutes.removeAllElements();
            for (int i = 0, length = routes.length(); i < length; i++) {
                GPrimitive route = routes.at(i);
                String name = route.getString(Helpers.staticString("name"));
                String path  = route.getString(Helpers.staticString("path"));

                // Route names arrive URL-encoded and are decoded before use, e.g. "Home%20Run"
                // becomes "Home Run"; paths are used as they are.
                String decodedName = Helpers.urlDecode(name);
                GDefinedRoute routeObject = new DefinedRouteImpl(decodedName, path, briroto);
                routeObject.load();
                definedRoutes.addElement(routeObject);
            }
        }
        if (json.hasKey(Helpers.staticString("themes")))
        {

            GArray<GPrimitive> themeArray = json.get(Helpers.staticString("themes")).getArray();
            // The whole table is replaced, not merged. A theme without a "name" is skipped, and a
            // repeated name keeps the last entry.
            themes.clear();
            int length = themeArray.length();
            for (int i = 0; i < length; i++) {
                GPrimitive theme = themeArray.at(i);
                if (theme.hasKey(Helpers.staticString("name")))
                {
                    String themeName = theme.getString(Helpers.staticString("name"));
                    GroupTheme theTheme = new GroupTheme(theme, briroto);
                    themes.put(themeName, theTheme);
                }
            }
            // Ensure at least one theme exists
            if (length == 0)
            {
                addDefaultTheme(briroto);
            }
        }

        return;
    }
}
