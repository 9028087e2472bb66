/*
 * Fills one linked account from a streamed JSON object, one event at a time. startPair remembers
 * the key, and primitive applies the value only when it sits at the account's own depth, so values
 * inside nested objects are skipped. When the object at that depth closes, the handler pops itself
 * off the shared handler stack.
 */
package com.briroto.android.lib;

import com.briroto.android.lib.json.GJsonHandlerStack;
import com.briroto.android.lib.json.GJsonPrimitive;
import com.briroto.android.lib.json.JsonHandlerBasic;

class LinkedAccountHandler extends JsonHandlerBasic {
    private GJsonHandlerStack handlerStack;
    private GLinkedAccountPrivate account;
    private String currentKey;
    private int depth;

    public LinkedAccountHandler(GJsonHandlerStack handlerStack, int depth, GLinkedAccountPrivate account) {
        this.handlerStack = handlerStack;
        this.depth = depth;
        this.account = account;
    }

    @Override
    public boolean endObject(int level) {
        if (depth == level) {
            handlerStack.popHandler();
        }
        return true;
    }

    @Override
    public boolean primitive(int level, GJsonPrimitive primitive) {
        // With a null account the values are passed over and nothing is stored.
        if (depth == level && null != account) {
            if (currentKey.equals("type")) {
                account.setType(primitive.ownString(true));
            } else if (currentKey.equals("id")) {
                account.setId(primitive.ownString(true));
            } else if (currentKey.equals("username")) {
                account.setUserName(primitive.ownString(true));
            } else if (currentKey.equals("displayname")) {
                account.setDisplayName(primitive.ownString(false));
            } else if (currentKey.equals("status")) {
                // Any status other than "ok" (stored as 1) or "refresh_required" (stored as 2)
                // leaves the stored status unchanged.
                String status = primitive.getString(true);
                if (status.equals("ok")) {
                    account.setStatus(1);
                }
                else if (status.equals("refresh_required")) {
                    account.setStatus(2);
                }
            } else if (currentKey.equals("auth_enabled")) {
                // An auth_enabled value of true sets login 1, and false sets login 2.
                if (primitive.getBool()) {
                    account.setLogin(1);
                }
                else {
                    account.setLogin(2);
                }
            }
        }
        return true;
    }

    @Override
    public boolean startObject(int level) {
        return true;
    }

    @Override
    public boolean startPair(int level, String key) {
        currentKey = key;
        return true;
    }
}
