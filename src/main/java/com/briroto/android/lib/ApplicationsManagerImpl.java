package com.briroto.android.lib;

import com.briroto.android.api.GApplication;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * The sharing applications offered on this OS (from the catalog). Sending an invite through one
 * of them needs its subtype to be in the list.
 */
class ApplicationsManagerImpl implements GApplicationsManagerPrivate
{
    private GBrirotoPrivate _briroto;
    private GVector<GApplication> _applications = new GVector<GApplication>();

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        _briroto = briroto;
        _applications = ApplicationCatalog.buildApplicationList(briroto);
    }

    @Override
    public void stop()
    {
        // Replaced by an empty list, not null, so getApplications() and findApplication() keep
        // working after stop.
        _applications = new GVector<GApplication>();
        _briroto = null;
    }

    public GArray<GApplication> getApplications()
    {
        return _applications;
    }

    public GApplication findApplication(String subtype)
    {
        // An empty subtype returns null before the loop, whatever the applications hold.
        if (Helpers.isEmpty(subtype))
        {
            return null;
        }
        for (GApplication application : _applications)
        {
            // Only ApplicationImpl entries expose a subtype; other GApplication types never match.
            // When subtypes repeat, the first one wins.
            if (application instanceof ApplicationImpl && subtype.equals(((ApplicationImpl)application).getSubtype()))
            {
                return application;
            }
        }
        return null;
    }

    /**
     * The invite can go out when the library runs, the ticket has been created and the invite's
     * subtype names a known application.
     */
    @Override
    public boolean send(GTicketPrivate ticket, GInvitePrivate invite)
    {
        if ((null == _briroto) || (null == ticket) || (null == invite) || Helpers.isEmpty(ticket.getId()))
        {
            return false;
        }
        // Only reports whether the invite can go out; nothing is dispatched here.
        return null != findApplication(invite.getSubtype());
    }
}
