/*
 * Sends HTTP requests on a pool of five network threads and passes successful bodies to a separate
 * pool of two threads for parsing, all behind one lazily created shared instance. send queues a
 * RequestTask. That task waits for connectivity, opens the connection, retries after I/O failures,
 * and on a 200 buffers the whole body in memory before handing it to a ParseTask through
 * parseResponse. ParseTask gives the bytes to the request and then calls its listener. The Request
 * object carries the state shared across both pools: cancellation, retry count, timing, response
 * code and listener.
 */
package app.geo.core;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the two worker pools and the context used for connectivity checks; the constructor is
 * private, so instances come only from getInstance.
 */
public class RequestDispatcher extends NonCloneable implements CacheStore
{
    /**
     * Five core and five maximum threads over an unbounded queue, so at most five requests are on
     * the wire and further work waits in the queue instead of being rejected.
     */
    private ThreadPoolExecutor networkPool;
    /**
     * Two threads kept apart from the network pool, so slow parsing does not hold a connection
     * thread.
     */
    private ThreadPoolExecutor parsingPool;
    /**
     * Used only for connectivity checks; when it is null, isNetworkAvailable reports connected and
     * requests go out at once.
     */
    private Context context;
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built object to other
     * threads.
     */
    private volatile static RequestDispatcher instance;

    private RequestDispatcher(Context ctx)
    {
        context = ctx;
        networkPool = new ThreadPoolExecutor(5, 5, 5000L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory()
        {
            // Each factory has its own counter, so threads are named network-pool-1 up to
            // network-pool-5.
            private final AtomicInteger nextId = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r)
            {
                return new Thread(r, "network-pool-" + nextId.getAndIncrement());
            }
        });

