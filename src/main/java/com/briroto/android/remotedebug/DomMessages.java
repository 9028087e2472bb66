/*
 * Builds two document messages: a DOM.documentUpdated notification with null params, and the reply
 * to a document request. The reply echoes the request id, sets error to null and returns a root
 * document node whose children come from DomNodeFactory.
 */
package com.briroto.android.remotedebug;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;

class DomMessages {
    public static GPrimitive buildDocumentUpdated() {
        GPrimitive messageObject = CoreFactory.createPrimitive(2);
        messageObject.put(Helpers.staticString("method"), Helpers.staticString("DOM.documentUpdated"));
        messageObject.putNull(Helpers.staticString("params"));
        return messageObject;
    }

    public static GPrimitive buildDocumentResponse(GPrimitive _responseParams, GBrirotoPrivate _briroto) {
        // Copying the id from the request parameters lets the receiver pair this response with the
        // request it answers.
        long id = _responseParams.getLong(Helpers.staticString("id"));
        GPrimitive response = CoreFactory.createPrimitive(2);
        response.put(Helpers.staticString("id"), id);
        response.putNull(Helpers.staticString("error"));

        GPrimitive result = CoreFactory.createPrimitive(2);
        GPrimitive root = CoreFactory.createPrimitive(2);
        DomNodeFactory.setNodeName(root, Helpers.staticString("#document"));
        DomNodeFactory.setNodeId(root, 0);
        DomNodeFactory.setNodeType(root, 9);

        // Unlike the keyed primitives around it, children is created with 1 and filled by plain
        // appends, so the nodes keep the order head, body, html.
        GPrimitive children = CoreFactory.createPrimitive(1);

        // Build sub nodes
        GPrimitive headNode = DomNodeFactory.buildHeadNode(_briroto);
        GPrimitive bodyNode = DomNodeFactory.buildBodyNode(_briroto);
        GPrimitive htmlNode = DomNodeFactory.buildHtmlNode(_briroto, true, true);

        children.put(headNode);
        children.put(bodyNode);
        children.put(htmlNode);
        DomNodeFactory.setChildren(root, children);

        result.put(Helpers.staticString("root"), root);
        response.put(Helpers.staticString("result"), result);

        return response;
    }
}
