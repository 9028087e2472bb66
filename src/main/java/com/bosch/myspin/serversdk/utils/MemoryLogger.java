/*
 * Samples Java and native heap figures on a background Timer thread, first at once and then every
 * 1000 ms. Each sample is logged as one debug line under the ScreenCapturing component, until
 * destroy cancels the task and the timer.
 */
package com.bosch.myspin.serversdk.utils;

import android.os.Debug;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Logs memory usage in 1 second interval
 */
public class MemoryLogger {
	/**
	 * Hold memory stats
	 */
	final class MemoryInfo {
		long maxHeap = -1;
		long heap = -1;
		long heapAlloc = -1;
		long nativeHeap = -1;
		long nativeAlloc = -1;
		long totalHeap = -1;
		long totalAlloc = -1;
	}

	private Timer timer;
	private TimerTask task;

	/**
	 * Initialization: start periodic task to show memory usage
	 */
	public MemoryLogger() {
		timer = new Timer("MemoryLogTimer");
		/*
		 *  schedule the memory logger every second
		 */
		task = new TimerTask() {
			@Override
			public void run() {
				final MemoryInfo memInfo = new MemoryInfo();
				final Runtime r = Runtime.getRuntime();
				memInfo.maxHeap = r.maxMemory();
				memInfo.heap = r.totalMemory();
				// Used Java heap is the current heap size minus its free part: 64 MB total with 24
				// MB free gives 40 MB.
				memInfo.heapAlloc = r.totalMemory() - r.freeMemory();
				memInfo.nativeHeap = Debug.getNativeHeapSize();
				memInfo.nativeAlloc = Debug.getNativeHeapAllocatedSize();
				// The totals add the Java and native figures, so the -1 defaults never reach them
				// because every field is assigned above.
				memInfo.totalHeap = memInfo.heap + memInfo.nativeHeap;
				memInfo.totalAlloc = memInfo.heapAlloc + memInfo.nativeAlloc;

				final String message = "MemInfo(Heap: " + memInfo.heap + ", Alloc: " + memInfo.heapAlloc + ","
						+ "NativeHeap: " + memInfo.nativeHeap + ",NativeAlloc: " + memInfo.nativeAlloc + ", "
						+ "TotalHeap: " + memInfo.totalHeap + ", TotalAlloc: " + memInfo.totalAlloc + ", "
						+ "MaxHeap: " + memInfo.maxHeap + ")";
				Logger.logDebug(Logger.LogComponent.ScreenCapturing, "MemoryLogger/" + message);
			}
		};
		timer.schedule(task, 0, 1000);
	}

	public void destroy() {
		task.cancel();
		timer.cancel();
	}
}