        parsingPool = new ThreadPoolExecutor(2, 2, 5000L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory()
        {
            // Separate counter, giving parsing-pool-1 and parsing-pool-2.
            private final AtomicInteger nextId = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r)
            {
                return new Thread(r, "parsing-pool-" + nextId.getAndIncrement());
            }
        });
    }

    /**
     * The context of the first call is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static RequestDispatcher getInstance(Context ctx)
    {
        if (instance == null)
        {
            // The second null check under the lock stops two threads that both passed the first
            // check from each building an instance.
            synchronized (RequestDispatcher.class)
            {
                if (instance == null)
                {
                    instance = new RequestDispatcher(ctx);
                }
            }
        }
        return instance;
    }

    @Override
    public void send(Request request) throws RequestException
    {
        // Returns at once; the outcome reaches the caller through the request's response code and
        // listener.
        networkPool.execute(new RequestTask(request));
    }

    public void parseResponse(Request request, InputStream resultStream) throws RequestException
    {
        // Called from readResponse on a network thread with an in-memory stream, so parsing never
        // reads from the socket.
        parsingPool.execute(new ParseTask(request,resultStream));
    }

    private boolean isNetworkAvailable()
    {
        if (context != null)
        {
            return ClassRegistry.isNetworkConnected(context);
        }

        return true;
    }

    private static class ParseTask implements Runnable
    {
        private InputStream stream;
        private Request request;

        public ParseTask(Request request,InputStream is)
        {
            stream = is;
            this.request = request;
        }

        @Override
        public void run()
        {
            // With no listener set nothing happens: the data is not delivered and a cancelled
            // image task is not recycled.
            if (request.getListener() != null)
            {
                if (!request.isCancelled())
                {
                    request.onDataReceived(stream);
                    // The listener is read again after onDataReceived, so a listener replaced or
                    // cleared during parsing is respected.
                    ResponseCallback responseCallback = request.getListener();

                    if (responseCallback != null)
                    {
                        responseCallback.onResponse(request);
                    }
                }
                else if (request instanceof ImageDownloadTask)
                {
                    ((ImageDownloadTask) request).recycle();
                }
            }
        }
    }

    /**
     * Not static because it calls isNetworkAvailable and parseResponse on the dispatcher.
     */
    private class RequestTask implements Runnable
    {
        private Request request;

        public RequestTask(Request req)
        {
            request = req;
            // Only the masked query string is logged; a URL without a query logs null.
            if(AppLog.isDebugEnabled())
            AppLog.debug("REQUEST", req.getUrl().getQuery() == null ? null : maskCredentials(req.getUrl().getQuery()));
        }

        @Override
        public void run()
        {
            // -1 means no status received yet and keeps the retry loop running.
            int responseCode = -1;

            if (!request.isCancelled())
            {
                HttpURLConnection httpUrlConnection = null;
                int attempts = 0;

                // Set once before the loop, so the measured time includes every retry and
                // connectivity wait.
                request.setStartTime(System.currentTimeMillis());
                // Any received status, including 401 or 500, ends the loop; only a pass that ends
                // with the status still at -1 runs again, until 20 attempts or cancellation.
                while (responseCode == -1 && attempts < 20 && !request.isCancelled())
                {
                    try
                    {
                        // each wait for connectivity counts as an attempt
                        while (!isNetworkAvailable() && attempts < 20)
                        {
                            // wait needs this task's monitor. With the network down throughout, 20
                            // waits of up to 4 s each take about 80 s, then attempts becomes 21
                            // and one connection is still tried.
                            synchronized (this)
                            {
                                attempts++;
                                wait(4000L);
                            }
                        }

                        attempts++;
                        // The count includes connectivity waits, e.g. three waits followed by the
                        // first connect records 4.
                        request.setRetryCount(attempts);
                        httpUrlConnection = (HttpURLConnection) request.getUrl().openConnection();
                        // Only the connect timeout is set; reads use the connection default.
                        httpUrlConnection.setConnectTimeout(5000);
                        httpUrlConnection.setDoInput(true);

                        // With post data the method is POST; otherwise it stays at the default
                        // GET.
                        if (request.getPostData() != null)
                        {
                            httpUrlConnection.setRequestMethod("POST");

                            if (request.hasEmptyContentType())
                            {
                                httpUrlConnection.setRequestProperty("Content-type", "");
                            }
                            else
                            {
                                httpUrlConnection.setRequestProperty("Content-type", request.getContentType());
                            }

                            httpUrlConnection.setDoOutput(true);
                            // getOutputStream already opens the connection, so the connect call
                            // below has no further effect for POST.
                            httpUrlConnection.getOutputStream().write(request.getPostData());
                        }

                        httpUrlConnection.connect();
                        responseCode = httpUrlConnection.getResponseCode();
                        request.setResponseCode(responseCode);

                        if (responseCode > 0)
                        {
                            if (responseCode == HttpURLConnection.HTTP_OK)
                            {
                                // readResponse either queues parsing or calls the listener itself,
                                // so the finally block below skips the callback on 200.
                                request = readResponse(httpUrlConnection, request);
                            }
                            else if(responseCode==HttpURLConnection.HTTP_UNAUTHORIZED || responseCode==HttpURLConnection.HTTP_FORBIDDEN)
                            {
                                // For 401 and 403 the error body is logged; other non-200 codes
                                // reach the caller only through the response code.
                                Log.e("HERE",readErrorStream(httpUrlConnection));
                            }
                        }
                    }
                    catch (UnknownHostException e)
                    {
                        // Recorded as 404, but the status is still -1 here, so the loop tries
                        // again until attempts reaches 20.
                        request.setResponseCode(404);
                        Log.e(getClass().getName(), "UnknownHostException : while creating server connection. | " + e.getMessage() + " for URL: " + maskCredentials(request.getUrl().toString()));
                    }
                    catch (MalformedURLException e)
                    {
                        request.setResponseCode(404);
                        Log.e(getClass().getName(), "MalformedURLException : while creating server connection. | " + e.getMessage() + " for URL: " + maskCredentials(request.getUrl().toString()));
                    }
                    catch (IOException e)
                    {
                        // Recorded as 500 for the callback in the finally block.
                        request.setResponseCode(500);
                        Log.e(getClass().getName(), "IOException : while creating server connection. | " + e.getMessage() + " for URL: " + maskCredentials(request.getUrl().toString()));

                        if (attempts < 20)
                        {
                            // Resetting to -1 keeps the loop going; once attempts reaches 20 the
                            // loop condition ends it.
                            responseCode = -1;
                        }
                    }
                    catch (InterruptedException e)
                    {
                        // Thrown by wait, which clears the thread's interrupt flag; the status
                        // stays -1, so the loop continues.
                        request.setResponseCode(500);
                        Log.e(getClass().getName(), "Interrupted Exception: while creating server connection. | " + e.getMessage() + " for URL: " + maskCredentials(request.getUrl().toString()));
                    }
                    finally
                    {
                        if (responseCode != HttpURLConnection.HTTP_OK && request.getListener() != null && !request.isCancelled())
                        {
                            request.getListener().onResponse(request);
                        }

                        // Every pass that does not end in 200 reaches the callback here, so a
                        // request retried after an IOException notifies its callback once per
                        // failed attempt. On 200 the callback runs later, from ParseTask on the
                        // parsing pool, or from readResponse when the body read fails.
                        if (httpUrlConnection != null)
                        {
                            // Every pass disconnects, including on 200, because readResponse has
                            // already copied the body into memory; each retry opens a new
                            // connection.
                            httpUrlConnection.disconnect();
                        }
                    }
                }
            }

            // Drops the reference once the task has finished.
            request=null;
        }

        /**
         * Returns the request it was given; every path either queues parsing or calls the
         * listener.
         */
        private Request readResponse(HttpURLConnection connection, Request request)
        {
            InputStream serverResponseStream = null;

            try
            {
                serverResponseStream = connection.getInputStream();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[16384];
                int readLength;

                // Cancellation is checked before each 16 KB read, so a cancelled download stops
                // after at most one more chunk.
                while (!request.isCancelled() && (readLength = serverResponseStream.read(buffer, 0, buffer.length)) != -1)
                {
                    outputStream.write(buffer, 0, readLength);
                }

                // The end time is set even for a cancelled request.
                request.setEndTime(System.currentTimeMillis());

                if (!request.isCancelled())
                {
                    outputStream.flush();
                    // The whole body is held in memory; a 1 MB response takes 1 MB in the buffer
                    // plus the copy made by toByteArray.
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
                    parseResponse(request, inputStream);
                }
                else
                {
                    outputStream.close();
                    // A cancelled request still gets its listener called here on the network
                    // thread, whereas ParseTask skips the listener for cancelled requests.
                    ResponseCallback responseCallback = request.getListener();

                    if (responseCallback != null)
                    {
                        responseCallback.onResponse(request);
                    }
                }
            }
            catch (IOException e)
            {
                Log.e(getClass().getName(), "IOException : while parseing the response from server. | " + e.getMessage());
                // The network layer saw 200, but the listener receives 500 when the body read
                // fails.
                request.setResponseCode(500);
                ResponseCallback responseCallback = request.getListener();

                if (responseCallback != null)
                {
                    responseCallback.onResponse(request);
                }
            }
            finally
            {
                if (serverResponseStream != null)
                {
                    try
                    {
                        serverResponseStream.close();
                    }
                    catch (IOException e)
                    {
                        Log.e(RequestTask.class.getName(), "IOException : while closing input stream. | " + e.getMessage());
                        request.setResponseCode(500);
                    }
                }
            }

            return request;
        }

        // hides the app credentials before a URL is written to the log
        private String maskCredentials(String urlString)
        {
            // Example: "app_id=abc&x=1" becomes "app_id={APP_ID}&x=1"; each value is replaced up
            // to the next & or the end of the string.
            return urlString.replaceAll("app_id=[^&]*", "app_id={APP_ID}").replaceAll("app_code=[^&]*", "app_code={APP_CODE}");
        }

        private String readErrorStream(HttpURLConnection urlConnection)
        {
            StringBuilder errorMessage = new StringBuilder();
            InputStream in = null;
            try
            {
                in = urlConnection.getErrorStream();

                final ByteArrayOutputStream readBuffer = new ByteArrayOutputStream();
                final byte[] buf = new byte[16384];
                int count;

                // getErrorStream returns null when the server sent no error body; the
                // NullPointerException is then caught as a RuntimeException and gives the fixed
                // message.
                while ((count = in.read(buf, 0, buf.length)) != -1)
                {
                    readBuffer.write(buf, 0, count);
                }

                readBuffer.flush();
                // Decodes the collected bytes as UTF-8.
                errorMessage.append(readBuffer.toString(Charset.forName("UTF-8").toString()));
            }
            catch (RuntimeException exp)
            {
                errorMessage.append("RuntimeException : while opening error stream");
            }
            catch (Exception exp)
            {
                errorMessage.append("Exception : while opening error stream");
            }
            finally
            {
                if (in != null)
                {
                    try
                    {
                        in.close();
                    }
                    catch (Exception exp)
                    {
                        // A close failure replaces whatever was read with the close message.
                        errorMessage.delete(0, errorMessage.length());
                        errorMessage.append("Exception : while closing error stream");
                    }
                }
            }
            return errorMessage.toString();
        }
    }
}
