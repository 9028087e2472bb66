package com.briroto.android.lib;

/**
 * Answer that carries only the envelope: result, time and error fields.
 */
class EchoResponse extends BaseResponseHandler
{
    public EchoResponse() {}
}
