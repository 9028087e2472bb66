/*
 * Builds a pickup lookup path that carries exactly one query parameter.
 */
package com.briroto.android.lib;

class PickupRequest extends BaseRequest {
    // Arguments
    private String inviteCode;
    private String foreignId;

    public PickupRequest(RequestListener l, String inviteCode, String foreignId) {
        this.listener = l;
        this.inviteCode = inviteCode;
        this.foreignId = foreignId;
    }

    @Override
    public boolean url(StringBuilder url) {
        url.append("pickup?");

        // add query parameters
        if (foreignId != null) {
            url.append("foreign_id=");
            url.append(foreignId);
        } else {
            url.append("request_invite_code=");
            url.append(inviteCode);
        }
        // Returns true, unlike the other request paths in this document, which return false.
        return true;
    }

    @Override
    public int methodType() {
        return 1;
    }
}
