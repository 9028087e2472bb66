/*
 * Keeps a map provider's annotations and paths in step with the users and tickets reported by a
 * GBriroto instance. Each user gets a UserElementHolder holding its annotation, drawables, style
 * and staleness timer, and each ticket gets a TicketElementHolder holding its destination
 * annotation, trail segments and route path; both are kept in hashtables keyed by user and ticket.
 * _segmentPaths and _annotationUsers map drawn objects back to their data. start registers the
 * layer as a listener, eventsOccurred routes user, ticket and self events to the update methods,
 * and stop cancels timers and drops everything. Styles flow from _defaultStyle through
 * setUserStyle, styleUser and styleTicket into holder fields that later state changes read back.
 */
package com.briroto.android.map;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GDataEvent;
import com.briroto.android.api.GDataRow;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupBranding;
import com.briroto.android.api.GHandoffManager;
import com.briroto.android.api.GHandoffProvider;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTrack;
import com.briroto.android.api.GTravelMode;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserManager;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GHandler;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GList;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPartner;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.lib.HandoffConstants;

import java.util.Enumeration;

/**
 * Implements GEventListener so one object receives briroto, handoff, user, ticket, card, member
 * and group events. Every registration and removal goes through getListenerWrapper, so the
 * listener that is added and the one that is removed come from the same call. Subclasses fill in
 * the hook methods and can read the protected tables directly.
 */
public class MapLayerCommon implements GEventListener
{
	/**
	 * Creates the tables that the rest of the class relies on; they are created only here, and
	 * stop sets them to null. The staleness delay is 120 * 1000 = 120000, compared with
	 * Concurrent.getTime differences and passed to postDelayed. Staleness mode 1 keeps checks off
	 * until setConfiguration or setUserStalenessCheckMode changes it.
	 */
	public MapLayerCommon(GBriroto briroto, GMapProvider mapProvider)
	{
		_briroto = briroto;
		_mapProvider = mapProvider;
		_userElements = new GHashtable<GUser, UserElementHolder>();
		_ticketElements = new GHashtable<GTicket, TicketElementHolder>();
		_segmentPaths = new GHashtable<GPathSegment, GMapPath>();
		_annotationUsers = new GHashtable<GMapAnnotation, GUser>();
		_stalenessDelay = 120 * 1000;
		_handler = HalFactory.createHandler();
		// Replaces the 0.005 field initializer with the configured default; setConfiguration may
		// replace it again when its configuration has the minimum span key.
		_minimumSpan = MapConstants.CONFIGURATION_MINIMUM_SPAN_DEFAULT();
		_started = false;
		_isFollowingSelfUser = false;
		_locked = false;
		_lockedItems = new GVector<GLockableItem>();
		_lockedItemsByItem = new GHashtable<GCommon, GLockableItem>();
		_userActiveStateAdjustsStyle = false;
		_stalenessCheckMode = 1;
	}
	
	public boolean isLocked()
	{
		return _locked;
	}
	
	public void annotationWasSelected(GMapAnnotation annotation)
	{
		/**
		 *  Subclasses can provide implementation.
		 */		
	}
	
	/**
	 * Any user drag puts the layer into following mode 1. setFollowingMode logs that mode as FREE
	 * and does not notify the layer listener for it.
	 */
	public void userMapMovement()
	{
		setFollowingMode(1);
	}
	
	public void mapRegionWasChanged(boolean animated)
	{
		/**
		 *  Subclasses can provide implementation.
		 */
	}
	
	/**
	 * Supplies the location used for every placement and region in this class. An installed
	 * GLocationLookup wins when set; otherwise the user's own location is used, which calls the
	 * user directly, so a null user fails on that branch.
	 */
	public GLocation getCorrectLocationForUser(GUser user)
	{
		GLocation result = null;
		
		if (null != _locationLookup)
		{
			result = _locationLookup.getCorrectLocationForUser(user);
		}
		else
		{
			result = user.getLocation();
		}
		
		return result;
	}
	
	/**
	 * Uses the same pattern for tickets: a GTicketLookup set through setTicketLookup overrides the
	 * user's active standalone ticket. Nearly every method that needs the user's ticket goes
	 * through here, so a lookup changes which destination, trail and ETA are shown.
	 */
	public GTicket getCorrectTicketForUser(GUser user)
	{
		GTicket result = null;
		
		if (null != _ticketLookup)
		{
			result = _ticketLookup.getCorrectTicketForUser(user);
		}
		else
		{
			result = user.getActiveStandalone();
		}
		
		return result;
	}
	
	public boolean getUserActiveStateAdjustStyle()
	{
		return _userActiveStateAdjustsStyle;
	}
	
	/**
	 * Changing the flag re-runs updateUserActiveState for every user on the map. Turning it on
	 * gives every user except the active one the non-active look; turning it off returns all of
	 * them to the active look.
	 */
	public void setUserActiveStateAdjustStyle(boolean userActiveStateAdjustsStyle)
	{
		_userActiveStateAdjustsStyle = userActiveStateAdjustsStyle;
		for (Enumeration<GUser> enumeration = _userElements.keys(); enumeration.hasMoreElements(); )
		{
			updateUserActiveState(enumeration.nextElement());
		}
	}

	public GUser getActiveUser()
	{
		return _activeUser;
	}
	
	/**
	 * Builds the bounding box of all locked items by feeding the bottom-left and top-right corners
	 * of each item's region into followRegionForLatLngs. Items without a region are skipped.
	 * Returns null when not locked or when no item has a region, because followRegionForLatLngs
	 * returns null for an empty list.
	 */
	public GMapRegion getLockableItemsRegion()
	{
		GMapRegion region = null;
		
		if(_locked)
		{
			GVector<GLatLng> locations = new GVector<GLatLng>();
			int count = _lockedItems.length();
			for(int i = 0; i < count; i++)
			{
				GMapRegion lockableItemRegion = _lockedItems.at(i).getMapRegion();
				if(lockableItemRegion != null)
				{
					locations.addElement(lockableItemRegion.getBottomLeft());
					locations.addElement(lockableItemRegion.getTopRight());
				}
			}
			
			region = followRegionForLatLngs(locations);
		}
		return region;
	}
	
	/**
	 * Returns null here; a subclass can override it to supply a follow region.
	 */
	public GMapRegion getFollowRegion()
	{
		return null;
	}
	
	public GHashtable<GTicket, TicketElementHolder> getTicketElements()
	{
		return _ticketElements;
	}
	
	public GHashtable<GUser, UserElementHolder> getUserElements()
	{
		return _userElements;
	}
	
	public GPrimitive getDefaultStyle()
	{
		return _defaultStyle;
	}
	
	public GPrimitive getConfiguration()
	{
		return _configuration;
	}
	
	public GMapLayerListener getLayerListener()
	{
		return _layerListener;
	}
	
	public double getMinimumSpan()
	{
		return _minimumSpan;
	}
	
	/**
	 * Reverse lookup filled by addUserToMap and addTicketToMap. A selected destination annotation
	 * therefore maps to the ticket's user, just as a user annotation maps to its user.
	 */
	public GUser getUserForAnnotation(GMapAnnotation annotation)
	{
		return _annotationUsers.get(annotation);
	}
	
	public int getFollowingMode()
	{
		return _followingMode;
	}
	
	public GHashtable<GPathSegment, GMapPath> getSegmentPaths()
	{
		return _segmentPaths;
	}
	
	/**
	 *  Initialize the layer.
	 */
	public void start()
	{
		// Listener registration happens once per start and stop cycle, guarded by _started.
		// _handoffManager is captured here for later use by stop and updateUserDrawable.
		if (!_started && (_briroto != null) && (null != _mapProvider))
		{
			_briroto.addListener(getListenerWrapper());
			_handoffManager = _briroto.getHandoffManager();
			_handoffManager.addListener(getListenerWrapper());
			_started = true;
		}
		
		// The stock drawables and the default style below are rebuilt on every call, even when the
		// layer is already started. Calling start again therefore replaces any keys merged earlier
		// by setDefaultStyle.
		defaultDotDrawable = _mapProvider.getStockDrawable(MapConstants.DRAWABLE_DEFAULT_DOT_COLORABLE());
		defaultArrowDrawable = _mapProvider.getStockDrawable(MapConstants.DRAWABLE_DEFAULT_ARROW_COLORABLE());
		defaultInflightDrawable = _mapProvider.getStockDrawable(MapConstants.DRAWABLE_DEFAULT_AIRPLANE_COLORABLE());
		defaultDestinationDrawable = _mapProvider.getStockDrawable(MapConstants.DRAWABLE_DEFAULT_DESTINATION_COLORABLE());
		_defaultBubbleDrawable = _mapProvider.getStockDrawable(MapConstants.DRAWABLE_DEFAULT_BUBBLE());
		
		// Self and non-self variants are kept under separate keys because styleUser and
		// styleTicket read the SELF_ keys for the self user and the plain keys for everyone else.
		_defaultStyle = CoreFactory.createPrimitive(2);
		_defaultStyle.put(MapConstants.STYLE_SELF_USER_ICON_COLOR_KEY(), MCP.COLOR_BRIROTO_LIGHT_BLUE());
		_defaultStyle.put(MapConstants.STYLE_USER_ICON_COLOR_KEY(), MCP.COLOR_BRIROTO_GREEN());
		_defaultStyle.put(MapConstants.STYLE_SELF_EXPIRED_COLOR_KEY(), MCP.COLOR_BRIROTO_GREY());
		_defaultStyle.put(MapConstants.STYLE_EXPIRED_COLOR_KEY(), MCP.COLOR_BRIROTO_GREY());
		_defaultStyle.put(MapConstants.STYLE_SELF_DESTINATION_COLOR_KEY(), MCP.COLOR_BRIROTO_BLACK());
		_defaultStyle.put(MapConstants.STYLE_DESTINATION_COLOR_KEY(), MCP.COLOR_BRIROTO_BLACK());
		_defaultStyle.put(MapConstants.STYLE_SELF_TRAIL_COLOR_KEY(), MCP.COLOR_BRIROTO_LIGHT_BLUE());
		_defaultStyle.put(MapConstants.STYLE_SELF_TRAIL_WIDTH_KEY(), 5.0);
		_defaultStyle.put(MapConstants.STYLE_TRAIL_COLOR_KEY(), MCP.COLOR_BRIROTO_GREEN());
		_defaultStyle.put(MapConstants.STYLE_TRAIL_WIDTH_KEY(), 5.0);
		_defaultStyle.put(MapConstants.STYLE_ROUTE_WIDTH_KEY(), 5.0);
		_defaultStyle.put(MapConstants.STYLE_SELF_ROUTE_COLOR_KEY(), MCP.COLOR_BRIROTO_DARK_GREY());
		_defaultStyle.put(MapConstants.STYLE_ROUTE_COLOR_KEY(), MCP.COLOR_BRIROTO_DARK_GREY());
		_defaultStyle.put(MapConstants.STYLE_USER_ICON_VISIBLE_KEY(), true);
		_defaultStyle.put(MapConstants.STYLE_USER_BUBBLE_VISIBLE_KEY(), true);
		_defaultStyle.put(MapConstants.STYLE_USER_AVATAR_VISIBLE_KEY(), false);
		_defaultStyle.put(MapConstants.STYLE_DESTINATION_VISIBLE_KEY(), true);
		_defaultStyle.put(MapConstants.STYLE_DESTINATION_BUBBLE_VISIBLE_KEY(), true);
		_defaultStyle.put(MapConstants.STYLE_USER_TRAVEL_MODE_VISIBLE_KEY(), false);
		_defaultStyle.put(MapConstants.STYLE_TRAIL_VISIBLE_KEY(), true);
		_defaultStyle.put(MapConstants.STYLE_ROUTE_VISIBLE_KEY(), true);
	}
	
	/**
	 *  Stop the layer.
	 */
	public void stop()
	{
		// Only a started layer is torn down. Staleness timers are cancelled before the user table
		// is cleared, since afterwards no holder would reference them. Then the tables, the
		// listener, the briroto instance and the provider are all set to null.
		if (_started)
		{
			_briroto.removeListener(getListenerWrapper());
			_handoffManager.removeListener(getListenerWrapper());
			for (Enumeration<GUser> enumeration = _userElements.keys(); enumeration.hasMoreElements(); )
			{
				GUser user = enumeration.nextElement();
				UserElementHolder holder = _userElements.get(user);
				if (null != holder)
				{
					if(null != holder._stalenessTimer)
					{
						_handler.cancel(holder._stalenessTimer);
						holder._stalenessTimer = null;
					}
				}
			}
			_userElements.clear();
			_ticketElements.clear();
			_segmentPaths.clear();
			
			_annotationUsers.clear();
			
			_userElements = null;
			_ticketElements = null;
			_segmentPaths = null;
			_annotationUsers = null;
	
			_layerListener = null;
			_briroto = null;
			_mapProvider = null;
			
			_started = false;
		}
	}
	
