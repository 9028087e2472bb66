package com.briroto.android.briroto.partners.bosch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bosch.myspin.serversdk.MySpinServerSDK;
import com.briroto.android.briroto.automode.AutoMainActivity;
import com.briroto.android.briroto.automode.service.RpcMessenger;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.lib.json.JsonSerializer;
import com.briroto.android.rpc.GConnection;
import com.briroto.android.rpc.GMessageGateway;
import com.briroto.android.rpc.GRpcComponent;
import com.briroto.android.rpc.MessageTrack;
import com.briroto.android.rpc.RpcFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The car screen shows the app while the head unit sends its position as NMEA: the locations go to
 * the phone app in batches of three as consumer_location_data.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadUnitNmeaBatchTest
{
    /** Keeps what the RPC consumer sends instead of handing it to the phone app. */
    private static final class CapturingGateway implements GMessageGateway
    {
        final List<GPrimitive> sent = new ArrayList<GPrimitive>();

        /**
         * Both send forms are stored as primitives so a test reads one list, in send order.
         */
        public void sendData(GConnection connection, GPrimitive data) { sent.add(data); }

        public void sendData(GConnection connection, String data) { sent.add(JsonSerializer.toPrimitive(data)); }

        public void disconnect(GConnection connection) { }
    }

    private GRpcComponent consumer;
    private GConnection connection;

    @Before
    public void startCarScreen()
    {
        // sharedInstance is process-wide, so state from an earlier test would carry over without
        // this reset.
        MySpinServerSDK.reset();
        // no phone app and no DrabeFen service on this device: the app's own binds are refused
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(RpcMessenger.PROVIDER_SERVICE);
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.drabefen.android.service.BIND");
        // With both binds refused, the consumer has no phone app. The test connects its own
        // gateway to it.
        Robolectric.buildActivity(AutoMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopCarScreen()
    {
        // forget this test's car screen: the head unit drops its listeners
        MySpinServerSDK.reset();
        if (consumer != null)
        {
            consumer.disconnected(connection);
            // The consumer is a singleton, so its gateway goes back to RpcMessenger for later
            // tests.
            consumer.attachGateway(RpcMessenger.instance());
        }
    }

    @Test
    public void headUnitNmeaIsSentToPhoneInBatchesOfThree()
    {
        CapturingGateway phone = connectPhone();

        MySpinServerSDK headUnit = MySpinServerSDK.sharedInstance();
        headUnit.connect();
        // 4807.038 N is 48° 7.038' = 48.1173°, and 01131.000 E is 11° 31' = 11.516667°.
        headUnit.sendNmea(nmea("GPRMC,101500,A,4807.038,N,01131.000,E,010.0,084.4,230394,,"));
        // a corrupted sentence and a fix without time of day are dropped
        headUnit.sendNmea(nmea("GPRMC,101501,A,4807.038,N,01131.000,E,010.0,084.4,230394,,").replace("4807", "4907"));
        headUnit.sendNmea(nmea("GPGGA,,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,"));
        // An RMC and a GGA joined by CRLF in one send, with the same time of day, make one
        // location. It takes its altitude, 545.4, from the GGA.
        headUnit.sendNmea(nmea("GPRMC,101502,A,4807.100,N,01131.100,E,010.0,084.4,230394,,")
                + "\r\n" + nmea("GPGGA,101502,4807.100,N,01131.100,E,1,08,0.9,545.4,M,46.9,M,,"));
        // Only two locations are held so far, and nothing is sent before the third.
        assertEquals(0, phone.sent.size());

        // a fix at 0,0 is not a real position, yet its time is still reported
        headUnit.sendNmea(nmea("GPRMC,101503,A,0000.000,N,00000.000,E,000.0,000.0,230394,,"));
        assertEquals(1, phone.sent.size());
        GPrimitive message = phone.sent.get(0);
        assertEquals("consumer_location_data", message.getString("method"));
        List<GLocation> batch = Collections.list(MessageTrack.decodeTrack(message.get("body").get("track")).getLocations().elements());
        assertEquals(3, batch.size());

        GLocation first = batch.get(0);
        // The times of day 101500, 101502 and 101503 give locations exactly 2000 and 1000 ms
        // apart.
        assertEquals(764417700000L, first.getTime());
        assertEquals(48.1173, first.getLatitude(), 1e-5);
        assertEquals(11.516667, first.getLongitude(), 1e-5);
        // 10.0 knots × 0.514444 = 5.14444 m/s.
        assertEquals(10.0 * 0.514444, first.getSpeed(), 1e-3);
        GLocation second = batch.get(1);
        assertEquals(764417702000L, second.getTime());
        assertEquals(545.4, second.getAltitude(), 1e-3);
        GLocation third = batch.get(2);
        assertEquals(764417703000L, third.getTime());
        // The 0,0 fix arrives as 0.0001, 0.0001 and still counts toward the batch.
        assertEquals(0.0001, third.getLatitude(), 1e-7);
        assertEquals(0.0001, third.getLongitude(), 1e-7);

        // the batch was emptied: the next location starts a new one
        headUnit.sendNmea(nmea("GPRMC,101504,A,4807.038,N,01131.000,E,010.0,084.4,230394,,"));
        // The fourth location is held in the new batch. Nothing more goes out until it has three.
        assertEquals(1, phone.sent.size());
    }

    /** Connects the RPC consumer the app uses to a phone app that accepts its session. */
    private CapturingGateway connectPhone()
    {
        CapturingGateway phone = new CapturingGateway();
        consumer = RpcMessenger.instance().getConsumer();
        consumer.attachGateway(phone);
        connection = RpcFactory.createConnection("auto", 200L);
        // The consumer sends its handshake on connect. The reply below completes it with "ok".
        consumer.connected(connection);
        consumer.dataReceived(connection, "{\"method\":\"session_response\",\"arguments\":{\"result\":\"ok\"}}");
        // Drops the handshake traffic, so the counts below see only location data.
        phone.sent.clear();
        return phone;
    }

    /** A sentence with its checksum. */
    private static String nmea(String body)
    {
        int checksum = 0;
        for (int i = 0; i < body.length(); i++)
        {
            // XOR of every character between '$' and '*'. It is printed as two uppercase hex
            // digits, so a change to the body after this breaks the match.
            checksum ^= body.charAt(i);
        }
        return String.format("$%s*%02X", body, checksum);
    }
}
