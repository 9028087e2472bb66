// Stand-in for HERE's Android SDK type com.here.android.mpa.search.ExtendedAttribute.
package com.here.android.mpa.search;

public class ExtendedAttribute {
    private final String id;
    private final String label;
    private final String text;

    public ExtendedAttribute(String id, String label, String text) {
        this.id = id;
        this.label = label;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getText() {
        return text;
    }
}