	/**
	 * Undoes addTicketToMap. It removes the destination annotation and its user mapping, the path
	 * of every trail segment and the route path, then forgets the holder. A ticket that was never
	 * added is ignored.
	 */
	public void removeTicketFromMap(GTicket ticket)
	{
		if (null != ticket)
		{
			TicketElementHolder holder = _ticketElements.get(ticket);
			if (null != holder)
			{
				_mapProvider.removeAnnotation(holder._destinationAnnotation);
				
				if(_annotationUsers.containsKey(holder._destinationAnnotation))
					_annotationUsers.remove(holder._destinationAnnotation);
				
				if (null != holder._trailSegmentListBuilder)
				{
					removeSegmentsFromMap(holder._trailSegmentListBuilder.getSegments());
				}
				_mapProvider.removePath(holder._routePath);
				
				_ticketElements.remove(ticket);
			}
		}
	}
	
	/**
	 * Removes the annotation and its reverse mapping, and cancels any pending staleness timer,
	 * before dropping the holder. Any ticket of the user is left in place; removeTicketFromMap
	 * handles that separately.
	 */
	public void removeUserFromMap(GUser user)
	{
		if (null != user)
		{
			UserElementHolder holder = _userElements.get(user);
			if (null != holder)
			{
				_mapProvider.removeAnnotation(holder._userAnnotation);
				
				_annotationUsers.remove(holder._userAnnotation);
				
				if(null != holder._stalenessTimer)
				{
					_handler.cancel(holder._stalenessTimer);
					holder._stalenessTimer = null;
				}

				_userElements.remove(user);
			}
		}
	}
	
	/**
	 * Switches a ticket to its expired look. The user's icon is re-chosen first, so
	 * updateUserDrawable may pick an expired variant. The destination annotation's properties 3
	 * and 11 are then set false along with the stored flags, every trail path takes
	 * _pathColorExpired, and the route path is removed from the map. The holder stays in
	 * _ticketElements, so later updates still find it.
	 */
	public void ticketExpired(GTicket ticket)
	{
		if (null != ticket)
		{
			updateUserDrawable(ticket.getUser());
			TicketElementHolder holder = _ticketElements.get(ticket);
			if(null != holder)
			{
				holder._isDestinationBubbleVisible = false;
				holder._isDestinationVisible = false;
				holder._destinationAnnotation.setProperty(3, false);
				holder._destinationAnnotation.setProperty(11, false);
				// Overwriting _pathColor means trail segments appended later by updateTicketTrack
				// also get the expired colour, until styleTicket sets _pathColor again.
				holder._pathColor = holder._pathColorExpired;
				if (null != holder._trailSegmentListBuilder)
				{
					for (Enumeration<GPathSegment> enumeration = holder._trailSegmentListBuilder.getSegments().elements(); enumeration.hasMoreElements(); )
					{
						GPathSegment segment = enumeration.nextElement();
						GMapPath path = _segmentPaths.get(segment);
						path.setProperty(8, holder._pathColor);
					}
				}
				_mapProvider.removePath(holder._routePath);
			}
		}
	}
	
	/**
	 * The four segment helpers from here on share one rule: segments without a path in
	 * _segmentPaths are skipped, so passing segments that were removed or never drawn changes
	 * nothing.
	 */
	public void recolorSegments(GList<GPathSegment> segments, String color)
	{
		for (Enumeration<GPathSegment> enumeration = segments.elements(); enumeration.hasMoreElements(); )
        {
			GPathSegment segment = enumeration.nextElement();
			
			GMapPath path = _segmentPaths.get(segment);
			if (null != path)
			{
				path.setProperty(8, color);
			}
        }
	}
	
	public void setVisibilityForSegments(boolean visible, GList<GPathSegment> segments)
	{
		for (Enumeration<GPathSegment> enumeration = segments.elements(); enumeration.hasMoreElements(); )
        {
			GPathSegment segment = enumeration.nextElement();
			
			GMapPath path = _segmentPaths.get(segment);
			if (null != path)
			{
				path.setProperty(3, visible);
			}
        }
	}
	
	/**
	 * Property 15 carries the trail width, here and in addSegmentsToMap; route paths take their
	 * width through property 18 in updateTicketRoute.
	 */
	public void setWidthOfSegments(GList<GPathSegment> segments, float width)
	{
		for (Enumeration<GPathSegment> enumeration = segments.elements(); enumeration.hasMoreElements(); )
        {
			GPathSegment segment = enumeration.nextElement();
			
			GMapPath path = _segmentPaths.get(segment);
			if (null != path)
			{
				path.setProperty(15, width);
			}
        }
	}
	
	/**
	 * Used by the active and non-active state methods to raise a user's trail to the foreground or
	 * send it back.
	 */
	public void setZIndexForSegments(float zIndex, GList<GPathSegment> segments)
	{
		for (Enumeration<GPathSegment> enumeration = segments.elements(); enumeration.hasMoreElements(); )
        {
			GPathSegment segment = enumeration.nextElement();
			
			GMapPath path = _segmentPaths.get(segment);
			if (null != path)
			{
				path.setProperty(19, zIndex);
			}
        }
	}
	
	public void addTicketToMap(GTicket t)
	{
		addTicketToMap(t, null);
	}
	
	/**
	 * Creates the destination annotation, trail and route for a ticket only once. A ticket already
	 * in _ticketElements is left untouched, so restyling it needs setTicketStyle. Annotation type
	 * 3 and path types 1 (trail) and 2 (route) are the ids passed to the provider's create calls.
	 */
	public void addTicketToMap(GTicket ticket, GPrimitive ticketStyle)
	{
		if (null != ticket)
		{
			if (!_ticketElements.containsKey(ticket))
			{
				TicketElementHolder holder = new TicketElementHolder();
				
				GMapAnnotation annotation = _mapProvider.createAnnotation(3);
				// Text size is copied from the configuration when the annotation is created;
				// setConfiguration later pushes changes to existing annotations.
				if((null != _configuration) && _configuration.hasKey(MapConstants.CONFIGURATION_TEXT_SIZE_KEY()))
					annotation.setProperty(12, _configuration.getLong(MapConstants.CONFIGURATION_TEXT_SIZE_KEY()));
				holder._destinationAnnotation = annotation;
				
				// The builder owns the trail's segment list. The holder keeps it so that
				// updateTicketTrack can append and cull incrementally.
				GPathSegmentListBuilder builder = new PathSegmentListBuilder();
				
				if(null != ticket.getTrack())
				{
					// The active user's trail is drawn at the foreground z-index and all other
					// trails in the background. styleTicket below recolours and resizes every
					// segment, replacing the 5.0 width and the holder's initial _pathColor used
					// here.
					GList<GPathSegment> segments = builder.appendLocations(ticket.getTrack().getLocations());
					
                    float zIndex = MapConstants.Z_INDEX_BACKGROUND();
					if ((null != _activeUser) && (ticket.getUser() == _activeUser))
					{
						zIndex = MapConstants.Z_INDEX_FOREGROUND();
					}
					addSegmentsToMap(segments, 1, 5.0f, holder._pathColor, zIndex);
				}
				
				holder._trailSegmentListBuilder = builder;
				
				GMapPath routePath = _mapProvider.createPath(2);
				holder._routePath = routePath;
				_mapProvider.addPath(routePath);
				// The holder must be in the table before the calls below, because each of them
				// looks the ticket up and does nothing when it is absent.
				_ticketElements.put(ticket, holder);
				_mapProvider.addAnnotation(annotation);
				
				GUser user = ticket.getUser();
				if(user != null)
					_annotationUsers.put(annotation, user);
				
				// The order is bubble drawable, then style (colours, visibility, marker), then
				// destination position, trail, route, and finally the user's active-state look. An
				// expired ticket (state 64) goes through ticketExpired last, so nothing reapplies
				// the live look after it.
				setDestinationBubbleDrawable(ticket, null);
				setTicketStyle(ticket, ticketStyle);
				updateTicketDestination(ticket);
				updateTicketTrack(ticket);
				
				updateTicketRoute(ticket);
				
				updateUserActiveState(ticket.getUser());
				
				if(64 == ticket.getState())
				{
					ticketExpired(ticket);
				}
			}
		}
	}
	
	public void centerOnUser(GUser user)
	{
		centerOnUser(user, false);
	}
	
	/**
	 * Centers the camera on the user's corrected location. With suggestZoom and a ticket
	 * destination, the camera also gets twice the absolute latitude and longitude offsets. For
	 * example, a user at (10, 20) and a destination at (11, 19.5) give 2.0 and 1.0, which is the
	 * extent from the centre that reaches the destination.
	 */
	public void centerOnUser(GUser user, boolean suggestZoom)
	{
		if (user != null)
		{
			GLocation userLocation = getCorrectLocationForUser(user);
			if (userLocation != null)
			{
				GTicket ticket = getCorrectTicketForUser(user);
				GLatLng userPosition = getCorrectLocationForUser(user);
				if (userPosition == null)
				{
					return;
				}
				
				if (suggestZoom && (ticket != null) && (ticket.getDestination() != null))
				{	
					GLatLng position = ticket.getDestination();
					
					double deltaLatitude = position.getLatitude() - userPosition.getLatitude();
					double deltaLongitude = position.getLongitude() - userPosition.getLongitude();
					deltaLatitude = Math.abs(deltaLatitude);
					deltaLongitude = Math.abs(deltaLongitude);
					_mapProvider.setCameraCenter(userPosition, (deltaLatitude * 2), (deltaLongitude * 2));
				}
				else
				{
					_mapProvider.setCameraCenter(userPosition);
				}
			}
		}
	}
	
	/**
	 * Each segment gets its own provider path, registered in _segmentPaths before being added.
	 * That registration is what lets the recolour, visibility, width and z-index helpers and
	 * removeSegmentsFromMap find the path. A null colour leaves the colour property unset; width
	 * and z-index are always applied.
	 */
	public void addSegmentsToMap(GList<GPathSegment> segments, int pathType, float width, String color, float zIndex)
	{
		for (Enumeration<GPathSegment> enumeration = segments.elements(); enumeration.hasMoreElements(); )
        {
			GPathSegment segment = enumeration.nextElement();
			
			GMapPath path = _mapProvider.createPath(pathType);
			path.setSegment(segment);
			if (null != color)
			{
				path.setProperty(8, color);
			}
			path.setProperty(15, width);
			path.setProperty(19, zIndex);
			_segmentPaths.put(segment, path);
			_mapProvider.addPath(path);
        }
	}
	
	/**
	 *  Removes the paths of the given segments from the map.
	 */
	public void removeSegmentsFromMap(GList<GPathSegment> segments)
	{
		// The path is removed from the provider and the segment from _segmentPaths, keeping the
		// two in step. Segments culled or rebuilt in updateTicketTrack go through here.
		for (Enumeration<GPathSegment> enumeration = segments.elements(); enumeration.hasMoreElements(); )
        {
			GPathSegment segment = enumeration.nextElement();
			
			GMapPath path = _segmentPaths.get(segment);
			_mapProvider.removePath(path);
			_segmentPaths.remove(segment);
        }
	}
	
	public void addUserToMap(GUser user)
	{
		addUserToMap(user, null);
	}
	
	/**
	 * Registers the holder and annotation first so the following calls can find them. The calls
	 * then set the bubble, the style (which also produces the recoloured icon drawables), the
	 * nickname, the avatar and finally the location, where updateUserDrawable picks one of those
	 * drawables and the staleness check is scheduled. A user already present is ignored.
	 */
	public void addUserToMap(GUser user, GPrimitive userStyle)
	{
		if (null != user)
		{
			if(!_userElements.containsKey(user))
			{
				UserElementHolder holder = new UserElementHolder();
				GMapAnnotation annotation = _mapProvider.createAnnotation(2);
				if((null != _configuration) && _configuration.hasKey(MapConstants.CONFIGURATION_TEXT_SIZE_KEY()))
					annotation.setProperty(12, _configuration.getLong(MapConstants.CONFIGURATION_TEXT_SIZE_KEY()));
				holder._userAnnotation = annotation;
				_userElements.put(user, holder);
				_mapProvider.addAnnotation(annotation);
				
				_annotationUsers.put(annotation, user);
				
				setUserBubbleDrawable(user, null);
				setUserStyle(user, userStyle);
				updateUserNickname(user);
				updateUserAvatar(user);
				updateUserLocation(user);
			}
		}
	}
	
	/**
	 * styleTicket rewrites visibility flags and colours. An expired ticket (state 64) is therefore
	 * sent through ticketExpired again to restore its hidden destination, expired trail colour and
	 * removed route.
	 */
	public void setTicketStyle(GTicket ticket, GPrimitive ticketStyle)
	{
		styleTicket(ticket, ticketStyle);
		
		if(64 == ticket.getState())
		{
			ticketExpired(ticket);
		}
	}
	
