/*
 * Sends card requests to the server and reacts to their results. requestCardRefresh posts an
 * acknowledge request whose reply is decoded into the self member's state, and requestCardRename
 * posts the card's current name and ignores the reply. Both listeners call removeCard2 when a
 * request fails with "invalid_access" and ignore any other error string.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCardMember;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

class CardMemberUpdater extends CardActionBase {
    private static class SelfMemberListener extends CardListener<CardMemberUpdater> {
        public SelfMemberListener(CardMemberUpdater this_) {
            bind(this_);
        }
        @Override
        public void handleEvents(BaseRequest request, GPrimitive json) {
            owner.updateSelfMemberState(json);
        }
        @Override
        public void requestFailed(BaseRequest request, String errorString) {
            if (errorString.equals("invalid_access")) {
                owner.removeCard2();
            }
        }
    }

    private static class CardErrorListener extends CardListener<CardMemberUpdater> {
        public CardErrorListener(CardMemberUpdater this_) {
            bind(this_);
        }
        @Override
        public void handleEvents(BaseRequest request, GPrimitive json) {
            // no action
        }
        @Override
        public void requestFailed(BaseRequest request, String errorString) {
            if (errorString.equals("invalid_access")) {
                owner.removeCard2();
            }
        }
    }

    public CardMemberUpdater(GBrirotoPrivate briroto, GCardPrivate card) {
        this.briroto = briroto;
        this.card = card;
    }

    /**
     * Returns without change when the card has no self member; otherwise the state must be a
     * GCardMemberStatePrivate, because it is cast before CardMemberCodec fills it from the reply.
     */
    private void updateSelfMemberState(GPrimitive json) {
        GCardMember selfMember = card.getSelfMember();
        if (null == selfMember) {
            return;
        }
        GCardMemberStatePrivate state = (GCardMemberStatePrivate) selfMember.getState();
        CardMemberCodec.decodeState(state, json);
    }

    public void requestCardRefresh() {
        GCardPrivate card = this.card;
        CardAcknowledgeRequest request = new CardAcknowledgeRequest(new SelfMemberListener(Helpers.wrapThis(this)), card);
        briroto.getServerPost().invokeEndpoint(request, true, true);
    }

    public void requestCardRename() {
        GCardPrivate card = this.card;
        // The name is read from the card at call time, so the card must already hold the new name
        // when this is called.
        CardRenameRequest request = new CardRenameRequest(new CardErrorListener(Helpers.wrapThis(this)), card, card.getName());
        briroto.getServerPost().invokeEndpoint(request, true, true);
    }
}
