/*
 * Holds one labelled contact value (label, value and type) read from JSON through Gson names, and
 * bridges it to the map SDK's ContactDetail through two converters that setConverters installs for
 * the whole process. fromDetail, toDetail and the ContactDetail branch of equals all depend on
 * those converters, so setConverters must run before any of them.
 */
package app.geo.core;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.here.android.mpa.search.ContactDetail;

public final class ContactEntry {

    /**
     * Shared by all instances and null until setConverters is called, so fromDetail throws
     * NullPointerException before then.
     */
    private static Factory<ContactDetail, ContactEntry> fromDetailConverter;
    private static Converter<ContactDetail, ContactEntry> toDetailConverter;

    public static void setConverters(Factory<ContactDetail, ContactEntry> fromDetailConverter, Converter<ContactDetail, ContactEntry> toDetailConverter) {
        ContactEntry.fromDetailConverter = fromDetailConverter;
        ContactEntry.toDetailConverter = toDetailConverter;
    }

    @SerializedName("label")
    private String label;
    @SerializedName("value")
    private String value;
    /**
     * Unlike label and value it carries no SerializedName; package code sets it through setType.
     */
    private String type;

    static {
        ClassRegistry.register(ContactDetail.class);
    }

    /**
     * Each getter passes its field through StringUtils.orEmpty rather than returning it directly.
     */
    public final String getLabel() {
        return StringUtils.orEmpty(label);
    }
    public final String getType() {
        return StringUtils.orEmpty(type);
    }
    public final String getValue() {
        return StringUtils.orEmpty(value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null) {
            ContactEntry other;
            // The class must match exactly; a ContactDetail is first converted with fromDetail so
            // that an entry can compare equal to the SDK object.
            if (ContactEntry.class.equals(o.getClass())) {
                other = (ContactEntry) o;
            } else if (ContactDetail.class.equals(o.getClass())) {
                other = fromDetail((ContactDetail) o);
            } else {
                return false;
            }
            // Label and value treat null and empty as equal, but type is compared strictly, so a
            // null type differs from an empty one.
            if (TextUtils.isEmpty(label)) {
                if (!TextUtils.isEmpty(other.label)) {
                    return false;
                }
            } else if (!label.equals(other.label)) {
                return false;
            }
            if (type == null) {
                if (other.type != null) {
                    return false;
                }
            } else if (!type.equals(other.type)) {
                return false;
            }
            if (TextUtils.isEmpty(value)) {
                if (!TextUtils.isEmpty(other.value)) {
                    return false;
                }
            } else if (!value.equals(other.value)) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int prime = 31;
        // Folds the three fields with multiplier 31 from a seed of 31, a null field counting 0;
        // with all three null the result is 31 * 31 * 31 = 29791.
        int result = 31 + (label == null ? 0 : label.hashCode());
        result = prime * result + (type == null ? 0 : type.hashCode());
        result = prime * result + (value == null ? 0 : value.hashCode());
        return result;
    }

    static ContactEntry fromDetail(ContactDetail contactDetail) {
        return fromDetailConverter.create(contactDetail);
    }

    static ContactDetail toDetail(ContactEntry contactEntry) {
        // A null entry yields null without touching the converter.
        return contactEntry != null ? toDetailConverter.convert(contactEntry) : null;
    }

    void setType(String type) {
        this.type = type;
    }
}