	/**
	 * Update the ticket style settings from GPrimitive
	 * @param styleData This object may contain any combination of information that is supported, as we only check for keys that exist in the object
	 */
	public void styleTicket(GTicket ticket, GPrimitive styleData)
	{
		GPrimitive ticketStyle = styleData;
		if (null != ticket)
		{
			// Works only for tickets already on the map. Values start from the default style,
			// switching to the SELF_ keys when the ticket's user is the self user. Self and
			// non-self tickets share the route width and all visibility defaults.
			TicketElementHolder holder = _ticketElements.get(ticket);
			if (null != holder)
			{
				boolean bIsUserSelf = false;
				UserElementHolder userElement = null;
				GUser user = ticket.getUser();
				if(null != user)
				{
					bIsUserSelf = user.isSelf();
					userElement = _userElements.get(user);
				}
				
				GPrimitive defaultStyles = getDefaultStyle();
				String destinationColor = defaultStyles.getString(MapConstants.STYLE_DESTINATION_COLOR_KEY());
				String trailColor = defaultStyles.getString(MapConstants.STYLE_TRAIL_COLOR_KEY());
				String routeColor = defaultStyles.getString(MapConstants.STYLE_ROUTE_COLOR_KEY());
				String expiredColor = defaultStyles.getString(MapConstants.STYLE_EXPIRED_COLOR_KEY());
				String bubbleTextColor = defaultStyles.getString(MapConstants.STYLE_BUBBLE_TEXT_COLOR_KEY());
				
				float trailWidth = (float)defaultStyles.getDouble(MapConstants.STYLE_TRAIL_WIDTH_KEY());
				float routeWidth = (float)defaultStyles.getDouble(MapConstants.STYLE_ROUTE_WIDTH_KEY());
				
				if (bIsUserSelf)
				{
					destinationColor = defaultStyles.getString(MapConstants.STYLE_SELF_DESTINATION_COLOR_KEY());
					trailColor = defaultStyles.getString(MapConstants.STYLE_SELF_TRAIL_COLOR_KEY());
					routeColor = defaultStyles.getString(MapConstants.STYLE_SELF_ROUTE_COLOR_KEY());
					expiredColor = defaultStyles.getString(MapConstants.STYLE_SELF_EXPIRED_COLOR_KEY());
					
					trailWidth = (float)defaultStyles.getDouble(MapConstants.STYLE_SELF_TRAIL_WIDTH_KEY());
				}
				
				boolean destinationVisible = defaultStyles.getBool(MapConstants.STYLE_DESTINATION_VISIBLE_KEY());
				boolean destinationBubbleVisible = defaultStyles.getBool(MapConstants.STYLE_DESTINATION_BUBBLE_VISIBLE_KEY());
				boolean trailVisible = defaultStyles.getBool(MapConstants.STYLE_TRAIL_VISIBLE_KEY());
				boolean routeVisible = defaultStyles.getBool(MapConstants.STYLE_ROUTE_VISIBLE_KEY());
				
				if (null == styleData && null != userElement)
				{
					ticketStyle = userElement._ticketStyle;
				}
				
				// When style data is given, colour keys override only when getString returns
				// non-null, and width and visibility keys override only when present. A partial
				// primitive therefore changes just what it contains. Route width and the
				// visibility keys are the same for self and other users.
				if (null != styleData) // now use ticket-specific attributes
				{
					String newColor = null;
					if (bIsUserSelf)
					{
						newColor = ticketStyle.getString(MapConstants.STYLE_SELF_DESTINATION_COLOR_KEY());
						if(null != newColor)
							destinationColor = newColor;
						
						newColor = ticketStyle.getString(MapConstants.STYLE_SELF_EXPIRED_COLOR_KEY());
						if(null != newColor)
							expiredColor = newColor;
														
						newColor = ticketStyle.getString(MapConstants.STYLE_SELF_TRAIL_COLOR_KEY());
						if(null != newColor)
							trailColor = newColor;
						
						newColor = ticketStyle.getString(MapConstants.STYLE_SELF_ROUTE_COLOR_KEY());
						if(null != newColor)
							routeColor = newColor;
						
						if (styleData.hasKey(MapConstants.STYLE_SELF_TRAIL_WIDTH_KEY()))
						{
							trailWidth = (float) styleData.getDouble(MapConstants.STYLE_SELF_TRAIL_WIDTH_KEY()); 
						}
					}
					else
					{
						newColor = ticketStyle.getString(MapConstants.STYLE_DESTINATION_COLOR_KEY());
						if(null != newColor)
							destinationColor = newColor;
						
						newColor = ticketStyle.getString(MapConstants.STYLE_EXPIRED_COLOR_KEY());
						if(null != newColor)
							expiredColor = newColor;
							
						newColor = ticketStyle.getString(MapConstants.STYLE_TRAIL_COLOR_KEY());
						if(null != newColor)
							trailColor = newColor;
						
						newColor = ticketStyle.getString(MapConstants.STYLE_ROUTE_COLOR_KEY());
						if(null != newColor)
							routeColor = newColor;
						
						if (styleData.hasKey(MapConstants.STYLE_TRAIL_WIDTH_KEY()))
						{
							trailWidth = (float)styleData.getDouble(MapConstants.STYLE_TRAIL_WIDTH_KEY());
						}
					}
					
					newColor = ticketStyle.getString(MapConstants.STYLE_BUBBLE_TEXT_COLOR_KEY());
					if(null != newColor)
						bubbleTextColor = newColor;
					
					if (styleData.hasKey(MapConstants.STYLE_DESTINATION_VISIBLE_KEY()))
						destinationVisible = ticketStyle.getBool(MapConstants.STYLE_DESTINATION_VISIBLE_KEY());
					if (styleData.hasKey(MapConstants.STYLE_DESTINATION_BUBBLE_VISIBLE_KEY()))
						destinationBubbleVisible = ticketStyle.getBool(MapConstants.STYLE_DESTINATION_BUBBLE_VISIBLE_KEY());
					if (styleData.hasKey(MapConstants.STYLE_TRAIL_VISIBLE_KEY()))
						trailVisible = ticketStyle.getBool(MapConstants.STYLE_TRAIL_VISIBLE_KEY());
					if (styleData.hasKey(MapConstants.STYLE_ROUTE_VISIBLE_KEY()))
						routeVisible = ticketStyle.getBool(MapConstants.STYLE_ROUTE_VISIBLE_KEY());
					if (styleData.hasKey(MapConstants.STYLE_ROUTE_WIDTH_KEY()))
						routeWidth = (float)styleData.getDouble(MapConstants.STYLE_ROUTE_WIDTH_KEY());
				}
				
				// The resolved values are stored on the holder because later state changes
				// (ticketExpired, setUserStateActive, setUserStateNonActive, updateTicketTrack)
				// read them back instead of recomputing the style.
				holder._destinationColor = destinationColor;
				holder._pathColor = trailColor;
				holder._pathColorExpired = expiredColor;
				holder._routeColor = routeColor;
				holder._trailWidth = trailWidth;
				holder._routeWidth = routeWidth;
				holder._isDestinationVisible = destinationVisible;
				holder._isDestinationBubbleVisible = destinationBubbleVisible;
				holder._isTrailVisible = trailVisible;
				holder._isRouteVisible = routeVisible;
				
				setVisibilityForSegments(trailVisible, holder._trailSegmentListBuilder.getSegments());
				holder._routePath.setProperty(3, holder._isRouteVisible);
				holder._destinationAnnotation.setProperty(3, holder._isDestinationVisible);
				holder._destinationAnnotation.setProperty(11, holder._isDestinationBubbleVisible);
				holder._destinationAnnotation.setProperty(13, bubbleTextColor);
				// A custom normal destination drawable stored on the user by
				// setUserDestinationDrawable takes precedence. Otherwise the default destination
				// drawable is recoloured with the destination colour and applied. Once set,
				// _hasCustomDestinationDrawable is not cleared here; only
				// setDestinationStateDrawable with a null drawable clears it.
				if(null != userElement)
				{
					if(null != userElement._ticketDestinationNormalDrawable)
					{
						holder._destinationMarkerImage = userElement._ticketDestinationNormalDrawable;
						holder._hasCustomDestinationDrawable = true;
					}
				}
				
				
				if(!holder._hasCustomDestinationDrawable)
				{
					holder._destinationMarkerImage = _mapProvider.recolorDrawable(defaultDestinationDrawable, holder._destinationColor);
					refreshDestinationDrawable(ticket);
				}
				// Trail colour and width are reapplied to every existing segment, so restyling
				// affects the whole trail, not only segments added afterwards.
				recolorSegments(holder._trailSegmentListBuilder.getSegments(), holder._pathColor);
				setWidthOfSegments(holder._trailSegmentListBuilder.getSegments(), holder._trailWidth);
				holder._routePath.setProperty(8, holder._routeColor);
			}
		}
	}
	
	/**
	 * Only marker type 1 changes the stored image. A null drawable restores the recoloured default
	 * and clears the custom flag; a given drawable is stored as custom. Any other type just
	 * reapplies the current image.
	 */
	public void setDestinationStateDrawable(GTicket ticket, int markerTypeId, GDrawable normalDrawable)
	{
		if(null != ticket)
		{
			TicketElementHolder holder = _ticketElements.get(ticket);
			if(null != holder)
			{
				if(1 == markerTypeId)
				{
					if(null == normalDrawable)
					{
						holder._destinationMarkerImage = _mapProvider.recolorDrawable(defaultDestinationDrawable, holder._destinationColor);
						holder._hasCustomDestinationDrawable = false;
					}
					else
					{
						holder._destinationMarkerImage = normalDrawable;
						holder._hasCustomDestinationDrawable = true;
					}
				}
				
				refreshDestinationDrawable(ticket);
			}
		}
	}
	
	/**
	 * There are six drawable slots: 1 arrow, 2 dot, 3 in-flight, and 4 to 6 their expired
	 * counterparts, which are recoloured with _iconColorExpired. A null drawable rebuilds the
	 * default from the holder's current colour and marks the slot non-custom, so styleUser
	 * recolours it again later. A given drawable is marked custom and kept across restyles.
	 * Unknown types change nothing but still refresh the shown icon.
	 */
	public void setUserStateDrawable(GUser user, int drawableType, GDrawable drawable)
	{
		if(null != user)
		{
			UserElementHolder holder = _userElements.get(user);
			if(null != holder)
			{
				switch (drawableType)
				{
					case 1:
						if(null == drawable)
						{
							holder._arrowDrawable = _mapProvider.recolorDrawable(defaultArrowDrawable, holder._iconColor);
							holder._hasCustomArrowDrawable = false;
						}
						else
						{
							holder._arrowDrawable = drawable;
							holder._hasCustomArrowDrawable = true;
						}
						break;
					case 2:
						if(null == drawable)
						{
							holder._dotDrawable = _mapProvider.recolorDrawable(defaultDotDrawable, holder._iconColor);
							holder._hasCustomDotDrawable = false;
						}
						else
						{
							holder._dotDrawable = drawable;
							holder._hasCustomDotDrawable = true;
						}
						break;
					case 3:
						if(null == drawable)
						{
							holder._inflightDrawable = _mapProvider.recolorDrawable(defaultInflightDrawable, holder._iconColor);
							holder._hasCustomInflightDrawable = false;
						}
						else
						{
							holder._inflightDrawable = drawable;
							holder._hasCustomInflightDrawable = true;
						}
						break;
					case 4:
						if(null == drawable)
						{
							holder._arrowDrawableExpired = _mapProvider.recolorDrawable(defaultArrowDrawable, holder._iconColorExpired);
							holder._hasCustomArrowDrawableExpired = false;
						}
						else
						{
							holder._arrowDrawableExpired = drawable;
							holder._hasCustomArrowDrawableExpired = true;
						}
						break;
					case 5:
						if(null == drawable)
						{
							holder._dotDrawableExpired = _mapProvider.recolorDrawable(defaultDotDrawable, holder._iconColorExpired);
							holder._hasCustomDotDrawableExpired = false;
						}
						else
						{
							holder._dotDrawableExpired = drawable;
							holder._hasCustomDotDrawableExpired = true;
						}
						break;
					case 6:
						if(null == drawable)
						{
							holder._inflightDrawableExpired = _mapProvider.recolorDrawable(defaultInflightDrawable, holder._iconColorExpired);
							holder._hasCustomInflightDrawableExpired = false;
						}
						else
						{
							holder._inflightDrawableExpired = drawable;
							holder._hasCustomInflightDrawableExpired = true;
						}
						break;
					default: break;
				}
				
				updateUserDrawable(user);
			}
		}
	}
	
