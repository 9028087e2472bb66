package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GContextHolder;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * Predefined messages offered when sending a ticket, in the order the user set, persisted in
 * "default_messages_v2".
 */
class DefaultMessagesManagerImpl implements GDefaultMessagesManager
{
    private static final int MAX_MESSAGES = 32;

    private Storage _storage = new Storage();
    private GVector<String> _messages;
    private GBriroto _briroto;

    @Override
    public void start(GBriroto briroto)
    {
        _briroto = briroto;
    }

    @Override
    public void stop()
    {
        _storage.stop();
        _briroto = null;
    }

    @Override
    public void load(GContextHolder contextHolder, String prefix)
    {
        _storage.open(contextHolder, prefix, null, Helpers.staticString("default_messages_v2"));
    }

    @Override
    public void save()
    {
        GPrimitive root = new Primitive(2);
        GPrimitive list = new Primitive(1);
        for (String message : messages())
        {
            list.put(message);
        }
        root.put(Helpers.staticString("msgs"), list);
        _storage.save(root);
    }

    /**
     * Appends the message unless it is already in the list.
     */
    @Override
    public void addMessage(String message)
    {
        GVector<String> list = messages();
        if (Helpers.isEmpty(message) || list.contains(message) || (list.size() >= MAX_MESSAGES))
        {
            return;
        }
        list.addElement(message);
        save();
    }

    /**
     * Replaces the first occurrence of the old message in place; false when it is not in the list.
     */
    @Override
    public boolean replaceMessage(String oldMessage, String newMessage)
    {
        GVector<String> list = messages();
        int index = list.indexOf(oldMessage);
        if ((index < 0) || Helpers.isEmpty(newMessage))
        {
            return false;
        }
        list.setElementAt(newMessage, index);
        save();
        return true;
    }

    @Override
    public boolean hasMessage(String message)
    {
        return messages().contains(message);
    }

    @Override
    public void removeMessage(int index)
    {
        GVector<String> list = messages();
        if ((index < 0) || (index >= list.size()))
        {
            return;
        }
        list.removeElementAt(index);
        save();
    }

    @Override
    public GArray<String> getMessages()
    {
        return messages();
    }

    @Override
    public void replaceMessages(GArray<String> messages)
    {
        GVector<String> list = messages();
        list.removeAllElements();
        if (null != messages)
        {
            for (String message : messages)
            {
                if (!Helpers.isEmpty(message) && !list.contains(message))
                {
                    list.addElement(message);
                }
            }
        }
        save();
    }

    private GVector<String> messages()
    {
        if (null == _messages)
        {
            _messages = new GVector<String>();
            GPrimitive root = _storage.load();
            GPrimitive list = (null == root) ? null : root.get(Helpers.staticString("msgs"));
            if (null != list)
            {
                int count = list.size();
                for (int i = 0; i < count; ++i)
                {
                    _messages.addElement(list.getString(i));
                }
            }
        }
        return _messages;
    }
}
