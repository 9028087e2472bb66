package com.briroto.android.lib;

/**
 * Request whose answer is the plain server envelope, reported to the listener by the base
 * process(); subclasses only build path, method and body.
 */
class BaseApiRequest extends BaseRequest
{
    /**
     * Keeps the default handler that BaseRequest's constructor creates.
     */
    public BaseApiRequest() {}
}
