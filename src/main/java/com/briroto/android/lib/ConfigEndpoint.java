/*
 * Fetches the app's configuration from the config endpoint and copies it into the shared config
 * store. The streaming parser feeds JSON events to a ConfigResponseHandler, and the nesting level
 * of each value decides how it is used. Level 1 fills result. Level 2 fills limits, adaptive
 * flags, the config label and error fields. Level 3 fills the log settings. An invite_urls object
 * is handed to a PrimitiveBuilder and then turned into a set of server names. process() applies
 * all of this to GConfigPrivate only when the result is ok, and cancel() throws away a partial
 * parse by installing a fresh handler.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonPrimitive;
import com.briroto.android.lib.json.JsonSerializer;

//-------------------------------------------------------------------------------------------------
class ConfigEndpoint extends BaseRequest
{
    //-------------------------------------------------------------------------------------------------
    private static class ConfigResponseHandler extends BaseResponseHandler
    {
        //---------------------------------------------------------------------------------------------
        // Public methods
        //---------------------------------------------------------------------------------------------
        public ConfigResponseHandler()
        {
        }

        //---------------------------------------------------------------------------------------------
        // Handler methods
        //---------------------------------------------------------------------------------------------
        @Override
        public boolean startPair(int level, String name)
        {
            boolean success = true;

            // Save the last seen key
            this.key = name;

            // Create sub-objects?
            if (2 == level)
            {
                // The value of invite_urls is nested, so a PrimitiveBuilder is pushed onto the
                // handler stack and takes the parse events for that value instead of this handler.
                if (name.equals("invite_urls"))
                {
                    this.inviteUrlsParser = new JsonSerializer.PrimitiveBuilder(handlerStack, level);
                    handlerStack.pushHandler(this.inviteUrlsParser);
                }
            }

            return success;
        }

        @Override
        public boolean endObject(int level)
        {
            boolean success = true;

            // A close at level 1 ends the whole response object, so this handler removes itself
            // from the stack at that point.
            if (1 == level)
            {
                // Ok to exit
                handlerStack.popHandler();
            }
            else if ((2 == level) && (null != this.inviteUrlsParser))
            {
                // Each string in the built list becomes a key with value 0, so a list [a, b] gives
                // {a: 0, b: 0}. process() then hands this map to the config as the supported
                // servers.
                this.supportedServers = new Primitive(2);
                GPrimitive serverList = this.inviteUrlsParser.getResult();
                int count = serverList.size();

                for (int ii = 0; ii < count; ++ii)
                {
                    String server = serverList.getString(ii);

                    this.supportedServers.put(server, 0L);
                }
            }

            return success;
        }

        @Override
        public boolean primitive(int level, GJsonPrimitive primitive)
        {
            // level is how deep the value sits (1 for the top object, 2 for its direct children, 3
            // one object deeper). key is the last name seen in startPair and tells which field the
            // value belongs to.
            switch (level)
            {
                case 1:
                    if (key.equals("result"))
                    {
                        result = primitive.ownString(true);
                    }
                    break;
                case 2:
                    if (key.equals("max_ticket_duration"))
                    {
                        this.maxTicketDuration = primitive.getLong();
                    }
                    else if (key.equals("post_rate_period"))
                    {
                        this.postRatePeriod = primitive.getLong();
                    }
                    else if (key.equals("max_name_length"))
                    {
                        this.maxNameLength = primitive.getLong();
                    }
                    else if (key.equals("post_rate_plugged_high"))
                    {
                        this.postRatePluggedHigh = primitive.getBool();
                    }
                    else if (key.equals("accuracy_plugged_high"))
                    {
                        this.accuracyPluggedHigh = primitive.getBool();
                    }
                    else if (key.equals("post_rate_stationary_low"))
                    {
                        this.postRateStationaryLow = primitive.getBool();
                    }
                    else if (key.equals("accuracy_stationary_low"))
                    {
                        this.accuracyStationaryLow = primitive.getBool();
                    }
                    else if (key.equals("config"))
                    {
                        this.configLabel = primitive.ownString(true);
                    }
                    else if (key.equals("invite_poll_push_enabled"))
                    {
                        this.invitePollPushEnabled = primitive.getBool();
                    }
                    else if (key.equals("time"))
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
                case 3:
                    // Level 3 values are matched by key name alone, whichever level 2 object holds
                    // them.
                    if (key.equals("url"))
                    {
                        this.logUrl = primitive.ownString(true);
                    }
                    else if (key.equals("file"))
                    {
                        this.fileLevel = primitive.ownString(true);
                    }
                    else if (key.equals("debug"))
                    {
                        this.debugLevel = primitive.ownString(true);
                    }
                    else if (key.equals("upload_frequency"))
                    {
                        this.uploadFrequency = primitive.getLong();
                    }
                    break;
            }

            return true;
        }

        //---------------------------------------------------------------------------------------------
        // Data
        //---------------------------------------------------------------------------------------------
        public long maxTicketDuration = 0;
        public long postRatePeriod = 0;
        public long maxNameLength = 0;

        /**
         * logUrl starts out empty so that process() can test it with isEmpty and keep the stored
         * URL when the response has none.
         */
        public String logUrl = Helpers.emptyString();
        /**
         * fileLevel and debugLevel stay null when they are absent, and process() still passes them
         * to the setters.
         */
        public String fileLevel;
        public String debugLevel;
        public long uploadFrequency = 0;

        /**
         * The adaptive flags start from these defaults when the response leaves them out, and
         * process() writes them every time, so a missing flag resets the stored value to its
         * default.
         */
        public boolean postRatePluggedHigh = true;
        public boolean accuracyPluggedHigh = true;
        public boolean postRateStationaryLow = false;
        public boolean accuracyStationaryLow = false;

        /**
         * Also written on every ok response, so a missing invite_poll_push_enabled stores true.
         */
        public boolean invitePollPushEnabled = true;
        public String configLabel;

        private JsonSerializer.PrimitiveBuilder inviteUrlsParser;
        /**
         * Stays null unless invite_urls was parsed, and process() uses that to leave the stored
         * server list untouched.
         */
        public GPrimitive supportedServers;
    }

    //---------------------------------------------------------------------------------------------
    // Public methods
    //---------------------------------------------------------------------------------------------
    public ConfigEndpoint(GBrirotoPrivate briroto)
    {
        this.briroto = briroto;
        this.config = (GConfigPrivate)briroto.getConfig();
        this.response = new ConfigResponseHandler();
        // handler and response must be the same object, so that process() reads the values the
        // parse filled in.
        handler = this.response;
    }

    //---------------------------------------------------------------------------------------------
    // BaseRequest
    //---------------------------------------------------------------------------------------------
    @Override
    public void cancel()
    {
        // Force a full reset
        this.response = new ConfigResponseHandler();
        // The new handler starts every parsed value at its default again, so a retried request
        // does not mix old and new fields.
        handler = this.response;
    }

    @Override
    public boolean process()
    {
        // Any result other than ok leaves the config untouched and returns false.
        if (this.response.result.equals("ok"))
        {
            // Save config values (skip values that are missing)
            long maxTicketDuration = this.response.maxTicketDuration;
            // A zero limit counts as missing and the stored value is kept. postRatePeriod and
            // maxNameLength below follow the same rule before being narrowed to int.
            if (0 != maxTicketDuration)
            {
                this.config.setMaximumTicketDuration(maxTicketDuration);
            }

            long postRatePeriod = this.response.postRatePeriod;
            if (0 != postRatePeriod)
            {
                this.config.setPostRatePeriod((int)postRatePeriod);
            }

            long maxNameLength = this.response.maxNameLength;
            if (0 != maxNameLength)
            {
                this.config.setMaximumNicknameLength((int)maxNameLength);
            }

            // Check if LogURL is empty - if so don't set it.
            if (!Helpers.isEmpty(this.response.logUrl))
            {
                // Save off the new url if null or not equal to existing one
                if (!Helpers.safeEquals(this.response.logUrl, this.config.getLogUrl()))
                {
                    this.config.setLogUrl(this.response.logUrl);
                }
            }

            // Always set, even when the response had no value
            this.config.setFileLevel(this.response.fileLevel);
            // These are stored before Debug.updateLevels is called with the config, so it is
            // handed the new levels and upload frequency.
            this.config.setDebugLevel(this.response.debugLevel);

            // Save upload frequency if different
            if (this.response.uploadFrequency != this.config.getLogUploadFrequency())
            {
                // Zero is not treated as missing here, unlike the limits above: if
                // upload_frequency is absent and the stored frequency is nonzero, the stored value
                // becomes 0.
                this.config.setLogUploadFrequency(this.response.uploadFrequency);
            }

            // Update debug/file levels
            Debug.updateLevels(this.config);

            // Update supported invite servers
            if (null != this.response.supportedServers)
            {
                this.config.setSupportedServers(this.response.supportedServers);
            }

            // Adaptive config params
            this.config.setPostRatePluggedHigh(this.response.postRatePluggedHigh);
            this.config.setAccuracyPluggedHigh(this.response.accuracyPluggedHigh);
            this.config.setPostRateStationaryLow(this.response.postRateStationaryLow);
            this.config.setAccuracyStationaryLow(this.response.accuracyStationaryLow);

            // Invite poll vs push
            this.config.setInvitePollPushEnabled(this.response.invitePollPushEnabled);

            // Record the config version info
            this.config.saveConfigVersionInfo();

            // Save the config label
            this.config.setConfigLabel(this.response.configLabel);
            // save() comes after every setter, so one call persists the whole update, including
            // the version info and the label.
            this.config.save();

            return true;
        }

        return false;
    }

    @Override
    public int shouldAdd(GApiEndpoint endpoint)
    {
        // Other endpoints get 0; another config endpoint gets 4
        if (!(endpoint instanceof ConfigEndpoint))
        {
            return 0;
        }

        return 4;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("config");
        return false;
    }

    //---------------------------------------------------------------------------------------------
    // Private data
    //---------------------------------------------------------------------------------------------
    private GBrirotoPrivate briroto;
    private GConfigPrivate config;
    private ConfigResponseHandler response;

}
