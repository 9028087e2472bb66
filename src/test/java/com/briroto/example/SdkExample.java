package com.briroto.example;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.server.BrirotoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The SDK in short: start it against a server (here the local stand-in), share a ticket with an
 * email invite and print what the server sent back. Run: mvn -B test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkExample
{
    @Test
    public void shareATicket() throws Exception
    {
        BrirotoServer server = new BrirotoServer();
        server.start();
        GBriroto briroto = BrirotoFactory.createBriroto(RuntimeEnvironment.getApplication(), server.getBaseUrl(), "example-key");
        try
        {
            // Start: the SDK creates its account on the server and signs in
            briroto.start();
            await(() -> null != briroto.getAccessToken());
            briroto.getConsentManager().grantConsent(BrirotoConstants.CONSENT_TYPE_SUBJECT(), 0);
            await(() -> briroto.getConsentManager().hasConsent());

            // Share the location for an hour with Bob, whom the server emails
            GTicket ticket = BrirotoFactory.createTicket(3600000L, "On my way home",
                BrirotoFactory.createPlace(47.3769, 8.5417, "Home"));
            GInvite invite = BrirotoFactory.createInvite(BrirotoConstants.INVITE_TYPE_EMAIL, "Bob", "bob@example.com");
            ticket.addInvite(invite);
            System.out.println("sendTicket: " + briroto.sendTicket(ticket));
            await(() -> null != invite.getCode());

            System.out.println("ticket " + ticket.getId() + " code " + ticket.getCode() + ", active "
                + ticket.isActive() + ", ends in " + (ticket.getExpireTime() - briroto.getTime()) / 60000 + " min");
            System.out.println("invite " + invite.getCode() + " " + invite.getUrl() + ", state " + invite.getState());
            for (BrirotoServer.Message message : server.getOutbox())
            {
                System.out.println("server sent to " + message.address + ": " + message.text);
            }
            assertNotNull(invite.getUrl());
        }
        finally
        {
            briroto.stop();
            shadowOf(Looper.getMainLooper()).idle();
            server.stop();
        }
    }

    /** The SDK answers on the main looper: run it until the condition holds (5 s at most). */
    private static void await(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && (System.currentTimeMillis() < end))
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }
}
