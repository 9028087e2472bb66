/*
 * Size-bounded disk cache of byte blobs, indexed by a Hashtable of CacheEntry records that
 * FileObjectStore persists under one index file. Construction loads the index, prunes files
 * without entries and entries without files or past expiry, then sums sizes into totalSize.
 * putBytes queues a CacheWriter on a two-thread pool, which trims and then writes the file and
 * index entry under the instance lock. loadBitmap reads an unexpired entry back as a Bitmap;
 * BitmapLoadTask runs it on the same pool and reports through success and failure callbacks.
 */
package app.geo.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class DiskCache extends NonCloneable {
    private static final String TAG = DiskCache.class.getName();
    private boolean enabled = false;
    /**
     * 32 MiB, that is 33,554,432 bytes; writes are skipped while totalSize is at or above this.
     */
    private int maxSize = 1024 * 1024 * 32;
    /**
     * 0.75 of maxSize, 25,165,824 bytes: trimming deletes least recently used entries until the
     * total is at or below this.
     */
    private int trimSize = (int) (maxSize * 0.25f + maxSize * 0.5f);
    /**
     * Sum of the sizes of indexed entries, kept in step by deleteEntryFile, CacheWriter and
     * computeTotalSize.
     */
    private int totalSize;
    private Hashtable<String, CacheEntry> entries;
    private File directory;
    private FileObjectStore storage;
    private String indexKey;
    /**
     * Earliest uptime at which trimIfNeeded may run again; it starts at construction time, so the
     * first check is allowed right away.
     */
    private long lastTrimTime = SystemClock.uptimeMillis();

    private static volatile DiskCache instance;
    private ExecutorService executor;

    /**
     * Loads one tile's bitmap on the cache pool; on success it copies the indexed expiry onto the
     * tile and marks it loaded before calling onSuccess.
     */
    public class BitmapLoadTask extends AsyncTask<Tile, Void, Bitmap> {
        private Runnable onSuccess;
        private Runnable onFailure;
        private Tile request;

        public BitmapLoadTask(Runnable onSuccess, Runnable onFailure) {
            this.onSuccess = onSuccess;
            this.onFailure = onFailure;
        }

        @Override
        protected Bitmap doInBackground(Tile... tiles) {
            if (this.isCancelled()) {
                return null;
            } else {
                // Kept so onPostExecute can update the same tile.
                this.request = tiles[0];
                return loadBitmap(this.request);
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (!this.isCancelled()) {
                if (result != null) {
                    this.request.setExpiry(DiskCache.instance.getExpiry(this.request.getCacheKey()));
                    this.request.setLoaded(true);
                    this.onSuccess.run();
                } else {
                    this.onFailure.run();
                }
            }

            // The tile's task link is cleared whether the load succeeded or failed.
            this.request.setTask(null);
            this.request = null;
        }
    }

    /**
     * Drops the entry and subtracts its size only when its file existed and was deleted; a missing
     * file returns false and leaves the entry indexed. The index is not saved here, so callers
     * save it.
     */
    private boolean deleteEntryFile(CacheEntry entry) {
        boolean success = false;
        File diskFile = new File(this.directory, entry.getKey());

        if (diskFile.exists()) {
            success = diskFile.delete();
        }

        if (success) {
            this.totalSize -= entry.getSize();
            this.entries.remove(entry.getKey());
        } else {
            Log.e(DiskCache.class.getName(), "DiskCache deleteDataFromDisk: Was not able to delete file");
        }

        return success;
    }

    private void computeTotalSize() {
        Enumeration<CacheEntry> values = this.entries.elements();
        CacheEntry entry;
        this.totalSize = 0;

        // The body takes the next entry and the update adds its size, so entries of 10 and 20
        // bytes give a total of 30.
        for (; values.hasMoreElements(); this.totalSize += entry.getSize()) {
            entry = values.nextElement();
        }

    }

    /**
     * Deletes each entry whose expiry is before now and counts only the deletions that succeeded.
     */
    private int evictExpired() {
        Enumeration<CacheEntry> values = this.entries.elements();
        int deleteCount = 0;
        Date now = new Date();

        while (values.hasMoreElements()) {
            CacheEntry entry = values.nextElement();

            if (entry.getExpiry().before(now) && deleteEntryFile(entry)) {
                deleteCount++;
            }
        }

        return deleteCount;
    }

    private void removeOrphanFiles() {
        // An empty or absent index makes every file an orphan, so everything is wiped instead.
        if (this.entries != null && this.entries.size() == 0) {
            this.clear();
        } else if (this.entries == null) {
            this.clear();
        } else {
            File[] files = this.directory.listFiles();
            if (files != null) {
                int cleared = 0;

                for (File file : files) {
                    String key = file.getName();

                    // Files not in the index are deleted, except the index file itself.
                    if (this.entries.get(key) == null && !key.equals(this.indexKey)) {
                        if (!file.delete()) {
                            Log.e(TAG, "failed to delete file index");
                        }
                    }
                }

                Enumeration<CacheEntry> values = this.entries.elements();

                while (values.hasMoreElements()) {
                    CacheEntry entry = values.nextElement();
                    File f = new File(this.directory, entry.getKey());

                    if (f.exists()) {
                        Date now = new Date();

                        if (entry.getExpiry().before(now) && this.deleteEntryFile(entry)) {
                            cleared++;
                        }
                    } else {
                        // An entry whose file is gone is dropped without touching totalSize; the
                        // constructor recomputes the total after this runs.
                        this.entries.remove(entry.getKey());
                        cleared++;
                    }
                }

                if (cleared > 0) {
                    this.saveIndex();
                }

            }
        }
    }

    /**
     * Insertion sort, oldest lastUsed first. Inserting t2 into [t1, t3]: at i=0 t2 is not before
     * t1, so insertIndex becomes 2; at i=1 t2 is before t3, so it goes in at index 1. Equal times
     * go after existing ones.
     */
    private ArrayList<CacheEntry> sortEntriesByLastUse() {
        ArrayList<CacheEntry> sorted = new ArrayList<>();
        Enumeration<CacheEntry> values = this.entries.elements();

        while (values.hasMoreElements()) {
            CacheEntry v = values.nextElement();
            int insertIndex = 0;

            for (int i = 0; i < sorted.size(); ++i) {
                CacheEntry test = sorted.get(i);

                if (v.getLastUsed().before(test.getLastUsed())) {
                    insertIndex = i;
                    break;
                }

                insertIndex = sorted.size();
            }

            sorted.add(insertIndex, v);
        }

        return sorted;
    }

    private void initialize() {
        // The index must be loaded first, because pruning compares files against it.
        this.loadIndex();
        this.removeOrphanFiles();
    }

    /**
     * Runs at most once per 60 seconds of uptime and only once totalSize reaches maxSize: expired
     * entries go first, then the oldest-used ones until the total is at or below trimSize. A total
     * of 34,000,000 bytes keeps deleting until it is at or below 25,165,824.
     */
    private synchronized void trimIfNeeded() {
        long now = SystemClock.uptimeMillis();

        if (now < this.lastTrimTime) {
            return;
        }

        this.lastTrimTime = (long) ((float) now + 60000.0F);

        if (this.totalSize >= this.maxSize) {
            int eCount = this.evictExpired();
            ArrayList<CacheEntry> sorted = this.sortEntriesByLastUse();
            int i = 0;
            int lCount = 0;

            // A failed deletion still advances i, so the loop ends once the list is used up even
            // if the total stays high.
            while (i < sorted.size() && this.totalSize > this.trimSize) {
                CacheEntry test = sorted.get(i);

                if (this.deleteEntryFile(test)) {
                    lCount++;
                }

                ++i;
            }

            if (eCount > 0 || lCount > 0) {
                this.saveIndex();
            }
        }

    }

    private void loadIndex() {
        // A missing or unreadable index yields null and is replaced by an empty table.
        this.entries = (Hashtable) this.storage.readFromFile(this.indexKey);
        if (this.entries == null) {
            this.entries = new Hashtable<>();
        }

    }

    private synchronized void saveIndex() {
        // The literal name matches indexKey set in the constructor, so the index is written to the
        // file loadIndex reads.
        this.storage.saveDelayed(this.entries, "mapIndex");
    }

    private DiskCache(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, giving an app-private directory.
        this.directory = context.getDir("TrafficPilot", 0);
        this.storage = new FileObjectStore(context);

        if (!this.directory.exists() || !this.directory.isDirectory()) {
            this.directory.mkdir();
        }

        this.indexKey = "mapIndex";
        // Two threads shared by CacheWriter jobs and BitmapLoadTask, so bitmap loads can queue
        // behind writes.
        this.executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
            AtomicInteger counter = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setName("disk-cache-pool-" + this.counter.getAndIncrement());
                return thread;
            }
        });
        // The total is summed after pruning, so it covers only the entries that survive.
        this.initialize();
        this.computeTotalSize();
    }

    public static DiskCache getInstance(Context context) {
        if (DiskCache.instance == null) {
            synchronized (DiskCache.class) {
                if (DiskCache.instance == null) {
                    DiskCache.instance = new DiskCache(context);
                }
            }
        }

        return DiskCache.instance;
    }

    /**
     * Deletes every file in the directory, the index file included, and empties the in-memory
     * entries, so the total computed afterwards is 0.
     */
    public void clear() {
        File[] files = this.directory.listFiles();

        if (files != null) {
            for (File file : files) {
                if (!file.delete()) {
                    Log.e(TAG, "failed to delete file index");
                }
            }

            // When listFiles returns null, the entries and total are left as they were.
            this.entries = new Hashtable<>();
            this.computeTotalSize();
        }
    }

    public boolean contains(String key) {
        // Checks only the index; an expired entry or one whose file is gone still counts.
        CacheEntry entry = this.entries.get(key);
        return entry != null;
    }

    /* Writes the buffered bytes of one entry to disk in the background and records the entry in the index if the write succeeds. */
    private class CacheWriter implements Runnable {
        ByteArrayOutputStream data;
        String fileName;
        Date expiry;
        private long totalMillis;
        private long writeMillis;
        private int writeCount;

        public CacheWriter(ByteArrayOutputStream data, String fileName, Date expiry) {
            this.data = data;
            this.fileName = fileName;
            this.expiry = expiry;
        }

        public void run() {
            // Trimming comes first so a full cache can free space before the size check below.
            DiskCache.this.trimIfNeeded();
            Date wrote = new Date();
            Date started = new Date();
            CacheEntry entry;
            entry = new CacheEntry();

            // If the total is still at or above maxSize, for example because trimming is within
            // its 60-second pause, the data is dropped even though putBytes already returned true.
            if (DiskCache.this.totalSize < DiskCache.this.maxSize) {
                DataOutputStream s = null;
                FileOutputStream fs = null;
                CacheEntry existingEntry;
                boolean written = false;

                entry.setKey(this.fileName);
                entry.setSize(this.data.size());
                entry.setExpiry(this.expiry);
                entry.setLastUsed(new Date());
                // The same monitor guards trimIfNeeded and saveIndex, so writes, trims and index
                // saves never interleave.
                synchronized (DiskCache.this) {
                    existingEntry = DiskCache.this.entries.get(this.fileName);

                    // the size of a replaced entry no longer counts
                    if (existingEntry != null) {
                        DiskCache.this.totalSize -= existingEntry.getSize();
                    }

                    try {
                        // persists the data on to the disk
                        File file = new File(DiskCache.this.directory, this.fileName);
                        fs = new FileOutputStream(file);
                        s = new DataOutputStream(fs);
                        s.write(this.data.toByteArray());
                        wrote = new Date();
                        written = true;
                    } catch (IOException ioe) {
                        Log.e(this.getClass().getName(), "DiskCache addContent could not write data to disk for filename =" + this.fileName);
                    } catch (Exception ex) {
                        Log.e(this.getClass().getName(), "DiskCache addContent could not write data to disk for filename =" + this.fileName);
                    } finally {
                        try {
                            if (s != null) {
                                s.close();
                            }
                            if (fs != null) {
                                fs.close();
                            }
                        } catch (IOException e) {
                            Log.e(CacheWriter.class.getName(), "IOException : While closing stream. | " + e.getMessage());
                        }
                    }

                    // The entry is recorded only when the write succeeded; otherwise any replaced
                    // entry is dropped, since its file may be missing or partial.
                    if (written) {
                        DiskCache.this.entries.put(this.fileName, entry);
                        DiskCache.this.totalSize += entry.getSize();
                    } else {
                        DiskCache.this.entries.remove(this.fileName);
                    }
                    DiskCache.this.saveIndex();
                }
                Date finished = new Date();
                // If the write failed, wrote still holds its value from the start of run, so
                // writeMillis gets about zero.
                this.writeMillis += wrote.getTime() - started.getTime();
                this.totalMillis += finished.getTime() - started.getTime();
                ++this.writeCount;
            }

            // References are released once the job is done.
            this.data = null;
            this.fileName = null;
            this.expiry = null;
        }
    }

    /**
     * Copies the bytes into a buffer and queues the write, so the entry exists only after the pool
     * runs it. Always returns true whatever the write's outcome.
     */
    public boolean putBytes(byte[] bytes, String key, Date expiry) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(bytes.length);
        try {
            outputStream.write(bytes);
            outputStream.close();
        } catch (IOException e) {
        }
        this.executor.execute(new CacheWriter(outputStream, key, expiry));
        return true;
    }

    public BitmapLoadTask loadBitmapAsync(Tile request, Runnable onLoaded, Runnable onFailed) {
        BitmapLoadTask task = new BitmapLoadTask(onLoaded, onFailed);

        // Runs on this cache's pool rather than AsyncTask's default executor; the returned task
        // can be cancelled.
        task.executeOnExecutor(executor, request);

        return task;
    }

    /**
     * Reads only an unexpired indexed entry whose file exists. Marking it used keeps it from LRU
     * trimming, though the new time is saved only with the next index save. Read and decode
     * failures, including Errors, are logged and leave the tile's bitmap unchanged; a decode that
     * returns null sets it to null. The result is whatever bitmap the tile holds afterwards.
     */
    public Bitmap loadBitmap(Tile request) {
        CacheEntry cacheEntry = this.entries.get(request.getCacheKey());

        if (cacheEntry != null) {
            Date now = new Date();

            if (cacheEntry.getExpiry().after(now)) {
                cacheEntry.setLastUsed(now);
                File file = new File(directory, cacheEntry.getKey());
                if (file.exists()) {
                    FileInputStream stream = null;
                    try {
                        stream = new FileInputStream(file);
                        Bitmap bitmap = BitmapFactory.decodeStream(stream);
                        request.setBitmap(bitmap);
                    } catch (IOException e) {
                        Log.e(getClass().getName(), "IOException : While reading stream. | " + e.getMessage(), e);
                    } catch (Exception e) {
                        Log.e(getClass().getName(), "Exception : While reading stream. | " + e.getMessage(), e);
                    } catch (Error e) {
                        Log.v(getClass().getName(), "Error in converting images", e);
                    } finally {
                        ExpiryTime.close(stream);
                    }
                }
            }
        }
        return request.getBitmap();
    }

    /**
     * Returns null for a key that is not indexed.
     */
    public Date getExpiry(String key) {
        CacheEntry entry = this.entries.get(key);

        if (entry != null) {
            return entry.getExpiry();
        }

        return null;
    }

    public void setExpiry(String key, Date value) {
        // A null key or value is ignored. The change is in memory only until the next index save.
        if (key != null && value != null) {
            CacheEntry entry = this.entries.get(key);

            if (entry != null) {
                entry.setExpiry(value);
            }
        }
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }
}
