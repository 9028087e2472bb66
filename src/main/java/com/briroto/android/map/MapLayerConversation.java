package com.briroto.android.map;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

public class MapLayerConversation implements GMapLayerConversation {

	/**
	 * Internal layer that renders the conversation and handles the events it needs.
	 */
	private class ConversationLayer extends MapLayerCommon {

		private MapLayerConversation conversation;

		/**
		 * Called when briroto events occur.
		 * @param briroto The API object on which the event occurred
		 * @param type Type of event that occurred
		 * @param code Bit flags describing the event
		 * @param object The event object (null if not available)
		 */
		@Override
		public void eventsOccurred(GBriroto briroto, int type, int code, Object object) {
			// Events not handled here are passed on to the base layer. Ticket removal and user
			// ticket changes are handled fully here, so the base layer never sees them.
			boolean handled = false;

			if (1 == type) {

				if ((code & 0x2000) != 0) {

					/**
					 * Check all users to see if any of them has an active ticket in this conversation.
					 */
					GArray<GUser> users = _briroto.getUserManager().getUsers();
					int count = users.length();
					boolean foundUser = false;
					for (int i = 0; i < count; ++i) {
						GUser user = users.at(i);

						// The region is signalled at most once per event, however many users
						// match.
						if (conversation.activeTickets.containsKey(user)) {
							foundUser = true;
						}
					}

					if (foundUser) {
						if (null != _layerListener) {
							_layerListener.activeRegionChanged();
						}
					}

				} else if ((code & 0x100) != 0) {

					// The self user's location is refreshed only while the self user is part of
					// the conversation. The region is signalled only when the following flag says
					// the camera follows the self user.
					if (conversation.selfAdded) {
						updateUserLocation(_briroto.getUserManager().getSelf());
					}

					if (_isFollowingSelfUser) {
						if (null != _layerListener) {
							_layerListener.activeRegionChanged();
						}
					}

				} else if ((code & 0x10000) != 0) {
					GTicket ticket = (GTicket) object;
					// Only tickets shown in this conversation are removed. Others are ignored, but
					// the event still counts as handled.
					if (conversation.tickets.contains(ticket)) {
						conversation.removeTicket(ticket);
					}
					handled = true;
				}
			}

			if (3 == type) {

				if ((code & 0x40) != 0) {
					GUser user = (GUser) object;
					// A null ticket clears the user's active ticket. The watched ticket, if any,
					// is kept.
					conversation.setActiveTicket(user, null);
					handled = true;

				} else if ((code & 2) != 0) {
					GUser user = (GUser) object;
					conversation.setActiveTicket(user, user.getActive());
					handled = true;
				}
			}

			if (!handled) {
				super.eventsOccurred(briroto, type, code, object);
			}

		}

		public ConversationLayer(GBriroto briroto, GMapProvider provider, MapLayerConversation conversation) {
			super(briroto, provider);

			this.conversation = conversation;
		}

		@Override
		protected String getUserNickname(GUser user) {

			if (conversation.getUserNameProvider() != null) {
				return conversation.getUserNameProvider().getUserName(user);
			} else {
				return super.getUserNickname(user);
			}
		}

	}

	/**
	 * The conversation listener
	 */
	private GMapLayerConversationListener listener;

	/**
	 * Provides custom user names, may be null
	 */
	private GUserNameProvider userNameProvider;

	/**
	 * The Briroto object
	 */
	private GBriroto briroto;

	/**
	 * Provides our gateway to the actual map, once it is provided to us via start(...)
	 */
	private GMapProvider mapProvider;

	/**
	 * The layer that will render our underlying conversation objects on the map.
	 */
	private ConversationLayer layer;

	/**
	 * The users in this conversation - may or may not have active tickets.
	 */
	private GVector<GUser> users = new GVector<GUser>();

	/**
	 * All tickets that are being shown in this conversation (mix of active and watched).
	 */
	private GVector<GTicket> tickets = new GVector<GTicket>();

	/**
	 * List of users that are currently sharing.
	 */
	private GHashtable<GUser, GTicket> activeTickets = new GHashtable<GUser, GTicket>();

	/**
	 * List of users that are being watched.
	 */
	private GHashtable<GUser, GTicket> watchingTickets = new GHashtable<GUser, GTicket>();

	/**
	 * Any style changes set for the various users
	 */
	private GHashtable<GUser, GPrimitive> userStyles = new GHashtable<GUser, GPrimitive>();

	/**
	 * Any style changes set for the various tickets
	 */
	private GHashtable<GTicket, GPrimitive> ticketStyles = new GHashtable<GTicket, GPrimitive>();

