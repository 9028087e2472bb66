package com.briroto.android.lib;

import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * Predefined messages offered when sending a ticket, in the order the user set, persisted in
 * "default_messages_v2".
 */
class DefaultMessagesManagerImpl extends MessagesManagerImpl implements GDefaultMessagesManager
{
    @Override
    protected String fileName()
    {
        return Helpers.staticString("default_messages_v2");
    }

    /**
     * Appends the message unless it is already in the list.
     */
    @Override
    public void addMessage(String message)
    {
        GVector<String> list = messages();
        // Empty messages, duplicates and additions once the list holds MAX_MESSAGES are dropped
        // without saving.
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
        // An empty replacement is refused like a missing old message. Unlike addMessage,
        // newMessage is not checked for duplicates.
        if ((index < 0) || Helpers.isEmpty(newMessage))
        {
            return false;
        }
        // setElementAt keeps the position, so the user's order stays intact.
        list.setElementAt(newMessage, index);
        save();
        return true;
    }
}
