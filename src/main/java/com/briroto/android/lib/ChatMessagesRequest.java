/*
 * Requests the predefined chat messages of one organization; for orgId "42" the path is
 * "org/42/predefined_chat_messages", and url returns false.
 */
package com.briroto.android.lib;

class ChatMessagesRequest extends BaseRequest {
    private String orgId;

    public ChatMessagesRequest(RequestListener l, String orgId) {
        this.listener = l;
        this.orgId = orgId;
    }

    @Override
    public boolean url(StringBuilder url) {
        url.append("org/");
        url.append(orgId);
        url.append("/predefined_chat_messages");
        return false;
    }

    @Override
    public int methodType() {
        return 1;
    }
}