	/**
	 * Opacity changes apply only in staleness mode 2. In every other mode, this helper and
	 * setUserTranslucent leave the annotation's property 9 as it is.
	 */
	private void setUserOpaque(GUser user)
	{
		if ((null != user))
		{
			UserElementHolder holder = _userElements.get(user);
			if (null != holder)
			{
				if(_stalenessCheckMode == 2)
					holder._userAnnotation.setProperty(9, 1.0f);
			}
		}
	}
	
	private void setUserTranslucent(GUser user)
	{
		if ((null != user))
		{
			UserElementHolder holder = _userElements.get(user);
			if (null != holder)
			{
				if(_stalenessCheckMode == 2)
					holder._userAnnotation.setProperty(9, 0.5f);
			}
		}
	}
	
	/**
	 *  Schedules the staleness timer that makes a stale user's annotation translucent.
	 */
	private void scheduleStalenessCheck(GUser user)
	{
		// Mode 1 turns the check off entirely. Otherwise, a user whose corrected location has a
		// time less than _stalenessDelay old is made opaque, and a timer is posted for the
		// remaining time plus 1000, so it fires just after the location turns stale. For example,
		// a fix 30000 old gives 1000 + (120000 - 30000) = 91000. No location, no time, or an older
		// fix makes the user translucent and posts nothing.
		if(_stalenessCheckMode != 1)
		{
			boolean needsCheck = false;
			long remainingTime = _stalenessDelay;
			if (null != user)
			{
				GLocation location = getCorrectLocationForUser(user);
				if ((null != location) && (location.hasTime()))
				{	
					long timePassed = Concurrent.getTime() - location.getTime();
					if (timePassed < _stalenessDelay)
					{
						needsCheck = true;
						remainingTime = 1000 + (_stalenessDelay - timePassed);
					}
				}
			}
			if (needsCheck)
			{
				setUserOpaque(user);
				UserElementHolder holder = _userElements.get(user);
				if (null != holder)
				{
					// One Runnable is kept per holder and reused. An existing one is cancelled
					// before reposting, so a user never has two pending checks.
					Runnable timer = holder._stalenessTimer;
					if (null == timer)
					{
						// When the timer runs, onUserStale calls this method again. If a newer fix
						// has arrived, the check is rescheduled; otherwise the fix is now past the
						// delay and the user turns translucent.
						timer = new UserStalenessTimer(Helpers.<MapLayerCommon>wrapThis(this), user);
						holder._stalenessTimer = timer;
					}
					else
					{
						_handler.cancel(timer);
					}
					_handler.postDelayed(timer, remainingTime);
				}
			}
			else
			{
				setUserTranslucent(user);
			}
		}
	}
	
	/**
	 * Falls back to the shared default bubble when no drawable is given; a ticket not on the map
	 * is ignored.
	 */
	private void setDestinationBubbleDrawable(GTicket ticket, GDrawable bubbleDrawable)
	{
		if (null != ticket)
		{
			TicketElementHolder holder = _ticketElements.get(ticket);
			if(null != holder)
			{
				if(null != bubbleDrawable)
					holder._destinationAnnotation.setProperty(14, bubbleDrawable);
				else
					holder._destinationAnnotation.setProperty(14, _defaultBubbleDrawable);
			}
		}
	}
	
	/**
	 * Sets the bubble on the user annotation and mirrors it onto the destination annotation of the
	 * user's current ticket, so both bubbles match. A null drawable selects the default bubble for
	 * both.
	 */
	public void setUserBubbleDrawable(GUser user, GDrawable bubbleDrawable)
	{
		if(null != user)
		{
			UserElementHolder element = _userElements.get(user);
			if(null != element)
			{
				if(null == bubbleDrawable)
				{
					element._bubbleDrawable = _defaultBubbleDrawable;
					element._userAnnotation.setProperty(14, element._bubbleDrawable);
					setDestinationBubbleDrawable(getCorrectTicketForUser(user), _defaultBubbleDrawable);
				}
				else
				{
					element._bubbleDrawable = bubbleDrawable;
					element._userAnnotation.setProperty(14, bubbleDrawable);
					setDestinationBubbleDrawable(getCorrectTicketForUser(user), bubbleDrawable);
				}
			}
		}
	}
	
	/**
	 * The type 1 drawable is also stored on the user holder, where styleTicket picks it up for
	 * tickets styled later. For the self user it is applied to every ticket in the history
	 * manager, and setDestinationStateDrawable skips those not on the map; for other users it goes
	 * only to the current ticket. Passing null for type 1 clears the stored drawable and restores
	 * the defaults.
	 */
	public void setUserDestinationDrawable(GUser user, int markerTypeId, GDrawable drawable)
	{
		if(null != user)
		{
			UserElementHolder holder = _userElements.get(user);
			if(null != holder)
			{
				if(1 == markerTypeId)
				{
					holder._ticketDestinationNormalDrawable = drawable;
				}
				
				if(user.isSelf())
				{
					GArray<GTicket> tickets = _briroto.getHistoryManager().getTickets();
					int ticketCount = tickets.length();
					for(int i = 0; i < ticketCount; i++)
					{
						GTicket ticket = tickets.at(i);
						setDestinationStateDrawable(ticket, markerTypeId, drawable);
					}
				}
				else
				{
					GTicket ticket = getCorrectTicketForUser(user);
					if(null != ticket)
					{
						setDestinationStateDrawable(ticket, markerTypeId, drawable);
					}
				}
			}
		}
	}
	
	/**
	 *  Applies the ticket's destination marker image to its annotation.
	 */
	private void refreshDestinationDrawable(GTicket ticket)
	{
		// Property 7 is the same image property that updateUserDrawable sets on user annotations.
		if (null != ticket)
        {
			TicketElementHolder holder = _ticketElements.get(ticket);
	        if (null != holder)
	        {
	        	holder._destinationAnnotation.setProperty(7, holder._destinationMarkerImage);
	        }
        }
	}
	
	/**
	 * Update user style settings from GPrimitive
	 * @param styleData This object may contain any combination of information that is supported, as we only check for keys that exist in the object
	 */
	public void styleUser(GUser user, GPrimitive styleData)
	{
		if (null != user)
		{
			// Resolves icon colours, bubble text colour, brand colours and visibility flags from
			// the default style, overrides them key by key from styleData, and stores them on the
			// holder. _ticketStyle starts as the default style and becomes styleData when given;
			// eventsOccurred later passes it to addTicketToMap when the user gets a new ticket.
			UserElementHolder holder = _userElements.get(user);
			if (null != holder)
			{
				GPrimitive defaultStyles = getDefaultStyle();
				if(null == holder._ticketStyle)
				{
					holder._ticketStyle = defaultStyles;
				}
				
				String iconColor = defaultStyles.getString(MapConstants.STYLE_USER_ICON_COLOR_KEY());
				// The self user takes its icon colour from the SELF_ key. The expired colour
				// defaults to the non-self key for everyone; only the self override reads
				// STYLE_SELF_EXPIRED_COLOR_KEY.
				if (user.isSelf())
					iconColor = defaultStyles.getString(MapConstants.STYLE_SELF_USER_ICON_COLOR_KEY());
				String iconColorExpired = defaultStyles.getString(MapConstants.STYLE_EXPIRED_COLOR_KEY());
				String bubbleTextColor = defaultStyles.getString(MapConstants.STYLE_BUBBLE_TEXT_COLOR_KEY());
				String primaryColor = defaultStyles.getString(MapConstants.STYLE_PRIMARY_COLOR_KEY());
				String secondaryColor = defaultStyles.getString(MapConstants.STYLE_SECONDARY_COLOR_KEY());
				
				boolean userIconVisible = defaultStyles.getBool(MapConstants.STYLE_USER_ICON_VISIBLE_KEY());
				boolean userBubbleVisible = defaultStyles.getBool(MapConstants.STYLE_USER_BUBBLE_VISIBLE_KEY());
				boolean userAvatarVisible = defaultStyles.getBool(MapConstants.STYLE_USER_AVATAR_VISIBLE_KEY());
				boolean travelModeVisible = defaultStyles.getBool(MapConstants.STYLE_USER_TRAVEL_MODE_VISIBLE_KEY());
				
				if (null != styleData)
				{
					holder._ticketStyle = styleData;
					
					String newColor = null;
					
					if( user.isSelf())
					{
						newColor = styleData.getString(MapConstants.STYLE_SELF_USER_ICON_COLOR_KEY());
						if(null != newColor)
							iconColor = newColor;
						
						newColor = styleData.getString(MapConstants.STYLE_SELF_EXPIRED_COLOR_KEY());
						if(null != newColor)
							iconColorExpired = newColor;
					}
					else
					{
						newColor = styleData.getString(MapConstants.STYLE_USER_ICON_COLOR_KEY());
						if(null != newColor)
							iconColor = newColor;
						
						newColor = styleData.getString(MapConstants.STYLE_EXPIRED_COLOR_KEY());
						if(null != newColor)
							iconColorExpired = newColor;
					}
					
					newColor = styleData.getString(MapConstants.STYLE_BUBBLE_TEXT_COLOR_KEY());
					if(null != newColor)
						bubbleTextColor = newColor;
					
					if (styleData.hasKey(MapConstants.STYLE_USER_ICON_VISIBLE_KEY()))
						userIconVisible = styleData.getBool(MapConstants.STYLE_USER_ICON_VISIBLE_KEY());
					if (styleData.hasKey(MapConstants.STYLE_USER_BUBBLE_VISIBLE_KEY()))
						userBubbleVisible = styleData.getBool(MapConstants.STYLE_USER_BUBBLE_VISIBLE_KEY());
					if (styleData.hasKey(MapConstants.STYLE_USER_AVATAR_VISIBLE_KEY()))
						userAvatarVisible = styleData.getBool(MapConstants.STYLE_USER_AVATAR_VISIBLE_KEY());
					if (styleData.hasKey(MapConstants.STYLE_USER_TRAVEL_MODE_VISIBLE_KEY()))
						travelModeVisible = styleData.getBool(MapConstants.STYLE_USER_TRAVEL_MODE_VISIBLE_KEY());
					if (styleData.hasKey(MapConstants.STYLE_PRIMARY_COLOR_KEY()))
						primaryColor = styleData.getString(MapConstants.STYLE_PRIMARY_COLOR_KEY());
					if (styleData.hasKey(MapConstants.STYLE_SECONDARY_COLOR_KEY()))
						secondaryColor = styleData.getString(MapConstants.STYLE_SECONDARY_COLOR_KEY());
				}	
				
				holder._isUserIconVisible = userIconVisible;
				holder._isUserBubbleVisible = userBubbleVisible;
				holder._isUserAvatarVisible = userAvatarVisible;
				holder._isTravelModeVisible = travelModeVisible;
				holder._iconColor = iconColor;
				holder._iconColorExpired = iconColorExpired;
				holder._bubbleTextColor = bubbleTextColor;
				holder._primaryColor = primaryColor;
				holder._secondaryColor = secondaryColor;				
				
				// The colours must be stored before this point, because each null-drawable call
				// recolours a stock drawable with _iconColor or _iconColorExpired. Slots holding a
				// custom drawable are left alone. Each call also re-selects the shown icon through
				// updateUserDrawable.
				if(!holder._hasCustomArrowDrawable)
					setUserStateDrawable(user, 1, null);
				if(!holder._hasCustomArrowDrawableExpired)
					setUserStateDrawable(user, 4, null);
				if(!holder._hasCustomDotDrawable)
					setUserStateDrawable(user, 2, null);
				if(!holder._hasCustomDotDrawableExpired)
					setUserStateDrawable(user, 5, null);
				if(!holder._hasCustomInflightDrawable)
					setUserStateDrawable(user, 3, null);
				if(!holder._hasCustomInflightDrawableExpired)
					setUserStateDrawable(user, 6, null);
				
				holder._userAnnotation.setProperty(13, holder._bubbleTextColor);  // this is the color of the text in the user "bubble" 
				holder._userAnnotation.setProperty(23, holder._primaryColor);
				holder._userAnnotation.setProperty(24, holder._secondaryColor);
				holder._userAnnotation.setProperty(3, holder._isUserIconVisible);
				holder._userAnnotation.setProperty(11, holder._isUserBubbleVisible);
				holder._userAnnotation.setProperty(21, holder._isUserAvatarVisible);
				holder._userAnnotation.setProperty(20, holder._isTravelModeVisible);
			}
		}
	}
	
