/*
 * Mutable linked account with getters and setters for id, type, user and display names, numeric
 * state, status and login, and a server error.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GLinkedAccount;
import com.briroto.android.api.GServerError;

/**
 * Mutable side of a linked account.
 */
public interface GLinkedAccountPrivate extends GLinkedAccount
{
    String getId();
    String getType();
    String getUserName();
    String getDisplayName();
    /**
     * State, status and login are separate int values, each with its own setter.
     */
    int getState();
    int getStatus();
    int getLogin();
    GServerError getError();
    void setId(String id);
    void setType(String type);
    void setUserName(String userName);
    void setDisplayName(String displayName);
    void setState(int state);
    void setStatus(int status);
    void setLogin(int login);
    void setError(GServerError error);
    /**
     * Takes another private account as the source of the merge.
     */
    void merge(GLinkedAccountPrivate source);
}
