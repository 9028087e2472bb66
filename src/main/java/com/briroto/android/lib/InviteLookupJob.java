/*
 * Fills in empty invite names from a people list supplied through setPeople. Each invite's address
 * is normalized and compared against each person's normalized name. The given event is raised once
 * processing is done. setPeople must be called before onProcess, or no names are filled.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GInvite;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * Matches invites against the loaded people off the main thread (by normalized name, email or
 * phone address), fills in the invite names found, then sends the event on the handler.
 */
class InviteLookupJob extends AsyncJob implements GPeopleHolder
{
    public InviteLookupJob(GBrirotoPrivate briroto, GArray<GInvite> invites, GEvent event)
    {
        _briroto = briroto;
        _invites = invites;
        _event = event;
    }

    @Override
    public void setPeople(GVector<GPerson> people)
    {
        _people = people;
    }

    @Override
    public void onProcess()
    {
        if ((null == _invites) || (null == _people))
        {
            // This skips only the matching; onComplete does not check these fields.
            return;
        }
        int count = _invites.length();
        for (int i = 0; i < count; ++i)
        {
            GInvite invite = _invites.at(i);
            if (!Helpers.isEmpty(invite.getName()))
            {
                // Names that are already present are never overwritten.
                continue;
            }
            GPerson person = find(invite.getAddress());
            // Only invites that have the private setter get a name; others are left as they are
            // even when a person matches.
            if ((null != person) && (invite instanceof GInvitePrivate))
            {
                ((GInvitePrivate)invite).setName(person.getName());
            }
        }
    }

    private GPerson find(String address)
    {
        String key = AbstractUserTag.getNormalizedName(address);
        if (Helpers.isEmpty(key))
        {
            return null;
        }
        // Linear scan; the first person whose normalized name equals the key wins.
        for (GPerson person : _people)
        {
            if (key.equals(person.getNormalizedName()))
            {
                return person;
            }
        }
        return null;
    }

    @Override
    public void onComplete()
    {
        // The event is dropped if the instance stopped while the job ran.
        if ((null != _event) && (null != _briroto) && _briroto.isStarted())
        {
            _event.send(_briroto);
        }
    }

    private GBrirotoPrivate _briroto;
    private GArray<GInvite> _invites;
    private GEvent _event;
    private GVector<GPerson> _people;
}