	/**
	 * Both branches do the same thing. They restore the stored visibility of the user bubble,
	 * destination bubble, trail and route, set property 22 true, and raise the trail and route to
	 * the foreground z-index. A user or ticket that is not on the map is skipped at each step.
	 */
	public void setUserStateActive(GUser user)
	{
		if (null != user)
		{	
			if (user.isSelf())
			{
				UserElementHolder holder = _userElements.get(user);
				if (null != holder)
				{
					holder._userAnnotation.setProperty(11, holder._isUserBubbleVisible);
					holder._userAnnotation.setProperty(22, true);
				}
				GTicket ticket = getCorrectTicketForUser(user);
				if (null != ticket)
				{
					TicketElementHolder element = _ticketElements.get(ticket);
					if (null != element)
					{
						element._destinationAnnotation.setProperty(11, element._isDestinationBubbleVisible);
						setVisibilityForSegments(element._isTrailVisible, element._trailSegmentListBuilder.getSegments());
						element._routePath.setProperty(3, element._isRouteVisible);
						
						setZIndexForSegments(MapConstants.Z_INDEX_FOREGROUND(), element._trailSegmentListBuilder.getSegments());
						element._routePath.setProperty(19, MapConstants.Z_INDEX_FOREGROUND());
						
					}
				}
			}
			else
			{
				UserElementHolder holder = _userElements.get(user);
				if (null != holder)
				{
					holder._userAnnotation.setProperty(11, holder._isUserBubbleVisible);
					holder._userAnnotation.setProperty(22, true);
				}
				GTicket ticket = getCorrectTicketForUser(user);
				if (null != ticket)
				{
					TicketElementHolder element = _ticketElements.get(ticket);
					if(null != element)
					{
						element._destinationAnnotation.setProperty(11, element._isDestinationBubbleVisible);
						setVisibilityForSegments(element._isTrailVisible, element._trailSegmentListBuilder.getSegments());
						element._routePath.setProperty(3, element._isRouteVisible);
						
						setZIndexForSegments(MapConstants.Z_INDEX_FOREGROUND(), element._trailSegmentListBuilder.getSegments());
						element._routePath.setProperty(19, MapConstants.Z_INDEX_FOREGROUND());
					}
				}
			}
		}
	}
	
	/**
	 * The self user keeps its stored visibility and is only pushed to the background, with
	 * property 22 set false. Any other user also has its bubble, destination bubble, trail and
	 * route hidden. The stored flags are not changed, so setUserStateActive can restore them.
	 */
	public void setUserStateNonActive(GUser user)
	{
		if (null != user)
		{
			if (user.isSelf())
			{
				UserElementHolder holder = _userElements.get(user);
				if (null != holder)
				{
					holder._userAnnotation.setProperty(11, holder._isUserBubbleVisible);
					holder._userAnnotation.setProperty(22, false);
				}
				GTicket ticket = getCorrectTicketForUser(user);
				if (null != ticket)
				{
					TicketElementHolder element = _ticketElements.get(ticket);
					if(null != element)
					{
						element._destinationAnnotation.setProperty(11, element._isDestinationBubbleVisible);
						setVisibilityForSegments(element._isTrailVisible, element._trailSegmentListBuilder.getSegments());
						element._routePath.setProperty(3, element._isRouteVisible);
						
						setZIndexForSegments(MapConstants.Z_INDEX_BACKGROUND(), element._trailSegmentListBuilder.getSegments());
						element._routePath.setProperty(19, MapConstants.Z_INDEX_BACKGROUND());
					}
				}
			}
			else
			{
				UserElementHolder holder = _userElements.get(user);
				if (null != holder)
				{
					holder._userAnnotation.setProperty(11, false);
					holder._userAnnotation.setProperty(22, false);
				}
				GTicket ticket = getCorrectTicketForUser(user);
				if (null != ticket)
				{
					TicketElementHolder element = _ticketElements.get(ticket);
					if(null != element)
					{
						element._destinationAnnotation.setProperty(11, false);
						setVisibilityForSegments(false, element._trailSegmentListBuilder.getSegments());
						element._routePath.setProperty(3, false);
						
						setZIndexForSegments(MapConstants.Z_INDEX_BACKGROUND(), element._trailSegmentListBuilder.getSegments());
						element._routePath.setProperty(19, MapConstants.Z_INDEX_BACKGROUND());
					}
				}
			}
		}
	}
	
	/**
	 * Stores the mode, logs it by name (unknown values are logged as their number), and notifies
	 * the listener of a region change for every mode except 1. Entering free mode therefore never
	 * asks for a new region through this call.
	 */
	public void setFollowingMode(int mode)
	{
		_followingMode = mode;

		StringBuilder builder = CoreFactory.createStringBuilder(500);
		builder.append("[BrirotoMap] FollowingMode ");
		switch(mode)
		{
			case 1:
				builder.append("FREE");
				break;
			case 2:
				builder.append("ALL");
				break;
			case 3:
				builder.append("ALL_AND_DESTINATIONS");
				break;
			case 4:
				builder.append("FOLLOWING_MODE_USER");
				break;
			case 5:
				builder.append("USER_AND_DESTINATION");
				break;
			default:
				builder.append(Helpers.toString(mode));
				break;
		}
		
		Helpers.log(1, builder.toString());
		
		if (1 != _followingMode)
		{
			if (null != _layerListener)
			{
				_layerListener.activeRegionChanged();
			}
		}
	}
	
	public void setTicketLookup(GTicketLookup ticketLookup)
	{
		_ticketLookup = ticketLookup;
	}
	
	public void setLocationLookup(GLocationLookup locationLookup)
	{
		_locationLookup = locationLookup;
	}
	
	/**
	 * Setting or clearing the branding re-runs updateUserAvatar for every user, because a branding
	 * avatar replaces each user's own avatar.
	 */
	public void setGroupBranding(GGroupBranding groupBranding)
	{
		_groupBranding = groupBranding;
		
		for (Enumeration<GUser> enumeration = _userElements.keys(); enumeration.hasMoreElements(); )
		{
			updateUserAvatar(enumeration.nextElement());
		}
	}
	
	/**
	 * All subscribe and unsubscribe calls, as well as start and stop, use this one method. A
	 * subclass overriding it changes the listener object for every registration.
	 */
	protected GEventListener getListenerWrapper()
	{
		return Helpers.<GEventListener>wrapThis(this);
	}
	
	public void subscribeToUserEvents(GUser user)
	{
		user.addListener(getListenerWrapper());
	}
	
	public void subscribeToTicketEvents(GTicket ticket)
	{
		ticket.addListener(getListenerWrapper());
	}
	
	public void subscribeToCardEvents(GCard card)
	{
		card.addListener(getListenerWrapper());
	}

	public void subscribeToCardMemberEvents(GCardMember member)
	{
		member.addListener(getListenerWrapper());
	}
	
	public void subscribeToGroupEvents(GGroup group)
	{
		group.addListener(getListenerWrapper());
	}
	
	public void unsubscribeFromUserEvents(GUser user)
	{
		user.removeListener(getListenerWrapper());
	}
	
	public void unsubscribeFromTicketEvents(GTicket ticket)
	{
		ticket.removeListener(getListenerWrapper());
	}
	
	public void unsubscribeFromCardEvents(GCard card)
	{
		card.removeListener(getListenerWrapper());
	}
	
	public void unsubscribeFromCardMemberEvents(GCardMember member)
	{
		member.removeListener(getListenerWrapper());
	}
	
	public void unsubscribeFromGroupEvents(GGroup group)
	{
		group.removeListener(getListenerWrapper());
	}
	
	/**
	 * Does nothing when the user is unchanged. With style adjustment on, the old active user is
	 * restyled as non-active before the new one is made active. _activeUser is updated afterwards,
	 * and the hybrid phase tracker and the layer listener are told about the change. null clears
	 * the active user.
	 */
	public void setActiveUser(GUser user)
	{
		if (user != _activeUser)
		{
			if(_userActiveStateAdjustsStyle)
			{
				if (null != _activeUser)
				{
					setUserStateNonActive(_activeUser);
				}
				
				if(null != user)
				{
					setUserStateActive(user);
				}
			}
			_activeUser = user;
			
            if ( null != _phaseTracker )
                _phaseTracker.setUser(user);
			
			if (null != _layerListener)
			{
				_layerListener.activeRegionChanged();
			}
		}
	}
	
	/**
	 * _lockedItems and _lockedItemsByItem are kept in step here and in addLockedItem; the
	 * hashtable lets a locked entry be found by the object it wraps.
	 */
	protected void dropLockedItem(GCommon item)
	{
		if(null != item)
		{
			GLockableItem lockableItem = _lockedItemsByItem.get(item);
			if(null != lockableItem)
			{
				_lockedItems.removeElement(lockableItem);
				_lockedItemsByItem.remove(item);
			}
		}
	}
	
	/**
	 * Items whose getItem returns null are ignored, since they could not be found by item later.
	 */
	protected void addLockedItem(GLockableItem item)
	{
		if(null != item)
		{
			GCommon commonItem = item.getItem();
			if(null != commonItem)
			{
				_lockedItems.addElement(item);
				_lockedItemsByItem.put(commonItem, item);
			}
		}
	}
	
	/**
	 * Any previous lock is released first. With visibleOnly, only items whose region intersects
	 * the current visible map region are kept, and items without a region are skipped; without it,
	 * every item is kept. The layer counts as locked even when nothing was kept, and the listener
	 * is asked to recompute the region.
	 */
	public void lockOnItems(GVector<GLockableItem> items, boolean visibleOnly)
	{
		if(_locked)
		{
			unlockItems();
		}
		
		GMapRegion visibleRegion = _mapProvider.getVisibleMapRegion();
		int count = items.length();
		for(int i = 0; i < count; i++)
		{
			GLockableItem item = items.at(i);
			if(visibleOnly)
			{
				GMapRegion itemRegion = item.getMapRegion();
				if(itemRegion != null && itemRegion.intersectsRegion(visibleRegion))
				{
					addLockedItem(item);
				}
			}
			else
			{
				addLockedItem(item);
			}
		}
		_locked = true;
		
		if (null != _layerListener)
		{
			_layerListener.activeRegionChanged();
		}
	}
	
	public void lockOnItems(GVector<GLockableItem> items)
	{
		lockOnItems(items, true);
	}
	
	/**
	 * Has no effect when not locked; otherwise drops the item and prompts the listener.
	 */
	public void removeLockedItem(GCommon item)
	{
		if(_locked)
		{
			dropLockedItem(item);
			
			if (null != _layerListener)
			{
				_layerListener.activeRegionChanged();
			}
		}
	}
	
	public void replaceLockedItem(GCommon oldItem, GLockableItem newItem)
	{
		if(_locked)
		{
			dropLockedItem(oldItem);
			addLockedItem(newItem);
			
			if (null != _layerListener)
			{
				_layerListener.activeRegionChanged();
			}
		}
	}
	
	/**
	 * Clears the ordered list and the flag; it does not notify the listener.
	 */
	public void unlockItems()
	{
		if(_locked)
		{
			_lockedItems.removeAllElements();
			_locked = false;
		}
	}
	
	/**
	 * Returns null for a null user or a user without a corrected location. With calculateBounds,
	 * it builds a box centred on the user whose half-spans are the largest destination offsets;
	 * otherwise the box just encloses the user and the destinations. Destinations count only when
	 * incorporateDestination is set and the ticket is active. The self user considers every ticket
	 * in the history manager; other users only their current ticket.
	 */
	public GMapRegion mapRegionForUser(GUser user, boolean incorporateDestination, boolean calculateBounds)
	{
		GMapRegion result = null;
		
		if (null != user)
		{
			GLatLng correctUserLoc = getCorrectLocationForUser(user);
			if (null == correctUserLoc)
			{
				return null;
			}
			
			
			if (calculateBounds)
			{
				GArray<GTicket> tickets;
				int ticketCount = 0;
		
				double latSpan = 0.0;
				double lonSpan = 0.0;
				GLatLng destLoc = null;
				
				if (incorporateDestination)
				{
					if (user.isSelf())
					{
						tickets = _briroto.getHistoryManager().getTickets();
						ticketCount = tickets.length();
							 
						// Keeps the largest absolute offset on each axis over all active self
						// tickets. For example, a user at (10, 20) with destinations at (10.5,
						// 19.8) and (9.9, 20.4) gives latSpan 0.5 and lonSpan 0.4.
						for (int i = 0; i < ticketCount; i++)
						{
							GTicket ticket = tickets.at(i);
							if(ticket.isActive())
							{
								destLoc = ticket.getDestination();
								if(destLoc != null)
								{
									double lat = Math.abs(destLoc.getLatitude() - correctUserLoc.getLatitude());
									double lng = Math.abs(destLoc.getLongitude() - correctUserLoc.getLongitude());
									if (lat > latSpan)
									{
										latSpan = lat;
									}
									
									if (lng > lonSpan)
									{
										lonSpan = lng;
									}
								}
							}
						}
					}
					else
					{
						GTicket ticket = getCorrectTicketForUser(user);
						if (null != ticket && ticket.isActive())
						{
							destLoc = ticket.getDestination();
							if(destLoc != null)
							{
								latSpan = Math.abs(destLoc.getLatitude() - correctUserLoc.getLatitude());
								lonSpan = Math.abs(destLoc.getLongitude() - correctUserLoc.getLongitude());
								// !(x > 0.0) is also true for NaN, so a NaN offset becomes 0 here.
								if (!(latSpan > 0.0))
								{
									latSpan = 0.0;
								}
								
								if (!(lonSpan > 0.0))
								{
									lonSpan = 0.0;
								}
							}
						}
					}
				}
				
				// With no offset the result is a zero-size region at the user. Otherwise the box
				// spans the user position plus and minus the span on each axis, for example (9.5,
				// 19.6) to (10.5, 20.4) for the self example above.
				if (0.0 == latSpan && 0.0==lonSpan)
				{
					result = new MapRegion(correctUserLoc.getLatitude(), correctUserLoc.getLongitude(), correctUserLoc.getLatitude(), correctUserLoc.getLongitude());
				}
				else
				{
					result = new MapRegion(correctUserLoc.getLatitude() - latSpan, 
							correctUserLoc.getLongitude() - lonSpan, 
							latSpan + correctUserLoc.getLatitude(), 
							lonSpan + correctUserLoc.getLongitude());
				}
			}
			else
			{			
				// The user's location is always the first point, so this branch never returns
				// null.
				GVector<GLatLng> locations = new GVector<GLatLng>();
				locations.addElement(correctUserLoc);
								
				if (incorporateDestination)
				{
					GArray<GTicket> tickets;
					if (user.isSelf())
					{
						tickets = _briroto.getHistoryManager().getTickets();
						int ticketCount = tickets.length();
								 
						for (int i = 0; i < ticketCount; i++)
						{
							GTicket ticket = tickets.at(i);
							if(ticket.isActive())
							{
								GPlace destination = ticket.getDestination();
								if(null != destination)
								{
									locations.addElement(destination);
								}
							}
						}
					}
					else
					{
						GTicket ticket = getCorrectTicketForUser(user);
						if (null != ticket)
						{
							if(ticket.isActive())
							{
								GPlace place = ticket.getDestination();
								if(null != place)
								{
									locations.addElement(place);
								}
							}
						}
					}
				}								
				result = followRegionForLatLngs(locations);	
			}		
		}
		return result;
	}

