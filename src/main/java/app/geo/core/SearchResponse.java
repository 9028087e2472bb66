/*
 * Gson-mapped search response that pairs a DiscoveryPage with a SearchLink. getPage converts the
 * page to the SDK's DiscoveryResultPage through DiscoveryPage.toPage. equals also accepts a
 * DiscoveryResult, which is converted through the static factory before both fields are compared.
 */
package app.geo.core;

import com.google.gson.annotations.SerializedName;
import com.here.android.mpa.search.DiscoveryResult;
import com.here.android.mpa.search.DiscoveryResultPage;

public class SearchResponse {

	static {
		ClassRegistry.register(DiscoveryResult.class);
	}

	/**
	 * Factory behind fromResult; equals checks it for null first, while fromResult uses it
	 * directly.
	 */
	private static Factory<DiscoveryResult, SearchResponse> pageCache;

	@SerializedName("results")
	private DiscoveryPage results;

	@SerializedName("search")
	private SearchLink search;

	static SearchResponse fromResult(final DiscoveryResult result) {
		return pageCache.create(result);
	}

	/**
	 * Null results give a null page.
	 */
	public final DiscoveryResultPage getPage() {
		return DiscoveryPage.toPage(results);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		SearchResponse other;
		Class<?> $class = obj.getClass();
		if (SearchResponse.class == $class) {
			other = (SearchResponse) obj;
		} else {
			$class = obj.getClass();
			// Without a registered converter, no DiscoveryResult is equal.
			if (DiscoveryResult.class != $class || pageCache == null) {
				return false;
			}

			final DiscoveryResult result = (DiscoveryResult) obj;
			other = fromResult(result);
		}

		if (results == null) {
			if (other.results != null) {
				return false;
			}
		} else {
			if (!results.equals(other.results)) {
				return false;
			}
		}

		if (search == null) {
			if (other.search != null) {
				return false;
			}
		} else {
			if (!search.equals(other.search)) {
				return false;
			}
		}

		return true;
	}

	@Override
	public int hashCode() {
		// With both fields null this gives 31, then 31*31 = 961.
		int result = 31 + (results == null ? 0 : results.hashCode());
		result = 31 * result;

		return result + (search == null ? 0 : search.hashCode());
	}

}