	/**
	 * Whether we are currently tracking location of the user, useful to determine if we should stop it.
	 */
	private boolean locationTracking = false;

	/**
	 * Whether the user allowed for location tracking to occur
	 */
	private boolean trackingSelfEnabled = false;

	/**
	 * True if the self user has been made visible through {@link #addUser}
	 */
	private boolean selfAdded = false;

	/**
	 * Map has been started via {@link #start}
	 */
	private boolean started = false;


	/**
	 * Adds a GTicket to the viewing layer.
	 *
	 * @param ticket The ticket to add
	 * @param primitive The style of the ticket to add, may be null to use default style
	 */
	private void showTicket(GTicket ticket, GPrimitive primitive) {
		// The ticket is recorded before it is drawn so that ticket events arriving from the
		// subscription below find it in this list.
		tickets.addElement(ticket);

		layer.addTicketToMap(ticket, primitive);

		layer.subscribeToTicketEvents(ticket);

	}

	/**
	 * Adds a GTicket to be watched in this conversation - it will not be displayed now but rather when
	 * the owner of the ticket map current ticket changes to the ticket being added.
	 *
	 * @param ticket The ticket to add
	 * @param primitive The style of the ticket to add, may be null to use default style
	 */
	private void addWatchingTicket(GTicket ticket, GPrimitive primitive) {

		// A null style clears any earlier ticket style, so the ticket falls back to the default.
		if (primitive == null) {
			this.ticketStyles.remove(ticket);
		} else {
			this.ticketStyles.put(ticket, primitive);
		}

		setWatchingTicket(ticket.getUser(), ticket);
	}

	/** Helper method to turn off all visual elements for a user that is not currently being shown */
	private GPrimitive hideUserVisuals(GPrimitive primitive) {

		if (primitive == null) {
			primitive = this.layer.getDefaultStyle().clone();
		}
		primitive.put(MapConstants.STYLE_USER_ICON_VISIBLE_KEY(), false);
		primitive.put(MapConstants.STYLE_USER_BUBBLE_VISIBLE_KEY(), false);
		primitive.put(MapConstants.STYLE_TRAIL_VISIBLE_KEY(), false);

		return primitive;
	}

	private void notifyRegionChanged() {
		if (null != layer.getLayerListener()) {
			layer.getLayerListener().activeRegionChanged();
		}
	}

	/** Finds the bounds of all users that are active and returns the region of a follow camera */
	private GMapRegion regionForAllUsers(boolean withDestinations) {

		/**
		 * Build up list of all LatLngs for the current users and their destinations
		 * and have the map provider figure out the follow bounds for all of them
		 */
		GVector<GLatLng> latLngs = new GVector<GLatLng>();

		int count = this.users.length();

		for (int i = 0; i < count; ++i) {
			GUser user = this.users.at(i);

			GLocation userLocation = user.getLocation();

			if (userLocation != null) {
				latLngs.addElement(userLocation);
			}

			if (withDestinations) {
				if (user.isSelf()) {

					/** Add all self destinations */
					int ticketCount = this.tickets.length();

					for (int j = 0; j < ticketCount; ++j) {
						GTicket ticket = this.tickets.at(j);

						GLatLng dest = ticket.getDestination();

						if (dest != null && dest.hasLocation()) {
							latLngs.addElement(dest);
						}
					}

				} else {

					/** Add the destination of the ticket watched for this user */
					GTicket ticket = this.watchingTickets.get(user);

					if (ticket != null) {

						GLatLng dest = ticket.getDestination();

						if (dest != null && dest.hasLocation()) {
							latLngs.addElement(dest);
						}
					}
				}
			}
		}

		return layer.followRegionForLatLngs(latLngs);
	}

