/*
 * Receives the results of account creation and login, each failure carrying a numeric code and the
 * server error.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GServerError;
import com.briroto.android.core.GCommon;

/**
 * Outcome of account creation and login.
 */
interface GAccountListener extends GCommon
{
    void accountCreated(String userId, String token);
    /**
     * GAccountJob calls this with error code 2, and canRetry is false only for an
     * "invalid_argument" error.
     */
    void failedToCreate(boolean canRetry, int error, GServerError serverError);
    void loggedIn(String userId, long createdTime);
    void failedToLogin(int error, GServerError serverError);
}
