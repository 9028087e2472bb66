package app.geo.core;

import android.text.TextUtils;

import com.here.android.mpa.search.DiscoveryRequest;

import java.util.Map;

/**
 * Builds requests for the page links a discovery answer carries.
 */
public final class RequestBuilder {
    private static final RequestBuilder instance = new RequestBuilder();

    private RequestBuilder() {
    }

    public static RequestBuilder getInstance() {
        return instance;
    }

    /**
     * A request for a page URL, sent with the original parameters; null when there is no URL.
     */
    public DiscoveryRequest fromUrl(String url, Map<String, String> params) {
        // A null or empty URL means there is no such page.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        DiscoverySearchTask task = new DiscoverySearchTask(url);
        // The caller's map is assigned as is, so the page is asked for with the same settings.
        task.params = params;
        return DiscoverySearchTask.toRequest(task);
    }
}
