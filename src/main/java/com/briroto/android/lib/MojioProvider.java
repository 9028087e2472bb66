/*
 * Provider whose key and id both return the same Mojio provider constant from HandoffConstants.
 */
package com.briroto.android.lib;

class MojioProvider
    extends ProviderBase
{
    public MojioProvider()
    {
    }

    /** @return Provider's key */
    @Override
    public String getProviderKey()
    {
        return HandoffConstants.MOJIO_PROVIDER_ID();
    }

    /** @return Provider's id */
    @Override
    public String getProviderId()
    {
        return HandoffConstants.MOJIO_PROVIDER_ID();
    }
}
