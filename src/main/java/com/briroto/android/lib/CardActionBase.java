/*
 * Base for card operations that send a server request and get the reply through a CardListener
 * bound back to them. On success the listener runs the subclass's handleEvents, then passes the
 * response's activity to applyActivity, which parses its events and appends them to the card's
 * activity.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCardEvent;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

class CardActionBase implements GCommon
{
    protected GBrirotoPrivate briroto;
    protected GCardPrivate card;

    /**
     * Returns silently when the card, the payload or its "activity" entry is null; otherwise the
     * parsed events are added to the existing activity, not swapped in for it.
     */
    protected void applyActivity(GPrimitive jsonActivity)
    {
        if (null == card)
        {
            return;
        }

        if (null == jsonActivity)
        {
            return;
        }

        GPrimitive activityPrim = jsonActivity.get(Helpers.staticString("activity"));
        if (null == activityPrim)
        {
            return;
        }

        GVector<GCardEvent> events = new GVector<GCardEvent>();
        CardEventParser.parseEvents(events, activityPrim);

        GCardActivityPrivate activity = (GCardActivityPrivate)card.getActivity();
        activity.addEvents(events);
    }

    protected void removeCard2()
    {
        // Updates the card's state before asking the card manager to drop it.
        card.setState(1);
        briroto.getCardManagerPrivate().removeCard(card);
    }

    public abstract static class CardListener<T> implements BaseRequest.RequestListener
    {
        protected T owner;

        public void bind(T owner)
        {
            this.owner = owner;
        }

        public void handleEvents(BaseRequest request, GPrimitive jsonData)
        {
            // data response from server
            // subclass is responsible for overriding this method and implementing associated callback logic
            throw null;
        }

        /**
         * owner must be a CardActionBase subclass, or the cast that runs after handleEvents throws
         * ClassCastException.
         */
        @Override
        public void requestSucceeded(BaseRequest request, GPrimitive jsonData, GPrimitive jsonActivity)
        {
            // data response from server
            handleEvents(request, jsonData);

            // apply the activity received with the response
            ((CardActionBase)owner).applyActivity(jsonActivity);
        }
    }
}