	/** Finds the bounds of this user and their destinations set up a follow camera for it */
	private GMapRegion regionForUser(GUser user, boolean withDestinations) {

		if (user == null) {
			return null;
		}

		GVector<GLatLng> latLngs = new GVector<GLatLng>();

		GLatLng position = user.getLocation();

		if (position == null) {
			return null;
		}

		// The region is a box centred on the user, whose half-size is the largest distance to any
		// destination on each axis. For example, a user at (10, 20) with a destination at (12, 19)
		// gets latAdjust 2 and lngAdjust 1, giving corners (8, 19) and (12, 21).
		double latAdjust = 0.0;
		double lngAdjust = 0.0;

		if (withDestinations) {
			/** Collect all possible destinations for this user */
			if (user.isSelf()) {

				// The self user's destinations come from every ticket in the conversation, not
				// from a single watched ticket.
				int count = this.tickets.length();

				for (int i = 0; i < count; ++i) {

					GTicket ticket = this.tickets.at(i);

					GLatLng destination = ticket.getDestination();

					/** If they have a destination, extend the region to include it as well */
					if (destination != null && destination.hasLocation()) {
						final double ThisLatAdjust = Math.abs(destination.getLatitude() - position.getLatitude());
						final double ThisLngAdjust = Math.abs(destination.getLongitude() - position.getLongitude());

						if (ThisLatAdjust > latAdjust) {
							latAdjust = ThisLatAdjust;
						}

						if (ThisLngAdjust > lngAdjust) {
							lngAdjust = ThisLngAdjust;
						}
					}
				}

			} else {
				GTicket ticket = this.watchingTickets.get(user);

				if (ticket != null) {
					GLatLng destination = ticket.getDestination();

					/** If they have a destination, extend the region to include it as well */
					if (destination != null && destination.hasLocation()) {
						latAdjust = Math.abs(destination.getLatitude() - position.getLatitude());
						lngAdjust = Math.abs(destination.getLongitude() - position.getLongitude());
					}
				}
			}
		}

		// With no destination offset the region is built from the user's position alone, so no box
		// of zero size is formed.
		if (0.0 == latAdjust && 0.0 == lngAdjust) {
			latLngs.addElement(position);
		} else {
			latLngs.addElement(new MapLatLng(position.getLatitude() - latAdjust, position.getLongitude() - lngAdjust));
			latLngs.addElement(new MapLatLng(position.getLatitude() + latAdjust, position.getLongitude() + lngAdjust));
		}

		return layer.followRegionForLatLngs(latLngs);
	}

	/**
	 * Copies the destination and route color and visibility keys from the ticket style into the
	 * user style and returns the user style. A non-null user style is changed in place. A null one
	 * on either side is replaced by a clone of the default.
	 */
	private GPrimitive mergeDestinationStyle(GPrimitive user, GPrimitive ticket) {

		if (user == null) {
			user = this.layer.getDefaultStyle().clone();
		}

		if (ticket == null) {
			ticket = this.layer.getDefaultStyle().clone();
		}

		user.put(MapConstants.STYLE_SELF_DESTINATION_COLOR_KEY(), ticket.getString(MapConstants.STYLE_SELF_DESTINATION_COLOR_KEY()));
		user.put(MapConstants.STYLE_DESTINATION_COLOR_KEY(), ticket.getString(MapConstants.STYLE_DESTINATION_COLOR_KEY()));
		user.put(MapConstants.STYLE_SELF_ROUTE_COLOR_KEY(), ticket.getString(MapConstants.STYLE_SELF_ROUTE_COLOR_KEY()));
		user.put(MapConstants.STYLE_ROUTE_COLOR_KEY(), ticket.getString(MapConstants.STYLE_ROUTE_COLOR_KEY()));
		user.put(MapConstants.STYLE_DESTINATION_VISIBLE_KEY(), ticket.getBool(MapConstants.STYLE_DESTINATION_VISIBLE_KEY()));
		user.put(MapConstants.STYLE_DESTINATION_BUBBLE_VISIBLE_KEY(), ticket.getBool(MapConstants.STYLE_DESTINATION_BUBBLE_VISIBLE_KEY()));
		user.put(MapConstants.STYLE_ROUTE_VISIBLE_KEY(), ticket.getBool(MapConstants.STYLE_ROUTE_VISIBLE_KEY()));

		return user;
	}

	/** Removes a user other than self from the layer along with any tickets shown for them */
	private void removeOtherUser(GUser user) {

		this.layer.removeUserFromMap(user);

		this.layer.unsubscribeFromUserEvents(user);

		this.userStyles.remove(user);

		/** Remove any tickets we are displaying for this user */
		setWatchingTicket(user, null);
		setActiveTicket(user, null);
	}

	/** Removes a ticket from the viewing layer */
	private void removeTicketFromLayer(GTicket ticket) {
		layer.removeTicketFromMap(ticket);

		layer.unsubscribeFromTicketEvents(ticket);

		tickets.removeElement(ticket);
	}

