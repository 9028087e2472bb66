/*
 * Keeps the tiles of one tile source. allTiles holds every tile created so far and visibleTiles
 * the subset being drawn, both keyed by Tile.key of x, y and zoom. requestTile finds or creates a
 * tile, and fetchTile loads it from the disk cache or the source. Downloads are queued through
 * CacheHolder and answered in loadListener, which sets the expiry, applies the bitmap and asks for
 * a repaint. pruneTiles trims visibleTiles to the area and zoom in view, and updateZoom then
 * disposes any tile that is no longer visible.
 */
package app.geo.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LongSparseArray;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Tile manager with caching ability for OpenGL mapping
 *
 *
 */
class TileLayer {


    /**
     * Static, so the one-second throttle in updateZoom is shared by every TileLayer instance; it
     * starts at class load time.
     */
    static long lastRefreshMillis = System.currentTimeMillis();
    /**
     * Tiles to draw, a subset of allTiles with the same keys. pruneTiles removes entries here only
     * and leaves disposal to updateZoom.
     */
    private final HashMap<Long, Tile> visibleTiles;
    /**
     * Every tile created by requestTile, keyed by Tile.key(x, y, z); requestTile, findTile,
     * updateZoom, clearTiles and releaseResources lock on this map.
     */
    public final HashMap<Long, Tile> allTiles;
    /**
     * Last zoom passed to updateZoom, where a change forces a purge even inside the one-second
     * throttle.
     */
    int zoomLevel;
    private final DiskCache tileStore;
    private TileSource tileSource;
    /**
     * Shared download queue; loadTileContent stores download tasks here, and their responses come
     * back through loadListener.
     */
    private final CacheHolder requestQueue;
    private TileLayerListener listener = null;
    /**
     * Base string that appendLanguageParams extends into each new tile's query; setQueryParams
     * affects only tiles created afterwards.
     */
    private String queryParams = "";
    /**
     * When true, requestTile calls fetchTile again for a tile that already has a task.
     */
    private boolean reloadExpired = false;
    /**
     * Handed to the disk cache's async bitmap load in fetchTile; all it does is ask the listener
     * to repaint.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            listener.onRepaintRequested();
        }
    };

    /**
     * Callbacks to the layer's owner. This class always passes true to onLoadStateChanged, and it
     * calls onTileRemoved before each dispose.
     */
    interface TileLayerListener {
        void onLoadStateChanged(boolean loading);
        void onRepaintRequested();
        void onTileRemoved(Tile tile);
    }

    /**
     * The disk cache gets the application context, while CacheHolder gets the context as passed.
     */
    public TileLayer(Context context, TileSource tileSource, TileLayerListener listener) {
        this.listener = listener;
        this.tileStore = DiskCache.getInstance(context.getApplicationContext());
        this.tileSource = tileSource;
        this.visibleTiles = new HashMap<>();
        this.allTiles = new HashMap<>();
        this.requestQueue = CacheHolder.getInstance(context);
    }

    /**
     * Hides, disposes and reports every visible tile, then empties visibleTiles; the load state is
     * signalled once per tile.
     */
    private void clearVisible() {
        List<Tile> purgable = new ArrayList<>();
        synchronized (visibleTiles) {
            for (Tile tile : visibleTiles.values()) {
                listener.onTileRemoved(tile);
                tile.dispose();
                tile.setVisible(false);
                purgable.add(tile);
                listener.onLoadStateChanged(true);
            }
        }
        // Removal waits until after the loop, because removing from values() while iterating it
        // would throw ConcurrentModificationException.
        for (Tile newTile : purgable) {
            visibleTiles.values().remove(newTile);
        }
        purgable.clear();
    }

    /**
     * Sets the tile's geographic box once and starts a fetch only when no task is pending. It
     * always makes the tile visible, so a tile still waiting for its bitmap is already in
     * visibleTiles.
     */
    private void prepareTile(Tile tile, int x, int y, int z) {
        if (tile.getBox() == null) {
            // The box is null here, so tileBounds receives null as its recycled argument and
            // builds a new box.
            tile.setBox(GeoMath.tileBounds(x, y, z, tile.getBox()));
        }
        if (tile.getTask() == null) {
            fetchTile(tile);
        }
        addToVisible(tile);
    }


