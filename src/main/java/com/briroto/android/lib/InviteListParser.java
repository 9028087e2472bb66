/*
 * Collects invite records from a streamed JSON response: each object at depth 4 becomes an
 * InviteRecord whose type, member and invite strings are filled from that object's primitives, and
 * it is kept only if its type is non-empty. A "next" number at depth 2 is stored as the cursor,
 * and closing the depth-2 object pops this handler off the handler stack.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonPrimitive;

/*package*/ class InviteListParser extends BaseResponseHandler {

    public static class InviteRecord extends InviteData {
        public InviteRecord() {
        }
    }

    public static class InviteData implements GCommon {
        public String type;
        public String member;
        public String invite;
    }

    public long next;
    public InviteData current;
    public GVector<InviteData> invites;

    public InviteListParser() {
        next = 0;
        invites = new GVector<InviteData>();
    }

    @Override
    public boolean startObject(int level) {
        if (4 == level) {
            current = new InviteRecord();
            // The invite starts as an empty string, so a record with no invite key still holds a
            // string rather than null.
            current.invite = Helpers.emptyString();
        }
        return true;
    }

    @Override
    public boolean endObject(int level) {
        if (2 == level) {
            handlerStack.popHandler();
        } else if (4 == level) {
            // Records without a type are dropped, for example an object that only sets member.
            if (!Helpers.isEmpty(current.type)) {
                invites.addElement(current);
            }
        }
        return true;
    }

    @Override
    public boolean primitive(int level, GJsonPrimitive value) {
        if (2 == level) {
            if (key.equals("next")) {
                next = value.getLong();
            }
        } else if (4 == level) {
            if (key.equals("type")) {
                current.type = value.ownString(true);
            } else if (key.equals("member")) {
                current.member = value.ownString(true);
            } else if (key.equals("invite")) {
                current.invite = value.ownString(true);
            }
        }
        return true;
    }
}
