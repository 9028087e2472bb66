package com.briroto.android.lib;

import com.briroto.android.api.GServerError;
import com.briroto.android.hal.Helpers;

/**
 * Holds one linked account. Its int fields start at 0, which merge() treats as "not set".
 */
class LinkedAccountImpl implements GLinkedAccountPrivate
{
    /**
     * Constructor
     *
     * @param type  Type of account
     */
    public LinkedAccountImpl(String type)
    {
        this.type   = type;
        state       = 0;
        status      = 0;
        login       = 0;
    }

    /**
     * @see GLinkedAccountPrivate#merge(GLinkedAccountPrivate)
     */
    @Override
    public void merge(GLinkedAccountPrivate source)
    {
        // Do not merge unmatching data
        if (false == Helpers.safeEquals(type, source.getType()))
        {
            return;
        }

        // Update state if set
        int state = source.getState();
        if(0 != state)
        {
            this.state = state;
        }

        // Update status
        int status = source.getStatus();
        if(0 != status)
        {
            this.status = status;
        }

        // Update user ID if set
        String id = source.getId();
        if(null != id)
        {
            this.id = id;
        }

        // Update user name
        String userName = source.getUserName();
        if(null != userName)
        {
            this.userName = userName;
        }

        // Update display name if set
        String displayName = source.getDisplayName();
        if(null != displayName)
        {
            this.displayName = displayName;
        }

        // Update login
        int login = source.getLogin();
        if(0 != login)
        {
            this.login = login;
        }

        // Update error
        GServerError error = source.getError();
        if(null != error)
        {
            this.error = error;
        }
    }

    /**
     * @see GAccount#getState()
     */
    @Override
    public int getState()
    {
        return state;
    }

    /**
     * @see GAccount#getStatus()
     */
    @Override
    public int getStatus()
    {
        return status;
    }

    /**
     * @see GAccount#getId()
     */
    @Override
    public String getId()
    {
        return id;
    }

    /**
     * @see GAccount#getType()
     */
    @Override
    public String getType()
    {
        return type;
    }

    /**
     * @see GAccount#getUserName()
     */
    @Override
    public String getUserName()
    {
        return userName;
    }

    /**
     * @see GAccount#getDisplayName()
     */
    @Override
    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * @see GAccount#getLogin()
     */
    @Override
    public int getLogin()
    {
        return login;
    }

    /**
     * @see GAccount#getError()
     */
    @Override
    public GServerError getError()
    {
        return error;
    }

    /**
     * @see GLinkedAccountPrivate#setState(int)
     */
    @Override
    public void setState(int state)
    {
        this.state = state;
    }

    /**
     * @see GLinkedAccountPrivate#setStatus(int)
     */
    @Override
    public void setStatus(int status)
    {
        this.status = status;
    }

    /**
     * @see GLinkedAccountPrivate#setId(java.lang.String)
     */
    @Override
    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * @see GLinkedAccountPrivate#setType(java.lang.String)
     */
    @Override
    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * @see GLinkedAccountPrivate#setUserName(java.lang.String)
     */
    @Override
    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    /**
     * @see GLinkedAccountPrivate#setDisplayName(java.lang.String)
     */
    @Override
    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    /**
     * @see GLinkedAccountPrivate#setLogin(int)
     */
    @Override
    public void setLogin(int login)
    {
        this.login = login;
    }

    /**
     * @see GLinkedAccountPrivate#setError(com.briroto.android.api.GServerError)
     */
    @Override
    public void setError(GServerError error)
    {
        this.error = error;
    }


    /** Current account state */
    private int state;

    /** Current account status */
    private int status;

    /** Unique User ID on the account */
    private String id;

    /** Account type */
    private String type;

    /** User userName on the account */
    private String userName;

    /** Display name on the account */
    private String displayName;

    /** Login value of the account */
    private int login;

    /** Optional error specific to this account */
    private GServerError error;
}
