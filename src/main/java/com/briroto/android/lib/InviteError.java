package com.briroto.android.lib;

/**
 * Why an invite could not be created or sent.
 */
class InviteError extends ServerError
{
    /**
     * Adds nothing to ServerError; the separate type keeps invite failures apart.
     */
    public InviteError(int type, String error, String detail)
    {
        super(type, error, detail);
    }
}