	/** Removes the self user from the layer along with its tickets */
	private void removeSelfUser(GUser user) {

		this.layer.removeUserFromMap(user);

		this.layer.unsubscribeFromUserEvents(user);

		this.userStyles.remove(user);

		this.selfAdded = false;

		/** Cancel tracking */
		if (this.locationTracking) {
			this.briroto.getLocationManager().stopLocation(false);
			this.locationTracking = false;
		}

		// Every ticket is taken off the map and its style dropped, but the tickets stay in the
		// tickets list.
		int count = this.tickets.length();

		for (int i = 0; i < count; ++i) {
			GTicket ticket = this.tickets.at(i);

			this.layer.removeTicketFromMap(ticket);

			this.layer.unsubscribeFromTicketEvents(ticket);

			this.ticketStyles.remove(ticket);
		}
	}

	/** Removes a ticket that is being watched within this layer */
	private void removeWatchingTicket(GTicket ticket) {
		this.ticketStyles.remove(ticket);

		setWatchingTicket(ticket.getUser(), null);
	}

	/**
	 * A user has at most one watched ticket and at most one active ticket, and both may be the
	 * same ticket. When they are the same, the ticket is drawn once with the user visuals and
	 * destination visuals merged. Otherwise the watched ticket shows only its destination and
	 * route, and the active ticket shows only the user. Each branch below keeps exactly one
	 * subscription and one map entry for each distinct ticket.
	 */
	private void setWatchingTicket(GUser user, GTicket ticket) {

		/**
		 * Ensure the ticket is actually changing
		 */
		GTicket oldTicket = this.watchingTickets.get(user);
		GPrimitive newStyle = null;

		if (ticket != null) {
			newStyle = this.ticketStyles.get(ticket);
		}

		// Setting the same ticket again only reapplies its stored style. This is how
		// addWatchingTicket restyles a ticket that is already watched.
		if (ticket == oldTicket) {
			if (newStyle != null) {
				this.layer.setTicketStyle(ticket, newStyle);
			}
			return;
		}

		GTicket userTicket = this.activeTickets.get(user);

		GPrimitive userStyle = this.userStyles.get(user);

		if (userTicket == null) {

			/** If there is no active ticket, then show the new one as long as it isn't null */
			if (ticket != null) {

				layer.subscribeToTicketEvents(ticket);

				/**
				 * Add route without any user visuals
				 */
				newStyle = hideUserVisuals(newStyle);

				layer.addTicketToMap(ticket, newStyle);
			}

			/** Make sure to get rid of the old one */
			if (oldTicket != null) {
				this.layer.removeTicketFromMap(oldTicket);

				this.layer.unsubscribeFromTicketEvents(oldTicket);
			}

		} else if (ticket == userTicket) {

			/** We're changing from a watched ticket to the active ticket, so merge styles */

			if (oldTicket != null) {
				this.layer.removeTicketFromMap(oldTicket);

				this.layer.unsubscribeFromTicketEvents(oldTicket);
			}

			this.layer.setTicketStyle(userTicket, mergeDestinationStyle(userStyle, newStyle));

		} else if (oldTicket == userTicket) {

			/**
			 * Remove old destination
			 */
			this.layer.setTicketStyle(userTicket, hideDestinationVisuals(userStyle));

			/** We're changing from the active ticket to a newly watched ticket */

			if (ticket != null) {

				layer.subscribeToTicketEvents(ticket);

				/**
				 * Add route without any user location
				 */
				newStyle = hideUserVisuals(newStyle);

				layer.addTicketToMap(ticket, newStyle);
			}

		}
		/** The user has some sort of other ticket being displayed - so change it up */
		else {

			/** Just add the new ticket */

			if (ticket != null) {

				layer.subscribeToTicketEvents(ticket);

				newStyle = hideUserVisuals(newStyle);

				layer.addTicketToMap(ticket, newStyle);
			}

			/** Remove old ticket */
			if (oldTicket != null) {
				this.layer.removeTicketFromMap(oldTicket);

				this.layer.unsubscribeFromTicketEvents(oldTicket);
			}

		}

		// The map is updated last because the branches above compare against the previous watched
		// ticket.
		if (ticket != null) {
			watchingTickets.put(user, ticket);
		} else {
			watchingTickets.remove(user);
		}
	}

