/*
 * Hosts a tile map renderer on a surface view and keeps its tile layers in step with the attached
 * map's camera. At each frame start the renderer callback runs the queued pre-draw tasks,
 * snapshots the map state, prunes each layer, requests tiles in an outward spiral from the view
 * center and hands the visible tiles to the renderer. At frame end it updates layer zoom, notifies
 * render listeners and runs post-draw tasks. Layer, map and renderer callbacks schedule redraws
 * when tiles, objects or the camera change. No tile work happens until setMap attaches a map view,
 * because refreshLayers returns early while none is set.
 */
package app.geo.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapObject;
import com.here.android.mpa.mapping.OnMapRenderListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapContainer2 {
   MapDisplay mapSession;
   /**
    * Written by both onCenterChanged and refreshLayers, which take their scale from the map
    * session.
    */
   private volatile int zoomLevel;
   Context appContext;
   MapView2 currentMap;
   /**
    * Snapshot of the map state taken by refreshLayers; it stays null until the first refresh, and
    * onZoomChanged returns early while it is null.
    */
   MapDisplay.MapState2 viewport;
   private RenderState renderer;
   private MapSurfaceView surfaceView;
   private CopyOnWriteArrayList<TileLayer> layers = new CopyOnWriteArrayList<>();
   /**
    * Tile size given at construction; it is put back on every layer when zoom drops below 20 after
    * clamping.
    */
   private int tileSize;
   /**
    * Set when a layer reports paused loading or pruneTiles reports more work; pushVisibleObjects
    * rebuilds the renderer's tile list only while it is set and then clears it.
    */
   private boolean needsRedraw = false;
   /**
    * True while a zoom of 20 or more has forced every layer down to 256 pixel tiles.
    */
   private boolean tileSizeClamped = false;
   private MapListener mapEventListener;
   /**
    * Each queue runs once per frame and is then emptied: pre-draw tasks at frame start, post-draw
    * tasks after the listeners at frame end.
    */
   private CopyOnWriteArrayList<Runnable> postDrawTasks = new CopyOnWriteArrayList<>();
   private CopyOnWriteArrayList<Runnable> preDrawTasks = new CopyOnWriteArrayList<>();
   MapObjectSource objectSource;
   private TileLayer.TileLayerListener layerListener;
   private RenderState.RendererCallback rendererListener;
   private CopyOnWriteArrayList<OnMapRenderListener> renderListeners;

   @SuppressLint("NewApi")
   public MapContainer2(Context context, int tileSize, Integer theme) {
      layerListener = new TileLayer.TileLayerListener() {
         @Override
         public void onTileRemoved(Tile tile) {
            renderer.releaseTexture(tile);
         }

         @Override
         public void onLoadStateChanged(boolean paused) {
            // Assigns rather than ORs, so a false report also drops a pending push that pruneTiles
            // had requested.
            needsRedraw = paused;
         }

         @Override
         public void onRepaintRequested() {
            // surfaceView is assigned late in the constructor, after the base layer has been
            // created with this listener.
            if (surfaceView != null) {
               surfaceView.scheduleRender();
            }
         }
      };
      rendererListener = new RenderState.RendererCallback() {
         @Override
         public void onFrameStart() {
            // Pre-draw tasks run before the layers refresh, so settings they apply are in place
            // for this frame's tile work.
            runPreDrawTasks();
            refreshLayers();
            for (OnMapRenderListener next : renderListeners) {
               next.onPreDraw();
            }
         }

         @Override
         public void onClear() {
            for (TileLayer layer : layers) {
               layer.invalidateTiles();
            }
         }

         @Override
         public void requestRender() {

            surfaceView.scheduleRender();
         }

         @Override
         public void onGraphicsDetached() {
            for (OnMapRenderListener listener : renderListeners) {
               listener.onGraphicsDetached();
            }
            releaseLayers();
         }

         @Override
         public void onRenderBufferCreated() {
            for (OnMapRenderListener listener : renderListeners) {
               listener.onRenderBufferCreated();
            }
         }

         @Override
         public void onSizeChanged(int width, int height) {
            for (OnMapRenderListener listener : renderListeners) {
               listener.onSizeChanged(width, height);
            }
            for (TileLayer l : layers) {
               l.calcTileCount(height, width);
            }
         }

         @Override
         public void onFrameEnd(boolean completed, long renderTime) {
            // Uses the viewport that refreshLayers captured at this frame's start.
            onZoomChanged();
            for (OnMapRenderListener next : renderListeners) {
               next.onPostDraw(completed, renderTime);
            }
            runPostDrawTasks();
         }

         @Override
         public void onRenderPass(boolean visible) {
            int layersCount = layers.size();
            for (int i = 0; i < layersCount; i++) {
               layers.get(i).setAllTilesVisible(visible);
            }
         }
      };
      mapEventListener = new MapListener.MapListenerAdapter() {
         @Override
         public void onMapAttached(MapView2 map) {
            surfaceView.scheduleRender();
         }

         @Override
         public void onObjectAdded(MapView2 map, MapObject mapObject) {
            drawFrame();
         }

         @Override
         public void onCenterChanged(MapView2 map, Map.Animation animation, boolean cameraMoved) {
            int scale = mapSession.getScale();
            // The stored zoom follows the map only while the view is locked, and the lock is
            // released after one update; e.g. stored 4, scale 5, locked gives zoomLevel 5 and an
            // unlocked view.
            if (scale != zoomLevel && currentMap != null) {
               if (currentMap.locked) {
                  zoomLevel = scale;
                  currentMap.locked = false;
               }
            }
            surfaceView.scheduleRender();
         }

         @Override
         public void onMapDetached(MapView2 map) {
            surfaceView.scheduleRender();
         }
      };
      renderListeners = new CopyOnWriteArrayList<>();
      EchoResponse.getInstance();
      appContext = context.getApplicationContext();
      this.tileSize = tileSize;
      // Base layer, index 0; getVisibleObjects uses its tiles as the reference for every other
      // layer.
      TileSource TileSource = new TileSource("", null, -1);
      TileSource.setTileSize(tileSize);
      TileSource.setTheme(theme);
      // surfaceView is still null here, so addLayer skips its render request.
      addLayer(TileSource);
      zoomLevel = 131072;
      renderer = new RenderState(context, rendererListener);
      surfaceView = new MapSurfaceView(context);
      // Fills the parent in both directions.
      surfaceView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
      surfaceView.attachRenderer(renderer);
      renderer.setClearColor(-1);
      // Queued as a pre-draw task, so it takes effect at the first frame and only once a map is
      // set and no gesture is active.
      setAnimationEnabled(true);
   }

   private void runPostDrawTasks() {
      // The lock is held through both the run and the clear, so tasks queued from other threads
      // wait and land in the next frame's batch.
      synchronized (postDrawTasks) {
         for (int i = 0, e = postDrawTasks.size(); i < e; i++) {
            postDrawTasks.get(i).run();
         }
         postDrawTasks.clear();
      }
   }

   private void runPreDrawTasks() {
      synchronized (preDrawTasks) {
         for (int i = 0, e = preDrawTasks.size(); i < e; i++) {
            preDrawTasks.get(i).run();
         }
         preDrawTasks.clear();
      }
   }

   /**
    * Runs when the graphics context is detached: shared tile and marker buffers are dropped,
    * layers emptied, each object's GL resources queued for deletion, and the queue drained before
    * gestures reset.
    */
   private void releaseLayers() {
      Tile.releaseAll();
      BitmapMarker.releaseSharedBuffers();
      for (TileLayer layer : layers) {
         layer.clearTiles();
      }
      for (MapObject terrainMarker : objectSource.getObjects()) {
         setObjects(MapObjectGroup.of(terrainMarker).getGlResources());
      }

      renderer.drainDeleteQueue();
      if (mapSession != null) {
         mapSession.getGestureHandler().reset();
         // Queued as a pre-draw task, so animations are switched off at the next frame.
         setAnimationEnabled(false);
      }
   }

   private void refreshLayers() {
      if (currentMap == null) {
         return;
      }
      // Shares this lock with invalidateLayers and the synchronized onZoomChanged, so layer state
      // is not changed from two of them at once.
      synchronized (this) {
         viewport = mapSession.getState();
         zoomLevel = viewport.getScale();
         int zoomX = zoomLevel;
         GeoBoundingBox geoBoundingBox_ = viewport.getBounds();
         renderer.updateCamera(viewport, zoomX, geoBoundingBox_.getTopLeft(),
               geoBoundingBox_.getBottomRight(), viewport.getBounds());

         int layersCount = layers.size();
         for (int i = 0; i < layersCount; i++) {
            // pruneTiles returning true marks needsRedraw, which pushVisibleObjects below
            // consumes.
            boolean zoomChanged = renderer.isZoomChanged()
                  || !renderer.isZoomLoaded();
            TileLayer l = layers.get(i);
            boolean needsMoreWork = l.pruneTiles((int) viewport.getZoom(),
                  viewport.getBounds(), zoomChanged);
            needsRedraw = needsMoreWork || needsRedraw;
         }
         // Tiles are enumerated while holding the map session's lock.
         synchronized (mapSession) {
            updateVisibleTiles((int) viewport.getZoom());
         }
         pushVisibleObjects();
      }
   }

   /**
    * Goes through the renderer, while requestRender goes through the surface view.
    */
   public void drawFrame() {
      if (renderer != null) {
         renderer.requestRender();
      }
   }

   public void onResume() {
      surfaceView.resumeRendering();
   }

   public void onPause() {
      surfaceView.pauseRendering();
   }

   public void requestRender() {
      surfaceView.scheduleRender();
   }

   /**
    * The same tile coordinates are requested from every layer in list order.
    */
   private void updateTile(int x, int y, int zoomLevel) {
      int layersCount = layers.size();
      for (int i = 0; i < layersCount; i++) {
         layers.get(i).requestTile(x, y, zoomLevel);
      }
   }

   private void setAnimationEnabled(final boolean enabled) {
      addPreDrawTask(new Runnable() {
         @Override
         public void run() {
            if (mapSession != null && !mapSession.getGestureHandler().isActive()) {
               SettingsFactory.getInstance().applyAnimations(enabled, mapSession.getMapScheme());
            }
         }
      });
   }

   /**
    * Applies to every layer's source, the base layer included.
    */
   private void applyTileSize(int tileSize) {
      for (TileLayer layer : layers) {
         layer.getTileSource().setTileSize(tileSize);
      }
   }

   public void addPreDrawTask(Runnable r) {
      synchronized (preDrawTasks) {
         preDrawTasks.add(r);
      }
   }

   public View getView() {
      return surfaceView;
   }

   /**
    * Every visible base-layer tile is returned; a tile from another layer is added only if the
    * base layer holds a tile under the same key and that tile is loaded. Capacity is base count
    * times layer count, e.g. 12 tiles and 3 layers reserve 36 slots.
    */
   public ArrayList<Tile> getVisibleObjects() {
      ArrayList<Tile> output = new ArrayList<Tile>(layers
            .get(0).getVisibleTiles().size() * layers.size());
      final HashMap<Long, Tile> target = layers.get(0).getVisibleTiles();
      for (java.util.Map.Entry<Long, Tile> tTile : target.entrySet()) {
         output.add(tTile.getValue());
      }
      for (int i = 1; i < layers.size(); i++) {
         final TileLayer layer = layers.get(i);
         for (java.util.Map.Entry<Long, Tile> tTile : layer
               .getVisibleTiles().entrySet()) {
            final Tile tile = target.get(tTile.getKey());
            if (tile != null) {
               final Tile xTile = tTile.getValue();
               if (xTile.isLoaded()) {
                  output.add(xTile);
               }
            }
         }
      }
      return output;
   }

   public void invalidateLayers() {
      synchronized (this) {
         for (TileLayer layer : layers) {
            layer.releaseResources();
         }

         pushVisibleObjects();
      }
   }

   public void refresh() {
      refreshLayers();
   }

   public void pushVisibleObjects() {
      if (!needsRedraw) {
         return;
      }
      needsRedraw = false;
      ArrayList<Tile> tiles = getVisibleObjects();
      renderer.setTiles(tiles);
   }

   /**
    * Works out the grid range covered by the viewport at the given zoom and requests tiles from
    * the center outward, so nearer tiles are queued first.
    */
   private void updateVisibleTiles(final int zoomLevelOriginal) {
      int zoomLevel = zoomLevelOriginal;
      GeoBoundingBox geoBoundingBox = viewport.getBounds();

      if (geoBoundingBox == null) {
         Log.wtf("WTF", "NULL Viewable Region.");
         return;
      }
      // tileSizeClamped makes each switch happen once rather than every frame; e.g. with 512 pixel
      // tiles, zoom 20 sets 256 and a later zoom 19 restores 512.
      if (zoomLevel >= 20 && tileSize > 256 && !tileSizeClamped) {
         tileSizeClamped = true;
         applyTileSize(256);
      } else if (zoomLevel < 20 && tileSizeClamped) {
         tileSizeClamped = false;
         applyTileSize(tileSize);
      }
      // The grid has 2^zoom tiles per side, and the GeoMath fractions are scaled onto it; at zoom
      // 3 there are 8 columns, so a fraction of 0.4 maps to column 3.
      int mapWidth = (int) Math.pow(2, zoomLevel);
      double leftLon = -180;
      int x1 = (int) (GeoMath.toTileX(geoBoundingBox.getTopLeft())
            * mapWidth);
      int y1 = (int) (GeoMath.toTileY(geoBoundingBox.getTopLeft())
            * mapWidth);
      // A bottom-right longitude of exactly -180 is taken as the far right edge, giving mapWidth,
      // which is then clamped to the last column.
      int x2 = geoBoundingBox.getBottomRight().getLongitude() != leftLon ? (int) (GeoMath
            .toTileX(geoBoundingBox.getBottomRight())
            * mapWidth) : mapWidth;
      int y2 = (int) (GeoMath.toTileY(geoBoundingBox.getBottomRight())
            * mapWidth);
      int centerX = (int) (GeoMath
            .toTileX(geoBoundingBox.getCenter())
            * mapWidth);
      int centerY = (int) (GeoMath
            .toTileY(geoBoundingBox.getCenter())
            * mapWidth);
      // Clamps the range to the grid, so views past the edges request no tiles outside
      // 0..mapWidth-1.
      int loopXMin = Math.max(0, x1);
      int loopYMin = Math.max(0, y1);
      int loopXMax = Math.min(mapWidth - 1, x2);
      int loopYMax = Math.min(mapWidth - 1, y2);
      updateTile(centerX, centerY, zoomLevel);
      // Enough rings to reach the farthest bound, e.g. center 5 and bounds 2..7 give 3 rings. The
      // center comes from the mean latitude, so it can sit nearer one edge than the other.
      int maxIterations = Math.max(Math.max(loopXMax - centerX, centerX - loopXMin),
            Math.max(loopYMax - centerY, centerY - loopYMin));
      // Request tiles ring by ring, spiralling outward from the center tile
      for (int i = 1; i <= maxIterations; i++) {
         // top
         int tileY = centerY - i;
         // Rings go clockwise: top row left to right, right column downward, bottom row right to
         // left, left column upward; ring 1 around (5,5) starts with (4,4), (5,4), (6,4), then
         // (6,5), (6,6). Sides outside the bounds are skipped, but rings continue up to
         // maxIterations.
         if (tileY >= loopYMin) {
            for (int j = -i; j <= i; j++) {
               int tileX = centerX + j;
               if (tileX < loopXMin || tileX > loopXMax) {
                  continue;
               }
               updateTile(tileX, tileY, zoomLevel);
            }
         }
         // right
         int tileX = centerX + i;
         if (tileX <= loopXMax) {
            // Starts at -i+1 because the top row already requested the top-right corner.
            for (int j = -i + 1; j <= i; j++) {
               int currentTileY = centerY + j;
               if (currentTileY < loopYMin || currentTileY > loopYMax) {
                  continue;
               }
               updateTile(tileX, currentTileY, zoomLevel);
            }
         }
         // bottom
         tileY = centerY + i;
         if (tileY <= loopYMax) {
            // Starts at i-1 because the right column already requested the bottom-right corner.
            for (int j = (i - 1); j >= -i; j--) {
               int currentTileX = centerX + j;
               if (currentTileX < loopXMin || currentTileX > loopXMax) {
                  continue;
               }
               updateTile(currentTileX, tileY, zoomLevel);
            }
         }
         // left
         tileX = centerX - i;
         if (tileX >= loopXMin) {
            for (int j = i - 1; j >= -i; j--) {
               int currentTileY = centerY + j;
               if (currentTileY < loopYMin || currentTileY > loopYMax) {
                  continue;
               }
               updateTile(tileX, currentTileY, zoomLevel);
            }
         }
      }
   }

   /**
    * Sources are compared by identity, so adding a source that is already present returns false
    * and creates nothing. A new layer gets its list index as its query parameter, e.g. "0" for the
    * base layer and "1" for the next.
    */
   public boolean addLayer(TileSource TileSource) {
      boolean postDraw = true;
      for (TileLayer layer : layers) {
         if (TileSource == layer.getTileSource()) {
            postDraw = false;
            break;
         }
      }
      if (postDraw) {
         TileLayer tileLayer = new TileLayer(appContext,
               TileSource, layerListener);
         postDraw = layers.add(tileLayer);

         if (postDraw) {
            tileLayer.setQueryParams(Integer.toString(layers.size() - 1));
            if (surfaceView != null) {
               surfaceView.scheduleRender();
            }
         }
      }
      return postDraw;
   }

   /**
    * The last layer holding this source is cleared, removed and followed by an immediate refresh;
    * false means no layer held the source.
    */
   public boolean removeLayer(TileSource TileSource) {
      TileLayer target = null;
      for (TileLayer layer : layers) {
         if (TileSource == layer.getTileSource()) {
            target = layer;
         }
      }
      boolean status = false;
      if (target != null) {
         target.clearTiles();
         status = layers.remove(target);
         refresh();
         surfaceView.scheduleRender();
      }
      return status;
   }

   public void removeRenderListener(OnMapRenderListener listener) {
      renderListeners.remove(listener);
   }

   public synchronized void onZoomChanged() {
      if (viewport == null) {
         return;
      }
      int layersCount = layers.size();
      for (int i = 0; i < layersCount; i++) {
         TileLayer l = layers.get(i);
         l.updateZoom((int) viewport.getZoom());
      }
   }

   /**
    * A null view, the current view or a view with no map leaves the binding unchanged, but a
    * render is still requested.
    */
   public void setMap(MapView2 view) {
      if (view != null && view != currentMap) {
         MapDisplay map = view.getMap();
         if (map != null) {
            mapSession = map;
            currentMap = view;
            currentMap.addMapListener(renderer.visibilityListener);
            currentMap.addMapListener(mapEventListener);
         }
      }
      requestRender();
   }

   /**
    * releaseLayers reads this source to find the GL resources to delete.
    */
   public void setObjectSource(MapObjectSource source) {
      renderer.setMapObjects(source);
      objectSource = source;
   }

   /**
    * Hands the resources to the renderer's delete queue, which releaseLayers drains.
    */
   public void setObjects(List<GlResource> objects) {
      renderer.queueGlDeletes(objects);
   }

   public void setTag(String mSearchTag) {
   }

   /**
    * A listener already registered is not added twice.
    */
   public void addRenderListener(OnMapRenderListener listener) {
      renderListeners.addIfAbsent(listener);
   }

   static {
      System.currentTimeMillis();
      Runtime.getRuntime();
   }
}