    /**
     * Passes the task's width, height and scale, which loadTileContent fills with the tile's x, y
     * and zoom, to tile.matches before the bitmap is applied.
     */
    private void applyTileResponse(ImageDownloadTask task, Tile tile) {
        Bitmap bitmap = task.getBitmap();
        try {
            if (bitmap != null && tile.matches(task.getWidth(), task.getHeight(), task.getScale())) {
                // A successful apply resets the expiry from tileSource.getScale(), the same value
                // loadListener uses for normal responses.
                tile.setExpiry(ExpiryTime.of(tileSource.getScale()));
                tile.setBitmap(bitmap);
                listener.onLoadStateChanged(true);
            } else {
                // A null bitmap or a failed match recycles the task and leaves the tile without a
                // bitmap, so fetchTile may try again once the expiry allows.
                task.recycle();
                Logger2.debug("GLTileSource", "Map Missing for x=" + tile.getX() + "y=" + tile.getY() + "z=" + tile.getZoom());
            }
        } catch (Exception e) {
            task.recycle();
            Logger2.verbose("GLTileSource", "Map Parse error for x=" + tile.getX() + "y=" + tile.getY() + "z=" + tile.getZoom(), e);
        }
    }

    /**
     * Looks the tile up by coordinates under the allTiles lock; returns null when it was never
     * requested or has been purged.
     */
    private Tile findTile(int x, int y, int z) {
        synchronized (allTiles) {
            Long key = Tile.key(x, y, z);
            return allTiles.get(key);
        }
    }

    /**
     * The scheme comes from settings when the mode is -1 and from the tile source when it is 0;
     * other modes add none. The primary language is appended unless it is eng, and the secondary
     * unless it is def, both compared case-insensitively. For example, a primary of fre and a
     * secondary of def add only fre after the scheme.
     */
    private String appendLanguageParams(String query) {
        Settings2 settings = Settings2.peekInstance();
        if (tileSource.getMode() == -1) {
            query += settings.getSetting("MAP-SCHEME");
        } else if (tileSource.getMode() == 0) {
            query += tileSource.getScheme();
        }
        // handle the language parameters
        String temp = settings.getSetting("PRIMARY-LANGUAGE");
        if (!"eng".equalsIgnoreCase(temp)) {
            query += temp;
        }
        temp = settings.getSetting("SECONDARY-LANGUAGE");
        if (!"def".equalsIgnoreCase(temp)) {
            query += temp;
        }
        return query;
    }

    /**
     * Marks the tile visible on every call, but stores it and signals the load state only when it
     * is first inserted, so repeated requests for one tile notify once.
     */
    private void addToVisible(Tile tile) {
        tile.setVisible(true);
        Long key = tile.getKey();
        if (!visibleTiles.containsKey(key)) {
            visibleTiles.put(key, tile);
            listener.onLoadStateChanged(true);
        }
    }