	/** Helper function to display the passed in ticket.
	 *  Internal layer will manage change to the desired ticket.
	 *  @param user The user that the updated ticket belongs to.
	 *  @param ticket The new ticket that we want to show for this particular user.
	 */
	private void setActiveTicket(GUser user, GTicket ticket) {

		/** Ensure the ticket is actually changing */
		GTicket oldTicket = this.activeTickets.get(user);

		if (ticket == oldTicket) {
			return;
		}

		GTicket userTicket = this.watchingTickets.get(user);

		GPrimitive oldStyle = this.userStyles.get(user);

		GPrimitive userStyle = null;

		if (userTicket != null) {
			userStyle = this.ticketStyles.get(userTicket);
		}

		if (userTicket == null) {

			/** If there is no watched ticket, then show the new one as long as it isn't null */
			if (ticket != null) {

				layer.subscribeToTicketEvents(ticket);

				/**
				 * Add ticket without destination visuals
				 */
				oldStyle = hideDestinationVisuals(oldStyle);

				layer.addTicketToMap(ticket, oldStyle);
			}

			/** Make sure to get rid of the old one */
			if (oldTicket != null) {
				this.layer.removeTicketFromMap(oldTicket);

				this.layer.unsubscribeFromTicketEvents(oldTicket);
			}

		} else if (ticket == userTicket) {

			/** The new active ticket is the watched ticket, so merge styles */

			if (oldTicket != null) {
				this.layer.removeTicketFromMap(oldTicket);

				this.layer.unsubscribeFromTicketEvents(oldTicket);
			}

			this.layer.setTicketStyle(userTicket, mergeDestinationStyle(oldStyle, userStyle));

		} else if (oldTicket == userTicket) {

			/**
			 * Remove old user visuals
			 */
			this.layer.setTicketStyle(userTicket, hideUserVisuals(userStyle));

			/** The watched ticket is no longer the active one */

			if (ticket != null) {

				layer.subscribeToTicketEvents(ticket);

				/**
				 * Add ticket without destination visuals
				 */
				oldStyle = hideDestinationVisuals(oldStyle);

				layer.addTicketToMap(ticket, oldStyle);
			}

		}
		/** The user has some sort of other ticket being displayed - so change it up */
		else {

			/** Just add the new ticket */

			if (ticket != null) {

				layer.subscribeToTicketEvents(ticket);

				oldStyle = hideDestinationVisuals(oldStyle);

				layer.addTicketToMap(ticket, oldStyle);
			}

			/** Remove old ticket */
			if (oldTicket != null) {
				this.layer.removeTicketFromMap(oldTicket);

				this.layer.unsubscribeFromTicketEvents(oldTicket);
			}

		}

		if (ticket != null) {
			activeTickets.put(user, ticket);
		} else {
			activeTickets.remove(user);
		}
	}

	/** Helper method to turn off the destination and route visuals of a ticket */
	private GPrimitive hideDestinationVisuals(GPrimitive primitive) {

		if (primitive == null) {
			primitive = this.layer.getDefaultStyle().clone();
		}

		primitive.put(MapConstants.STYLE_DESTINATION_VISIBLE_KEY(), false);
		primitive.put(MapConstants.STYLE_DESTINATION_BUBBLE_VISIBLE_KEY(), false);
		primitive.put(MapConstants.STYLE_ROUTE_VISIBLE_KEY(), false);

		return primitive;
	}

	protected GUserNameProvider getUserNameProvider() {
		return this.userNameProvider;
	}

  /**
   * Adds a GTicket that will be viewed or watched for changes.
   *
   * @param ticket The ticket to add - it will be added to the base map view
   */
  @Override
  public void addTicket(GTicket ticket) {
      addTicket(ticket, null);
  }

  /**
   * Adds a GUser to this conversation.  Only active tickets will be shown at this point.
   *
   * @param user The user to add
   */
  @Override
  public void addUser(GUser user) {
      addUser(user, null);
  }

  /**
   * Listens for when annotations are selected - this {@link MapLayerConversation} maintains the listener
   * for those annotations so it will report them back to the client as we select.  Pass this event in
   * when you witness one in the map provider.
   *
   * @param annotation The annotation which was selected
   */
  @Override
  public void annotationWasSelected(GMapAnnotation annotation) {

      GUser user = this.layer.getUserForAnnotation(annotation);

      if (user != null) {
          // Only these two annotation types report back to the listener. Annotations without a
          // known user are ignored.
          if (2 == annotation.getAnnotationType()) {
              if (listener != null) {
                  listener.userWasSelected(Helpers.wrapThis(this), user);
              }
          } else if (3 == annotation.getAnnotationType()) {
              if (listener != null) {
                  listener.userDestinationWasSelected(Helpers.wrapThis(this), user);
              }
          }
      }
  }

  /**
   * Recalculates the flag that indicates whether or not we should be following the self user (as
   * this is a performance optimization for location updates which may occur quite frequently).
   */

