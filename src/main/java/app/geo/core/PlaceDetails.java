/*
 * Place-details record filled by Gson from JSON fields. Its getters turn the raw entries into HERE
 * search types: categories, links, media pages, contacts, alternative names and extended
 * attributes. Conversion between this record and a HERE Place goes through two static converters,
 * which setConverters must install before fromPlace, a non-null toPlace, or equals against a Place
 * is used. Several getters write into the stored entries (contact type, attribute key) before
 * converting them. equals and hashCode cover every field except references.
 */
package app.geo.core;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;
import com.here.android.mpa.search.Category;
import com.here.android.mpa.search.ContactDetail;
import com.here.android.mpa.search.DiscoveryLink;
import com.here.android.mpa.search.EditorialMedia;
import com.here.android.mpa.search.ExtendedAttribute;
import com.here.android.mpa.search.ImageMedia;
import com.here.android.mpa.search.Location;
import com.here.android.mpa.search.Media;
import com.here.android.mpa.search.MediaCollectionPage;
import com.here.android.mpa.search.Place;
import com.here.android.mpa.search.RatingMedia;
import com.here.android.mpa.search.Ratings;
import com.here.android.mpa.search.ReportingLink;
import com.here.android.mpa.search.ReviewMedia;
import com.here.android.mpa.search.SupplierLink;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PlaceDetails {
    /**
     * Flat key/value pairs; getAlternativeNames groups them by key.
     */
    @SerializedName("alternativeNames")
    private List<AlternativeName> alternativeNames = new ArrayList();
    @SerializedName("attribution")
    private String attribution;
    @SerializedName("categories")
    private List<CategoryEntry> categories;
    @SerializedName("contacts")
    private ContactMethods contacts;
    /**
     * Attribute entries keyed by attribute name; getExtendedAttributes copies each key into its
     * entry.
     */
    @SerializedName("extended")
    private Map<String, ExtendedAttributeEntry> extended = new LinkedTreeMap();
    @SerializedName("icon")
    private String icon;
    @SerializedName("location")
    private LocationEntry location;
    @SerializedName("media")
    private MediaGroup media;
    @SerializedName("name")
    private String name;
    @SerializedName("placeId")
    private String placeId;
    /**
     * Keyed by reference name and read through getReferenceValues and getReferenceText.
     */
    @SerializedName("references")
    private Map<String, ReferenceEntry> references = new LinkedTreeMap();
    /**
     * Converted one by one into DiscoveryLinks by getDiscoveryLinks.
     */
    @SerializedName("related")
    private Map<String, LinkEntry> related = new LinkedTreeMap();
    @SerializedName("report")
    private LinkEntry report;
    @SerializedName("supplier")
    private LinkEntry supplier;
    @SerializedName("via")
    private LinkEntry via;
    @SerializedName("view")
    private String view;

    static {
        // Runs once, when this class is first initialized.
        ClassRegistry.register(Place.class);
    }

    /**
     * Stays null until setConverters runs.
     */
    private static Factory<Place, PlaceDetails> placeToDetails;
    private static Converter<Place, PlaceDetails> detailsToPlace;

    /**
     * Replaces both converters together. It must run before any conversion, because neither
     * converter has a fallback.
     */
    public static void setConverters(Factory<Place, PlaceDetails> toDetails, Converter<Place, PlaceDetails> toPlace) {
        placeToDetails = toDetails;
        detailsToPlace = toPlace;
    }

    /**
     * Unlike toPlace, this has no null guard, so the factory receives whatever it is given.
     */
    static PlaceDetails fromPlace(Place place) {
        return placeToDetails.create(place);
    }

    /**
     * A null argument yields null without touching the converter.
     */
    static Place toPlace(PlaceDetails places) {
        if (places != null) {
            return detailsToPlace.convert(places);
        }
        return null;
    }

    public final String getView() {
        return StringUtils.orEmpty(this.view);
    }

    /**
     * A missing categories list yields an empty result, never null.
     */
    public final List<Category> getCategories() {
        List<Category> categories2 = new ArrayList<>();
        if (this.categories != null) {
            for (CategoryEntry categoryEntry : this.categories) {
                categories2.add(CategoryEntry.toCategory(categoryEntry));
            }
        }
        return categories2;
    }

    public final Location getLocation() {
        return LocationEntry.toLocation(this.location);
    }

    /**
     * Builds a new map each time. Gson's LinkedTreeMap iterates in insertion order, so the links
     * keep the order of the related entries.
     */
    public final Map<String, DiscoveryLink> getDiscoveryLinks() {
        Map<String, DiscoveryLink> links = new LinkedTreeMap<>();
        if (this.related != null) {
            for (Map.Entry<String, LinkEntry> entry : this.related.entrySet()) {
                links.put(entry.getKey(), LinkEntry.toDiscoveryLink(entry.getValue()));
            }
        }
        return links;
    }

    public final String getIcon() {
        return StringUtils.orEmpty(this.icon);
    }

    /**
     * The media-page getters return null when there is no media group, whereas the list getters
     * return empty lists.
     */
    public final MediaCollectionPage<ImageMedia> getImageMedia() {
        if (this.media != null) {
            return MediaPage.wrap(this.media.images());
        }
        return null;
    }

    public final MediaCollectionPage<EditorialMedia> getEditorialMedia() {
        if (this.media != null) {
            return MediaPage.wrap(this.media.editorial());
        }
        return null;
    }

    public final MediaCollectionPage<RatingMedia> getRatingMedia() {
        if (this.media != null) {
            return MediaPage.wrap(this.media.ratings());
        }
        return null;
    }

    /**
     * Starts from a default of count 0 and average 0.0. It returns the count and average of the
     * first rating item from the "here" supplier. For example, items from supplier "x" (5 ratings)
     * and "here" (12 ratings, average 4.1) yield 12 and 4.1. With no matching item, or no media or
     * rating page, the default is returned.
     */
    public Ratings getRatings() {
        Ratings ratings = RatingsData.toRatings(new RatingsData(0, 0.0d));
        if (this.media == null)
            return ratings;

        MediaPage page = this.media.ratings();
        if (page == null)
            return ratings;

        // The page is raw-typed, so its items are cast to a list of Media here.
        for (Media media: (List<Media>) page.getItems()) {
            if (media instanceof RatingMedia) {
                RatingMedia media2 = (RatingMedia) media;
                SupplierLink supplier = media.getSupplier();
                // matches needs the whole id to match the pattern, which has no special
                // characters. Only an id of exactly "here" passes; "here-maps" does not.
                if (supplier != null && supplier.getId().matches("here")) {
                    return RatingsData.toRatings(new RatingsData(media2.getCount(), media2.getAverage()));
                }
            }
        }

        return ratings;
    }

    public final MediaCollectionPage<ReviewMedia> getReviewMedia() {
        if (this.media != null) {
            return MediaPage.wrap(this.media.reviews());
        }
        return null;
    }

    public final String getName() {
        return StringUtils.orEmpty(this.name);
    }

    public final String getPlaceId() {
        return StringUtils.orEmpty(this.placeId);
    }

    public final SupplierLink getSupplier() {
        return LinkEntry.toSupplierLink(this.supplier);
    }

    public final ReportingLink getReport() {
        return LinkEntry.toReportingLink(this.report);
    }

    public final String getAttribution() {
        return StringUtils.orEmpty(this.attribution);
    }

    /**
     * The output lists emails, then faxes, phones and websites. Each stored entry has its type
     * overwritten before conversion, so an entry's type reflects the last list it was read from.
     */
    public final List<ContactDetail> getContacts() {
        List<ContactDetail> details = new ArrayList<>();
        if (this.contacts != null) {
            for (ContactEntry contactEntry : this.contacts.getEmails()) {
                contactEntry.setType("email");
                details.add(ContactEntry.toDetail(contactEntry));
            }
            for (ContactEntry contactEntry2 : this.contacts.getFaxes()) {
                contactEntry2.setType("fax");
                details.add(ContactEntry.toDetail(contactEntry2));
            }
            for (ContactEntry contactEntry3 : this.contacts.getPhones()) {
                contactEntry3.setType("phone");
                details.add(ContactEntry.toDetail(contactEntry3));
            }
            for (ContactEntry contactEntry4 : this.contacts.getWebsites()) {
                contactEntry4.setType("website");
                details.add(ContactEntry.toDetail(contactEntry4));
            }
        }
        return details;
    }

    /**
     * Groups values under their key in first-seen order. For example, (en,A), (de,B), (en,C) gives
     * {en:[A,C], de:[B]}. Duplicate values are kept.
     */
    public final Map<String, List<String>> getAlternativeNames() {
        Map<String, List<String>> names = new LinkedTreeMap<>();
        if (this.alternativeNames != null) {
            for (AlternativeName alternativeName : this.alternativeNames) {
                List<String> values = names.get(alternativeName.getKey());
                if (values == null) {
                    values = new ArrayList<>();
                }
                values.add(alternativeName.getValue());
                // The put matters only for a key's first value; later puts store the same list
                // again.
                names.put(alternativeName.getKey(), values);
            }
        }
        return names;
    }

    /**
     * Entries keyed "transitLines" or "departures" are left out; all others are converted in map
     * order.
     */
    public final List<ExtendedAttribute> getExtendedAttributes() {
        List<ExtendedAttribute> atts = new ArrayList<>();
        if (this.extended != null) {
            for (Map.Entry<String, ExtendedAttributeEntry> entry : this.extended.entrySet()) {
                String key = entry.getKey();
                ExtendedAttributeEntry value = entry.getValue();
                // The key is written into the stored entry before the filter, so skipped entries
                // are updated too.
                value.setKey(key);
                if (!key.contentEquals("transitLines") && !key.contentEquals("departures")) {
                    atts.add(ExtendedAttributeEntry.toExtendedAttribute(value));
                }
            }
        }
        return atts;
    }

    /**
     * Returns an empty list for a missing key. Otherwise it returns whatever list the entry itself
     * holds.
     */
    public final List<String> getReferenceValues(String key) {
        if (this.references == null || !this.references.containsKey(key)) {
            return new ArrayList<>();
        }
        return this.references.get(key).getValues();
    }

    /**
     * A missing key gives the empty string rather than null.
     */
    public final String getReferenceText(String key) {
        if (this.references != null && this.references.containsKey(key)) {
            return this.references.get(key).getText();
        }
        return "";
    }

    @Override
    public int hashCode() {
        // An empty string hashes to 0, the same as null. This keeps hashCode consistent with
        // equals, which treats null and empty strings alike.
        int result = 31 + (this.alternativeNames == null ? 0 : this.alternativeNames.hashCode());
        result = 31 * result + (this.attribution == null ? 0 : this.attribution.hashCode());
        result = 31 * result + (this.categories == null ? 0 : this.categories.hashCode());
        result = 31 * result + (this.contacts == null ? 0 : this.contacts.hashCode());
        result = 31 * result + (this.extended == null ? 0 : this.extended.hashCode());
        result = 31 * result + (this.icon == null ? 0 : this.icon.hashCode());
        result = 31 * result + (this.location == null ? 0 : this.location.hashCode());
        result = 31 * result + (this.media == null ? 0 : this.media.hashCode());
        result = 31 * result + (this.name == null ? 0 : this.name.hashCode());
        result = 31 * result + (this.placeId == null ? 0 : this.placeId.hashCode());
        result = 31 * result + (this.related == null ? 0 : this.related.hashCode());
        result = 31 * result + (this.report == null ? 0 : this.report.hashCode());
        result = 31 * result + (this.supplier == null ? 0 : this.supplier.hashCode());
        result = 31 * result + (this.via == null ? 0 : this.via.hashCode());
        result = 31 * result + (this.view == null ? 0 : this.view.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares field by field. The reference map is not compared, matching hashCode.
        if (PlaceDetails.class == obj.getClass()) {
            PlaceDetails details = (PlaceDetails) obj;
            if (this.alternativeNames == null) {
                if (details.alternativeNames != null) {
                    return false;
                }
            } else if (!this.alternativeNames.equals(details.alternativeNames)) {
                return false;
            }
            // A null string here counts as equal to an empty one on the other side, in either
            // direction.
            if (TextUtils.isEmpty(this.attribution)) {
                if (!TextUtils.isEmpty(details.attribution)) {
                    return false;
                }
            } else if (!this.attribution.equals(details.attribution)) {
                return false;
            }
            if (this.categories == null) {
                if (details.categories != null) {
                    return false;
                }
            } else if (!this.categories.equals(details.categories)) {
                return false;
            }
            if (this.contacts == null) {
                if (details.contacts != null) {
                    return false;
                }
            } else if (!this.contacts.equals(details.contacts)) {
                return false;
            }
            if (this.extended == null) {
                if (details.extended != null) {
                    return false;
                }
            } else if (!this.extended.equals(details.extended)) {
                return false;
            }
            if (TextUtils.isEmpty(this.icon)) {
                if (!TextUtils.isEmpty(details.icon)) {
                    return false;
                }
            } else if (!this.icon.equals(details.icon)) {
                return false;
            }
            if (this.location == null) {
                if (details.location != null) {
                    return false;
                }
            } else if (!this.location.equals(details.location)) {
                return false;
            }
            if (this.media == null) {
                if (details.media != null) {
                    return false;
                }
            } else if (!this.media.equals(details.media)) {
                return false;
            }
            if (TextUtils.isEmpty(this.name)) {
                if (!TextUtils.isEmpty(details.name)) {
                    return false;
                }
            } else if (!this.name.equals(details.name)) {
                return false;
            }
            if (TextUtils.isEmpty(this.placeId)) {
                if (!TextUtils.isEmpty(details.placeId)) {
                    return false;
                }
            } else if (!this.placeId.equals(details.placeId)) {
                return false;
            }
            if (this.related == null) {
                if (details.related != null) {
                    return false;
                }
            } else if (!this.related.equals(details.related)) {
                return false;
            }
            if (this.report == null) {
                if (details.report != null) {
                    return false;
                }
            } else if (!this.report.equals(details.report)) {
                return false;
            }
            if (this.supplier == null) {
                if (details.supplier != null) {
                    return false;
                }
            } else if (!this.supplier.equals(details.supplier)) {
                return false;
            }
            if (this.via == null) {
                if (details.via != null) {
                    return false;
                }
            } else if (!this.via.equals(details.via)) {
                return false;
            }
            if (TextUtils.isEmpty(this.view)) {
                if (!TextUtils.isEmpty(details.view)) {
                    return false;
                }
            } else if (!this.view.equals(details.view)) {
                return false;
            }
            return true;
        } else if (Place.class != obj.getClass()) {
            return false;
        } else {
            // A Place is converted with fromPlace and then compared field by field, so this branch
            // needs the converters to be set.
            return equals(fromPlace((Place) obj));
        }
    }
}
