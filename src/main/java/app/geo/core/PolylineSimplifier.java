/*
 * Thins a GeoPolyline with the Douglas-Peucker method, measuring distances in screen space. Every
 * point is first projected on a thread pool, with workers claiming indices from a shared
 * synchronized counter. Point ranges are then split at their farthest point, computing distances
 * in parallel for each range. The kept coordinates are appended to dst. The projection is held in
 * a static field that the point workers read, so it is shared state across calls.
 */
package app.geo.core;

import android.graphics.PointF;
import android.util.Log;
import android.util.Pair;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPolyline;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

class PolylineSimplifier {

  private final static String tag = "z";
  private static RenderState.Projection callback;

  /**
   * Gives out each index from 0 to size-1 exactly once across threads, then -1. Despite its name,
   * distances holds projected screen points.
   */
  private static class PointBuffer {

    private int next = 0;
    private int count;
    PointF[] distances;

    PointBuffer(int size) {
      count = size;
      distances = new PointF[size];
    }

    synchronized int nextIndex() {
      int index = next;
      if (index >= count) {
        return -1;
      }
      next = index + 1;
      return index;
    }
  }

  /**
   * Each claimed index is written only by the thread that claimed it, so no two threads write the
   * same slot.
   */
  private static class PointWorker implements Runnable {

    GeoPolyline polyline;
    PointBuffer buffer;

    PointWorker(GeoPolyline polyline, PointBuffer buffer) {
      this.polyline = polyline;
      this.buffer = buffer;
    }

    @Override
    public void run() {
      int i;
      while ((i = buffer.nextIndex()) >= 0) {
        buffer.distances[i] = callback.toScreenF(polyline.getPoint(i));
      }
    }
  }

  /**
   * Gives out indices from next to end inclusive. The distances array is indexed by absolute point
   * number, so slots below next stay 0.
   */
  private static class DistanceTracker {

    int end;
    double[] distances;
    int next;

    DistanceTracker(int next, int end) {
      this.end = end;
      distances = new double[end + 1];
      this.next = next;
    }

    synchronized int nextIndex() {
      int index = next;
      if (index > end) {
        return -1;
      }
      next = index + 1;
      return index;
    }

    /**
     * Scans the whole array and returns the first index holding the maximum. If every distance is
     * 0, it returns index 0.
     */
    Pair<Integer, Double> findMaxDistance() {
      int index = 0;
      double distance = distances[0];
      for (int i = 1; i < distances.length; i++) {
        if (distances[i] > distance) {
          index = i;
          distance = distances[i];
        }
      }
      return new Pair<Integer, Double>(index, distance);
    }
  }

  private static class DistanceWorker implements Runnable {

    PointF[] points;
    boolean[] included;
    Pair<PointF, PointF> segment;
    DistanceTracker tracker;

    DistanceWorker(PointF[] points, boolean[] included, Pair<PointF, PointF> segment,
        DistanceTracker tracker) {
      this.points = points;
      this.included = included;
      this.segment = segment;
      this.tracker = tracker;
    }

    @Override
    public void run() {
      int i;
      while ((i = tracker.nextIndex()) >= 0) {
        if (included[i]) {
          // Points already excluded keep a distance of 0, so they are never picked as a split
          // point.
          tracker.distances[i] = perpendicularDistance(points[i], segment);
        }
      }
    }
  }