  protected void updateFollowingFlag() {

      // The flag is cleared first so that every path leaves it matching the current user and mode.
      this.layer._isFollowingSelfUser = false;

      if (this.selfAdded) {

          GUser activeUser = this.layer.getActiveUser();

          if ((activeUser != null) && activeUser.isSelf()) {

              int followMode = this.layer.getFollowingMode();

              /** Following the active user, with or without its route */
              if (5 == followMode || 4 == followMode) {
                  this.layer._isFollowingSelfUser = true;
              }
          }

          // Following all users includes the self user even when it is not the active user.
          int followMode = this.layer.getFollowingMode();

          /** Following all users, with or without their routes */
          if (2 == followMode || 3 == followMode) {
              this.layer._isFollowingSelfUser = true;
          }
      } else {
          this.layer._isFollowingSelfUser = false;
      }
  }

  /**
   * Retrieves the region which bounds the items to follow
   *
   * @return The current bounding region for the follow camera
   */
  @Override
  public GMapRegion getFollowRegion() {

      GMapRegion mapRegion = null;

      // Any other mode yields a null region.
      switch (getFollowingMode()) {

          /** Minimal follow for all Users, make sure they are all in view */
          case 2: {
              mapRegion = regionForAllUsers(false);
          }

          break;

          /** Most minimal follow, make sure the selected user is in view */
          case 4: {

              GUser user = layer.getActiveUser();

              if (user != null) {
                  mapRegion = regionForUser(user, false);
              }
          }

          break;

          /** Follow all routes, we'll need to take into account all active tickets and user positions */
          case 3: {

              mapRegion = regionForAllUsers(true);

          }

          break;

          /** Look at the currently active user, we'll need to take into account the active routes and user position */
          case 5: {

              GUser user = layer.getActiveUser();

              if (user != null) {
                  mapRegion = regionForUser(user, true);
              }
          }

          break;
      }

      /** These will all get "Capped minimum span values" here as well */
      if (mapRegion != null) {
          mapRegion.capToMinimumSpan(layer.getMinimumSpan());
      }

      return mapRegion;
  }

  /**
   * Retrieves the following mode in use for the conversation layer
   *
   * @return The following mode in use
   */
  @Override
  public int getFollowingMode() {
      return this.layer.getFollowingMode();
  }

  /**
   * Whether or not the internal user visuals should adjust based on whether we are active/watched or not.
   *
   * @return true if they will be adjusted, false if they will remain constant
   */
  @Override
  public boolean getUserVisualAdjustmentEnabled() {
      return this.layer.getUserActiveStateAdjustStyle();
  }

  /**
   * A map provider may call this if the map camera was changed programmatically so that the internal layer can take note of
   * whether that constitutes a change in the active region.
   *
   * @param followCameraChanged Whether the follow camera changed the region
   */
  @Override
  public void mapRegionWasChanged(boolean followCameraChanged) {
      this.layer.mapRegionWasChanged(followCameraChanged);
  }

  /**
   * Removes a ticket from the layer.
   *
   * @param ticket The ticket to remove, null is ignored
   */
  @Override
  public void removeTicket(GTicket ticket) {

      if (null == ticket) {
          return;
      }

      // Watched tickets are kept per user in watchingTickets, and shown tickets in the tickets
      // list, so each kind is removed through its own path.
      if (ticket.isWatching()) {
          removeWatchingTicket(ticket);
      } else {
          removeTicketFromLayer(ticket);
      }

      notifyRegionChanged();
  }

  /**
   * Removes a user from the layer - if the user has an active ticket, it will be removed.
   *
   * @param user The user to remove from the layer
   */
  @Override
  public void removeUser(GUser user) {

      // Null is not accepted here.
      if (user.isSelf()) {
          removeSelfUser(user);
      } else {
          removeOtherUser(user);
      }

      this.userStyles.remove(user);

      this.users.removeElement(user);

      notifyRegionChanged();
  }

  /**
   * Sets the currently focused user.
   */
  @Override
  public void setActiveUser(GUser user) {

      // Setting the current user again is a no-op and does not recompute the following flag.
      if (user == layer.getActiveUser()) {
          return;
      }

      if (user != null) {

          // Only users with an active ticket, or the self user once added, can be focused. Any
          // other user is ignored, but the flag is still recomputed below.
          if (activeTickets.containsKey(user) || (selfAdded && user.isSelf())) {
              layer.setActiveUser(user);
              notifyRegionChanged();
          }

      } else {
          layer.setActiveUser(null);
      }

      /**
       * Make sure flag is updated for the possibly new active user
       */
      updateFollowingFlag();
  }

  /**
   * Sets a configuration for the internal layer.
   *
   * @param styles The configuration to set.
   */
  @Override
  public void setConfiguration(GPrimitive styles) {
      layer.setConfiguration(styles);
  }

