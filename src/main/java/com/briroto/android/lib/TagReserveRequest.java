/*
 * Reserves a tag name by posting to "tags/reserve" a JSON object that holds the name and, when one
 * is given, a password.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

class TagReserveRequest extends BaseRequest {
    private String name;
    private String password;

    public TagReserveRequest(RequestListener l, String name, String password) {
        this.listener = l;
        this.name = name;
        this.password = password;
    }

    @Override
    public String post() {
        GPrimitive json = new Primitive(2);
        json.put(Helpers.staticString("name"), name);
        // A null password leaves the key out entirely, so the body then holds only the name.
        if (password != null) {
            json.put(Helpers.staticString("password"), password);
        }
        return JsonSerializer.toString(json);
    }

    @Override
    public boolean url(StringBuilder url) {
        url.append("tags/reserve");
        return false;
    }

    @Override
    public int methodType() {
        return 2;
    }
}
