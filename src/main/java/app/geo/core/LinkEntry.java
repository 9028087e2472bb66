/*
 * Gson fills the five link fields from JSON, and the static helpers turn an entry into one of
 * three SDK link types. All three helpers wrap the same RequestCardTicketTask built from these
 * fields, so they differ only in the wrapper class. A null entry gives a null link. equals and
 * hashCode compare all five fields, so two entries parsed from identical JSON are equal.
 */
package app.geo.core;

import com.google.gson.annotations.SerializedName;
import com.here.android.mpa.search.DiscoveryLink;
import com.here.android.mpa.search.ReportingLink;
import com.here.android.mpa.search.SupplierLink;
import app.geo.core.search.data.RequestCardTicketTask;

import java.util.Objects;

/**
 * A link as read from JSON: target, title, type, id and icon.
 */
class LinkEntry {
    @SerializedName("href")
    String href;
    @SerializedName("title")
    String title;
    @SerializedName("type")
    String type;
    @SerializedName("id")
    String id;
    @SerializedName("icon")
    String icon;

    /**
     * A new data object is built on every call, so links made from the same entry do not share one
     * instance.
     */
    private RequestCardTicketTask data() {
        // The arguments go in the order id, title, href, type, icon, which is not the field order;
        // keep this order if either side changes.
        return new RequestCardTicketTask(id, title, href, type, icon);
    }

    /**
     * A null entry gives null instead of a link with empty fields, so a link missing from the JSON
     * stays missing.
     */
    static DiscoveryLink toDiscoveryLink(LinkEntry entry) {
        return entry == null ? null : new DiscoveryLink(entry.data());
    }

    static ReportingLink toReportingLink(LinkEntry entry) {
        return entry == null ? null : new ReportingLink(entry.data());
    }

    static SupplierLink toSupplierLink(LinkEntry entry) {
        return entry == null ? null : new SupplierLink(entry.data());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LinkEntry)) return false;
        LinkEntry l = (LinkEntry) o;
        // Every field goes through Objects.equals, so two entries that both lack, say, an icon
        // still compare equal.
        return Objects.equals(href, l.href) && Objects.equals(title, l.title) && Objects.equals(type, l.type)
                && Objects.equals(id, l.id) && Objects.equals(icon, l.icon);
    }

    @Override
    public int hashCode() {
        return Objects.hash(href, title, type, id, icon);
    }
}