  /**
   * Sets the default style to use.  Any styles set on a user or ticket will fall
   * back to the provided style if provided.
   *
   * @param style The default style to use.
   */

  public void setDefaultStyle(GPrimitive style) {
      layer.setDefaultStyle(style);
  }

  /**
   * A more intuitive name for {@link #setActiveUser}
   */
  @Override
  public void setFocusedUser(GUser user) {
      setActiveUser(user);
  }

  /**
   * Sets the following mode for our conversation layer.
   *
   * @param mode The following mode to set
   */
  @Override
  public void setFollowingMode(int mode) {
      this.layer.setFollowingMode(mode);
      updateFollowingFlag();
  }

  /**
   * Assigns a layer listener for fine tune control of some specific layer events.  For
   * example, the listener will be triggered when the active region of the map changes.
   *
   * @param listener The listener to attach
   */
  @Override
  public void setLayerListener(GMapLayerListener listener) {

      layer.setLayerListener(listener);

  }

  /**
   * Assigns a layer listener for the map to perform user actions upon.
   *
   * @param listener The listener to attach
   */
  @Override
  public void setMapLayerConversationListener(GMapLayerConversationListener listener) {

      this.listener = listener;
  }

  /**
   * Set whether the self user can be tracked
   */
  @Override
  public void setTrackingSelfUserEnabled(boolean enabled) {
      this.trackingSelfEnabled = enabled;

      /** If we are stopping the tracking and we are still track, stop it */
      if (!enabled && this.locationTracking) {
          this.briroto.getLocationManager().stopLocation(false);
          this.locationTracking = false;
      }
  }

  /**
   * Override the callout drawable used to show this user's name
   *
   * @param user The user to override image for
   * @param drawable The drawable to render
   */
  @Override
  public void setUserBubbleDrawable(GUser user, GDrawable drawable) {
      layer.setUserBubbleDrawable(user, drawable);
  }

  /**
   * Override the image used for this user's destination marker
   *
   * @param user The user to override images for
   * @param type The type of the user state for the image
   * @param image The image to render
   */
  @Override
  public void setUserDestinationDrawable(GUser user, int type, GDrawable image) {

      if (user != null) {
          layer.setUserDestinationDrawable(user, type, image);
      }
  }

  /**
   * Assigns a user name provider which will replace the default user naming behavior of the base map layer.
   */
  @Override
  public void setUserNameProvider(GUserNameProvider provider) {
      this.userNameProvider = provider;
  }

  /**
   * Override the image used for this user's state marker
   *
   * @param user The user to override images for
   * @param type The type of the user state for the image
   * @param image The image to render
   */
  @Override
  public void setUserStateDrawable(GUser user, int type, GDrawable image) {
      if (user != null) {
          layer.setUserStateDrawable(user, type, image);
      }
  }

  /**
   * Sets style changes for a user - the change will affect both the display of the user
   * as well as any and all tickets which they may ever own.
   *
   * @param user The user to style
   * @param style The style changes for the user
   */
  @Override
  public void setUserStyle(GUser user, GPrimitive style) {

      if (null == user) {
          return;
      }

      /**
       * Configure any styles for the user
       */
      if (null == style) {
          this.userStyles.remove(user);
      } else {
          this.userStyles.put(user, style);
      }

      /**
       * Forward setting to the layer
       */
      this.layer.styleUser(user, style);

      /**
       * Make sure any tickets being displayed also get this behavior
       */

      if (!user.isSelf()) {
          // The self user is skipped because its tickets are restyled through the layer, not
          // through the watched and active maps. When one ticket is both watched and active, the
          // user style alone is applied. Otherwise the watched ticket's destination style is
          // merged in.
          GTicket oldTicket = this.watchingTickets.get(user);

          GTicket userTicket = this.activeTickets.get(user);

          if (userTicket == oldTicket) {
              this.layer.styleTicket(userTicket, style);
          } else {
              /**
               * The style for the destination of this user is based upon the ticket style if any
               */
              GPrimitive ticketStyle = this.ticketStyles.get(oldTicket);

              this.layer.styleTicket(userTicket, mergeDestinationStyle(style, ticketStyle));
          }
      }
  }


  /**
   * Set whether the internal user visuals should adjust based on whether we are active/watched or not.
   *
   * @param enabled true will allow adjustments to occur
   */
  @Override
  public void setUserVisualAdjustmentEnabled(boolean enabled) {
      layer.setUserActiveStateAdjustStyle(enabled);
  }