    /**
     * Loads one tile, either from the tile source's own cached bitmap or by queuing a download.
     * Coordinates outside the grid at that zoom return without creating a task.
     */
    private void loadTileContent(final Tile tile) {
        String url;
        Bitmap cached;
        final int x = tile.getX();
        final int y = tile.getY();
        final int w = tile.getZoom();
        // The grid has 2^zoom tiles per axis; at zoom 3 that is 8, so valid x and y run from 0 to
        // 7.
        int numtiles = 1 << w;
        if (x < 0 || x > numtiles - 1 || y < 0 || y > numtiles - 1) {
            return;
        }
        cached = this.tileSource.getCachedBitmap(x, y, w);
        // A cached bitmap is applied at once. Its task has a null URL and is never queued; it only
        // carries the coordinates into applyTileResponse.
        if (cached != null) {
            final String name = tile.getName();
            final ImageDownloadTask task = new ImageDownloadTask(null, name, tileSource.getScale(), tile.getFormat());
            task.setListener(loadListener);
            tile.setTask(task);
            tile.setBitmap(cached);
            // Width, height and scale carry the tile's x, y and zoom; loadListener and
            // applyTileResponse rely on this to find and check the tile.
            task.setWidth(x);
            task.setHeight(y);
            task.setScale(w);
            applyTileResponse(task, tile);
        } else {
            url = this.tileSource.getTileUrl(x, y, w);
            try {
                if (Logger2.getMode() == Logger2.LogMode.FILE) {
                    Logger2.debug("GLBitMapTileLayer", "URL generated was: " + url);
                }
                final String name = tile.getName();
                // new URL throws for a malformed address; the catch below then logs the error and
                // the tile gets no task.
                final ImageDownloadTask task = new ImageDownloadTask(new URL(url.toString()), name, tileSource.getScale(), tile.getFormat());
                task.setListener(loadListener);
                tile.setTask(task);
                task.setWidth(tile.getX());
                task.setHeight(tile.getY());
                task.setScale(tile.getZoom());
                // Queued only when the task is live and has a URL; the answer arrives later in
                // loadListener.
                if (!task.isCancelled() && task.getUrl() != null)
                    requestQueue.store(task);
            } catch (Exception e) {
                Logger2.error("BitmapTileLayer", "Error in loadContentForFile", e);
            }
        }
    }

    /**
     * Mode -1 allows every tile, mode 0 allows only zoom levels the source accepts, and any other
     * mode allows none.
     */
    private boolean isTileAllowed(int x, int y, int z) {
        if (this.tileSource.getMode() == -1)
            return true;
        if (this.tileSource.getMode() == 0
                && this.tileSource.isZoomAllowed(z))
            return true;
        return false;
    }

    /**
     * Status codes work as follows. A negative code retries after a short expiry. 304 extends the
     * expiry. 200 applies the bitmap. 500 clears the task with a short expiry, so the tile is
     * fetched again when next requested. Any other non-negative code expires only after a long
     * period.
     */
    private ResponseCallback loadListener = new ResponseCallback() {
        @Override
        public void onResponse(Request request) {
            // Only download tasks are handled; other request types are ignored.
            if (request instanceof ImageDownloadTask) {
                ImageDownloadTask task = (ImageDownloadTask) request;
                // The tile is found from the x, y and zoom stored in the task. If it was purged in
                // the meantime, the task is recycled and no repaint is requested.
                Tile tile = findTile(task.getWidth(), task.getHeight(), task.getScale());
                if (tile == null) {
                    task.recycle();
                    return;
                }
                // A cancelled task is recycled with no change to the expiry. It still falls
                // through to clearing the tile's task and requesting a repaint.
                if (task.isCancelled()) {
                    task.recycle();
                } else {
                    // A default expiry is set first from the sign of the status, and the branches
                    // below may replace it.
                    if (task.getStatusCode() < 0) {
                        tile.setExpiry(ExpiryTime.of(10L));
                    } else {
                        tile.setExpiry(ExpiryTime.of(tileSource.getScale()));
                    }
                    int statusCode = task.getStatusCode();
                    if (statusCode == 304) {
                        // tile is unmodified online, so update expiry
                        tile.setExpiry(ExpiryTime.of(tileSource.getScale()));
                    } else if (statusCode == 200) {
                        // we got a 200 response
                        applyTileResponse(task, tile);
                    } else if (statusCode == 500) {
                        Logger2.error(TileLoader.class.getName(), "request failed, fetched again after a short expiry (Attempt:" + task.getRetryCount() + "):" + request.getUrl());
                        // Clearing the task below lets fetchTile load the tile again once this
                        // short expiry has passed.
                        tile.setExpiry(ExpiryTime.of(10L));
                    } else if (statusCode >= 0) {
                        tile.setExpiry(ExpiryTime.of(31104000L));
                    }
                }
                // cleanup
                tile.setTask((ImageDownloadTask) null);
                // inform the listener that we got the tile and it should repaint
                listener.onRepaintRequested();
            }
        }
    };

