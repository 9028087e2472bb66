package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;

/**
 * Outcome of importing an account from an account provider.
 */
interface GAccountImportListener extends GCommon
{
    /**
     * The success forms differ only in the account data they hand over.
     */
    void accountImported(String id, String password, String legacyId);
    void accountImported(GPrimitive response);
    void accountImported(String userId, String token);
    void failedToImport(boolean canRetry, int error);
}
