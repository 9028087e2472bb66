package com.briroto.android.lib;

/**
 * Echo request
 */
class EchoRequest extends BaseRequest
{
    /**
     * Construct echo request
     *
     * @param briroto parent BrirotoImpl instance
     */
    public EchoRequest(GBrirotoPrivate briroto, String echoData)
    {
        // The echo data is appended to the query string exactly as given, with no encoding.
        _echoData = echoData;

        _response = new EchoResponse();
        handler = _response;
    }

    /**
     *  Cancel this request.
     */
    @Override
    public void cancel()
    {
        // Reset response handler
        _response = new EchoResponse();
        handler = _response;
    }

    /**
     * Do any post-fetch processing such as starting any additional
     * HTTP requests or dispatching the response to interested parties.
     */
    @Override
    public boolean process()
    {
        // Only the result string decides success; the response body is not inspected.
        if (_response.result.equals("ok"))
        {
            return true;
        }

        return false;
    }

    /**
     * Constructs the request URL
     *
     * @param url  The URL prefix for this request
     */
    @Override
    public boolean url(StringBuilder url)
    {
        // <base_url>/users/self/echo?data=<data>
        url.append("users/self/echo?data=");
        url.append(_echoData);
        // True marks that the URL already contains a query string.
        return true;
    }

    /**
     * Get the HTTP method type to be used for the request.
     *
     * @return  Generic HTTP method.
     */
    @Override
    public int methodType()
    {
        // Method type 2, as with the other requests that send a body.
        return 2;
    }

    /** Response handler */
    private EchoResponse _response;
    /** Echo data */
    private String _echoData;
}
