package com.briroto.android.lib;

import com.briroto.android.hal.GDrawablePrivate;
import com.briroto.android.hal.Helpers;

class ImageFetchJob extends HttpJob
{
    protected GBrirotoPrivate briroto;
    protected GImagePrivate image;
    protected GDrawablePrivate drawable;
    protected String baseUrl;
    protected String authToken;
    protected String requestId;
    protected boolean checkContentType;

    public ImageFetchJob()
    {
        checkContentType = true;
    }

    @Override
    public void onAbort()
    {
        super.onAbort();

        // Once Briroto has stopped, no state change or event is sent, so listeners are not
        // notified after shutdown.
        if(!briroto.isStarted())
        {
            return;
        }

        image.setState(3);
        image.eventsOccurred(briroto, 7, 1, image);
    }

    @Override
    public void onComplete()
    {
        super.onComplete();

        if(!briroto.isStarted())
        {
            return;
        }

        if(drawable == null)
        {
            // give up after too many failed attempts
            if(retryCount > 5)
            {
                image.setState(3);
                image.eventsOccurred(briroto, 7, 1, image);
                abort();
            }
            return;
        }
        image.setDrawable(drawable);
        image.setState(2);
        image.eventsOccurred(briroto, 7, 1, image);
    }

    @Override
    public void onPreProcess()
    {
        HttpImageLoader.configureRequest(connection, baseUrl, authToken, requestId);
    }

    @Override
    public void onProcessResponse()
    {
        if(isSucceeded() == false)
        {
            return;
        }

        if(checkContentType == true)
        {
            // verify the content type is what we expect for image data
            String contentType = connection.getResponseHeader(Helpers.staticString("Content-Type"));

            if(Helpers.isEmpty(contentType) == false)
            {
                // A JSON body means the server sent an error payload rather than image bytes, so
                // it is logged and the job aborted before decoding.
                if(contentType.equals("application/json") == true)
                {
                    // unexpected response type
                    Debug.dumpPackets(connection.getResponseDataString());
                    abort();
                    return;
                }
            }
        }

        drawable = HttpImageLoader.decodeResponse(connection);
    }

    @Override
    public boolean checkResponse(int statusCode, int responseLength)
    {
        // Both a 200 status and a non-empty response are required.
        return (200 == statusCode) && (responseLength != 0);
    }
}
