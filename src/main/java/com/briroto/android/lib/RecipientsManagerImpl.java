/*
 * Keeps the list in memory and writes it whole after each add. start opens storage and loads;
 * addRecipient drops duplicates, prepends, trims to MAX_RECIPIENTS and saves; stop closes storage.
 * A list changed after stop is not written.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GInvite;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * Recently used recipients (type, name, address), most recent first, persisted in
 * "recipients_v2". A recipient already listed moves to the front.
 */
class RecipientsManagerImpl implements GRecipientsManager
{
    private static final int MAX_RECIPIENTS = 50;

    private Storage _storage = new Storage();
    private GBrirotoPrivate _briroto;
    private GVector<GInvite> _recipients = new GVector<GInvite>();

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        _briroto = briroto;
        _storage.open(briroto.getContextHolder(), briroto.getPrefix(), null, Helpers.staticString("recipients_v2"));
        load();
    }

    @Override
    public void stop()
    {
        _storage.stop();
        _briroto = null;
    }

    @Override
    public void addRecipient(GInvite invite)
    {
        if ((null == invite) || Helpers.isEmpty(invite.getAddress()))
        {
            return;
        }
        // Walks backwards so a removal does not shift entries not yet checked. A match is the same
        // type and address, and the name is ignored. Example: [A, B, C] with B added again becomes
        // [B, A, C].
        for (int i = _recipients.size() - 1; i >= 0; --i)
        {
            GInvite known = _recipients.elementAt(i);
            if ((known.getType() == invite.getType()) && Helpers.safeEquals(known.getAddress(), invite.getAddress()))
            {
                _recipients.removeElementAt(i);
            }
        }
        // A fresh invite built from type, name and address is stored, not the one passed in.
        _recipients.insertElementAt(LibFactory.createInvite(invite.getType(), invite.getName(), invite.getAddress()), 0);
        while (_recipients.size() > MAX_RECIPIENTS)
        {
            _recipients.removeElementAt(_recipients.size() - 1);
        }
        save();
    }

    @Override
    public GArray<GInvite> getRecipients()
    {
        // Returns the live vector, so it reflects later adds.
        return _recipients;
    }

    private void save()
    {
        // _briroto is null before start and after stop, and then nothing is written.
        if (null == _briroto)
        {
            return;
        }
        GPrimitive list = new Primitive(1);
        for (GInvite invite : _recipients)
        {
            GPrimitive item = new Primitive(2);
            item.put(Helpers.staticString("type"), invite.getType());
            item.put(Helpers.staticString("address"), invite.getAddress());
            if (null != invite.getName())
            {
                item.put(Helpers.staticString("name"), invite.getName());
            }
            list.put(item);
        }
        GPrimitive root = new Primitive(2);
        root.put(Helpers.staticString("rcpts"), list);
        _storage.save(root);
    }

    private void load()
    {
        // Each load replaces the list; a missing root or "rcpts" leaves it empty.
        _recipients.removeAllElements();
        GPrimitive root = _storage.load();
        GPrimitive list = (null == root) ? null : root.get(Helpers.staticString("rcpts"));
        int count = (null == list) ? 0 : list.size();
        for (int i = 0; i < count; ++i)
        {
            GPrimitive item = list.get(i);
            // The stored type comes back as a long and is narrowed to int, matching what save
            // wrote from getType.
            _recipients.addElement(LibFactory.createInvite((int)item.getLong(Helpers.staticString("type")),
                item.getString(Helpers.staticString("name")), item.getString(Helpers.staticString("address"))));
        }
    }
}
