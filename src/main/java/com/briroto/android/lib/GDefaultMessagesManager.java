package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GContextHolder;

/**
 * The GDefaultMessagesManager manages the contents of the default messages.
 * It contains the logic to store, replace, and manage the contents of default messages.
 */
public interface GDefaultMessagesManager extends GCommon
{
    /**
     * Returns the default messages available for the user/installation.
     * 
     * @return An array of default message strings
     */
    public GArray<String> getMessages();
    
    /**
     * Replaces a single default message with another
     * 
     * @param oldMessage
     *      message to replace
     * @param newMessage
     *      new message
     * @return 
     *      Returns true if the message was replaced, or false if the oldMessage could not be found.
     */
    public boolean replaceMessage(String oldMessage, String newMessage);
    
    /**
     * Replaces all default messages.
     * 
     * @param messages
     *      Array of strings to use as the default messages.
     */
    public void replaceMessages(GArray<String> messages);
    
    /**
     * Removes the message at the desired index
     * 
     * @param index
     *      Index of the message to remove.
     */
    public void removeMessage(int index);
    
    /**
     * Adds a message to the end of the default messages.
     * 
     * @param message
     *      Text for the new message.
     */
    public void addMessage(String message);
    
    /**
     * Checks for the existence of a default message.
     * 
     * @param message
     *      text of the message to find
     * @return 
     *      True if the param matches a default message
     */
    public boolean hasMessage(String message);
    
    /**
     * Start the messages manager.
     */
    public void start(GBriroto briroto);
    
    /**
     * Stop the messages manager.
     */
    public void stop();
    
    /**
     * Loads a set of default messages into storage.
     */
    public void load(GContextHolder context, String appName);
    
    /**
     * Saves the default messages contained in memory to persistent storage.
     */
    public void save();
}