	/**
	 * Unions the boxes that mapRegionForUser returns without span calculation. The starting minima
	 * of 91 and 181 and maxima of -91 and -181 lie outside valid latitude and longitude ranges, so
	 * the first real region replaces them. Users without a region are skipped, and null is
	 * returned when none has one, including for an empty array.
	 */
	public GMapRegion mapRegionForUsers(GArray<GUser> users, boolean destination)
	{
		GMapRegion result = null;
		
		double latMinimum = 91.0;
		double lonMinimum = 181.0;
		double latMaximum = -91.0;
		double lonMaximum = -181.0;
		
		int userCount = users.length();
		
		boolean gotRegion = false;
		
		for (int i = 0; i < userCount; i++)
		{
			result = mapRegionForUser(users.at(i), destination, false);
		
			if (null != result)
			{
				gotRegion = true;
				if (result.getBottomLeft().getLatitude() < latMinimum)
				{
					latMinimum = result.getBottomLeft().getLatitude();
				}
				
				if (result.getBottomLeft().getLongitude() < lonMinimum)
				{
					lonMinimum = result.getBottomLeft().getLongitude();
				}
				
				if (result.getTopRight().getLatitude() > latMaximum)
				{
					latMaximum = result.getTopRight().getLatitude();
				}
				
				if (result.getTopRight().getLongitude() > lonMaximum)
				{
					lonMaximum = result.getTopRight().getLongitude();
				}
			}
		}
		
		if (gotRegion)
		{
			result = new MapRegion(latMinimum, lonMinimum, latMaximum, lonMaximum);
		}
		else
		{
			result = null;
		}
		return result;
	}
	
	/**
     * Shared logic for determining the top-right and bottom-left (i.e. visible area) for a set of locations.
     * @param locations provided as GLatLng
     * @return MapRegion spanning all locations.  If no locations are passed in, the function will return null.
     */
    public GMapRegion followRegionForLatLngs(GVector<GLatLng> locations)
    {    
		// Uses the same out-of-range starting values as mapRegionForUsers. For example, points (1,
		// 2) and (3, -4) give bottom-left (1, -4) and top-right (3, 2); a single point gives a
		// zero-size region.
		double lowLatitude = +91.0;
		double lowLongitude = +181.0;
		double highLatitude = -91.0;
		double highLongitude = -181.0;
		boolean gotMapRegion = false;
	
		int count = locations.length();
		for (int i = 0; i < count; i++)
		{
			GLatLng location = locations.at(i);
			
			lowLatitude = Math.min(lowLatitude, location.getLatitude());
			lowLongitude = Math.min(lowLongitude, location.getLongitude());
			
			highLatitude = Math.max(highLatitude, location.getLatitude());
			highLongitude = Math.max(highLongitude, location.getLongitude());
			
			gotMapRegion = true;
		}
		if (gotMapRegion)
			return new MapRegion(lowLatitude, lowLongitude, highLatitude, highLongitude);
		
		return null;
	}

	/**
	 *  GEventListener implementation.
	 */
	@Override
	public void eventsOccurred(GBriroto briroto, int type, int subscriptions, Object obj)
	{	
    	// Events arriving after stop() has cleared _briroto are ignored.
    	if (null == _briroto)
    	{
    		return;
    	}
		
		// Dispatches by event type and then by subscription bits. Several bits may be set in one
		// call, and each is handled in turn. For type 1, bit 0x2000 refreshes the location of
		// every user known to the user manager; updateUserLocation ignores users not on the map.
		if (1 == type)
		{
			if((subscriptions & 0x2000) != 0)
			{
				GUserManager userManager = _briroto.getUserManager();
				if(userManager != null)
				{
					GArray<GUser> users = userManager.getUsers();
					int length = users.length();
					for(int i = 0; i < length; i++)
					{
						GUser user = users.at(i);
						updateUserLocation(user);
					}
				}
				
			}
		}
		else if(3 == type)
		{
			// Type 3 delivers a user, cast from obj, for bits 0x40, 2 and 1. Bit 0x40 is handled
			// before bit 2, so when both are set, the ticket found is removed and unsubscribed
			// before bit 2 adds and subscribes the ticket found then.
			if((subscriptions & 0x40) != 0)
			{
				GUser user = (GUser)obj;
				GTicket ticket = getCorrectTicketForUser(user);
				if(null != ticket)
				{
					removeTicketFromMap(ticket);
					ticket.removeListener(getListenerWrapper());
				}
			}
			// The ticket is styled with the user's stored _ticketStyle so it matches earlier
			// styling. addTicketToMap ignores a ticket already present, but addListener is still
			// called for it.
			if((subscriptions & 2) != 0)
			{
				GUser user = (GUser)obj;
				GTicket ticket = getCorrectTicketForUser(user);
				if(null != ticket)
				{
					UserElementHolder holder = _userElements.get(user);
					GPrimitive ticketStyle = null;
					if(null != holder)
					{
						ticketStyle = holder._ticketStyle;
					}
					
					addTicketToMap(ticket, ticketStyle);
					ticket.addListener(getListenerWrapper());
				}
				updateUserLocation(user);
			}
			if((subscriptions & 1) != 0)
			{
				GUser user = (GUser)obj;
				updateUserNickname(user);
			}
			// Bit 8 of the same type treats obj as a ticket instead. That ticket is removed,
			// unsubscribed, and dropped from any current lock.
			if((subscriptions & 8) != 0)
			{
				GTicket ticket = (GTicket)obj;
				if(null != ticket)
				{
					removeTicketFromMap(ticket);
					ticket.removeListener(getListenerWrapper());
					
					if(_locked)
					{
						dropLockedItem(ticket);
					}
				}
			}
		}
		else if (4 == type)
		{
			// Type 4 delivers a ticket. Bit 2 applies the expired look, 0x40 moves the
			// destination, 0x80 extends the trail and then refreshes the user's position and
			// active-state look, 0x200 reloads the route, and 0x400 re-picks the user's icon.
			if((subscriptions & 2) != 0)
			{
				GTicket ticket = (GTicket)obj;
				if(null != ticket)
				{	
					ticketExpired(ticket);
				}
			}
			if((subscriptions & 0x40) != 0)
			{
				GTicket ticket = (GTicket)obj;
				if(null != ticket)
				{
					updateTicketDestination(ticket);
				}
			}
			if((subscriptions & 0x80) != 0)
			{
				GTicket ticket = (GTicket)obj;
				if(null != ticket)
				{
					updateTicketTrack(ticket);
					updateUserLocation(ticket.getUser());					
					updateUserActiveState(ticket.getUser());
				}
			}
			if((subscriptions & 0x200) != 0)
			{
				GTicket ticket = (GTicket)obj;
				if(null != ticket)
				{
					updateTicketRoute(ticket);
				}
			}
			if((subscriptions & 0x400) != 0)
			{
				GTicket ticket = (GTicket)obj;
				if(null != ticket)
				{
					updateUserDrawable(ticket.getUser());
				}
			}
		}
		else if (12 == type)
		{
			// Type 12 bits 1 and 2 both re-pick the self user's icon, which depends on the handoff
			// provider in updateUserDrawable.
			if((subscriptions & 2) != 0)
			{
				updateUserDrawable(_briroto.getUserManager().getSelf());
			}
			if((subscriptions & 1) != 0)
			{
				updateUserDrawable(_briroto.getUserManager().getSelf());
			}
		}
	}		
	
	public void updateTicketTrack(GTicket ticket)
	{
		// When the track reports new locations, they are appended and only the resulting segments
		// are drawn. When it reports none, every existing segment path is removed and the whole
		// track is rebuilt from all its locations.
		if (ticket != null)
		{
			//  Update track
			TicketElementHolder element = _ticketElements.get(ticket);
			if(null != element)
			{
				GTrack track = ticket.getTrack();
				if(null != track)
				{
					GPathSegmentListBuilder builder = element._trailSegmentListBuilder;
					GList<GPathSegment> segments = null;
					
					GList<GLocation> newLocations = track.getNewLocations();
					if(null != newLocations)
					{
						segments = builder.appendLocations(newLocations);
					}
					else
					{
						removeSegmentsFromMap(builder.getSegments());
						builder.removeAllLocations();
						GList<GLocation> locations = track.getLocations();
						
						segments = builder.appendLocations(locations);
					}
					
					// The z-index follows the same active-user rule as in addTicketToMap.
					float zIndex = MapConstants.Z_INDEX_BACKGROUND();
					if ((null != _activeUser) && (ticket.getUser() == _activeUser))
					{
						zIndex = MapConstants.Z_INDEX_FOREGROUND();
					}
					
					// Without a stored trail colour, the new paths are drawn with no colour
					// property set.
					if((null != element._pathColor) && (null != segments))
					{
						addSegmentsToMap(segments, 1, element._trailWidth, element._pathColor, zIndex);
					}
					else
					{
						addSegmentsToMap(segments, 1, element._trailWidth, null, zIndex);
					}
					
					GTicketPrivate ticketPrivate = (GTicketPrivate)ticket;
					// After drawing, the builder trims the trail to the configured track trim
					// length, and the paths of the culled segments are removed. Visibility is then
					// reapplied to the remaining segments, because newly created paths were not
					// given the holder's visibility flag.
					GList<GPathSegment> segmentsToCull = builder.cullSegments(_briroto.getConfig().getTrackTrimLength());
					removeSegmentsFromMap(segmentsToCull);
					// Manage path visibility
					setVisibilityForSegments(element._isTrailVisible, element._trailSegmentListBuilder.getSegments());
				}
			}
		}
	}
	
	/**
	 * Positions and names the destination annotation and marks it valid, or marks it invalid when
	 * the ticket has no destination. An expired ticket (state 64) keeps its destination hidden.
	 * The listener is notified whenever the ticket is non-null, even when the ticket is not on the
	 * map.
	 */
	public void updateTicketDestination(GTicket ticket)
	{
		if (ticket != null)
		{
			//  Update destination
			TicketElementHolder element = _ticketElements.get(ticket);
			if(null != element)
			{
				if (null != ticket.getDestination())
				{
					element._destinationAnnotation.setPosition(ticket.getDestination());
					element._destinationAnnotation.setValid(true);
					element._destinationAnnotation.setProperty(2, ticket.getDestination().getName());
					if(64 == ticket.getState())
					{
						element._destinationAnnotation.setProperty(3, false);
						element._destinationAnnotation.setProperty(11, false);
					}
					else
					{
						element._destinationAnnotation.setProperty(3, element._isDestinationVisible);
						element._destinationAnnotation.setProperty(11, element._isDestinationBubbleVisible);
					}
				}
				else
				{
					element._destinationAnnotation.setValid(false);
				}
			}
			
			if (null != _layerListener)
			{
				_layerListener.activeRegionChanged();
			}
		}
	}
	