    /**
     * Sets state -1 on every tile without touching bitmaps. pruneTiles then drops such tiles when
     * they are idle and off the optimum zoom, and never discards them as covered parents.
     */
    public void invalidateTiles() {
        if (allTiles == null || allTiles.isEmpty())
            return;
        for (Map.Entry<Long, Tile> entry : allTiles.entrySet()) {
            // give the tile a clean state
            entry.getValue().setState(-1);
        }
    }

    /**
     * Cancels, reports and disposes every tile in allTiles, then reports and disposes what is in
     * visibleTiles before both maps are emptied.
     */
    public void clearTiles() {
        if (this.allTiles != null) {
            synchronized (this.allTiles) {
                // remove all tiles
                for (Map.Entry<Long, Tile> entry : allTiles.entrySet()) {
                    Tile stale = entry.getValue();
                    stale.cancelLoad();
                    listener.onTileRemoved(stale);
                    stale.dispose();
                }
            }
            allTiles.clear();
        }
        if (this.visibleTiles != null) {
            if (!this.visibleTiles.isEmpty()) {
                listener.onLoadStateChanged(true);
            }
            synchronized (visibleTiles) {
                for (Tile visibleTile : visibleTiles.values()) {
                    listener.onTileRemoved(visibleTile);
                    visibleTile.dispose();
                }
            }
            this.visibleTiles.clear();
        }
    }

    /**
     * Purges only when more than 1000 ms have passed since the last purge by any layer, or when
     * the zoom has changed. Each tile in allTiles that is not in visibleTiles is hidden, reported,
     * disposed and removed, so tiles that pruneTiles dropped are freed here.
     */
    public void updateZoom(int newZoom) {
        long now = System.currentTimeMillis();
        if (now - lastRefreshMillis > 1000 || newZoom != zoomLevel) {
            lastRefreshMillis = now;
            zoomLevel = newZoom;
            // remove tiles that are not visible
            synchronized (allTiles) {
                Iterator<Map.Entry<Long, Tile>> myIterator = allTiles.entrySet().iterator();
                // loop through tiles hashmap
                while (myIterator.hasNext()) {
                    Map.Entry<Long, Tile> me = myIterator.next();
                    if (!visibleTiles.containsKey(me.getKey())) {
                        Tile stale = me.getValue();
                        stale.setVisible(false);
                        // remove the tile from visible tiles - shouldn't be there but check anyway
                        if (this.visibleTiles.remove(stale.getKey()) != null) {
                            listener.onLoadStateChanged(true);
                        }
                        // remove from the list of all tiles
                        listener.onTileRemoved(stale);
                        stale.dispose();
                        // Removing through the iterator keeps the loop over allTiles valid.
                        myIterator.remove();
                    }
                }
            }
        }
    }

    public void calcTileCount(int height, int width) {
        float scaleFactor = tileSource.getScaleFactor();
        int x = (int) Math.ceil(height / scaleFactor);
        int y = (int) Math.ceil(width / scaleFactor);
    }

    /**
     * Runs entirely under the allTiles lock. findTile takes the same lock again, which works
     * because Java monitors are reentrant.
     */
    public void requestTile(int x, int y, int z) {
        Tile tile;
        String query;
        synchronized (allTiles) {
            if (isTileAllowed(x, y, z)) {
                tile = findTile(x, y, z);
                if (tile != null) {
                    // An idle existing tile is prepared again, which fetches it only if it lacks a
                    // bitmap and its expiry has passed.
                    if (tile.getTask() == null) {
                        prepareTile(tile, x, y, z);
                    } else {
                        // A tile with a task in flight is only marked loading and shown, unless
                        // reloadExpired asks for another fetch.
                        tile.setLoading(true);
                        // If the tiles are reloadable, reload it.
                        if (reloadExpired)
                            fetchTile(tile);
                        addToVisible(tile);
                    }
                } else {
                    // A new tile's query is fixed at creation from the current queryParams plus
                    // the scheme and language settings.
                    query = appendLanguageParams(queryParams);
                    tile = new Tile(x, y, z, query);
                    this.allTiles.put(tile.getKey(), tile);
                    prepareTile(tile, x, y, z);
                }
            }
        }
    }

