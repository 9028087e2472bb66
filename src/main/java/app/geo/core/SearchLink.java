/*
 * Gson-mapped search link made of an href, a location, a moved flag, a title and a type, compared
 * by value. The static block registers ValueWrapper with ClassRegistry when the class initialises.
 */
package app.geo.core;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class SearchLink {

	@SerializedName("href")
	private String href;

	@SerializedName("location")
	private CardTicketTask location;

	@SerializedName("moved")
	private boolean moved = false;

	@SerializedName("title")
	private String title;

	@SerializedName("type")
	private String type;

	static {
		ClassRegistry.register(ValueWrapper.class);
	}

	/**
	 * A null or empty href, title or type matches a null or empty value on the other side, in
	 * either direction.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		final Class<?> $class = obj.getClass();
		if (SearchLink.class != $class) {
			return false;
		}

		final SearchLink other = (SearchLink) obj;
		if (TextUtils.isEmpty(href)) {
			if (!TextUtils.isEmpty(other.href)) {
				return false;
			}
		} else {
			if (!href.equals(other.href)) {
				return false;
			}
		}

		// location is compared through its own equals, and two null locations match.
		if (location == null) {
			if (other.location != null) {
				return false;
			}
		} else {
			if (!location.equals(other.location)) {
				return false;
			}
		}

		if (moved != other.moved) {
			return false;
		}

		if (TextUtils.isEmpty(title)) {
			if (!TextUtils.isEmpty(other.title)) {
				return false;
			}
		} else {
			if (!title.equals(other.title)) {
				return false;
			}
		}

		if (TextUtils.isEmpty(type)) {
			if (!TextUtils.isEmpty(other.type)) {
				return false;
			}
		} else {
			if (!type.equals(other.type)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Folds the fields with the 31 multiplier, with moved adding 1231 or 1237. With all fields
	 * null and moved false: 31, 961, 29791, then 31028 after the flag, 961868, and finally
	 * 29817908.
	 */
	@Override
	public int hashCode() {
		int result = 31 + (href == null ? 0 : href.hashCode());
		result = 31 * result;
		result = result + (location == null ? 0 : location.hashCode());
		result = 31 * result;
		result = result + (moved ? 1231 : 1237);
		result = 31 * result;
		result = result + (title == null ? 0 : title.hashCode());
		result = 31 * result;
		return result + (type == null ? 0 : type.hashCode());
	}

	public static void setConverter(final Converter<ValueWrapper, SearchLink> converter) {

	}

}
