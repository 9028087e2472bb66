/*
 * Keeps map-related string settings in one process-wide instance backed by a Hashtable.
 * getInstance loads the table from a file store, while peekInstance starts an empty one without a
 * store; whichever runs first fixes the instance for the rest of the process. Both constructors
 * call applyDefaults, which fills in missing defaults and recomputes the geopolitical view from
 * the SIM's mobile country code, or from the default locale when no code is found. The view is
 * kept only for a fixed list of countries. The static getTileUrl builds tile URL templates whose
 * upper-case segments share names with the setting keys.
 */
package app.geo.core;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class Settings2 extends SettingsBase {
	/**
	 * Volatile so that the double-checked locking in getInstance and peekInstance publishes a
	 * fully built object.
	 */
	private static volatile Settings2 instance = null;

	private WeakListenerSet<SettingsListener> listeners;
	/**
	 * Null when the instance came from peekInstance, in which case applyDefaults skips saving.
	 */
	private FileObjectStore store;

	/**
	 * Keys are stored as given but looked up trimmed by getSetting; Hashtable rejects null keys
	 * and null values with NullPointerException.
	 */
	private Hashtable<String, String> settings;

	/**
	 * -1 means no forced code. Any other value is put first by collectMccs and so decides the view
	 * country.
	 */
	private static int forcedMcc = -1;

	private Context context;

	/**
	 * The context must be stored before applyDefaults, because updateViewCountry reads SIM data
	 * through it. The cast assumes the file holds a Hashtable; any other stored type raises
	 * ClassCastException.
	 */
	private Settings2(Context context) {
		store = new FileObjectStore(context);
		listeners = new WeakListenerSet<>();

		// load the stored settings, or start with an empty table
		if ((settings = (Hashtable<String, String>) store.readFromFile("SettingsManager.archive")) == null)
			settings = new Hashtable<String, String>();

		// store context
		this.context = context.getApplicationContext();

		// add defaults if they don't already exist
		applyDefaults();
	}


	/**
	 * Picks the aerial host for the three listed scheme names, compared exactly, and the base host
	 * for every other scheme; a null scheme throws NullPointerException. For example,
	 * "terrain.day" with 512 gives the aerial template with "/512/png8" in its path.
	 */
	public final static String getTileUrl(String scheme, int tileSize) {
		if (scheme.compareTo("hybrid.day") == 0 ||
				scheme.compareTo("satellite.day") == 0 ||
				scheme.compareTo("terrain.day") == 0)
			return getAerialTileUrl(tileSize);

		return getBaseTileUrl(tileSize);
	}

	/**
	 * Only the tile size is filled in; the other upper-case segments are returned as they stand.
	 */
	private final static String getBaseTileUrl(int tileSize) {
		return ("https://SERVER-NUMBER.base.maps.api.here.com/maptile/2.1/maptile/newest/MAP-SCHEME/ZOOM/COL/ROW/").concat(Integer.toString(tileSize)).concat("/png8?app_id=HERE-APP-ID&app_code=HERE-APP-TOKEN&lg=PRIMARY-LANGUAGE&lg2=SECONDARY-LANGUAGE&pview=GEPOPLITICAL-VIEW");
	}

	private final static String getAerialTileUrl(int tileSize) {
		return ("https://SERVER-NUMBER.aerial.maps.api.here.com/maptile/2.1/maptile/newest/MAP-SCHEME/ZOOM/COL/ROW/").concat(Integer.toString(tileSize)).concat("/png8?app_id=HERE-APP-ID&app_code=HERE-APP-TOKEN&lg=PRIMARY-LANGUAGE&lg2=SECONDARY-LANGUAGE&pview=GEPOPLITICAL-VIEW");
	}

	/**
	 * Builds the table anew on each call and returns the ISO 3166 alpha-3 code for a mobile
	 * country code, or null when the code is not listed. For example, 262 gives "DEU", 310 through
	 * 316 all give "USA", and 999 gives null. A null argument throws NullPointerException when it
	 * is unboxed for the lookup.
	 */
	private String getCountryIso3(Integer mcc) {
		SparseArray<String> map = new SparseArray<String>();
		map.put(202, "GRC");
		map.put(204, "NLD");
		map.put(206, "BEL");
		map.put(208, "FRA");
		map.put(212, "MCO");
		map.put(213, "AND");
		map.put(214, "ESP");
		map.put(216, "HUN");
		map.put(218, "BIH");
		map.put(219, "HRV");
		map.put(220, "SRB");
		map.put(222, "ITA");
		map.put(225, "VAT");
		map.put(226, "ROU");
		map.put(228, "CHE");
		map.put(230, "CZE");
		map.put(231, "SVK");
		map.put(232, "AUT");
		map.put(234, "GBR");
		map.put(235, "GBR");
		map.put(238, "DNK");
		map.put(240, "SWE");
		map.put(242, "NOR");
		map.put(244, "FIN");
		map.put(246, "LTU");
		map.put(247, "LVA");
		map.put(248, "EST");
		map.put(250, "RUS");
		map.put(255, "UKR");
		map.put(257, "BLR");
		map.put(259, "MDA");
		map.put(260, "POL");
		map.put(262, "DEU");
		map.put(266, "GIB");
		map.put(268, "PRT");
		map.put(270, "LUX");
		map.put(272, "IRL");
		map.put(274, "ISL");
		map.put(276, "ALB");
		map.put(278, "MLT");
		map.put(280, "CYP");
		map.put(282, "GEO");
		map.put(283, "ARM");
		map.put(284, "BGR");
		map.put(286, "TUR");
		map.put(288, "FRO");
		map.put(290, "GRL");
		map.put(292, "SMR");
		map.put(293, "SVN");
		map.put(294, "MKD");
		map.put(295, "LIE");
		map.put(302, "CAN");
		map.put(308, "SPM");
		map.put(310, "USA");
		map.put(311, "USA");
		map.put(312, "USA");
		map.put(313, "USA");
		map.put(314, "USA");
		map.put(315, "USA");
		map.put(316, "USA");
		map.put(330, "PRI");
		map.put(332, "VIR");
		map.put(334, "MEX");
		map.put(338, "JAM");
		map.put(340, "GLP");
		map.put(340, "MTQ");
		map.put(342, "BRB");
		map.put(344, "ATG");
		map.put(346, "CYM");
		map.put(348, "VGB");
		map.put(350, "BMU");
		map.put(352, "GRD");
		map.put(354, "MSR");
		map.put(356, "KNA");
		map.put(358, "LCA");
		map.put(360, "VCT");
		map.put(363, "ABW");
		map.put(364, "BHS");
		map.put(365, "AIA");
		map.put(366, "DMA");
		map.put(368, "CUB");
		map.put(370, "DOM");
		map.put(372, "HTI");
		map.put(374, "TTO");
		map.put(376, "TCA");
		map.put(400, "AZE");
		map.put(401, "KAZ");
		map.put(402, "BTN");
		map.put(404, "IND");
		map.put(410, "PAK");
		map.put(412, "AFG");
		map.put(413, "LKA");
		map.put(414, "MMR");
		map.put(415, "LBN");
		map.put(416, "JOR");
		map.put(417, "SYR");
		map.put(418, "IRQ");
		map.put(419, "KWT");
		map.put(420, "SAU");
		map.put(421, "YEM");
		map.put(422, "OMN");
		map.put(424, "ARE");
		map.put(425, "ISR");
		map.put(426, "BHR");
		map.put(427, "QAT");
		map.put(428, "MNG");
		map.put(429, "NPL");
		map.put(430, "ARE");
		map.put(431, "ARE");
		map.put(432, "IRN");
		map.put(434, "UZB");
		map.put(436, "TJK");
		map.put(437, "KGZ");
		map.put(438, "TKM");
		map.put(440, "JPN");
		map.put(441, "JPN");
		map.put(450, "KOR");
		map.put(452, "VNM");
		map.put(455, "MAC");
		map.put(456, "KHM");
		map.put(457, "LAO");
		map.put(460, "CHN");
		map.put(461, "CHN");
		map.put(466, "TWN");
		map.put(467, "PRK");
		map.put(470, "BGD");
		map.put(472, "MDV");
		map.put(502, "MYS");
		map.put(505, "AUS");
		map.put(510, "IDN");
		map.put(514, "TLS");
		map.put(515, "PHL");
		map.put(520, "THA");
		map.put(525, "SGP");
		map.put(528, "BRN");
		map.put(530, "NZL");
		map.put(534, "MNP");
		map.put(535, "GUM");
		map.put(536, "NRU");
		map.put(537, "PNG");
		map.put(539, "TON");
		map.put(540, "SLB");
		map.put(541, "VUT");
		map.put(542, "FJI");
		map.put(543, "WLF");
		map.put(544, "ASM");
		map.put(545, "KIR");
		map.put(546, "NCL");
		map.put(547, "PYF");
		map.put(548, "COK");
		map.put(549, "WSM");
		map.put(550, "FSM");
		map.put(551, "MHL");
		map.put(552, "PLW");
		map.put(602, "EGY");
		map.put(603, "DZA");
		map.put(604, "MAR");
		map.put(605, "TUN");
		map.put(606, "LBY");
		map.put(607, "GMB");
		map.put(608, "SEN");
		map.put(609, "MRT");
		map.put(610, "MLI");
		map.put(611, "GIN");
		map.put(612, "CIV");
		map.put(613, "BFA");
		map.put(614, "NER");
		map.put(615, "TGO");
		map.put(616, "BEN");
		map.put(617, "MUS");
		map.put(618, "LBR");
		map.put(619, "SLE");
		map.put(620, "GHA");
		map.put(621, "NGA");
		map.put(622, "TCD");
		map.put(623, "CAF");
		map.put(624, "CMR");
		map.put(625, "CPV");
		map.put(626, "STP");
		map.put(627, "GNQ");
		map.put(628, "GAB");
		map.put(629, "COG");
		map.put(630, "COD");
		map.put(631, "AGO");
		map.put(632, "GNB");
		map.put(633, "SYC");
		map.put(634, "SDN");
		map.put(635, "RWA");
		map.put(636, "ETH");
		map.put(637, "SOM");
		map.put(638, "DJI");
		map.put(639, "KEN");
		map.put(640, "TZA");
		map.put(641, "UGA");
		map.put(642, "BDI");
		map.put(643, "MOZ");
		map.put(645, "ZMB");
		map.put(646, "MDG");
		map.put(647, "REU");
		map.put(648, "ZWE");
		map.put(649, "NAM");
		map.put(650, "MWI");
		map.put(651, "LSO");
		map.put(652, "BWA");
		map.put(653, "SWZ");
		map.put(654, "COM");
		map.put(655, "ZAF");
		map.put(657, "ERI");
		map.put(702, "BLZ");
		map.put(704, "GTM");
		map.put(706, "SLV");
		map.put(710, "NIC");
		map.put(712, "CRI");
		map.put(714, "PAN");
		map.put(716, "PER");
		map.put(722, "ARG");
		map.put(724, "BRA");
		map.put(730, "CHL");
		map.put(732, "COL");
		map.put(734, "VEN");
		map.put(736, "BOL");
		map.put(738, "GUY");
		map.put(740, "ECU");
		map.put(742, "GUF");
		map.put(744, "PRY");
		map.put(746, "SUR");
		map.put(748, "URY");

		return map.get(mcc);
	}

	/**
	 * Only countries in this list get a GEPOPLITICAL-VIEW setting; updateViewCountry leaves the
	 * key absent for all others.
	 */
	private List<String> getSpecialViewCountries() {
		return Arrays.asList("ARE", "ARG", "BHR", "EGY", "IND", "KWT", "MAR", "OMN", "PAK", "QAT", "RUS", "SAU", "TUR", "VNM");
	}

	/**
	 * The first element of the list decides the view country, so the order of insertion here is
	 * the priority order. The forced code is added even when it is already present, so it can
	 * appear twice.
	 */
	private void collectMccs(List<Integer> list) {
		// get MCCs from MSIM devices
		addMsimMccs(list);

		// get the MCC from the TelephonyManager if nothing was found in the multisim
		if (list.isEmpty()) {
			TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			// A SIM operator string shorter than three characters yields no code. A non-numeric
			// prefix makes parseMcc throw NumberFormatException, which propagates out of this
			// method.
			Integer mcc = parseMcc(manager.getSimOperator());
			if (mcc != null)
				list.add(mcc);
		}

		// a forced MCC goes to the front of the list
		if (Settings2.forcedMcc != -1)
			list.add(0, Settings2.forcedMcc);
	}

	/**
	 * Requires mccs to be sorted, since binarySearch is used to skip duplicates, and it re-sorts
	 * after each insert, so the smallest code comes first. For example, slots reporting "310260"
	 * and "262011" give [262, 310], and updateViewCountry then uses 262. Any failure is logged,
	 * and the list is returned with whatever was added before it.
	 */
	private List<Integer> addMsimMccs(List<Integer> mccs) {
		try {
			// Obtain the multi sim class via reflection
			final Class<?> multiSimTelephonyManagerClass = Class.forName("android.telephony.MSimTelephonyManager");

			// Get the field that stores the identifier of the service for the telephony object
			final Field multiSimTelephonyServiceIDField = Context.class.getDeclaredField("MSIM_TELEPHONY_SERVICE");

			// Get value of the field on the current context object
			final String multiSimTelephonyServiceID = (String) multiSimTelephonyServiceIDField.get(context);

			// Get the system service object from the context using the service identifier
			final Object multiSimTelephonyService = context.getSystemService(multiSimTelephonyServiceID);

			// Get the method object for the getSimOperator method that takes a subscription identifier
			final Method getSimOperator = multiSimTelephonyManagerClass.getDeclaredMethod("getSimOperator", Integer.TYPE);

			// Queries only subscription indexes 0 and 1.
			for (int i=0; i<2; ++i) {
				final String simOperator = (String)getSimOperator.invoke(multiSimTelephonyService, i);
				final Integer mcc = parseMcc(simOperator);
				if (mcc != null && Collections.binarySearch(mccs, mcc) < 0) {
					mccs.add(mcc);
					Collections.sort(mccs);
				}
			}
			return mccs;
		} catch (final ClassNotFoundException e) {
			Logger2.debug(getClass().getName(), "Couldn't find the MSimTelephonyManager class on this device");
		} catch (final NoSuchFieldException e) {
			Logger2.error(getClass().getName(), "Couldn't find the MSIM_TELEPHONY_SERVICE field from Context: " + e.getLocalizedMessage());
		} catch (final NoSuchMethodException e) {
			Logger2.error(getClass().getName(), "Couldn't find the getSimOperator method: " + e.getLocalizedMessage());
		} catch (final InvocationTargetException e) {
			Logger2.error(getClass().getName(), "Failed to invoke the getSimOperator method: " + e.getLocalizedMessage());
		} catch (final Throwable e) {
			// Catching Throwable also covers IllegalAccessException and runtime errors such as a
			// NumberFormatException from parseMcc.
			Logger2.error(getClass().getName(), "Failed to invoke the getSimOperator method for unknown reason: " + e.getLocalizedMessage());
		}
		return mccs;
	}

	/**
	 * Takes the first three characters as the country code, so "310260" gives 310; null or shorter
	 * input gives null.
	 */
	private Integer parseMcc(String simOperator) {
		if (simOperator == null || simOperator.length() < 3) {
			return null;
		} else {
			return Integer.parseInt(simOperator.substring(0, 3));
		}
	}

	/**
	 * Writes only when the key is missing or blank, so values loaded from the file survive each
	 * start.
	 */
	private void setDefault(String key, String value) {
		String current = getSetting(key);
		if (current == null || current.trim().equals("")) {
			settings.put(key, value);
		}
	}

	/**
	 * The view is recomputed before saving so that the saved table includes it.
	 */
	private void applyDefaults() {
		// set defaults
		setDefault("MAP-SCHEME", "normal.day");
		setDefault("PRIMARY-LANGUAGE", "eng");
		setDefault("SECONDARY-LANGUAGE", "def");
		updateViewCountry();

		if (store != null)
			store.saveDelayed(settings, "SettingsManager.archive");
	}

	private void updateViewCountry() {
		// Removing first ensures that a view set from an earlier SIM or locale does not remain
		// when the current country is not in the special list.
		settings.remove("GEPOPLITICAL-VIEW");
		List<Integer> mccList = new ArrayList<Integer>();
		collectMccs(mccList);
		String countryIso = null;
		if (mccList.isEmpty()) {
			// if no MCC is available then try to get the ISO country code from the default locale
			try {
				// Any exception here is logged and leaves countryIso null, so no view is set.
				countryIso = LanguageTags.getDefaultLocale().getISO3Country();
			} catch (Exception e) {
				Logger2.debug(Settings2.class.getName(), "Unable to get country code from locale " + e.getLocalizedMessage());
			}
		} else {
			// For example, a first code of 404 gives "IND", which is in the special list, so
			// GEPOPLITICAL-VIEW becomes "IND". A code of 262 gives "DEU", which is not listed, so
			// the key stays absent. An unlisted code gives null and likewise sets nothing.
			countryIso = getCountryIso3(mccList.get(0));	// use the first MCC of the list
		}
		if (countryIso != null && !countryIso.isEmpty() && getSpecialViewCountries().contains(countryIso))
			setSetting("GEPOPLITICAL-VIEW", countryIso);
	}

	/**
	 * The context is used only by the call that creates the instance. Later calls return the
	 * existing one, even when peekInstance created it without a file store.
	 */
	public static Settings2 getInstance(Context context)
	{
		if (instance == null) {
			synchronized (Settings2.class) {
				if (instance == null)
					instance = new Settings2(context);
			}
		}
		return instance;
	}

	/**
	 * Used by peekInstance. It starts empty with no file store, takes its context from AppContext,
	 * and never reads or writes the settings file.
	 */
	private Settings2() {
		settings = new Hashtable<String, String>();

		// get default context
		context = AppContext.getContext();

		listeners = new WeakListenerSet<SettingsListener>();
		applyDefaults();
	}

	/**
	 * A missing key gives null; the empty string is returned only when the table is null. A null
	 * key throws NullPointerException at trim.
	 */
	public String getSetting(String key) {
		if (settings == null)
			return "";

		return settings.get(key.trim());
	}

	/**
	 * The change stays in memory; this method does not write it to the file.
	 */
	public void setSetting(String key, String value) {
		settings.put(key, value);
	}

	/**
	 * A null listener is ignored. The listener is held through a WeakReference, so the set does
	 * not keep it from being garbage-collected.
	 */
	public void addListener(SettingsListener listener) {
		if (listener != null) {
			listeners.addListener(new WeakReference<SettingsListener>(listener));
		}
	}

	/**
	 * Returns the existing instance when there is one, and otherwise creates one without a file
	 * store; that instance then also serves later getInstance calls.
	 */
	public static final Settings2 peekInstance() {
		if (instance == null) {
			synchronized (Settings2.class)
			{
				if (instance == null)
					instance = new Settings2();
			}
		}
		return instance;
	}
}
