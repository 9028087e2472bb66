/*
 * Fragment that shows the send wizard's configuration rows in a plain LinearLayout and reports
 * user actions to a listener. onAttach binds the listener to the parent fragment or, failing that,
 * the hosting activity. Once the view exists, onViewCreated asks the listener for flight-mode data
 * and for the item list, and updateList supplies the items and rebuilds the rows. populateList
 * builds a fresh view per item and wires clicks to onListItemClick; for editable rows it also
 * sends committed text to onListItemValueEdited. onFlightModeChanged inserts or removes a help
 * text view that is built lazily.
 */
package com.briroto.android.briroto.sendwizard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.briroto.android.auto.R;
import com.briroto.android.briroto.BrirotoHelpers;
import com.briroto.android.hal.Helpers;

import java.util.ArrayList;

public class TicketConfigurationListFragment extends Fragment
{
    public static final String ITEM_LIST_KEY = "itemList";

    private TextView helpView;
    private LinearLayout listContainer;
    private SendBrirotoConfigurationListFragmentListener listener;
    /**
     * Items last passed to updateList; this stays null until then, and populateList treats null as
     * an empty list.
     */
    private ArrayList<BrirotoConfigurationItem> items;

    /**
     * Inserts before the last child, so the help text sits above the final row; with an empty
     * container the index is -1, which appends.
     */
    private void addHelpView()
    {
        listContainer.addView( this.getHelpView(), listContainer.getChildCount() - 1 );
    }

    /**
     * Built once and reused, so repeated flight-mode changes move the same view instead of
     * creating new ones.
     */
    private View getHelpView()
    {
        if( null == this.helpView )
        {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );

            // 10 dp margins, converted to pixels for the screen density.
            int margin = (int) BrirotoHelpers.convertDipToPixels( 10 );

            layoutParams.setMargins( margin, margin, margin, margin );

            this.helpView = new TextView( this.getActivity() );
            this.helpView.setLayoutParams( layoutParams );
            this.helpView.setTextSize( 17 );
            this.helpView.setTextColor( getResources().getColor( R.color.briroto_brand_medium_gray ) );
            this.helpView.setSingleLine( false );

            BrirotoHelpers.setText( helpView, R.string.inflight_configurator_help );
        }

