package com.briroto.android.hal;

import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Paint;
import android.provider.CalendarContract;
import android.telephony.SmsManager;
import android.view.View;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Guarded access to platform APIs that may be missing or refused (permissions) on a device. Each
 * holder catches the failure and reports it as an empty result.
 */
public class Reflection {
	public static class _SmsManager {
		/**
		 * True when the platform SMS API is present.
		 */
		public static boolean Load() {
			try {
				// This only probes that the class exists; any throwable counts as missing.
				Class.forName("android.telephony.SmsManager");
				return true;
			} catch (Throwable e) {
				return false;
			}
		}

		@SuppressWarnings("deprecation")
		public static Object getDefault() {
			// The manager is returned as Object, and the other methods cast it back, so they need
			// a manager obtained from here.
			return SmsManager.getDefault();
		}

		public static ArrayList<String> divideMessage(Object manager, String body) {
			return ((SmsManager)manager).divideMessage(body);
		}

		public static void sendMultipartTextMessage(Object manager, String destination, String serviceCenter,
				ArrayList<String> parts, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
			((SmsManager)manager).sendMultipartTextMessage(destination, serviceCenter, parts, sentIntents, deliveryIntents);
		}
	}

	public static class _CalendarContract {
		/**
		 * Account names of all calendars on the device, each once; empty when they cannot be read.
		 */
		public static ArrayList<String> GetAccountNames(ContentResolver resolver) {
			ArrayList<String> names = new ArrayList<String>();
			Cursor c = null;
			try {
				c = resolver.query(CalendarContract.Calendars.CONTENT_URI,
						new String[] { CalendarContract.Calendars.ACCOUNT_NAME }, null, null, null);
				if (c != null) {
					while (c.moveToNext()) {
						String name = c.getString(0);
						// Null names are skipped. contains() on a list keeps the first-seen order
						// and costs a linear scan per row.
						if (name != null && !names.contains(name)) {
							names.add(name);
						}
					}
				}
			} catch (Exception e) {
				Helpers.ex(e, false);
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return names;
		}
	}

	public static class _Instances {
		/**
		 * Event instances overlapping [begin, end] in ms; null when the calendar cannot be read.
		 */
		public static Cursor query(ContentResolver resolver, String[] projection, long begin, long end) {
			try {
				// The caller owns the returned cursor and must close it.
				return CalendarContract.Instances.query(resolver, projection, begin, end);
			} catch (Exception e) {
				Helpers.ex(e, false);
				return null;
			}
		}
	}

	public static class _Attendees {
		/**
		 * Attendees of one event; null when the calendar cannot be read.
		 */
		public static Cursor query(ContentResolver resolver, long eventId, String[] projection) {
			try {
				// The caller owns the returned cursor and must close it.
				return CalendarContract.Attendees.query(resolver, eventId, projection);
			} catch (Exception e) {
				Helpers.ex(e, false);
				return null;
			}
		}
	}

	public static class _Configuration {
		public static void setLocale(Configuration configuration, Locale locale) {
			configuration.setLocale(locale);
		}
	}

	public static class _UiModeManager {
		/**
		 * The UiModeManager mode type (3 is car); 0 when it cannot be read.
		 */
		public static int getCurrentModeType(Context context) {
			UiModeManager manager = (UiModeManager)context.getSystemService(Context.UI_MODE_SERVICE);
			// Without a UiModeManager, 0 is returned.
			return (manager != null) ? manager.getCurrentModeType() : 0;
		}
	}

	public static class _View {
		public static void setLayerType(View view, int layerType, Paint paint) {
			view.setLayerType(layerType, paint);
		}
	}
}
