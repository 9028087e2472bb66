package com.bosch.myspin.serversdk.utils;

import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.OnHierarchyChangeListener;

import java.util.WeakHashMap;

/**
 * Static Registry for View listener
 */
public final class ViewListenerRegistry {
	/** Singleton instance */
	private static ViewListenerRegistry instance = null;
	/** Touch listener lookup map */
	private WeakHashMap<View, OnTouchListener> touchListeners;
	/** Focus change listener lookup map */
	private WeakHashMap<View, OnFocusChangeListener> focusChangeListeners;
	/** Hierarchy change listener lookup map */
	private WeakHashMap<View, OnHierarchyChangeListener> hierarchyChangeListeners;
	
	/**
	 * Each map holds its views weakly, so an entry goes away once its view is otherwise
	 * unreachable.
	 */
	private ViewListenerRegistry() {
		touchListeners = new WeakHashMap<View, OnTouchListener>();
		focusChangeListeners = new WeakHashMap<View, OnFocusChangeListener>();
		hierarchyChangeListeners = new WeakHashMap<View, OnHierarchyChangeListener>();
	}
	
	/**
	 * synchronized method to get singleton instance
	 * @return instance of the registry
	 */
	public synchronized static ViewListenerRegistry getInstance() {
		// Lazy creation is guarded by the synchronized method, so concurrent callers get the same
		// instance.
		if (instance == null) instance = new ViewListenerRegistry();
		return instance;
	}
	
	/**
	 * get hierarchy change listener
	 * @param view
	 * @return hierarchy change listener for the given view, or null
	 */
	public OnHierarchyChangeListener getHierarchyChangeListener(final View view) {
		// The map is not synchronized, so reads and writes are meant to happen on one thread.
		return hierarchyChangeListeners.get(view);
	}

	/**
	 * get focus change listener
	 * @param view
	 * @return focus change listener for the given view, or null
	 */
	public OnFocusChangeListener getFocusChangeListener(final View view) {
		return focusChangeListeners.get(view);
	}

	/**
	 * set touch listener
	 * @param view
	 * @param l touch listener to set for the given view, or null to unset
	 */
	public void setTouchListener(final View view, final OnTouchListener l) {
		// Putting a null listener keeps an entry whose value is null; get then returns null, the
		// same as for an unknown view.
		touchListeners.put(view, l);
	}
	
	/**
	 * get touch listener
	 * @param view
	 * @return touch listener for the given view, or null
	 */
	public OnTouchListener getTouchListener(final View view) {
		return touchListeners.get(view);
	}
	
	/**
	 * Register a callback to be invoked when the focus of a view changed.
	 * @param view
	 * @param l the callback that will run
	 */
    public void setFocusChangeListener(final View view, final OnFocusChangeListener l) {
    	// Putting again for the same view replaces the earlier listener.
    	focusChangeListeners.put(view, l);
    }

	/**
	 * Register a callback to be invoked when the view hierarchy changes.
	 * @param view
	 * @param l the callback that will run
	 */
    public void setHierarchyChangeListener(final View view, final OnHierarchyChangeListener l) {
    	// Only one listener per view is kept; a later put overwrites the earlier one.
    	hierarchyChangeListeners.put(view, l);
    }
}
