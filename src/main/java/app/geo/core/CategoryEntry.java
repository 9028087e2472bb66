/*
 * Holds one category read from JSON and turns it into the SDK Category, passing id, title and icon
 * through StringUtils.orEmpty. href takes part in equality and hashing but is not passed on.
 */
package app.geo.core;

import com.google.gson.annotations.SerializedName;
import com.here.android.mpa.search.Category;

import java.util.Objects;

class CategoryEntry {
    @SerializedName("id")
    String id;
    @SerializedName("title")
    String title;
    @SerializedName("href")
    String href;
    @SerializedName("icon")
    String icon;

    /**
     * A null entry gives null rather than an empty Category.
     */
    static Category toCategory(CategoryEntry entry) {
        return entry == null ? null : new Category(StringUtils.orEmpty(entry.id), StringUtils.orEmpty(entry.title), StringUtils.orEmpty(entry.icon));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CategoryEntry)) return false;
        CategoryEntry c = (CategoryEntry) o;
        return Objects.equals(id, c.id) && Objects.equals(title, c.title) && Objects.equals(href, c.href) && Objects.equals(icon, c.icon);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, title, href, icon);
    }
}
