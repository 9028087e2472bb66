/*
 * Describes a request whose body is a JSON object holding an invite code and a template, sent to
 * the task/notify_agent path.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

class NotifyAgentRequest extends BaseRequest
{
    public NotifyAgentRequest(String code, String template) {
        inviteCode = code;
        this.template = template;
    }

    @Override
    public String post()
    {
        GPrimitive data = new Primitive(2);
        // Both values come straight from the constructor and are stored under fixed static-string
        // keys.
        data.put(Helpers.staticString("invite_code"), inviteCode);
        data.put(Helpers.staticString("template"), template);
        return JsonSerializer.toString(data);
    }

    @Override
    public boolean url(StringBuilder url)
    {
        // Build the url
        url.append("task/notify_agent");
        return false;
    }

    @Override
    public int methodType()
    {
        return 2;
    }

    private String inviteCode;
    private String template;
}
