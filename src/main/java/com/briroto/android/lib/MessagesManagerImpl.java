/*
 * Keeps message strings newest first and writes them to a Storage file as a list under msgs. load
 * opens the store and drops the cached list, so the next access reads it from the file. Each add,
 * remove or replace saves the whole list at once. addMessage caps the list at MAX_MESSAGES. stop
 * closes the storage and clears the library reference.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GContextHolder;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * The user's recent ticket messages, most recent first, persisted in "messages_v2".
 */
class MessagesManagerImpl implements GMessagesManager
{
    protected static final int MAX_MESSAGES = 32;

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
        _storage.open(contextHolder, prefix, null, fileName());
        // Clearing the cache makes the next access reload from the newly opened store.
        _messages = null;
    }

    @Override
    public void save()
    {
        GPrimitive root = new Primitive(2);
        // A type-1 primitive holds the strings in order, and the type-2 root keys it as msgs.
        GPrimitive list = new Primitive(1);
        for (String message : messages())
        {
            list.put(message);
        }
        root.put(Helpers.staticString("msgs"), list);
        _storage.save(root);
    }

    /**
     * A message already in the list moves to the front instead of being added twice.
     */
    @Override
    public void addMessage(String message)
    {
        if (Helpers.isEmpty(message))
        {
            return;
        }
        GVector<String> list = messages();
        // Removing the message first moves an existing one to the front. Example: [b, a] plus a
        // gives [a, b]. With 32 messages already held, a new one pushes out the last and oldest.
        list.removeElement(message);
        list.insertElementAt(message, 0);
        while (list.size() > MAX_MESSAGES)
        {
            list.removeElementAt(list.size() - 1);
        }
        save();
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
        // An out-of-range index changes nothing and saves nothing.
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
        // The input is copied first, so passing the very list that getMessages returned still
        // works after removeAllElements empties it.
        GVector<String> source = new GVector<String>();
        if (null != messages)
        {
            for (String message : messages)
            {
                source.addElement(message);
            }
        }
        list.removeAllElements();
        for (String message : source)
        {
            // Empty strings and duplicates are skipped while the given order is kept. The length
            // is not capped here.
            if (!Helpers.isEmpty(message) && !list.contains(message))
            {
                list.addElement(message);
            }
        }
        save();
    }

    /**
     * The store's name.
     */
    protected String fileName()
    {
        // load opens the file under this name, so a subclass overriding it reads and writes a
        // different store.
        return Helpers.staticString("messages_v2");
    }

    protected GVector<String> messages()
    {
        // Loaded lazily on the first access after construction or after load.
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
                    // Entries are read in stored order, which is newest first as save wrote them.
                    _messages.addElement(list.getString(i));
                }
            }
        }
        return _messages;
    }
}
