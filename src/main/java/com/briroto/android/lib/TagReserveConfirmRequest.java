package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * Tag reservation confirm request helper.
 */
class TagReserveConfirmRequest extends BaseApiRequest
{
    private String name;
    private String storeType;
    private String subscriptionId;
    private String subscriptionGroupId;

    public TagReserveConfirmRequest(
            RequestListener response,
            String name,
            String storeType,
            String subscriptionId,
            String subscriptionGroupId)
    {
        listener = response;
        this.name = name;
        this.storeType = storeType;
        this.subscriptionId = subscriptionId;
        this.subscriptionGroupId = subscriptionGroupId;
    }

    /**
     * Returns the additional parameters to be sent in the post body
     * for POST requests, or null for any other type of request.
     *
     * @return Parameters to post in the request body. No post params
     * means null or empty string.
     */
    @Override
    public String post()
    {
        // The body always carries name, store type and subscription id, even when they are null.
        GPrimitive params = new Primitive(2);

        params.put(Helpers.staticString("name"),name);
        params.put(Helpers.staticString("store_type"), storeType);
        params.put(Helpers.staticString("subscription_id"), subscriptionId);
        // store_data is only sent when a group id is given, nesting it under its own object.
        if (subscriptionGroupId != null) {
            GPrimitive groupParams = new Primitive(2);
            groupParams.put(Helpers.staticString("subscription_group_id"), subscriptionGroupId);
            params.put(Helpers.staticString("store_data"), groupParams);
        }
        return JsonSerializer.toString(params);
    }

    /**
     * Do any post-fetch processing such as starting any additional
     * HTTP requests or dispatching the response to interested parties.
     */
    @Override
    public boolean process()
    {
        // Did we get a good response?
        if (handler.result.equals("ok"))
        {
            // Dispatch success?
            if (null != listener)
            {
                GPrimitive data = handler.getData();
                GPrimitive meta = handler.getMeta();

                // Dispatch results
                listener.requestSucceeded(Helpers.wrapThis(this), data, meta);
            }
            // Success returns true even when no response callback was supplied.
            return true;
        }

        // Dispatch error?
        if (null != listener)
        {
            GPrimitive meta = handler.getMeta();
            // The failure callback only receives the error detail; safeStr keeps a missing detail
            // from being passed as null.
            listener.requestFailed(Helpers.wrapThis(this),Helpers.safeStr(handler.errorDetail));
        }

        return false;
    }

    /**
     * Add the request specific URL suffix to the destination.
     *
     * @param url  Destination to append URL suffix to.
     */
    @Override
    public boolean url(StringBuilder url)
    {
        // <base_url>/tags/reserve/confirm
        url.append("tags/reserve/confirm");
        return false;
    }

    /**
     * Get the HTTP method type to be used for the request.
     *
     * @return  Generic HTTP method.
     */
    @Override
    public int methodType()
    {
        // Method type 2 is used here, matching the other requests that send a post body.
        return 2;
    }

    /**
     * Get the initial number of milliseconds to wait in between
     * retries of this request.
     *
     * @return  Number of milliseconds to initially wait in between retries.
     */
    @Override
    public int getInitialRetryInterval()
    {
        // Retries start from 8 seconds instead of the policy default.
        return 8000;
    }
}
