package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

import java.util.Enumeration;

/**
 * Submit an Invite Snapshot request off for execution.
 */
class InviteSnapshotRequest extends ImageFetchJob
{
    /**
     * Construct a snapshot for a specific invite.
     *
     * @param briroto  Parent BrirotoImpl instance.
     * @param image  GImage to fill with snapshot result.
     * @param inviteId  Invite id to get the snapshot for.
     * @param snapshotParams Snapshot parameters.
     * @param body JSON body to be used as the snapshot layout
     *             specification.
     */
    public InviteSnapshotRequest(GBrirotoPrivate briroto, GImagePrivate image,
                                 String inviteId, GPrimitive snapshotParams, GPrimitive body)
    {
        this.briroto = briroto;
        this.image = image;
        // The request id is set to the JSON content type.
        requestId = Helpers.staticString("application/json");

        // Save base URL
        _baseUrl2 = briroto.getBaseUrl();

        // Save server related info
        GServerPost server = briroto.getServerPost();
        // SSL setting and access token are captured now so onPreProcess can build the URL later.
        _sslEnabled = server.isSslEnabled();
        _accessToken = server.getAccessToken();

        _inviteId = inviteId;
        _snapshotParams = snapshotParams;
        _body = body;
    }

    /**
     * Setup URL, authorization token, and call base implementation.
     */
    @Override
    public void onPreProcess()
    {
        // Retrieve parameters.
        Enumeration<String> keys = _snapshotParams.getKeys();

        StringBuilder url = new StringBuilder(1024);
        url.append(_sslEnabled ? StaticConfig.HTTPS() : StaticConfig.HTTP());
        url.append(StaticConfig.SNAPSHOT_BASE_URL());
        url.append(StaticConfig.BASE_URL_SUFFIX());
        url.append("invites/");
        url.append(_inviteId);
        // The base URL is URL-encoded as the src parameter; other parameters follow with '&'.
        url.append("/snapshot?src="); url.append(Helpers.urlEncode(_baseUrl2));
        while (keys.hasMoreElements())
        {
            String key = keys.nextElement();
            GPrimitive value = _snapshotParams.get(key);

            url.append('&');
            url.append(key);
            url.append('=');

            // Append the value according to its primitive type
            switch (value.type())
            {
                case 4:
                    url.append(value.getDouble());
                    break;

                case 16:
                    url.append(value.getBool() ? "true" : "false");
                    break;

                case 8:
                    url.append(value.getLong());
                    break;

                case 32:
                    url.append(Helpers.urlEncode(value.getString()));
                    break;
            }
        }
        // Finished building URL
        baseUrl = url.toString();
        setAuthorization(_accessToken);

        // Serialize/set the JSON body if applicable
        if (_body != null) {
            // When a layout body is given it is serialized to JSON here.
            authToken = JsonSerializer.toString(_body);
        }

        // Continue parent's pre-process
        super.onPreProcess();
    }

    /**
     * Invite id to get a snapshot for.
     */
    private String _inviteId;
    /**
     * Snapshot parameters
     */
    private GPrimitive _snapshotParams;
    /**
     * Base URL passed as the snapshot source
     */
    private String _baseUrl2;
    /**
     * Server related information
     */
    private String _accessToken;
    private boolean _sslEnabled;
    /** JSON body describing how snapshot should be laid out. */
    private GPrimitive _body;
}
