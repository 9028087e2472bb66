/*
 * A plain point-of-interest value that stores location, address, name, label, provider id,
 * external id and id through matching setters and getters. clone and merge copy all of these
 * fields except the id.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GAddress;
import com.briroto.android.api.GPoi;
import com.briroto.android.core.GLatLng;

class PoiImpl implements GPoiPrivate
{
    private GLatLng m_location;
    private GAddress m_address;
    private String m_name;
    private String m_label;
    private String m_providerId;
    private String m_externalId;
    private String m_id;

    public PoiImpl()
    {
    }

    //
    // GPoi Interface
    //

    @Override
    public GAddress getAddress()
    {
        return m_address;
    }

    @Override
    public String getExternalId()
    {
        return m_externalId;
    }

    @Override
    public String getId()
    {
        return m_id;
    }

    @Override
    public String getLabel()
    {
        return m_label;
    }

    @Override
    public GLatLng getLocation()
    {
        return m_location;
    }

    @Override
    public String getName()
    {
        return m_name;
    }

    @Override
    public String getProviderId()
    {
        return m_providerId;
    }

    //
    // GPoiPrivate Interface
    //

    @Override
    public void setAddress(GAddress address)
    {
        m_address = address;
    }

    @Override
    public void setExternalId(String externalId)
    {
        m_externalId = externalId;
    }

    @Override
    public void setId(String id)
    {
        m_id = id;
    }

    @Override
    public void setLabel(String label)
    {
        m_label = label;
    }

    @Override
    public void setLocation(GLatLng location)
    {
        m_location = location;
    }

    @Override
    public void setName(String name)
    {
        m_name = name;
    }

    @Override
    public void setProviderId(String providerId)
    {
        m_providerId = providerId;
    }

    /**
     * Builds the copy through the setters but omits m_id, so the clone's id stays null. Location
     * and address are the same object references, not copies.
     */
    @Override
    public GPoiPrivate clone()
    {
        PoiImpl clonePoi = new PoiImpl();
        clonePoi.setLocation(m_location);
        clonePoi.setAddress(m_address);
        clonePoi.setName(m_name);
        clonePoi.setLabel(m_label);
        clonePoi.setProviderId(m_providerId);
        clonePoi.setExternalId(m_externalId);
        return clonePoi;
    }

    /**
     * Overwrites six fields from the argument, null values included, and leaves m_id unchanged.
     */
    @Override
    public void merge(GPoi poi)
    {
        m_location = poi.getLocation();
        m_address = poi.getAddress();
        m_name = poi.getName();
        m_label = poi.getLabel();
        m_providerId = poi.getProviderId();
        m_externalId = poi.getExternalId();
    }
}
