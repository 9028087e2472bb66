/*
 * Serializable record of one disk-cached item: its file key, byte size, last-use time and expiry.
 * The Date getters and setters copy the value and pass null through, so a caller changing a Date
 * it passed in or got back does not change the stored one.
 */
package app.geo.core;

import java.io.Serializable;
import java.util.Date;

public class CacheEntry implements Serializable {
    private String key;
    private int size;
    private Date lastUsed;
    private Date expiry;

    public
    CacheEntry() {
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public int getSize() {
        return size;
    }

    public Date getLastUsed() {
        return lastUsed != null ? new Date(lastUsed.getTime()) : null;
    }

    public Date getExpiry() {
        return expiry != null ? new Date(expiry.getTime()) : null;
    }

    public void setLastUsed(Date date) {
        lastUsed = date != null ? new Date(date.getTime()) : null;
    }

    public void setExpiry(Date date) {
        expiry = date != null ? new Date(date.getTime()) : null;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