    /**
     * Skips the fetch if the tile already has a bitmap or an error, or if it has not yet expired.
     * It loads from the source directly when the disk cache is missing or disabled.
     */
    protected void fetchTile(Tile tile) {
        // A tile that already has a bitmap or an error is left as it is.
        if (tile.getBitmap() != null) {
            return;
        }
        if (tile.getError() != null) {
            return;
        }
        // bail right away if bitmap tile expires in the future
        Date expiry = tile.getExpiry();
        // An expiry in the future means the last answer is still current, so no request is made.
        if (expiry != null) {
            if (System.currentTimeMillis() < expiry.getTime()) {
                return;
            }
        }
        // On a disk-cache hit the async load's task is stored on the tile, so requestTile treats
        // the tile as in flight. refreshTask requests a repaint. The second runnable marks the
        // cache entry expired now and loads from the source; loadBitmapAsync decides when each
        // runnable runs.
        if (tileStore != null && tileStore.getEnabled()) {
            final String key = tile.getCacheKey();
            if (tileStore.contains(key)) {
                tile.setTask(tileStore.loadBitmapAsync(tile,
                        refreshTask, new Runnable() {
                    @Override
                    public void run() {
                        tileStore.setExpiry(key, new Date());
                        loadTileContent(tile);
                    }
                }));
            } else {
                loadTileContent(tile);
            }
        } else {
            loadTileContent(tile);
        }
    }

    public void setQueryParams(String queryParams) {
        this.queryParams = queryParams;
    }