	public void updateUserNickname(GUser user)
	{
		if(null != user)
        {
            UserElementHolder element = _userElements.get(user);
            if(null != element)
            {
                element._userAnnotation.setProperty(2, getUserBubbleTitle(user));
            }
        }
	}
	
	/**
	 * A group branding avatar, when present, is shown for every user in place of the user's own
	 * avatar.
	 */
	public void updateUserAvatar(GUser user)
	{
		GImage avatarImage;
		if(null != user)
        {
            UserElementHolder element = _userElements.get(user);
            if(null != element)
            {
                avatarImage = null;
				if(_groupBranding != null)
				{
					avatarImage = _groupBranding.getAvatar();	
				}
				
				if (null != avatarImage)
				{
					element._userAnnotation.setProperty(17, avatarImage);	
				}
				else
				{
					element._userAnnotation.setProperty(17, user.getAvatar());
				}
            }
        }
	}

	/**
	 * Property 18 takes the route width on the route path; setTrack receives whatever getRoute
	 * returns.
	 */
	public void updateTicketRoute(GTicket ticket)
	{
		if (ticket != null)
		{
			//  Update route
			TicketElementHolder element = _ticketElements.get(ticket);
			if(null != element)
			{
				GTrack route = ticket.getRoute();
				element._routePath.setTrack(route);
				element._routePath.setProperty(18, element._routeWidth);
			}
		}
	}
	
	/**
	 * Picks one of six prepared drawables: in-flight when the travel mode is 4, a dot when the
	 * location has no bearing, and otherwise an arrow, each in its online or expired variant.
	 */
	private void updateUserDrawable(GUser user)
	{
		if(null == user)
			return;
		
		UserElementHolder element = _userElements.get(user);
		if(null != element)
		{
			float bearing = Float.NaN;
			
			GLocation location = getCorrectLocationForUser(user);
			if(null != location)
			{
				if(location.hasBearing())
				{
					bearing = location.getBearing();
				}
			}
			
			boolean isUserOnline = true;
			boolean isUserSelf = user.isSelf();
			int travelMode = 0;
			// The self user is always online. It counts as travel mode 4 only when the current
			// handoff provider's id equals a provider id constant from HandoffConstants.
			if (isUserSelf)
			{
				GHandoffManager handoffManager = _handoffManager;
				if (null != handoffManager)
				{
					GHandoffProvider handoffProvider = handoffManager.getHandoffProvider();
					if (null != handoffProvider && handoffProvider.getProviderId().equals(HandoffConstants.GOGO_PROVIDER_ID()))
					{
						travelMode = 4;
					}
				}
			}
			else
			{
				// Another user is online only while their current ticket is active, and offline
				// when they have no ticket; the travel mode comes from that ticket.
				GTicket ticket = getCorrectTicketForUser(user);
				if (ticket != null)
				{
					if (ticket.getTravelMode() != null && 4 == ticket.getTravelMode().getMode())
					{
						travelMode = 4;
					}
					
					isUserOnline = ticket.isActive();
				}
				else
				{
					isUserOnline = false;
				}
			}
			
			GDrawable newDrawable;
			GDrawable currentDrawable = element._currentDrawable;
			
			// Determine which image should be rendered
			if(4 == travelMode)
			{
				if(isUserOnline)
				{
					newDrawable = element._inflightDrawable;
				}
				else
				{
					newDrawable = element._inflightDrawableExpired;
				}
			}
			else if(Float.isNaN(bearing))
			{
				if(isUserOnline)
				{
					newDrawable = element._dotDrawable;
				}
				else
				{
					newDrawable = element._dotDrawableExpired;
				}
			}
			else
			{
				if(isUserOnline)
				{
					newDrawable = element._arrowDrawable;
				}
				else
				{
					newDrawable = element._arrowDrawableExpired;
				}
			}
			
			// The annotation is updated only when a different drawable object is chosen, so
			// repeated calls in the same state do not reset property 7.
			if(newDrawable != currentDrawable)
			{
				element._currentDrawable = newDrawable;
				element._userAnnotation.setProperty(7, newDrawable);
			}			
		}
	}
	
	/**
	 * With style adjustment on, every user except the active one gets the non-active look, and the
	 * active user is left as it is because setActiveUser styles it. With adjustment off, every
	 * user gets the active look.
	 */
	public void updateUserActiveState(GUser user)
	{
		if(_userActiveStateAdjustsStyle)
		{
			if(user != _activeUser)
			{
				setUserStateNonActive(user);
			}
		}
		else
		{
			setUserStateActive(user);
		}
	}
	
	/**
	 * Moves and validates the annotation, or invalidates it when there is no location, in which
	 * case the bearing property stays NaN. The callout prefers ETA text, prefixed with "ETA " when
	 * the travel-mode display is off. With ETA text, property 20 mirrors _isTravelModeVisible;
	 * without it, the speed text is used and property 20 is set false.
	 */
	public void updateUserLocation(GUser user)
	{
		if(null != user)
        {
            UserElementHolder element = _userElements.get(user);
            if(null != element)
            {
                float bearing = Float.NaN;
                GLocation location = getCorrectLocationForUser(user);
                if(null != location)
                {
                    element._userAnnotation.setValid(true);
                    
                    element._userAnnotation.setPosition(location);
					bearing = location.getBearing();
                }
                else
                {
                    element._userAnnotation.setValid(false);
                }
                element._userAnnotation.setProperty(1, bearing);
                
                String speedText = null;
                
                if(null == user)
                {
                    speedText = Helpers.staticString("");
                }
                else
                {
                    boolean forceEta = element._isTravelModeVisible ? false : true;
                    speedText = buildEtaText(user, forceEta);
                    if(!Helpers.isEmpty(speedText))
                    {
                        element._userAnnotation.setProperty(20, element._isTravelModeVisible);
                    }
                    else
                    {
                        speedText = buildSpeedText(user);
                        element._userAnnotation.setProperty(20, false);
                    }
                }
                
                // UserAnnotation Callout
                element._userAnnotation.setProperty(10, speedText);
                
                // Travel mode property 6 is set only when the user has a ticket with a travel
                // mode; otherwise the previous value stays.
                GTicket ticket = getCorrectTicketForUser(user);
                if(null != ticket)
                {					
					GTravelMode travelMode = ticket.getTravelMode();
					if(null != travelMode)
					{
						element._userAnnotation.setProperty(6, travelMode.getMode());
					}
                }
				updateUserDrawable(user);
				// The staleness check is scheduled only when a location exists, so a user whose
				// location disappears keeps its current opacity.
				if(null != location)
				{
					scheduleStalenessCheck(user);
				}
            }
        }
	}
	
	/**
	 * Overridable hook; by default the bubble title is the nickname, which may be null.
	 */
	public String getUserBubbleTitle(GUser user)
	{
		return getUserNickname(user);
	}
	
	protected String getUserNickname(GUser user)
	{
		String nickname = null;
		
		if(null != user)
        {
			nickname = user.getNickname();
        }
		
		return nickname;
	}
	
	/**
	 * Returns an empty string instead of null when there is no ticket or no destination.
	 */
	public String getDestinationBubbleTitle(GTicket ticket)
	{
		String destinationTitle = null;
		
		if(null != ticket && (null != ticket.getDestination()))
		{
			destinationTitle = ticket.getDestination().getName();
		}
		else
		{
			destinationTitle = Helpers.staticString("");
		}
		
		return destinationTitle;
	}
	
	/**
	 * Returns empty text when the self user does not share speed, when there is no location or
	 * configuration, when the speed is NaN, or when no speed mode is configured. Speeds are taken
	 * as metres per second: 10 m/s becomes 36.0 kph or 22.3694 mph before formatting, with 0
	 * passed as the second argument to Helpers.toString. A mode other than kph or mph yields empty
	 * text.
	 */
	private String buildSpeedText(GUser user)
	{
		String speed = Helpers.staticString("");
		if(user.isSelf() && !_briroto.getConfig().isSharingSpeed())
		{
			return speed;
		}
		
		GLocation location = getCorrectLocationForUser(user);
		if(null != location && (null != _configuration))
		{
			double speedathand = location.getSpeed();
			
			if(Double.isNaN(speedathand))
			{
				return speed;
			}
			
			String speedMode = _configuration.getString(MapConstants.CONFIGURATION_SPEED_KEY());
			if(null == speedMode)
			{
				return speed;
			}
			
			StringBuilder builder = new StringBuilder();
			
			if(speedMode.equals(MapConstants.CONFIGURATION_SPEED_KPH()))
			{
				// meters per second to kilometers per hour
				double newSpeed = speedathand * 3.6;
				builder.append(Helpers.toString(newSpeed, 0));
				if(builder.length() > 0)
				{
					builder.append(" kph");
				}
			}
			else if(speedMode.equals(MapConstants.CONFIGURATION_SPEED_MPH()))
			{
				// meters per second to miles per hour
				double newSpeed = speedathand * 2.23694;
				builder.append(Helpers.toString(newSpeed, 0));
				if(builder.length() > 0)
				{
					builder.append(" mph");
				}
			}
			else
			{
				speedMode.equals(MapConstants.CONFIGURATION_SPEED_HIDDEN());
			}
			return builder.toString();
		}
		return speed;
	}
	
	/**
	 * Returns empty text when there is no ticket, when briroto time is past the ticket's expire
	 * time, or when the ETA is 0. The ETA is split into whole hours and remaining minutes, with
	 * minutes padded to two digits: 5400000 gives 1:30 and 3900000 gives 1:05. "ETA " is prepended
	 * when showEta is set.
	 */
	private String buildEtaText(GUser user, boolean showEta)
	{
		String eta = Helpers.staticString("");
		GTicket ticket = getCorrectTicketForUser(user);
		if((null != ticket) && (_briroto.getTime() <= ticket.getExpireTime()))
		{
			if(0 == ticket.getEta())
			{
				return eta;
			}
			
			long hoursUntilExpire = ticket.getEta() / (60 * 60 * 1000);
			long minutesUntilExpire = (ticket.getEta() / (60 * 1000)) %60;
			
			StringBuilder builder = new StringBuilder();
			if(showEta)
			{
				builder.append(Helpers.staticString("ETA "));
			}
			builder.append(Helpers.toString(hoursUntilExpire, 0));
			builder.append(Helpers.staticString(":"));
			if(minutesUntilExpire < 10)
			{
				builder.append(Helpers.staticString("0"));
				builder.append(Helpers.toString(minutesUntilExpire, 0));
			}
			else
			{
				builder.append(Helpers.toString(minutesUntilExpire, 0));
			}
			eta = builder.toString();
		}
		return eta;
	}
	
	public void setBrirotoInstance(GBriroto instance)
	{
        _briroto = instance;
	}
	
	public void setMapProvider(GMapProvider mapProvider)
    {
    	_mapProvider = mapProvider;
    }
	
	/**
	 * Every user is first made opaque under the old mode, which only takes effect when the old
	 * mode is 2, so switching away from mode 2 leaves no user translucent. Each user is then
	 * rechecked under the new mode.
	 */
	public void setUserStalenessCheckMode(int staleUserCheckMode)
	{
		if(null != _userElements)
		{
			for(Enumeration<GUser> enumeration = _userElements.keys(); enumeration.hasMoreElements(); )
			{
				setUserOpaque(enumeration.nextElement());
			}
		}
		
		_stalenessCheckMode = staleUserCheckMode;
		
		if(null != _userElements)
		{
			for(Enumeration<GUser> enumeration = _userElements.keys(); enumeration.hasMoreElements(); )
			{
				scheduleStalenessCheck(enumeration.nextElement());
			}
		}
	}
	
	public void setLayerListener(GMapLayerListener listener)
	{
		_layerListener = listener;
        if ( null != _phaseTracker )
            _phaseTracker.setListener(listener);
	}
	
