package com.briroto.android.briroto.automode;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.briroto.android.auto.R;
import com.briroto.android.briroto.BrirotoHelpers;
import com.briroto.android.briroto.controls.TimerControl;

/**
 * Fragment used to display the timer control.
 *
 */
public class AutoBrirotoTimerFragment extends Fragment implements TimerControl.TimerListener
{
    // region Constants, Enums, Subclasses

    public static final String DURATION_KEY = "duration";

    // endregion


    // region Static Fields

    public static final String TIMER_FRAGMENT_TAG = "timerFragment";

    // endregion

    // region Instance Fields

    private int lastDuration;

    /**
     * Receives only onDurationChanged; onDurationEntered is never called from this class.
     */
    private AutoBrirotoTimerFragmentListener listener;

    // endregion

    // region Static Constructors

    /**
     * Constructs a new AutoBrirotoTimerFragment.
     * @param duration duration the timer should start with.  If -1 is passed as the duration,
     *                 no duration is set on the timer.
     * @return The resulting TimerFragment
     */
    public static AutoBrirotoTimerFragment newInstance(long duration)
    {
        AutoBrirotoTimerFragment result = new AutoBrirotoTimerFragment();
        Bundle args = new Bundle();
        args.putLong(DURATION_KEY, duration);
        result.setArguments(args);
        return result;
    }

    // endregion

    // region Instance Methods

    @Override
    public void onAttach(Activity activity)
    {
        if (getParentFragment() != null && getParentFragment() instanceof AutoBrirotoTimerFragmentListener)
        {
            listener = (AutoBrirotoTimerFragmentListener) getParentFragment();
        }
        else if (activity instanceof AutoBrirotoTimerFragmentListener)
        {
            listener = (AutoBrirotoTimerFragmentListener) activity;
        }
        else
        {
            String msg = getParentFragment() != null ? activity.toString() + " or " + getParentFragment().toString() + " must implement AutoBrirotoTimerFragmentListener" : activity.toString() + " must implement AutoBrirotoTimerFragmentListener";
            throw new ClassCastException(msg);
        }

        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View result = inflater.inflate(R.layout.auto_briroto_timer_layout, container ,false);

        TimerControl timer = (TimerControl)result.findViewById(R.id.timer);
        // The listener is attached even when there are no arguments; onPause removes it so
        // duration callbacks stop while paused.
        timer.setListener(this);

        Bundle args = savedInstanceState != null && savedInstanceState.containsKey(DURATION_KEY) ? savedInstanceState : getArguments();
        if (args == null)
        {
            return result;
        }

        // The long duration is narrowed to int for the timer. The -1 check below reads the
        // original long, so a value that changes when narrowed still cannot be mistaken for -1.
        int duration = BrirotoHelpers.safeLongToInt(args.getLong(DURATION_KEY, 0));
        // -1 means no duration is set, leaving the timer in its default mode.
        if (-1 != args.getLong(DURATION_KEY, 0))
        {
            timer.setDurationMode(duration);
        }

        return result;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    // endregion

    // region TimerListener Implementation

    @Override
    public void onDurationChanged(int duration)
    {
        // Forwards the int duration to the listener's long overload; this throws if it arrives
        // after onDetach has cleared the listener.
        listener.onDurationChanged(duration);
    }

    @Override
    public void onExpireTimeChanged(long expireTime)
    {
    }

    @Override
    public void onUserActionComplete()
    {
    }

    // endregion

    // region Overrides

    @Override
    public void onResume()
    {
        super.onResume();
        TimerControl timer = (TimerControl)getView().findViewById(R.id.timer);
        timer.setListener(this);
    }

    @Override
    public void onPause()
    {
        // The duration is captured before the listener is removed, so onSaveInstanceState can
        // store it under DURATION_KEY.
        TimerControl timer = (TimerControl)getView().findViewById(R.id.timer);
        lastDuration = timer.getDuration();
        timer.setListener(null);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Stored under the same key that onCreateView reads back on recreation.
        outState.putLong(AutoBrirotoTimerFragment.DURATION_KEY, lastDuration);
        super.onSaveInstanceState(outState);
    }

    // endregion

    // region Interfaces

    /**
     * Interface which the host should implement.
     * If the AutoBrirotoTimerFragment is hosted by an activity, the activity should
     * implement this interface.
     * If the AutoBrirotoTimerFragment is hosted by a fragment, either that fragment
     * or its activity should implement this interface.
     */
    public interface AutoBrirotoTimerFragmentListener
    {
        /**
         * Called when a duration is entered
         */
        public void onDurationEntered(long duration);

        /**
         * Called whenever the displayed timer duration changes
         */
        public void onDurationChanged(long duration);

    }

    // endregion
}