    /**
     * Switches fading on or off for every tile in allTiles; visibility itself is not changed.
     */
    public void setAllTilesVisible(boolean visible) {
        for (Map.Entry<Long, Tile> me : allTiles.entrySet()) {
            me.getValue().setFadeEnabled(visible);
        }
    }
    /*
     * Prunes the layer so that the same area is covered by the minimum
	 * number of tiles at the optimum zoom level. Discards tiles that
	 * at different zoom levels that lie outside the tile range.
	 * @param optimum the optimum zoom level
	 * @param box the map position bounding box
	 * @param enableScalingLevels whether to use different scaling levels
	 */
    boolean pruneTiles(int optimum, GeoBoundingBox box, boolean enableScalingLevels) {
        // The allowed distance from the optimum zoom is 6 levels with scaling levels enabled and 1
        // otherwise. For example, with optimum 10 and scaling off, a tile at zoom 8 is dropped and
        // one at zoom 9 is kept.
        int outerZoom = enableScalingLevels ? 6 : 1;
        int innerZoom = enableScalingLevels ? 6 : 1;
        int beforeSize = visibleTiles.size();
        int zFactor = (int) Math.pow(2, optimum);
        GeoCoordinate topLeft = box.getTopLeft();
        GeoCoordinate bottomRight = box.getBottomRight();
        // Tile indices of the box corners at the optimum zoom. Tile y grows southward, so bY0 from
        // the top-left corner is the smaller y.
        int bX0 = (int) (GeoMath.toTileX(topLeft) * zFactor);
        int bY0 = (int) (GeoMath.toTileY(topLeft) * zFactor);
        int bX1 = (int) (GeoMath.toTileX(bottomRight) * zFactor);
        int bY1 = (int) (GeoMath.toTileY(bottomRight) * zFactor);
        LongSparseArray<Integer> siblingMap = new LongSparseArray<>();
        boolean pruneChild, pruneParent;
        // iterate and prune visible tiles
        Iterator<Map.Entry<Long, Tile>> myIterator = visibleTiles.entrySet().iterator();
        while (myIterator.hasNext()) {
            Map.Entry<Long, Tile> me = myIterator.next();
            Tile tile = me.getValue();
            int deltaZ = Math.abs(tile.getZoom() - optimum);
            pruneChild = tile.getZoom() < optimum && deltaZ > outerZoom;
            pruneParent = tile.getZoom() > optimum && deltaZ > innerZoom;
            // prune tiles too many zoom levels away from the optimum
            if (pruneChild || pruneParent) {
                myIterator.remove();
            } else if (tile.getZoom() != optimum && tile.getTask() == null && tile.getState() == -1) {
                // obsolete tile with no content.
                myIterator.remove();
            } else {
                int tX = tile.getX();
                int tY = tile.getY();
                int tZ = tile.getZoom();
                int scale = deltaZ;
                // The margin is 3 tiles at the optimum zoom, doubled per level of zoom distance,
                // and the bounds are then converted to this tile's zoom. For example, optimum 10,
                // tile zoom 8 and bX0 of 500 give a threshold of 12 and a left bound of (500 - 12)
                // >> 2 = 122.
                int threshold = 3 << scale;
                int erl, eru, erb, ert;
                erl = shiftByZoom(bX0 - threshold, tZ - optimum);
                eru = shiftByZoom(bX1 + threshold, tZ - optimum);
                erb = shiftByZoom(bY0 - threshold, tZ - optimum);
                ert = shiftByZoom(bY1 + threshold, tZ - optimum);
                // Tiles outside the widened box leave visibleTiles only; updateZoom disposes them
                // later.
                if (tX < erl || tX > eru || tY < erb || tY > ert) {
                    myIterator.remove();
                } else {
                    // tile inside area. Count the ready children of each ready parent tile.
                    if (enableScalingLevels && tile.isReady()) {
                        // The parent one zoom level up has half the x and y, so tile (245, 130, 9)
                        // has parent (122, 65, 8). The count is kept under the parent's key only
                        // when that parent is visible and ready.
                        int haX = tX >> 1;
                        int haY = tY >> 1;
                        int haZ = tZ - 1;
                        long pKey = Tile.key(haX, haY, haZ);
                        tile = visibleTiles.get(pKey);
                        if (tile != null && tile.isReady()) {
                            siblingMap.put(pKey, siblingMap.get(pKey, 0) + 1);
                        }
                    }
                }
            }
        }
        // when four children are ready, discard the parent
        for (int i = 0; i < siblingMap.size(); i++) {
            int count = siblingMap.valueAt(i);
            // A parent with at least four ready children is dropped, unless it is at the optimum
            // zoom or has state -1.
            if (count >= 4) {
                long key = siblingMap.keyAt(i);
                Tile tile = visibleTiles.get(key);
                if (tile != null && tile.getState() != -1 && tile.getZoom() != optimum) {
                    visibleTiles.remove(key);
                }
            }
        }
        // True when the visible set shrank during this call; entries are only ever removed here.
        return visibleTiles.size() != beforeSize;
    }

    /**
     * Fast bit shift - positive numbers will shift left, negative ones will shift right.
     */
    private int shiftByZoom(int number, int shift) {
        // Arithmetic shift, so negative values round toward minus infinity: -13 with shift -2
        // gives -4, and 5 with shift 1 gives 10.
        return (shift < 0) ? (number >> -shift) : (number << shift);
    }


    /**
     * Returns the live map, not a copy, so changes made by callers act on this layer directly.
     */
    public HashMap<Long, Tile> getVisibleTiles() {
        return visibleTiles;
    }

    public TileSource getTileSource() {
        return tileSource;
    }

    /**
     * Empties visibleTiles through clearVisible first. It then cancels, reports, disposes and
     * clears every tile in allTiles, and signals the load state once more even if nothing was
     * held.
     */
    public void releaseResources() {
        clearVisible();
        if (this.allTiles != null) {
            synchronized (this.allTiles) {
                // remove all tiles
                for (Map.Entry<Long, Tile> entry : allTiles.entrySet()) {
                    Tile stale = entry.getValue();
                    stale.cancelLoad();
                    listener.onTileRemoved(stale);
                    stale.dispose();
                }
            }
            allTiles.clear();
        }
        listener.onLoadStateChanged(true);
    }

}
