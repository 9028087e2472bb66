/*
 * Request that sets the password of a group, sent as a JSON body to a path built from the group's
 * code.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

class GroupPasswordRequest extends BaseApiRequest
{
    public GroupPasswordRequest(RequestListener listener, GGroupPrivate group, String password)
    {
        this.listener = listener;
        this.group = group;
        this.password = password;
    }

    @Override
    public int methodType()
    {
        return 2;
    }

    @Override
    public String post()
    {
        GPrimitive root = new Primitive(2);
        root.put(Helpers.staticString("password"), password);
        // The same value fills both fields, so the confirmation always matches the password.
        root.put(Helpers.staticString("confirm_password"), password);
        return JsonSerializer.toString(root);
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("tags/");
        // The path uses the group's code rather than an ID, giving tags/<code>/password.
        url.append(this.group.getCode());
        url.append("/password");
        return false;
    }

    private GGroupPrivate group;
    private String password;
}
