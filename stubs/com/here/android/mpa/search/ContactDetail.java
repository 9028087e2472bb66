// Stand-in for HERE's Android SDK type com.here.android.mpa.search.ContactDetail.
package com.here.android.mpa.search;

import app.geo.core.ContactEntry;
import app.geo.core.Converter;
import app.geo.core.Factory;

/**
 * One contact of a place (phone, fax, email or website), backed by the parsed ContactEntry.
 */
public class ContactDetail {
    static {
        ContactEntry.setConverters(new Factory<ContactDetail, ContactEntry>() {
            @Override
            public ContactEntry create(ContactDetail detail) {
                return detail.impl;
            }
        }, new Converter<ContactDetail, ContactEntry>() {
            @Override
            public ContactDetail convert(ContactEntry entry) {
                return new ContactDetail(entry);
            }
        });
    }

    private final ContactEntry impl;

    private ContactDetail(ContactEntry impl) {
        this.impl = impl;
    }

    public String getType() {
        return impl.getType();
    }

    public String getLabel() {
        return impl.getLabel();
    }

    public String getValue() {
        return impl.getValue();
    }
}
