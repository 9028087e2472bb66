/*
 * Applies one parsed property value to a ticket, using the time, point id and property name held
 * by the PropertyHandler base. Every value that is not null and not of type 64 is first stored on
 * the ticket as a data row. For ticket-level properties the name then picks one ticket setter,
 * building a place, app profile, travel mode update or ETA from the value's fields. Names not
 * listed are only stored as rows.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonHandlerStack;

class TicketPropertyHandler extends PropertyParser.PropertyHandler
{
    //
    // PropertyHandler methods
    //

    public TicketPropertyHandler(GJsonHandlerStack stack, GTicketPrivate ticket)
    {
        // handlerStack is a field of the base class.
        this.handlerStack = stack;
        _ticket = ticket;
    }

    @Override
    public void applyProperty(GPrimitive value)
    {
        // Null values and values of type 64 are dropped entirely, not even stored as data rows.
        if ((null != value) && (64 != value.type())) {
            _ticket.setPropertyData(new DataRowImpl(time, pointId, propertyName, value));

            // Only ticket-level properties (point id 0) are applied below.
            if (pointId != 0L)
            {
                return;
            }

            if (propertyName.equals("message"))
            {
                _ticket.setMessage(value.getString());
            }
            else if (propertyName.equals("destination"))
            {
                double lat = value.getDouble(Helpers.staticString("lat"));
                double lng = value.getDouble(Helpers.staticString("lng"));
                String name = value.getString(Helpers.staticString("name"));
                PlaceImpl destination = new PlaceImpl(lat, lng, name);
                _ticket.setDestination(destination);
            }
            else if (propertyName.equals("app"))
            {
                String appId = value.getString(Helpers.staticString("id"));
                String appName = value.getString(Helpers.staticString("name"));
                String appIcon = value.getString(Helpers.staticString("icon"));
                AppProfileImpl app = new AppProfileImpl(appId, appName, appIcon);
                _ticket.setOwner(app);
            }
            else if (propertyName.equals("travel_mode"))
            {
                String type = value.getString(Helpers.staticString("type"));
                GPrimitive settings = value.get(Helpers.staticString("settings"));

                // settings is passed through as it was read, so it is null when the value has no
                // "settings" field.
                int t = TravelModeUpdate.parseType(type);
                TravelModeUpdate update = new TravelModeUpdate(t, settings);
                _ticket.setTravelMode(update);
            }
            else if (propertyName.equals("eta"))
            {
                long eta = value.getLong(Helpers.staticString("eta"));
                long ts = value.getLong(Helpers.staticString("eta_ts"));
                // The timestamp is passed first and the ETA second, the reverse of the order they
                // are read in.
                _ticket.setEta(ts, eta);
            }
            else if (propertyName.equals("completed"))
            {
                // Completion and visibility react only to the property being present; the value's
                // content is not read.
                _ticket.setCompleted();
            }
            else if (propertyName.equals("visibility"))
            {
                _ticket.visibilityChanged();
            }
        }
    }

    //
    // Internal
    //

    private GTicketPrivate _ticket;
}
