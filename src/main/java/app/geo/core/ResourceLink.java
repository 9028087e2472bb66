/*
 * Describes a link by its href, title, method, type and accepted-types list, all read through Gson
 * names, with value equality over all five fields. The text fields treat null and empty alike when
 * compared.
 */
package app.geo.core;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ResourceLink {

    @SerializedName("href")
    private String href;
    @SerializedName("title")
    private String title;
    @SerializedName("method")
    private String method;
    @SerializedName("type")
    private String type;
    @SerializedName("accept")
    private List<String> accept = new ArrayList<>();

    /**
     * A null text field matches an empty one, but a null accept list matches only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o != null) {
            Class otherClass = o.getClass();
            Class ownClass = ResourceLink.class;
            if (ownClass.equals(otherClass)) {
                ResourceLink other = (ResourceLink) o;
                // The accept list uses List.equals, so the same types in a different order do not
                // match.
                if (accept == null) {
                    if (other.accept != null)
                        return false;
                } else if (!accept.equals(other.accept))
                    return false;
                // Each text field is compared the same way: when this side is null or empty the
                // other side must also be null or empty, and otherwise String.equals decides.
                if (TextUtils.isEmpty(href)) {
                    if (!TextUtils.isEmpty(other.href))
                        return false;
                } else if (!href.equals(other.href))
                    return false;
                if (TextUtils.isEmpty(method)) {
                    if (!TextUtils.isEmpty(other.method))
                        return false;
                } else if (!method.equals(other.method))
                    return false;
                if (TextUtils.isEmpty(title)) {
                    if (!TextUtils.isEmpty(other.title))
                        return false;
                } else if (!title.equals(other.title))
                    return false;
                if (TextUtils.isEmpty(type)) {
                    if (!TextUtils.isEmpty(other.type))
                        return false;
                } else if (!type.equals(other.type))
                    return false;
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        int prime = 31;
        // Folds the five fields with 31 and a seed of 31, hashing accept by List.hashCode, which
        // depends on element order; with every text field null and accept empty the result is 32,
        // then 992, 30752, 953312 and 29552672.
        int result = 31 + (accept == null ? 0 : accept.hashCode());
        result = prime * result + (this.href == null ? 0 : this.href.hashCode());
        result = prime * result + (this.method == null ? 0 : this.method.hashCode());
        result = prime * result + (this.title == null ? 0 : this.title.hashCode());
        result = prime * result + (this.type == null ? 0 : this.type.hashCode());
        return result;
    }
}
