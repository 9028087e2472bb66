/*
 * Drives the library's server post against an in-process com.sun HttpServer on a free loopback
 * port. setUp starts the listener, and startSignedIn creates and starts BrirotoImpl, then polls
 * until its auth state reaches 3. Each test then invokes endpoints and checks what answer logged.
 * answer records every request in _seen and picks a reply by path, with cards/ replies scripted
 * through _cardAnswers; count and last read that log. Completions run on the Robolectric main
 * looper, so await and settle idle it between short sleeps, and the retry test moves the looper
 * clock with idleFor to reach back-off deadlines.
 */
package com.briroto.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.briroto.android.core.GPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Requests posted through the server post and the job queue, against a local HTTP listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerPostJobTest
{
    /** One request as the listener saw it: "METHOD /path?query", bearer header and body. */
    static class Seen
    {
        /**
         * line holds the method and the full request URI, query included; auth stays null when no
         * Authorization header was sent.
         */
        String line, auth, body;
    }

    /**
     * Bound to port 0, so startSignedIn reads the chosen port back to build the base URL.
     */
    private HttpServer _server;
    /**
     * Copy-on-write because the listener's handler thread appends while the test thread iterates
     * in count and last.
     */
    private final List<Seen> _seen = new CopyOnWriteArrayList<Seen>();
    /** Answers for cards/ requests, taken in turn (code, body); the last one repeats. */
    private final List<Object[]> _cardAnswers = new CopyOnWriteArrayList<Object[]>();
    /**
     * Null until startSignedIn runs; tearDown stops it only when it was set.
     */
    private BrirotoImpl _briroto;

    @Before
    public void setUp() throws Exception
    {
        // Port 0 lets the OS pick any free port, and backlog 0 takes the system default.
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A single root context routes every path, whatever its depth, to answer.
        _server.createContext("/", this::answer);
        _server.start();
    }

    @After
    public void tearDown()
    {
        if (null != _briroto)
        {
            // The library is stopped before the listener, which stop(0) then closes without
            // waiting for exchanges in progress.
            _briroto.stop();
        }
        _server.stop(0);
    }

    private void answer(HttpExchange exchange) throws java.io.IOException
    {
        Seen seen = new Seen();
        // getRequestURI keeps the query, so the log reads e.g. "POST
        // /account/create?api_key=key5", and the first test compares that string whole.
        seen.line = exchange.getRequestMethod() + " " + exchange.getRequestURI();
        seen.auth = exchange.getRequestHeaders().getFirst("Authorization");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The body is drained completely before replying, and try-with-resources closes the
        // request stream.
        try (InputStream in = exchange.getRequestBody())
        {
            in.transferTo(body);
        }
        seen.body = body.toString(StandardCharsets.UTF_8);
        _seen.add(seen);

        // Routing looks only at the path, so query parameters never change which reply is chosen.
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        // Default envelope for every path without its own reply, including cards/ while nothing is
        // scripted.
        String reply = "{\"result\":\"ok\",\"response\":{}}";
        if (path.equals("/account/create"))
        {
            reply = "{\"result\":\"ok\",\"response\":{\"id\":\"u1\",\"password\":\"pw1\"}}";
        }
        else if (path.equals("/account/login"))
        {
            // The token suffix is the number of logins logged so far, this one included because it
            // was added above: the first login gets "tok1", the second "tok2", which the tests
            // expect in bearer headers.
            reply = "{\"result\":\"ok\",\"response\":{\"access_token\":\"tok" + count("POST /account/login") + "\",\"expires_in\":3600}}";
        }
        else if (path.startsWith("/cards/") && !_cardAnswers.isEmpty())
        {
            // With more than one entry the queue is consumed from the front; the last entry is
            // then served again on every later cards/ request, so [503, 200] answers 503 once and
            // 200 from then on.
            Object[] next = (_cardAnswers.size() > 1) ? _cardAnswers.remove(0) : _cardAnswers.get(0);
            code = (Integer)next[0];
            reply = (String)next[1];
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        // The length passed is the exact UTF-8 byte count of the reply, not its character count.
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    /**
     * Polls for up to 10 s of wall time, idling the main looper each round so completions posted
     * there can run; the assertion fails the test once the deadline passes with the condition
     * still false.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle runs only tasks that are already due and does not advance the looper clock, so
            // delayed retries stay pending.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Lets the workers finish what they got and their completions run, without moving the clock. */
    private static void settle() throws InterruptedException
    {
        // 30 rounds of 10 ms give worker threads about 300 ms of wall time while due main-looper
        // tasks keep draining.
        for (int i = 0; i < 30; ++i)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Matches on the start of "METHOD /path?query", so "PUT /cards/" counts every card PUT
     * whatever the id or query.
     */
    private int count(String prefix)
    {
        int n = 0;
        for (Seen seen : _seen)
        {
            if (seen.line.startsWith(prefix))
            {
                ++n;
            }
        }
        return n;
    }

    /**
     * The scan keeps overwriting found, so it returns the latest match, or null when none matched.
     */
    private Seen last(String prefix)
    {
        Seen found = null;
        for (Seen seen : _seen)
        {
            if (seen.line.startsWith(prefix))
            {
                found = seen;
            }
        }
        return found;
    }

    /** Starts the library against the listener and waits until it is signed in. */
    private BrirotoImpl startSignedIn() throws InterruptedException
    {
        // Built from the port the listener actually bound.
        String base = "http://127.0.0.1:" + _server.getAddress().getPort() + "/";
        _briroto = (BrirotoImpl)LibFactory.createBriroto(RuntimeEnvironment.getApplication(), base, "key5", "t5");
        _briroto.start();
        // Auth state 3 is what this class treats as signed in, and await fails after 10 s if it
        // never gets there.
        await(() -> 3 == _briroto.getServerPost().getAuthState());
        return _briroto;
    }

    /** Records what a request's listener heard. */
    static class Heard implements BaseRequest.RequestListener
    {
        /**
         * Volatile so the polling thread sees the callback's write; null means neither callback
         * has run yet.
         */
        volatile String outcome;
        GPrimitive data;

        @Override
        public void requestSucceeded(BaseRequest request, GPrimitive data, GPrimitive meta)
        {
            // data is assigned before the volatile outcome, so a poll that sees outcome set also
            // sees data.
            this.data = data;
            outcome = "ok";
        }

        @Override
        public void requestFailed(BaseRequest request, String error)
        {
            // The server's error text is kept after a "failed:" prefix, so tests compare it whole,
            // e.g. "failed:not_found".
            outcome = "failed:" + error;
        }
    }

    /**
     * Renames card c1 to "Trip"; the first test expects the request as PUT /cards/c1?activity=true
     * with body {"name":"Trip"}.
     */
    private CardRenameRequest rename(Heard heard)
    {
        GCardPrivate card = LibFactory.createCard();
        card.setId("c1");
        return new CardRenameRequest(heard, card, "Trip");
    }

    @Test
    public void signsInThenPostsWithTheBearerTokenAndTheAnswerReachesTheListener() throws Exception
    {
        startSignedIn();
        assertEquals("POST /account/create?api_key=key5", last("POST /account/create").line);
        Seen login = last("POST /account/login");
        assertTrue(login.body, login.body.contains("\"username\":\"u1\"") && login.body.contains("\"password\":\"pw1\""));
        // The login request carries no bearer header of its own.
        assertNull(login.auth);

        _cardAnswers.add(new Object[] {200, "{\"result\":\"ok\",\"response\":{\"name\":\"Trip\",\"time\":5}}"});
        Heard heard = new Heard();
        _briroto.getServerPost().invokeEndpoint(rename(heard), true);
        await(() -> null != heard.outcome);

        Seen put = last("PUT /cards/");
        assertEquals("PUT /cards/c1?activity=true", put.line);
        // The token came from the first login, so it ends in 1.
        assertEquals("Bearer tok1", put.auth);
        assertEquals("{\"name\":\"Trip\"}", put.body);
        assertEquals("ok", heard.outcome);
        assertEquals("Trip", heard.data.getString("name"));
    }

    @Test
    public void failingAnswersReachTheFailurePathOrAreRetriedAfterTheBackOff() throws Exception
    {
        startSignedIn();

        // A client error with the failure envelope is an answer: the listener hears the server's code
        _cardAnswers.add(new Object[] {404, "{\"result\":\"failure\",\"response\":{\"error\":\"not_found\"}}"});
        Heard refused = new Heard();
        _briroto.getServerPost().invokeEndpoint(rename(refused), true);
        await(() -> null != refused.outcome);
        assertEquals("failed:not_found", refused.outcome);
        // The 404 reached the listener from its first attempt, and no second PUT was made.
        assertEquals(1, count("PUT /cards/"));

        // A server error is not answered to the listener but retried, only after the maxed back-off (30 s at least)
        _cardAnswers.clear();
        _cardAnswers.add(new Object[] {503, "{\"result\":\"failure\",\"response\":{\"error\":\"busy\"}}"});
        _cardAnswers.add(new Object[] {200, "{\"result\":\"ok\",\"response\":{}}"});
        Heard retried = new Heard();
        _briroto.getServerPost().invokeEndpoint(rename(retried), true);
        // Two PUTs so far: the earlier 404 and the first 503 attempt.
        await(() -> 2 == count("PUT /cards/"));
        settle();
        // 29 s of looper time stays under the 30 s minimum of the capped back-off asserted in the
        // last test, so no retry may go out yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        settle();
        assertEquals(2, count("PUT /cards/"));
        assertNull(retried.outcome);
        // Another 62 s makes 91 s in all, beyond the 90 s upper bound of the capped back-off, so
        // the retry must be due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        await(() -> null != retried.outcome);
        assertEquals("ok", retried.outcome);
        assertEquals(3, count("PUT /cards/"));

        // A refused token is dropped, the library signs in again and the retry carries the new token
        _cardAnswers.add(0, new Object[] {401, "{\"result\":\"failure\",\"response\":{\"error\":\"unauthorized\"}}"});
        // The 401 was inserted at the front, so it is served once and the remaining 200 repeats
        // for the retry.
        Heard reauth = new Heard();
        _briroto.getServerPost().invokeEndpoint(rename(reauth), true);
        await(() -> 3 == _briroto.getServerPost().getAuthState() && 2 == count("POST /account/login"));
        // The second login's counter gives "tok2".
        assertEquals("tok2", _briroto.getServerPost().getAccessToken());
        // 91 s again passes the largest back-off the policy may return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        await(() -> null != reauth.outcome);
        assertEquals("Bearer tok2", last("PUT /cards/").auth);
    }

    @Test
    public void backOffGrowsFromTheInitialIntervalUpToTheCapAndResets()
    {
        GBackOffPolicy policy = LibFactory.createExponentialBackOff();
        int first = policy.getNextBackOffMillis();
        // The bounds are 1000 ms ±50%.
        assertTrue("" + first, first >= 500 && first <= 1500);
        int second = policy.getNextBackOffMillis();
        // The bounds are 1500 ms ±50%, 1.5 times the first interval.
        assertTrue("" + second, second >= 750 && second <= 2250);
        // Twenty more calls take the interval past its cap, so the next value must lie within
        // 60000 ms ±50%, that is 30000 to 90000.
        for (int i = 0; i < 20; ++i)
        {
            policy.getNextBackOffMillis();
        }
        int capped = policy.getNextBackOffMillis();
        assertTrue("" + capped, capped >= 30000 && capped <= 90000);
        // With the back-off maxed the connect timeout reads 28000; reset brings it back to 3000
        // and restarts the interval from the first range.
        assertEquals(28000, policy.getOsConnectTimeout());
        policy.reset();
        assertEquals(3000, policy.getOsConnectTimeout());
        first = policy.getNextBackOffMillis();
        assertTrue("" + first, first >= 500 && first <= 1500);
    }
}
