package com.briroto.android.remotedebug;

import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;

/**
 * Builds the nodes of the DOM tree the remote debugger shows for a Briroto instance. Element
 * attributes are flat [name, value, ...] lists written by EntityWriter in string-key mode.
 */
class DomNodeFactory {
    /**
     * nodeType 1 is the element node type of the DOM standard.
     */
    private static final int ELEMENT_NODE = 1;

    /**
     * Node ids of built nodes; 0 is the document root set by the caller.
     */
    private static int _nextNodeId = 1;

    public static void setNodeId(GPrimitive _node, int _id) {
        // The cast stores the id through the long overload of put; nodeType and childNodeCount are
        // stored the same way.
        _node.put(Helpers.staticString("nodeId"), (long) _id);
    }

    public static void setNodeType(GPrimitive _node, int _type) {
        _node.put(Helpers.staticString("nodeType"), (long) _type);
    }

    public static void setNodeName(GPrimitive _node, String _name) {
        _node.put(Helpers.staticString("nodeName"), _name);
        // localName is nodeName lower-cased, so HEAD gives head; elements carry an empty
        // nodeValue.
        _node.put(Helpers.staticString("localName"), _name.toLowerCase());
        _node.put(Helpers.staticString("nodeValue"), Helpers.staticString(""));
    }

    public static void setChildren(GPrimitive _node, GPrimitive _children) {
        // The count is read from _children now; items put into it later are not counted.
        _node.put(Helpers.staticString("childNodeCount"), (long) _children.size());
        _node.put(Helpers.staticString("children"), _children);
    }

    /**
     * HEAD holds the instance settings (base url and api key) as attributes.
     */
    public static GPrimitive buildHeadNode(GBrirotoPrivate _briroto) {
        GPrimitive attributes = CoreFactory.createPrimitive(1);
        EntityWriter.putBrirotoSettings(_briroto, attributes, true);
        return buildElement(Helpers.staticString("HEAD"), attributes, CoreFactory.createPrimitive(1));
    }

    /**
     * BODY has one USER child per user known to the user manager.
     */
    public static GPrimitive buildBodyNode(GBrirotoPrivate _briroto) {
        GPrimitive children = CoreFactory.createPrimitive(1);
        GArray<GUser> users = _briroto.getUserManager().getUsers();
        // A null user list gives a BODY with no children and a childNodeCount of 0.
        int count = (null == users) ? 0 : users.length();
        for (int ii = 0; ii < count; ++ii) {
            GPrimitive attributes = CoreFactory.createPrimitive(1);
            EntityWriter.putUser(users.at(ii), attributes, true);
            children.put(buildElement(Helpers.staticString("USER"), attributes, CoreFactory.createPrimitive(1)));
        }
        return buildElement(Helpers.staticString("BODY"), CoreFactory.createPrimitive(1), children);
    }

    /**
     * HTML lists the tickets of the history manager, with their details when `_details` is set;
     * without `_tickets` it is an empty element.
     */
    public static GPrimitive buildHtmlNode(GBrirotoPrivate _briroto, boolean _tickets, boolean _details) {
        GPrimitive children = CoreFactory.createPrimitive(1);
        // The history manager is queried only when _tickets is set.
        if (_tickets) {
            GArray<GTicket> tickets = _briroto.getHistoryManager().getTickets();
            int count = (null == tickets) ? 0 : tickets.length();
            for (int ii = 0; ii < count; ++ii) {
                GPrimitive attributes = CoreFactory.createPrimitive(1);
                EntityWriter.putTicket(tickets.at(ii), attributes, _details, true);
                children.put(buildElement(Helpers.staticString("TICKET"), attributes, CoreFactory.createPrimitive(1)));
            }
        }
        return buildElement(Helpers.staticString("HTML"), CoreFactory.createPrimitive(1), children);
    }

    private static GPrimitive buildElement(String _name, GPrimitive _attributes, GPrimitive _children) {
        GPrimitive node = CoreFactory.createPrimitive(2);
        // Children are built before their parent, so they get lower ids: a first BODY with two
        // users has USER ids 1 and 2 and BODY id 3.
        setNodeId(node, nextNodeId());
        setNodeType(node, ELEMENT_NODE);
        setNodeName(node, _name);
        node.put(Helpers.staticString("attributes"), _attributes);
        setChildren(node, _children);
        return node;
    }

    /**
     * Synchronized so concurrent builds never share an id; the counter is never reset, so ids keep
     * rising across builds.
     */
    private static synchronized int nextNodeId() {
        return _nextNodeId++;
    }
}
