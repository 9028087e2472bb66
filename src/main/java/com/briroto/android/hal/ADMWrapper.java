package com.briroto.android.hal;

import android.content.Context;

import com.briroto.android.lib.GBrirotoPrivate;

import java.lang.reflect.Method;

/**
 * Amazon Device Messaging registration, reached by reflection. An id already issued is
 * registered at once; otherwise registration is started and the id arrives later through the
 * app's ADM message handler, which passes it to registrationReceived.
 */
public class ADMWrapper
{
    public static final String PUSH_TYPE = "kindleadm";

    public void register(Context context)
    {
        try
        {
            // Reflection keeps the ADM library optional. On devices without it the lookup throws
            // and register does nothing.
            Class<?> admClass = Class.forName("com.amazon.device.messaging.ADM");
            Object adm = admClass.getConstructor(Context.class).newInstance(context);
            Method isSupported = admClass.getMethod("isSupported");
            // Comparing with Boolean.TRUE also treats a null result as unsupported.
            if (!Boolean.TRUE.equals(isSupported.invoke(adm)))
            {
                return;
            }

            String id = (String)admClass.getMethod("getRegistrationId").invoke(adm);
            if (Helpers.isEmpty(id))
            {
                admClass.getMethod("startRegister").invoke(adm);
            }
            else
            {
                registrationReceived(id);
            }
        }
        catch (Throwable t)
        {
            // ADM is not available on this device.
        }
    }

    public static void registrationReceived(String id)
    {
        GBrirotoPrivate briroto = BrirotoService._briroto;
        // An id that arrives before a Briroto instance is started is dropped, not kept. An empty
        // id is ignored.
        if ((null != briroto) && !Helpers.isEmpty(id))
        {
            briroto.registerDeviceToken(PUSH_TYPE, id);
        }
    }
}