        return helpView;
    }

    /**
     * Removing a view that is not a child leaves the container unchanged, so this can be called
     * whether or not the help text is showing.
     */
    private void removeHelpView()
    {
        listContainer.removeView( this.helpView );
    }

    /**
     * Rebuilds the list from scratch. It returns early when called before onCreateView, while the
     * items stay stored for onCreateView to use later; otherwise it clears every child and
     * inflates one row per item.
     */
    private void populateList()
    {
        if( null == this.listContainer )
        {
            return;
        }

        listContainer.removeAllViews();

        for( final BrirotoConfigurationItem item : Helpers.emptyIfNull( this.items ) )
        {
            // No convertView is passed, so each row gets a new view and its own holder.
            final View itemView = item.getView( LayoutInflater.from( this.getActivity() ), null, null );

            if( item instanceof EditableBrirotoConfigurationItem )
            {
                final EditableBrirotoConfigurationItem.EditableItemViewHolder holder = (EditableBrirotoConfigurationItem.EditableItemViewHolder) itemView.getTag();

                // Touching the text field makes it focusable, while touching elsewhere on the row
                // makes the field unfocusable, so a tap on the row does not give the field focus.
                // Returning false lets normal touch and click handling continue.
                final View.OnTouchListener touchListener = new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch( View v, MotionEvent event )
                    {
                        if( v instanceof EditText )
                        {
                            EditText editText = (EditText) v;
                            editText.setFocusable( true );
                            editText.setFocusableInTouchMode( true );
                        }
                        else if( itemView.getTag() instanceof EditableBrirotoConfigurationItem.EditableItemViewHolder )
                        {
                            EditableBrirotoConfigurationItem.EditableItemViewHolder innerHolder =
                                    (EditableBrirotoConfigurationItem.EditableItemViewHolder) itemView.getTag();

                            innerHolder.editText.setFocusable( false );
                            innerHolder.editText.setFocusableInTouchMode( false );
                        }

                        return false;
                    }
                };

                itemView.setOnTouchListener( touchListener );
                holder.editText.setOnTouchListener( touchListener );

                holder.editText.setOnEditorActionListener( new TextView.OnEditorActionListener()
                {
                    @Override
                    public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
                    {
                        // Enter, the Done action or Back commits the edit: the keyboard is hidden,
                        // the typed text is stored in the item and the listener is told. Returning
                        // true consumes the event; other actions fall through.
                        if( (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
                                (actionId == EditorInfo.IME_ACTION_DONE) ||
                                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) )
                        {
                            InputMethodManager imm = (InputMethodManager) getActivity()
                                    .getSystemService( Context.INPUT_METHOD_SERVICE );

                            imm.hideSoftInputFromWindow( getView().getWindowToken(), 0 );

                            item.setValue( holder.editText.getText().toString() );

                            listener.onListItemValueEdited( item );

                            return true;
                        }

                        return false;

                    }
                } );

                // Losing focus also commits the typed text, which covers leaving the field without
                // pressing Done.
                holder.editText.setOnFocusChangeListener( new View.OnFocusChangeListener()
                {
                    @Override
                    public void onFocusChange( View v, boolean hasFocus )
                    {
                        if( !hasFocus )
                        {
                            item.setValue( holder.editText.getText().toString() );
                            listener.onListItemValueEdited( item );
                        }
                    }
                } );
            }

            // Every row, editable or not, reports clicks together with its item.
            itemView.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    listener.onListItemClick( item );
                }
            } );

            listContainer.addView( itemView );
        }

        listContainer.requestLayout();
    }

    public static TicketConfigurationListFragment newInstance()
    {
        TicketConfigurationListFragment fragment = new TicketConfigurationListFragment();

        return fragment;
    }

    @Override
    public void onAttach( Activity activity )
    {
        if( null != this.getParentFragment() && (this.getParentFragment() instanceof SendBrirotoConfigurationListFragmentListener) )
        {
            this.listener = (SendBrirotoConfigurationListFragmentListener) this.getParentFragment();
        }
        else if( activity instanceof SendBrirotoConfigurationListFragmentListener )
        {
            this.listener = (SendBrirotoConfigurationListFragmentListener) activity;
        }
        else
        {
            String message = activity.toString() + " must implement SendBrirotoConfigurationListFragmentListener";

            if( null != this.getParentFragment() )
            {
                String parentMessage = this.getParentFragment().toString() + " must implement SendBrirotoConfigurationListFragmentListener";

                message = activity.toString() + " or " + parentMessage;
            }

            throw new ClassCastException( message );
        }

        super.onAttach( activity );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View view = inflater.inflate( R.layout.send_briroto_configurator_list_layout, container, false );

        this.listContainer = (LinearLayout) view.findViewById( R.id.list_container );

        // Covers items that updateList set before the view existed, when populateList returned
        // early.
        if( null != this.items && !this.items.isEmpty() )
        {
            this.populateList();
        }

        return view;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so the fragment keeps no reference to its host after detaching; the row
        // listeners use this field and rely on the fragment being attached.
        this.listener = null;
    }

    /**
     * Removing before adding keeps exactly one help view in the list while flight mode is on;
     * turning it off removes the view.
     */
    public void onFlightModeChanged( boolean inFlightMode )
    {
        if( inFlightMode )
        {
            this.removeHelpView();
            this.addHelpView();
        }
        else
        {
            this.removeHelpView();
        }

        this.getView().requestLayout();
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );

        // Both requests are made only after the view exists, so a reply that arrives at once
        // through updateList or onFlightModeChanged finds listContainer and the view already set.
        this.listener.requestFlightModeData();

        this.listener.onConfigurableItemListRequested();
    }

    public void updateList( ArrayList<BrirotoConfigurationItem> items )
    {
        // Keeps the caller's list reference without copying it, so later changes to that list show
        // up on the next rebuild.
        this.items = items;

        this.populateList();
    }

    public interface SendBrirotoConfigurationListFragmentListener
    {
        public void onConfigurableItemListRequested();

        public void onListItemClick( BrirotoConfigurationItem item );

        public void onListItemValueEdited( BrirotoConfigurationItem item );

        public void requestFlightModeData();
    }
}