  /**
   * Returns how many points were appended to dst. It returns 0 for fewer than two points, or when
   * a worker fails or the thread is interrupted; dst is filled only after every phase succeeds, so
   * it is left untouched on failure.
   */
  static int simplify(double tolerance, RenderState.Projection projection, GeoPolyline src,
      List<GeoCoordinate> dst) {
    callback = projection;
    if (src.getNumberOfPoints() < 2) {
      return 0;
    }

    // Squared only for the comparison, where each distance is squared as well.
    double toleranceSquared = tolerance * tolerance;
    int pointCount = src.getNumberOfPoints();
    // Each phase starts one worker per available processor.
    int threadCount = Runtime.getRuntime().availableProcessors();

    // The pool is shut down when the call finishes.
    ExecutorService pool = Executors.newFixedThreadPool(threadCount);
    Collection<Future<?>> futures = new LinkedList<>();

    PointBuffer buffer = new PointBuffer(pointCount);
    for (int i = 0; i < threadCount; i++) {
      futures.add(pool.submit(new PointWorker(src, buffer)));
    }

    try {
      for (Future<?> f : futures) {
        // Every projection must finish before the screen points are read.
        f.get();
      }

      boolean[] included = new boolean[pointCount];
      // All points start as kept; ranges only clear their interior points.
      Arrays.fill(included, true);
      splitRecursive(toleranceSquared, buffer.distances, included, pool, threadCount);

      int count = 0;
      for (int i = 0; i < pointCount; i++) {
        if (included[i]) {
          dst.add(src.getPoint(i));
          count++;
        }
      }
      return count;
    } catch (InterruptedException e) {
      Log.wtf(tag, String.format("Error while doing Douglas Peucker compression. %s", e.getMessage()));
    } catch (ExecutionException e) {
      Log.wtf(tag, String.format("Error while doing Douglas Peucker compression. %s", e.getMessage()));
    } finally {
      pool.shutdown();
    }
    return 0;
  }

  private static void splitRecursive(
      double toleranceSquared,
      PointF[] distances,
      boolean[] included,
      ExecutorService pool,
      int threadCount
  ) throws InterruptedException, ExecutionException {
    Stack<Pair<Integer, Integer>> stack = new Stack<>();
    // Only interior indices are ever cleared, so the first and last points always survive.
    stack.push(new Pair<>(0, distances.length - 1));
    while (!stack.empty()) {
      Pair<Integer, Integer> bounds = stack.pop();

      int start = bounds.first;
      int end = bounds.second;
      Pair<PointF, PointF> segment = new Pair<>(distances[start], distances[end]);

      Collection<Future<?>> futures = new LinkedList<>();
      // For adjacent endpoints, e.g. start 4 and end 5, the tracker covers 5..4 and hands out
      // nothing. Every distance stays 0, so the range is never split.
      DistanceTracker tracker = new DistanceTracker(start + 1, end - 1);
      for (int i = 0; i < threadCount; i++) {
        futures.add(pool.submit(new DistanceWorker(distances, included, segment, tracker)));
      }

      for (Future<?> f : futures) {
        f.get();
      }
      futures.clear();

      Pair<Integer, Double> distance = tracker.findMaxDistance();
      // Index 0 from findMaxDistance means no positive distance was found, so the check against
      // start rejects it. Both sides are squared: a tolerance of 2 gives 4, and a distance of 1.5
      // gives 2.25, which drops the interior points.
      if (distance.first > start && distance.second * distance.second >= toleranceSquared) {
        // We have a point that we want to use to subdivide further.
        stack.push(new Pair<>(start, (int) distance.first));
        // The split point ends one range and starts the other, so it stays included.
        stack.push(new Pair<>((int) distance.first, end));
      } else {
        for (int i = start + 1; i < end; i++) {
          included[i] = false;
        }
      }
    }
  }

  /**
   * Distance from the point to the infinite line through the segment. If both endpoints coincide,
   * it is the distance to that point.
   */
  private static double perpendicularDistance(PointF pt, Pair<PointF, PointF> lineSegment) {
    // Example: for the segment (0,0)-(4,0) and the point (2,3), the numerator is |0*2 - 4*3 + 4*0
    // - 0*0| = 12 and the denominator is 4, giving 3.
    double numerator =
        Math.abs(
            ((lineSegment.second.y - lineSegment.first.y) * pt.x)
                - ((lineSegment.second.x - lineSegment.first.x) * pt.y)
                + (lineSegment.second.x * lineSegment.first.y)
                - (lineSegment.second.y * lineSegment.first.x));

    double denominator = Math.sqrt(
        Math.pow((lineSegment.second.y - lineSegment.first.y), 2)
            + Math.pow((lineSegment.second.x - lineSegment.first.x), 2));

    if (denominator == 0) {
      return Math.hypot(pt.x - lineSegment.first.x, pt.y - lineSegment.first.y);
    }
    return numerator / denominator;
  }
}