  /**
   * Starts the map layer.  After this you can add users and tickets.
   *
   * @param api GBriroto object to bind to
   * @param mapProvider GMapProvider to use for this view
   */
  @Override
  public void start(GBriroto api, GMapProvider mapProvider) {
      // start may run only once and needs both api and mapProvider. A rejected call leaves the
      // object unstarted, and all other calls still need the layer created here.
      if (started || (api == null) || (users == null)) {
          return;
      }

      if (mapProvider == null) {
          return;
      }

      this.briroto = api;
      this.mapProvider = mapProvider;

      layer = new ConversationLayer(api, mapProvider, this);

      layer.start();

      /**
       * Default to showing all users and their destinations
       */

      layer.setFollowingMode(3);

      started = true;

      /**
       * Check for an initial active user to select
       */
      GUser user = layer.getActiveUser();

      if (user != null) {
          setFocusedUser(user);
      }
  }

  /**
   * Stops the map layer - subsequent calls have no effect.
   */
  @Override
  public void stop() {

      if (!started) {
          return;
      }

      // Users are removed while the collections still exist, because removeUser relies on the
      // style maps and the ticket maps. After this the collections are nulled, so the object
      // cannot be started again.
      int count = users.length();

      for (int i = count - 1; i >= 0; --i) {
          removeUser(users.at(i));
      }

      started = false;

      activeTickets.clear();
      watchingTickets.clear();
      activeTickets = null;
      watchingTickets = null;

      tickets.removeAllElements();
      tickets = null;

      users.removeAllElements();
      users = null;

      userStyles.clear();
      userStyles = null;

      ticketStyles.clear();
      ticketStyles = null;

      // The layer is stopped last because the removals above still call into it.
      layer.stop();
  }

  /**
   * Notifies the internal layer that the user moved the map.
   */
  @Override
  public void userMapMovement() {
      layer.userMapMovement();
  }

	/**
	 * Adds a GTicket to be watched or viewed for changes.
	 *
	 * @param ticket The ticket to add - it will be added to the base map view
	 * @param style A style to apply to the ticket as it is added, may be null
	 */
	@Override
	public void addTicket(GTicket ticket, GPrimitive style) {
	    if (null == ticket) {
	        return;
	    }

	    /** We should only add tickets which belong to users already there */

	    GUser user = ticket.getUser();

	    // A ticket whose user is not in the conversation is silently dropped.
	    if (!users.contains(user)) {
	        return;
	    }

	    if (ticket.isWatching()) {
	        addWatchingTicket(ticket, style);
	    } else {
	        showTicket(ticket, style);
	    }

		notifyRegionChanged();
	 }

	/**
	 * Adds a GUser to this conversation.  The user's active ticket will be shown.
	 *
	 * @param user The user to add
	 * @param style The style to apply to the user when it is shown.  May be null to use default style
	 */
	@Override
	public void addUser(GUser user, GPrimitive style) {

	    if (null == user) {
	        return;
	    }

	    /** Duplicate adds are no op */
	    if (users.contains(user)) {
	        return;
	    }

	    /** Preserve the style if we had one provided, otherwise we will assume whatever the default is */
	    if (style != null) {
	        this.userStyles.put(user, style);
	    }

	    this.users.addElement(user);

	    /** Notify the layer to add the user to the map with its assigned style */
	    this.layer.addUserToMap(user, style);

	    this.layer.subscribeToUserEvents(user);

	    /** If this is the self user, start listening for location events so we get updates */
	    if (user.isSelf()) {
	        // Only the self user drives location tracking, and it starts only if
	        // setTrackingSelfUserEnabled allowed it.
	        this.selfAdded = true;

	        /** Start location tracking if they want it */
	        if (this.trackingSelfEnabled) {
	            this.briroto.getLocationManager().startLocation();
	            this.locationTracking = true;
	        }

	    } else {

	        // For a user other than self, the same active ticket is passed first as active and
	        // then as watched. The first call draws it without destination visuals. The second
	        // call finds it equal to the active ticket and merges the styles. The ticket style
	        // must therefore be stored before both calls.
	        GTicket ticket = user.getActive();

	        if (style != null) {
	            this.ticketStyles.put(ticket, style);
	        }

	        this.setActiveTicket(user, ticket);

	        this.setWatchingTicket(user, ticket);
	    }

	    notifyRegionChanged();
	}

	@Override
	public void locationWasLongPressed(GLatLng latLng) {
	}

	@Override
	public void locationWasTapped(GLatLng latLng) {
	}

}
