/*
 * Resolves the Android contacts provider's column names and content URIs through reflection and
 * caches them in static fields, so other query code can build phone, email and postal lookups
 * without compiling against those provider classes. initialize() fills the fields in one pass and
 * must be called before they are read, since they stay null until it runs. Each projection lists
 * the same seven slots in one order: contact id, display name, given name, family name, type,
 * label, then the value itself.
 */
package com.briroto.android.hal;

import android.net.Uri;

import com.briroto.android.lib.Debug;

abstract class ContactsSchema
{
    //===== Members ==========================

    public static String    postalSortOrder = null;
    public static Uri          postalUri = null;
    public static String[]     postalColumns = null;
    public static   String  phoneSortOrder = null;
    public static Uri          phoneUri = null;
    public static String    phoneLookupSelection = null;
    public static String[]     phoneColumns = null;
    public static   String  emailSortOrder = null;
    public static Uri          emailUri = null;
    public static String    emailLookupSelection = null;
    public static String[]     emailColumns = null;

    //===== Methods ==========================

    static public void initialize()
    {
        // postalSortOrder is the last field written, so a non-null value means an earlier call
        // finished; after a failed call it is still null, and the next call repeats the whole
        // lookup.
        if (null != postalSortOrder)
            return;

        try
        {
            // Class.forName throws when a class is absent, which jumps to the catch and skips
            // every assignment after the failing line.
            Class<?> clsContacts = Class.forName("android.provider.ContactsContract$Contacts");
            Class<?> clsStructuredName = Class.forName("android.provider.ContactsContract$CommonDataKinds$StructuredName");
            Class<?> clsPhone = Class.forName("android.provider.ContactsContract$CommonDataKinds$Phone");
            Class<?> clsEmail = Class.forName("android.provider.ContactsContract$CommonDataKinds$Email");
            Class<?> clsPostal = Class.forName("android.provider.ContactsContract$CommonDataKinds$StructuredPostal");
            Class<?> clsPhoneLookup = Class.forName("android.provider.ContactsContract$PhoneLookup");

            // Each constant is a public static field, so get(null) reads it without an instance; a
            // missing field throws NoSuchFieldException into the same catch.
            String DISPLAY_NAME = (String)clsContacts.getField("DISPLAY_NAME").get(null);

            String GIVEN_NAME = (String)clsStructuredName.getField("GIVEN_NAME").get(null);
            String FAMILY_NAME = (String)clsStructuredName.getField("FAMILY_NAME").get(null);

            String PHONE_CONTACT_ID = (String)clsPhone.getField("CONTACT_ID").get(null);
            String PHONE_TYPE = (String)clsPhone.getField("TYPE").get(null);
            String PHONE_LABEL = (String)clsPhone.getField("LABEL").get(null);
            String PHONE_NUMBER = (String)clsPhone.getField("NUMBER").get(null);

            String PHONE_LOOKUP_ID = (String)clsPhoneLookup.getField("_ID").get(null);
            String PHONE_LOOKUP_TYPE = (String)clsPhoneLookup.getField("TYPE").get(null);
            String PHONE_LOOKUP_LABEL = (String)clsPhoneLookup.getField("LABEL").get(null);
            String PHONE_LOOKUP_NUMBER = (String)clsPhoneLookup.getField("NUMBER").get(null);

            String EMAIL_CONTACT_ID = (String)clsEmail.getField("CONTACT_ID").get(null);
            String EMAIL_TYPE = (String)clsEmail.getField("TYPE").get(null);
            String EMAIL_LABEL = (String)clsEmail.getField("LABEL").get(null);
            String EMAIL_ADDRESS = (String)clsEmail.getField("ADDRESS").get(null);

            String POSTAL_CONTACT_ID = (String)clsPostal.getField("CONTACT_ID").get(null);
            String POSTAL_TYPE = (String)clsPostal.getField("TYPE").get(null);
            String POSTAL_LABEL = (String)clsPostal.getField("LABEL").get(null);
            String POSTAL_ADDRESS = (String)clsPostal.getField("FORMATTED_ADDRESS").get(null);

            // Index 6 of each array is the value column (number, email address or formatted
            // address), and the selections below read it by position, so the slot order must not
            // change.
            phoneColumns = new String[] { PHONE_CONTACT_ID, DISPLAY_NAME, GIVEN_NAME, FAMILY_NAME, PHONE_TYPE, PHONE_LABEL, PHONE_NUMBER };
            emailColumns = new String[] { EMAIL_CONTACT_ID, DISPLAY_NAME, GIVEN_NAME, FAMILY_NAME, EMAIL_TYPE, EMAIL_LABEL, EMAIL_ADDRESS };
            postalColumns = new String[] { POSTAL_CONTACT_ID, DISPLAY_NAME, GIVEN_NAME, FAMILY_NAME, POSTAL_TYPE, POSTAL_LABEL, POSTAL_ADDRESS };

            phoneUri = (Uri)clsPhone.getField("CONTENT_URI").get(null);
            emailUri = (Uri)clsEmail.getField("CONTENT_URI").get(null);
            postalUri = (Uri)clsPostal.getField("CONTENT_URI").get(null);

            Uri phoneLookupUri = (Uri)clsPhoneLookup.getField("CONTENT_FILTER_URI").get(null);
            Uri emailLookupUri = (Uri)clsEmail.getField("CONTENT_LOOKUP_URI").get(null);

            // Sorting on the contact id column keeps rows of one contact together, for example
            // every number of contact 12 before any of contact 13.
            phoneSortOrder = PHONE_CONTACT_ID + " ASC";
            // Both sides go through LOWER, so an address stored in mixed case still matches a
            // lower-case argument bound to the ? placeholder.
            String emailSelection = "LOWER(" + emailColumns[6] + ") == LOWER(?)";
            emailSortOrder = emailColumns[0] + " ASC";
            String postalSelection = "LOWER(" + postalColumns[6] + ") == LOWER(?)";
            postalSortOrder = postalColumns[0] + " ASC";
        }
        catch (Throwable ex)
        {
            Debug.log(3,"ContactsContract class not found.  Reverting back to just using older Contacts class.");
        }
    }
}
