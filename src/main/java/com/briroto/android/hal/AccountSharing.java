/*
 * Holds two fixed strings for account sharing: a sharing name and a long encoded text that is
 * assembled the first time it is asked for and then kept in a static field. Callers use the two
 * static methods in any order, and neither needs setup.
 */
package com.briroto.android.hal;

import com.briroto.android.core.CoreFactory;

/**
 * Contains information for supporting the account sharing feature.
 * 
 * 
 */
class AccountSharing
{
    /**
     * Null until the first getCertificate call, then holds the assembled text for every later
     * call.
     */
    private static String cachedCertificate;
    public static String getSharingName()
    {
        // The name goes through CoreFactory.createString rather than being returned as a literal,
        // so each call returns what that factory produces.
        return CoreFactory.createString("Briroto Account Sharing");
    }
    
    public static String getCertificate()
    {
        // Only the first call builds the string; later calls skip straight to returning the cached
        // value.
        if (cachedCertificate == null)
        {
            // The capacity of 1200 covers all the appended chunks, so the builder is not expected
            // to grow while appending.
            StringBuilder builder = new StringBuilder(1200);
            builder.append("MIIC/DCCAmWgAwIBAgIJAOehbVU7DVKNMA0GCSqGSIb3DQEBBQUAMIGWMQswCQYD");
            builder.append("VQQGEwJVUzELMAkGA1UECAwCV0ExEDAOBgNVBAcMB1NlYXR0bGUxEDAOBgNVBAoM");
            builder.append("B0dseW1wc2UxFDASBgNVBAsMC0RldmVsb3BtZW50MSAwHgYDVQQDDBdHbHltcHNl");
            builder.append("IEFjY291bnQgU2hhcmluZzEeMBwGCSqGSIb3DQEJARYPb3BzQGdseW1wc2UuY29t");
            builder.append("MB4XDTEzMDIwNjIzMzIzNVoXDTIzMDIwNDIzMzIzNVowgZYxCzAJBgNVBAYTAlVT");
            builder.append("MQswCQYDVQQIDAJXQTEQMA4GA1UEBwwHU2VhdHRsZTEQMA4GA1UECgwHR2x5bXBz");
            builder.append("ZTEUMBIGA1UECwwLRGV2ZWxvcG1lbnQxIDAeBgNVBAMMF0dseW1wc2UgQWNjb3Vu");
            builder.append("dCBTaGFyaW5nMR4wHAYJKoZIhvcNAQkBFg9vcHNAZ2x5bXBzZS5jb20wgZ8wDQYJ");
            builder.append("KoZIhvcNAQEBBQADgY0AMIGJAoGBAKmW6hLPj43ePz8hf9NnpIFiwzhloyt7BKFk");
            builder.append("6Ix76xD6n/6vXop9jON1h/JAxoi9diUxaCMQdaVgFudbR1mjWy/Iypso7ib+r45B");
            builder.append("9aw840NU+IGG1MuCJKlsdoBdyv2DjTTwyKDb3tKNot301W4LxNPkj8rrOmhPuX6R");
            builder.append("i/sGa4Y5AgMBAAGjUDBOMB0GA1UdDgQWBBT5sER12T7XE00TCVCLLyJKaHXdOjAf");
            builder.append("BgNVHSMEGDAWgBT5sER12T7XE00TCVCLLyJKaHXdOjAMBgNVHRMEBTADAQH/MA0G");
            builder.append("CSqGSIb3DQEBBQUAA4GBAEbjdXDWmuZmhC8GIiqWaoB6USu0JGTCzf3ySPr3DbXZ");
            builder.append("AOX5DyV3lVpK31VvA4opg1RnsWhX4soAV2nsozECRMkOJq7pf4k+a4VPbQe1Qbpv");
            builder.append("qvSp0ZQg7iMYyiRO+PhfwOQi2UzvR/x2iUH/+7vOtQ3vBiZC7tm4W94UVyankkMT");
            cachedCertificate = builder.toString();
        }
        return cachedCertificate;
    }
}
