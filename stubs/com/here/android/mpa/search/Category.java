// Stand-in for HERE's Android SDK type com.here.android.mpa.search.Category.
package com.here.android.mpa.search;

public class Category {
    private final String id;
    private final String name;
    private final String iconUrl;

    public Category(String id, String name, String iconUrl) {
        this.id = id;
        this.name = name;
        this.iconUrl = iconUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
