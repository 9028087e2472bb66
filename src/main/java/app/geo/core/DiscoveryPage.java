/*
 * Gson-mapped page of discovery items with next and previous links, an offset and a search link,
 * convertible to and from the SDK's DiscoveryResultPage through statically installed factories.
 * setFactories must run before toPage is given a non-null page and before fromPage, and equals
 * against a DiscoveryResultPage also goes through the page factory. getResults maps each item to a
 * place or discovery result by its type. The request getters rebuild requests from the stored URLs
 * plus the params map given to setParams.
 */
package app.geo.core;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.here.android.mpa.search.DiscoveryRequest;
import com.here.android.mpa.search.DiscoveryResult;
import com.here.android.mpa.search.DiscoveryResultPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscoveryPage {

	static {
		ClassRegistry.register(DiscoveryResultPage.class);
	}

	private static Converter<DiscoveryResultPage, DiscoveryPage> resultFactory;

	private static Factory<DiscoveryResultPage, DiscoveryPage> pageFactory;

	@SerializedName("items")
	private List<RequestCardTicketTask> items;

	@SerializedName("next")
	private String nextUrl;

	@SerializedName("offset")
	private Integer offset;

	@SerializedName("previous")
	private String previousUrl;

	@SerializedName("search")
	private SearchLink search;

	private Map<String, String> params;

	/**
	 * Starts with empty items and params.
	 */
	public DiscoveryPage() {
		items = new ArrayList<RequestCardTicketTask>();
		params = new HashMap<String, String>();
	}

	/**
	 * Installs the static converters that every instance shares; both stay null until this runs.
	 */
	public static void setFactories(final Factory<DiscoveryResultPage, DiscoveryPage> factory1, final Converter<DiscoveryResultPage, DiscoveryPage> converter1) {
		pageFactory = factory1;
		resultFactory = converter1;
	}

	public final DiscoveryRequest getNextRequest() {
		return RequestBuilder.getInstance().fromUrl(nextUrl, params);
	}

	/**
	 * A missing offset reads as 0.
	 */
	public final int getOffset() {
		return offset != null ? offset : 0;
	}

	public final DiscoveryRequest getPreviousRequest() {
		return RequestBuilder.getInstance().fromUrl(previousUrl, params);
	}

	/**
	 * Output order follows items, so calling sortItems first yields position order.
	 */
	public final List<DiscoveryResult> getResults() {
		final List<DiscoveryResult> results = new ArrayList<DiscoveryResult>();
		if (items != null) {
			for (final RequestCardTicketTask item : items) {
				// Only items typed urn:nlp-types:place become place results; every other type
				// becomes a plain discovery result.
				if (item.getItemType().contentEquals("urn:nlp-types:place")) {
					results.add(RequestCardTicketTask.toPlaceResult(item));
				} else {
					results.add(RequestCardTicketTask.toDiscoveryResult(item));
				}
			}
		}

		return results;
	}

	/**
	 * Sorts items in place, ascending by position. Equal positions compare as 0, and
	 * Collections.sort is stable, so tied items keep their order; positions 3, 1, 2 end as 1, 2,
	 * 3.
	 */
	public void sortItems() {
		Collections.sort(items, new Comparator<RequestCardTicketTask>() {
			@Override
			public int compare(final RequestCardTicketTask object1, final RequestCardTicketTask object2) {
				return object1.position > object2.position ? 1 : object1.position < object2.position ? -1 : 0;
			}
		});
	}

	/**
	 * Accepts a DiscoveryPage, or a DiscoveryResultPage that is first converted through fromPage.
	 * It then compares items, both URLs, offset and search. params takes no part in equality.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		DiscoveryPage other;
		Class<?> $class = obj.getClass();
		if (DiscoveryPage.class == $class) {
			other = (DiscoveryPage) obj;
		} else {
			$class = obj.getClass();
			if (DiscoveryResultPage.class != $class) {
				return false;
			}

			final DiscoveryResultPage result = (DiscoveryResultPage) obj;
			other = fromPage(result);
		}

		if (items == null) {
			if (other.items != null) {
				return false;
			}
		} else {
			if (!items.equals(other.items)) {
				return false;
			}
		}

		if (TextUtils.isEmpty(nextUrl)) {
			// A null URL matches an empty one, in either direction, as in SearchLink.
			if (!TextUtils.isEmpty(other.nextUrl)) {
				return false;
			}
		} else {
			if (!nextUrl.equals(other.nextUrl)) {
				return false;
			}
		}

		if (offset == null) {
			if (other.offset != null) {
				return false;
			}
		} else {
			if (!offset.equals(other.offset)) {
				return false;
			}
		}

		if (TextUtils.isEmpty(previousUrl)) {
			if (!TextUtils.isEmpty(other.previousUrl)) {
				return false;
			}
		} else {
			if (!previousUrl.equals(other.previousUrl)) {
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
		// Folds the fields with the usual 31 multiplier; with every field null the result is 31 to
		// the fifth power, 28629151.
		int result = 31 + (items == null ? 0 : items.hashCode());
		result = 31 * result;
		result = result + (nextUrl == null ? 0 : nextUrl.hashCode());
		result = 31 * result;
		result = result + (offset == null ? 0 : offset.hashCode());
		result = 31 * result;
		result = result + (previousUrl == null ? 0 : previousUrl.hashCode());
		result = 31 * result;

		return result + (search == null ? 0 : search.hashCode());
	}

	/**
	 * Null maps to null; anything else is converted by the converter from setFactories.
	 */
	static DiscoveryResultPage toPage(final DiscoveryPage page) {
		if (page == null) {
			return null;
		}

		return resultFactory.convert(page);
	}

	/**
	 * Stores the given map itself; getNextRequest and getPreviousRequest read it later.
	 */
	void setParams(final Map<String, String> parameters) {
		params = parameters;
	}

	/**
	 * Unlike toPage, there is no null check here, so the page factory decides what a null page
	 * yields.
	 */
	static DiscoveryPage fromPage(final DiscoveryResultPage page) {
		return pageFactory.create(page);
	}

}
