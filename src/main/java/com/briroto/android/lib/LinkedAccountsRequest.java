package com.briroto.android.lib;

import com.briroto.android.api.GLinkedAccount;
import com.briroto.android.hal.GVector;
import com.briroto.android.lib.json.GJsonPrimitive;

/**
 * Process LinkedAccounts request
 */
class LinkedAccountsRequest extends BaseRequest
{
    /**
     * Construct LinkedAccounts request 
     * 
     * @param briroto parent BrirotoImpl instance
     */
    public LinkedAccountsRequest(GBrirotoPrivate briroto)
    {
        // The parent instance is needed in process() to reach the linked accounts manager.
        _briroto = briroto;
        
        // The response object doubles as the JSON handler, so both fields must always point at the
        // same instance.
        _response = new LinkedAccountsResponse();
        handler = _response;
    }

    /**
     *  Cancel this request.
     */
    @Override
    public void cancel()
    {
        // Reset response handler
        _response = new LinkedAccountsResponse();
        // A fresh handler drops any accounts parsed so far, so a later process() sees no items and
        // reports failure.
        handler = _response;
    }

    /**
     * Do any post-fetch processing such as starting any additional
     * HTTP requests or dispatching the response to interested parties.
     */
    @Override
    public boolean process()
    {
        // Retrieve context
        GLinkedAccountsManagerPrivate man = (GLinkedAccountsManagerPrivate)_briroto.getLinkedAccountsManager();
        
        // Did we get a good response?
        if ((_response.result.equals("ok")) &&
            (null != _response.items))
        {
            // Update the manager
            man.listComplete(_response.items);
            // Success requires both an "ok" result and an items array in the body; an "ok"
            // response without items is dispatched as a failure.
            return true;
        }
        
        // Dispatch the failure
        man.listFailed(new ServerError(1, _response.error, _response.errorDetail));
        // Any non-ok result, or a missing items array, ends up here with the server's error and
        // detail strings.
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
        // <base_url>/users/self/linked_accounts
        url.append("users/self/linked_accounts");
        // The path carries no query string, so false is returned.
        return false;
    }

    /**
     * BaseResponseHandler extension for LinkedAccounts request
     */
    public static class LinkedAccountsResponse extends BaseResponseHandler
    {
        /**
         * Stays null unless an "items" array is seen at level 3; process() treats null as a failed
         * response.
         */
        public GVector<GLinkedAccount> items;   // List of linked accounts
        
        /**
         * Constructor
         */
        public LinkedAccountsResponse()
        {
            // Zero fields
            items = null;
        }
        
        /**
         * Called at the end of a JSON array. Nothing to do here.
         * 
         * @param level  The position in the JSON hierarchy where this array is located.
         */
        @Override
        public boolean endArray(int level)
        {
            return true;
        }

        /**
         * Called at the end of a JSON object. Pops this handler
         * when the top level object ends.
         * 
         * @param level  The position in the JSON hierarchy where this object is located.
         */
        @Override
        public boolean endObject(int level)
        {
            // Did we just find the end of the top level object?
            if (1 == level)
            {
                // Pop handler, we are done with this response
                handlerStack.popHandler();
            }
            
            // Level 1 is the outermost object, so popping there returns control once the whole
            // response is consumed.
            return true;
        }

        /**
         * Handles the result, time and error primitives of the response.
         * 
         * @param level  The position in the JSON hierarchy where this primitive is located.
         * @param primitive  The primitive value.
         */
        @Override
        public boolean primitive(int level,GJsonPrimitive primitive)
        {
            switch (level)
            {
                // Level 1 holds the top-level "result" field.
                case 1:
                    // Is this the result?
                    if (key.equals("result"))
                    {
                        result = primitive.ownString(true);
                    }
                    break;

                // Level 2 fields such as time and error sit one object below the top level.
                case 2:
                    if (key.equals("time"))
                    {
                        time = primitive.getLong();
                    }
                    else if (key.equals("error"))
                    {
                        error = primitive.ownString(true);
                    }
                    else if (key.equals("error_detail"))
                    {
                        errorDetail = primitive.ownString(true);
                    }
                    break;
            }

            return true;
        }

        /**
         * Called at the start of a JSON array. Allocates the list
         * when the items array starts.
         * 
         * @param level  The position in the JSON hierarchy where this array is located.
         */
        @Override
        public boolean startArray(int level)
        {
            // Getting nested arrays?
            if (3 == level)
            {
                // Did we just encounter the items array?
                if (key.equals("items"))
                {
                    // Allocate vector
                    items = new GVector<GLinkedAccount>();
                }
            }
            
            return true;
        }

        /**
         * Called at the start of a JSON object. Creates a linked
         * account for each object in the items list.
         * 
         * @param level  The position in the JSON hierarchy where this object is located.
         */
        @Override
        public boolean startObject(int level)
        {
            // Getting nested objects?
            if (4 == level)
            {
                // Are we reading the items list?
                if (null != items)
                {
                    // Create our new linked account and set its state
                    GLinkedAccountPrivate linkedAccount = new LinkedAccountImpl(null);
                    // Each parsed account starts in state 2 before its own handler fills the
                    // fields.
                    linkedAccount.setState(2);
                    
                    // Add new handler
                    handlerStack.pushHandler(new LinkedAccountHandler(handlerStack, level, linkedAccount));
                    
                    // Add LinkedAccount to collection
                    items.addElement(linkedAccount);
                }
            }
            
            return true;
        }
    }
    
    /** Parent BrirotoImpl instance */
    private GBrirotoPrivate _briroto;
    /** Response handler */
    private LinkedAccountsResponse _response;
}
