/*
 * Loads contact avatars for person URIs. The constructor registers the person scheme with
 * UriLoader, and load() gets a contact id from the URI and asks the contacts provider for that
 * avatar. It returns null when the URI has no id or when anything throws.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GContactsProvider;

class ContactAvatarLoader extends UriLoader
{
    public ContactAvatarLoader(GContactsProvider avatarProvider)
    {
        this.avatarProvider = avatarProvider;
        this.addScheme(AbstractUserTag.personSchema());
    }

    @Override
    public GCommon load(GUri uri)
    {
        try
        {
            // Parse the id from the uri
            long id = AbstractUserTag.personIdFromUri(uri);
            if (-1 == id)
            {
                return null;
            }

            return this.avatarProvider.loadAvatar(id);
        }
        catch (Exception e)
        {
            Debug.ex(e, false);
        }

        return null;
    }

    private GContactsProvider avatarProvider;
}
