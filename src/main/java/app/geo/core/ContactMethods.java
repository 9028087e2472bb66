/*
 * Groups contact entries into four lists, for email, fax, phone and website, each bound to a Gson
 * name and compared by value. Each list starts empty, and the getters return the stored list
 * itself, so a caller's edits change this object, its equality and its hash.
 */
package app.geo.core;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class ContactMethods {

    @SerializedName("email")
    private List<ContactEntry> emails = new ArrayList<>();
    @SerializedName("fax")
    private List<ContactEntry> faxes = new ArrayList<>();
    @SerializedName("phone")
    private List<ContactEntry> phones = new ArrayList<>();
    @SerializedName("website")
    private List<ContactEntry> websites = new ArrayList<>();

    public final List<ContactEntry> getEmails() {
        return emails;
    }

    public final List<ContactEntry> getFaxes() {
        return faxes;
    }

    public final List<ContactEntry> getPhones() {
        return phones;
    }

    public final List<ContactEntry> getWebsites() {
        return websites;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else {
            ContactMethods other;
            if (o != null) {
                Class otherClass = o.getClass();
                Class ownClass = ContactMethods.class;
                // Only an exact ContactMethods matches; any other class, or null, is unequal.
                if (ownClass.equals(otherClass)) {
                    other = (ContactMethods) o;
                } else {
                    return false;
                }
            } else {
                return false;
            }
            // Lists compare element by element in order through ContactEntry.equals, so the same
            // phones in a different order make two objects unequal; a null list matches only
            // another null list.
            if (emails == null) {
                if (other.emails != null) {
                    return false;
                }
            } else if (!emails.equals(other.emails)) {
                return false;
            }
            if (faxes == null) {
                if (other.faxes != null) {
                    return false;
                }
            } else if (!faxes.equals(other.faxes)) {
                return false;
            }
            if (phones == null) {
                if (other.phones != null) {
                    return false;
                }
            } else if (!phones.equals(other.phones)) {
                return false;
            }
            // All four lists must match for the objects to be equal; the first difference returns
            // false at once.
            if (websites == null) {
                if (other.websites != null) {
                    return false;
                }
            } else if (!websites.equals(other.websites)) {
                return false;
            }

            return true;
        }
    }

    @Override
    public int hashCode() {
        int prime = 31;
        // Uses the same folding with 31 as the other model classes; an empty list hashes to 1, so
        // four empty lists give 31 + 1 = 32, then 993, 30784 and finally 954305.
        int result = 31 + (emails == null ? 0 : emails.hashCode());
        result = prime * result + (faxes == null ? 0 : faxes.hashCode());
        result = prime * result + (phones == null ? 0 : phones.hashCode());
        result = prime * result + (websites == null ? 0 : websites.hashCode());
        return result;
    }
}