	public void setConfiguration(GPrimitive configuration)
	{
		// A null configuration is ignored. A later configuration is merged into the existing one
		// with true as the second merge argument, so keys accumulate across calls. Each recognised
		// key present in the merged result is then applied again, and the listener is told the
		// region may have changed.
		if(null != configuration)
		{
			if(null != _configuration)
			{
				_configuration.merge(configuration, true);
			}
			else
			{
				_configuration = configuration;
			}
			
			if(null != _configuration)
			{
				if (_configuration.hasKey(MapConstants.CONFIGURATION_MINIMUM_SPAN_KEY()))
				{
					_minimumSpan = _configuration.getDouble(MapConstants.CONFIGURATION_MINIMUM_SPAN_KEY());
				}
				
				if(_configuration.hasKey(MapConstants.CONFIGURATION_STALE_USER_MODE_KEY()))
				{
					setUserStalenessCheckMode((int)_configuration.getLong(MapConstants.CONFIGURATION_STALE_USER_MODE_KEY()));
				}
				
				if(_configuration.hasKey(MapConstants.CONFIGURATION_TEXT_SIZE_KEY()))
				{
					// The text size goes to every existing user and destination annotation; new
					// annotations read it in addUserToMap and addTicketToMap.
					long textSize = _configuration.getLong(MapConstants.CONFIGURATION_TEXT_SIZE_KEY());
					
					for(Enumeration<GUser> enumeration = _userElements.keys(); enumeration.hasMoreElements(); )
					{
						UserElementHolder holder = _userElements.get(enumeration.nextElement());
						if(null != holder)
						{
							holder._userAnnotation.setProperty(12, textSize);
						}
					}
					
					for(Enumeration<GTicket> enumeration = _ticketElements.keys(); enumeration.hasMoreElements(); )
					{
						TicketElementHolder holder = _ticketElements.get(enumeration.nextElement());
						if(null != holder)
						{
							holder._destinationAnnotation.setProperty(12, textSize);
						}
					}
				}
				
				if(_configuration.hasKey(MapConstants.CONFIGURATION_HYBRID_MODE_KEY()))
                {
                    
                    // Turning hybrid mode on creates a single ViewPhaseTracker, wired to the
                    // current listener and active user; turning it off detaches the tracker's user
                    // and drops the tracker. setActiveUser and setLayerListener forward to the
                    // tracker while it exists.
                    if (_configuration.getBool(MapConstants.CONFIGURATION_HYBRID_MODE_KEY()))
                    {
                        if ( null == _phaseTracker )
                        {
                            _phaseTracker = new ViewPhaseTracker( _briroto );
                            _phaseTracker.setListener( _layerListener );
                            _phaseTracker.setUser( _activeUser );
                        }
                    }
                    else
                    {
                        if ( null != _phaseTracker )
                        {
                            _phaseTracker.setUser( null );
                            _phaseTracker = null;
                        }
                    }
                }
			}
			if (null != _layerListener)
			{
				_layerListener.activeRegionChanged();
			}
		}
	}
	
	public void setDefaultStyle(GPrimitive style)
	{
		// Copies every key of style into the shared default style, overwriting existing values,
		// and then restyles each user on the map.
		for(Enumeration<String> enumeration = style.getKeys(); enumeration.hasMoreElements(); )
		{
			String key = enumeration.nextElement();
			_defaultStyle.put(key, style.get(key));
		}
		
		Enumeration<GUser> enumeration = _userElements.keys();
		while(enumeration.hasMoreElements())
		{
			GUser user = enumeration.nextElement();
			// Each user gets its own copy of the default style, so brand colours written by
			// setUserStyle stay with that user.
			GPrimitive userStyle = CoreFactory.createPrimitive(2);
			userStyle.merge(_defaultStyle, true);
			setUserStyle(user, userStyle);
		}
	}
	
	/**
	 * Adds the user's brand colours to the given primitive, or to a new one when it is null. The
	 * primary colour sets the trail and icon colours, and the secondary colour sets the route and
	 * destination colours, under the SELF_ keys for the self user. The caller's primitive is
	 * changed in place. It is then applied to the user, to the user's current ticket, and finally
	 * to the active-state look.
	 */
	public void setUserStyle(GUser user, GPrimitive prim)
	{
		String primaryColor = user.getPrimaryColor();
		String secondaryColor = user.getSecondaryColor();
		
		if(null == prim)
		{
			prim = CoreFactory.createPrimitive(2);
		}
		if(null != primaryColor)
		{
			if(user.isSelf())
			{
				prim.put(MapConstants.STYLE_SELF_TRAIL_COLOR_KEY(), primaryColor);
				prim.put(MapConstants.STYLE_SELF_USER_ICON_COLOR_KEY(), primaryColor);
			}
			else
			{
				prim.put(MapConstants.STYLE_TRAIL_COLOR_KEY(), primaryColor);
				prim.put(MapConstants.STYLE_USER_ICON_COLOR_KEY(), primaryColor);
			}
		}
		if(null != secondaryColor)
		{
			if(user.isSelf())
			{
				prim.put(MapConstants.STYLE_SELF_ROUTE_COLOR_KEY(), secondaryColor);
				prim.put(MapConstants.STYLE_SELF_DESTINATION_COLOR_KEY(), secondaryColor);
			}
			else
			{
				prim.put(MapConstants.STYLE_ROUTE_COLOR_KEY(), secondaryColor);
				prim.put(MapConstants.STYLE_DESTINATION_COLOR_KEY(), secondaryColor);
			}
		}
		styleUser(user, prim);
		
		GTicket ticket = getCorrectTicketForUser(user);
		if(null != ticket)
		{
			setTicketStyle(ticket, prim);
		}
		
		updateUserActiveState(user);
	}
	
	protected GBriroto _briroto;
	protected GMapProvider _mapProvider;
	protected GMapLayerListener _layerListener;
	protected GPrimitive _configuration;
	private GPrimitive _defaultStyle;
	/**
	 * A user or ticket counts as on the map while it has a holder in these tables; stop sets the
	 * tables to null.
	 */
	protected GHashtable<GUser, UserElementHolder> _userElements;
	protected GHashtable<GTicket, TicketElementHolder> _ticketElements;
	/**
	 * Maps each drawn trail segment to its provider path. addSegmentsToMap adds entries and
	 * removeSegmentsFromMap removes them; stop clears them all.
	 */
	protected GHashtable<GPathSegment, GMapPath> _segmentPaths;
	protected GHashtable<GMapAnnotation, GUser> _annotationUsers;
	/**
	 * Staleness threshold of 120000, in the unit of Concurrent.getTime and postDelayed.
	 */
	private long _stalenessDelay;
	protected GHashtable<GCommon, GLockableItem> _lockedItemsByItem;
	private GGroupBranding _groupBranding;
	private GHandler _handler;
	private boolean _started;	
	private double _minimumSpan = 0.005;
	/**
	 * Set by setFollowingMode and read through getFollowingMode; userMapMovement sets it to 1.
	 */
	protected int _followingMode;
	public boolean _isFollowingSelfUser;
	protected boolean _locked;
	protected GVector<GLockableItem> _lockedItems;
	protected GTicketLookup _ticketLookup;
	protected GLocationLookup _locationLookup;
    private ViewPhaseTracker _phaseTracker;
	protected GUser _activeUser;
	/**
	 * When true, only the active user keeps the active look; see updateUserActiveState.
	 */
	public boolean _userActiveStateAdjustsStyle;
	/**
	 * Mode 1 turns staleness checks off and mode 2 makes stale users translucent; any other value
	 * schedules checks but never changes opacity.
	 */
	private int _stalenessCheckMode;
	/**
	 * Stock drawables loaded by start. The images for each user and ticket are produced from these
	 * by the map provider's recolorDrawable.
	 */
	public GDrawable _defaultBubbleDrawable;
	public GDrawable defaultDestinationDrawable;
	public GDrawable defaultDotDrawable;
	public GDrawable defaultArrowDrawable;
	public GDrawable defaultInflightDrawable;
	
	protected GHandoffManager _handoffManager;
	
    /**
     * Posted on _handler once per user. It holds the layer and the user, and when run it re-enters
     * the staleness check through onUserStale.
     */
    public static class UserStalenessTimer implements Runnable 
	{
		private MapLayerCommon _owner;
		private GUser _user;

		public UserStalenessTimer(MapLayerCommon owner, GUser user)
		{
			_owner = owner;
			_user = user;
		}

		@Override
		public void run()
		{
			_owner.onUserStale(_user);
		}
	}
	
	/**
	 * Rechecks instead of marking the user stale outright, so a location that arrived after the
	 * timer was scheduled is taken into account.
	 */
	private void onUserStale(GUser user)
	{
		scheduleStalenessCheck(user);
	}
    
    /**
     * Follows the active user's active ticket and its "phase" property with partner id 0. It
     * switches the listener between view 1 while the phase is "live" and view 2, a web page for
     * the ticket code, otherwise.
     */
    private class ViewPhaseTracker implements GEventListener
    {
        private GBrirotoPartner briroto;
        private boolean usesWebUrl;
        private String webBaseUrl;
        private String phase;
        private GTicket ticket;
        private boolean wasLive;
        private GUser user;
        private GMapLayerListener listener;

        public ViewPhaseTracker( GBriroto briroto )
        {
            this.briroto  = (GBrirotoPartner)briroto;

            this.usesWebUrl = false;
            String url = this.briroto.getBaseUrl();
            if ( url.startsWith("api.") )
            {
                this.webBaseUrl = url.replace("api.", "https://");
                usesWebUrl = true;
            }

            this.wasLive   = true;
            setPhase(CoreFactory.createString("live"));
        }

        private void detachTicket()
        {
            ticket.removeListener(Helpers.<GEventListener>wrapThis(this));
        }

        /**
         * Subscribes to the ticket, and adopts its stored phase only when the property exists with
         * type 32; otherwise the current phase stays.
         */
        private void attachTicket(GTicket ticket)
        {
            this.ticket = ticket;
            ticket.addListener(Helpers.<GEventListener>wrapThis(this));

            GPrimitive phase = ticket.getProperty( 0L, CoreFactory.createString("phase") );
            if ( null == phase || 32 != phase.type() )
                return;

            setPhase( phase.getString() );

        }

        /**
         * Unsubscribes from the user and, when the user still has an active ticket, from the
         * tracked ticket as well.
         */
        private void detachUser()
        {
            user.removeListener(Helpers.<GEventListener>wrapThis(this));

            if ( null != user.getActive() )
            {
                detachTicket();
            }
        }

        private void setActiveUser( GUser user )
        {
            this.user = user;
            this.user.addListener( Helpers.<GEventListener>wrapThis(this) );

            GTicket ticket = this.user.getActive();

            if ( null != ticket )
                attachTicket(ticket);
        }

        /**
         * A null phase is treated as "live". A view switch happens only when liveness changes:
         * leaving live opens view 2 with the URL webBaseUrl + "/" + ticket code when a ticket is
         * tracked, and returning to live shows view 1. wasLive is updated even when no ticket was
         * available.
         */
        private void setPhase(String phase)
        {
            if ( null == phase )
            {
                setPhase(CoreFactory.createString("live"));
                return;
            }

            if ( null == this.phase && phase.equals(this.phase) )
                return;

            this.phase = phase;

            boolean live = phase.equals("live");
            if ( live != this.wasLive )
            {
                if ( live )
                    showView(1, null);
                else if ( null != this.ticket )
                {
                    StringBuilder builder = CoreFactory.createStringBuilder(100).append(webBaseUrl).append("/").append(this.ticket.getCode());
                    GPrimitive params = CoreFactory.createPrimitive(2);

                    params.put(MCP.ALT_VIEW_KEY_URL(), builder.toString() );
                    showView(2, params);
                }

                this.wasLive = live;
            }

        }

        private void showView( int viewId, GPrimitive properties )
        {
            if ( null != this.listener && this.usesWebUrl )
            {
                this.listener.showView(viewId, properties);
            }
        }
        public void setListener( GMapLayerListener listener )
        {
            this.listener = listener;
        }

        /**
         * Type 3 bit 0x40 detaches the current ticket, and bit 2 attaches the tracked user's new
         * active ticket. Type 4 bit 0x400000 scans the changed data rows for the first row with
         * partner 0 named "phase" and applies its value; type 4 bit 2 returns to view 1.
         */
        @Override
        public void eventsOccurred(GBriroto briroto, int type, int eventId, Object data)
        {
            if ( type == 3 )
            {
                if ( (eventId & 0x40) != 0 )
                {
                    GUser user = (GUser)data;
                    detachTicket();
                }

                if ( (eventId & 2) != 0 )
                {
                    GUser user = (GUser)data;

                    GTicket ticket = this.user.getActive();
                    if ( null != ticket )
                        attachTicket(ticket);
                }

            }
            else if ( type == 4 )
            {
                if ( (eventId & 0x400000) != 0 )
                {
                    GDataEvent event = (GDataEvent)data;
                    for ( int i = 0, count = event.getProperties().length(); i < count; ++i )
                    {
                        GDataRow row = (GDataRow)event.getProperties().at(i);
                        if ( 0L == row.getPartnerId() && row.getName().equals("phase") )
                        {
                            setPhase(row.getValue().getString());
                            break;
                        }
                    }
                }

                if ( (eventId & 2) != 0 )
                {
                    showView(1, null);
                }

            }
        }

        /**
         * Ignores the same user; otherwise detaches the previous one. A null or self user is not
         * tracked further, so phase views follow only other users.
         */
        public void setUser( GUser user )
        {
            if ( user == this.user )
                return;

            if ( null != this.user )
            {
                detachUser();
            }

            if ( null == user || user.isSelf() )
                return;

            setActiveUser(user);
        }
    }
}
