/*
 * Settings problems that stop trigger before execute; reported through onOperationFailed.
 */
package com.briroto.android.briroto.ticket.operation;

public enum SettingsError
{
    GPS_DISABLED,
    NO_NICKNAME,
    LOC_SHARING_DISABLED,
    LOC_SERVICES_DISABLED
}
