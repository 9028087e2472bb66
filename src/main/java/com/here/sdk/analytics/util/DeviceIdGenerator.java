package com.here.sdk.analytics.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Derives a stable, anonymous device id: the SHA-256 hex digest of the first identifier the
 * retriever has (Android id, then IMEI, then MEID).
 */
public class DeviceIdGenerator {
    private final DeviceIdRetriever mRetriever;

    public DeviceIdGenerator(DeviceIdRetriever retriever) {
        this.mRetriever = retriever;
    }

    /**
     * @return the hashed id, or null when the device reports no identifier
     */
    public String generate() {
        // Priority order: Android id, then IMEI, then MEID; an empty string counts as missing,
        // like null.
        String source = mRetriever.getAndroidId();
        if (StringHelper.isEmpty(source)) {
            source = mRetriever.getIMEI();
        }
        if (StringHelper.isEmpty(source)) {
            source = mRetriever.getMEID();
        }
        if (StringHelper.isEmpty(source)) {
            return null;
        }
        // The same source string always yields the same id, so it stays stable while the source is
        // unchanged.
        return sha256(source);
    }

    static String sha256(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, high nibble first; the & 0xF drops
                // sign extension, so byte -1 gives "ff". 32 digest bytes give 64 characters.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            // generate then returns null as well, the same as for a device with no identifier.
            return null;
        }
    }
}
