/*
 * Sends a consent block for the current user to "users/self/consent" with method type 2, and the
 * body is the consent primitive serialized to JSON.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.lib.json.JsonSerializer;

class ConsentRequest extends BaseRequest {
    // Arguments
    private GPrimitive consent;

    public ConsentRequest(RequestListener l, GPrimitive consent) {
        this.listener = l;
        this.consent = consent;
    }

    @Override
    public String post() {
        return JsonSerializer.toString(consent);
    }

    @Override
    public boolean url(StringBuilder url) {
        url.append("users/self/consent");
        return false;
    }

    @Override
    public int methodType() {
        return 2;
    }
}
