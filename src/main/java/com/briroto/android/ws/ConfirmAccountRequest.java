/*
 * Runs a client websocket: open() starts one daemon reader thread that checks the URL, connects
 * over TCP or TLS, performs the RFC 6455 opening handshake, then reads frames until the connection
 * ends. A single _state, guarded by this object's lock, only moves forward from idle through
 * connecting, open and closing to closed, so an instance serves one connection and connected,
 * failed and disconnected are each reported at most once. Writes from send(), close() and the
 * reader all pass through writeFrame. Listener calls are posted to the state or data handler, or
 * run on the reader thread when that handler is null.
 */
package com.briroto.android.ws;

import com.briroto.android.core.GHandler;
import com.briroto.android.hal.ByteVector;
import com.briroto.android.hal.GByteVector;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * RFC6455 client websocket over a plain java.net.Socket (ws://) or an SSL socket (wss://), framed
 * with WebSocketParser. One reader thread per open() does the connect, the handshake and the
 * frame reading.
 */
class ConfirmAccountRequest implements GWebSocket
{
    /**
     * Fixed GUID that RFC 6455 appends to the client key before hashing; acceptKey uses it to
     * compute the accept value the server must return.
     */
    private static final String ACCEPT_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    /**
     * Milliseconds socket.connect may block; close() during that wait can still close the socket
     * because it is published before connect starts.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    /**
     * Milliseconds close() waits for the peer's close frame before dropping the socket itself.
     */
    private static final int CLOSE_TIMEOUT = 5000;
    /**
     * Byte cap on the handshake response header; a longer header makes readHandshake return null,
     * which is reported as ERROR_HANDSHAKE.
     */
    private static final int MAX_HANDSHAKE = 16384;

    /** Error codes passed to failed(): the close codes of RFC6455 where one fits. */
    public static final int ERROR_URL = 1;
    /**
     * Reported for any exception thrown while still connecting, including a URL string that URI
     * cannot parse and I/O errors during the handshake.
     */
    public static final int ERROR_CONNECT = 1006;
    /**
     * Reported when the handshake response is missing, exceeds MAX_HANDSHAKE, or does not pass
     * checkHandshakeResponse.
     */
    public static final int ERROR_HANDSHAKE = 1002;

    private static final int STATE_IDLE = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_OPEN = 2;
    private static final int STATE_CLOSING = 3;
    private static final int STATE_CLOSED = 4;

    /**
     * Only an idle instance starts; any later call, even after the connection has closed, returns
     * without effect, so reconnecting needs a new instance.
     */
    @Override
    public void open(String url, GWebSocketListener listener)
    {
        synchronized (this)
        {
            if (STATE_IDLE != _state)
            {
                return;
            }
            _state = STATE_CONNECTING;
            _url = url;
            _listener = listener;
        }

        // The reader thread owns the whole connection lifetime; as a daemon it does not keep the
        // JVM running.
        Thread reader = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                runSocket();
            }
        }, "WebSocket");
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Read each time a state callback is posted; while it is null, those callbacks run directly on
     * the reader thread.
     */
    @Override
    public void setStateHandler(GHandler stateHandler)
    {
        _stateHandler = stateHandler;
    }

    @Override
    public void setDataHandler(GHandler dataHandler)
    {
        _dataHandler = dataHandler;
    }

    /**
     * Passed negated to stringEncode when a complete text message is decoded.
     */
    @Override
    public void validateUtf8(boolean flag)
    {
        _validateUtf8 = flag;
    }

    /**
     * Encodes the string as UTF-8 into one text frame; it is dropped silently unless the state is
     * open.
     */
    @Override
    public void send(String str)
    {
        if (null != str)
        {
            sendFrame(str.getBytes(StandardCharsets.UTF_8), WebSocketParser.OP_TEXT);
        }
    }

    @Override
    public void send(byte[] data)
    {
        if (null != data)
        {
            sendFrame(data, WebSocketParser.OP_BINARY);
        }
    }

    /**
     * Has an effect only while connecting or open; in every other state it returns at once.
     */
    @Override
    public void close()
    {
        Socket socket;
        synchronized (this)
        {
            if (STATE_CONNECTING == _state)
            {
                // Still connecting: drop the socket; the reader thread sees the state and ends quietly.
                _state = STATE_CLOSED;
                closeSocket(_socket);
                return;
            }
            if (STATE_OPEN != _state)
            {
                return;
            }
            // Set before the close frame is written so that sendFrame stops sending and a close
            // frame from the peer is not answered a second time.
            _state = STATE_CLOSING;
            socket = _socket;
        }

        // Start the closing handshake; the reader ends when the peer answers or the wait runs out.
        writeFrame(WebSocketParser.prepareFrame(WebSocketParser.prepareReasonCode(1000), WebSocketParser.OP_CLOSE));
        final Socket closing = socket;
        // The wait runs on its own thread so close() never blocks its caller.
        Thread timeout = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // An interrupt ends the wait early, and the socket is then closed at once.
                    Thread.sleep(CLOSE_TIMEOUT);
                }
                catch (InterruptedException e)
                {
                }
                // The peer did not answer the close in time; dropping the socket ends the reader.
                closeSocket(closing);
            }
        }, "WebSocketClose");
        timeout.setDaemon(true);
        timeout.start();
    }

    //========================================
    // Reader thread
    //========================================

    private void runSocket()
    {
        Socket socket = null;
        try
        {
            // A string URI rejects throws URISyntaxException, which the catch below reports as
            // ERROR_CONNECT.
            URI uri = new URI(_url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            // http and https are accepted as ws and wss; any other scheme, or a missing host, ends
            // with ERROR_URL before any socket is made.
            boolean secure = "wss".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
            if ((null == host) || (null == scheme) || (!secure && !"ws".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)))
            {
                reportFailure(ERROR_URL);
                return;
            }
            int port = uri.getPort();
            // URI gives -1 when no port is written, so the scheme default applies.
            if (port < 0)
            {
                port = secure ? 443 : 80;
            }
            String path = uri.getRawPath();
            if ((null == path) || (0 == path.length()))
            {
                path = "/";
            }
            if (null != uri.getRawQuery())
            {
                path = path + "?" + uri.getRawQuery();
            }
            boolean defaultPort = (secure && (443 == port)) || (!secure && (80 == port));
            String hostHeader = defaultPort ? host : (host + ":" + port);

            socket = secure ? SSLSocketFactory.getDefault().createSocket() : new Socket();
            if (secure)
            {
                // Setting endpoint identification to HTTPS makes the TLS handshake check the
                // server certificate against the host name.
                SSLParameters params = ((SSLSocket)socket).getSSLParameters();
                params.setEndpointIdentificationAlgorithm("HTTPS");
                ((SSLSocket)socket).setSSLParameters(params);
            }
            // The socket is published before the blocking connect so close() can shut it from
            // another thread; if close() already ran, the attempt ends here with no callback.
            synchronized (this)
            {
                _socket = socket;
                if (STATE_CONNECTING != _state)
                {
                    closeSocket(socket);
                    return;
                }
            }
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            // Disables Nagle's algorithm so that small frames are sent without delay.
            socket.setTcpNoDelay(true);
            // _out becomes non-null only after connect, so writeFrame ignores any frame until
            // then.
            _out = socket.getOutputStream();
            DataInputStream in = new DataInputStream(socket.getInputStream());

            // Opening handshake.
            byte[] secretBytes = WebSocketParser.generateSecret();
            // The base64 form of the secret is both sent in the request and passed to acceptKey to
            // check the reply.
            String secret = Base64.getEncoder().encodeToString(secretBytes);
            String origin = (secure ? "https://" : "http://") + hostHeader;
            _out.write(WebSocketParser.generateHandshake(path, hostHeader, origin, secret));
            _out.flush();

            // A null response, from end of stream or an oversized header, fails the same way as a
            // mismatched accept value.
            String response = readHandshake(in);
            if ((null == response) || !WebSocketParser.checkHandshakeResponse(response, acceptKey(secret)))
            {
                closeSocket(socket);
                reportFailure(ERROR_HANDSHAKE);
                return;
            }

            // close() may have run during the handshake; in that case the socket is dropped and
            // connected is never reported.
            synchronized (this)
            {
                if (STATE_CONNECTING != _state)
                {
                    closeSocket(socket);
                    return;
                }
                _state = STATE_OPEN;
            }
            // connected is posted before the first frame is read.
            postState(new Runnable()
            {
                @Override
                public void run()
                {
                    GWebSocketListener listener = _listener;
                    if (null != listener)
                    {
                        listener.connected(ConfirmAccountRequest.this);
                    }
                }
            });

            // Returns after a close frame or a protocol failure and throws when the stream ends or
            // breaks; either way, once open, control reaches finish.
            readFrames(in);
        }
        catch (Throwable t)
        {
            // An exception while still connecting is a failure with no disconnect; after the open
            // state the code falls through to finish, which reports disconnected unless the state
            // is already closed.
            boolean wasConnecting;
            synchronized (this)
            {
                wasConnecting = (STATE_CONNECTING == _state);
            }
            closeSocket(socket);
            if (wasConnecting)
            {
                reportFailure(ERROR_CONNECT);
                return;
            }
        }

        finish(socket);
    }

    /**
     * Returns the parsed header once it ends in CR LF CR LF, or null at end of stream or after
     * MAX_HANDSHAKE bytes without that ending.
     */
    private String readHandshake(InputStream in) throws IOException
    {
        // Read byte by byte so no frame bytes are taken past the blank line ending the header.
        GByteVector data = new ByteVector(512);
        while (data.size() < MAX_HANDSHAKE)
        {
            int b = in.read();
            if (b < 0)
            {
                return null;
            }
            data.append((byte)b);
            // Compares the last four bytes from newest back against '\n', '\r', '\n', '\r', which
            // is the \r\n\r\n ending an HTTP header.
            if (('\n' == b) && (data.size() >= 4) && ('\r' == data.get(data.size() - 2))
                && ('\n' == data.get(data.size() - 3)) && ('\r' == data.get(data.size() - 4)))
            {
                return WebSocketParser.parseHandshakeResponse(data);
            }
        }
        return null;
    }

    private void readFrames(DataInputStream in) throws IOException
    {
        // Holds the fragments of a text or binary message until a frame with FIN set;
        // messageOpcode keeps the first fragment's opcode because continuation frames carry none.
        GByteVector message = null;
        int messageOpcode = 0;
        byte[] header = new byte[2];

        while (true)
        {
            // readFully throws EOFException if the stream ends partway through, which ends the
            // connection through runSocket's catch.
            in.readFully(header);
            if (!WebSocketParser.parseHeaderIsValid(header))
            {
                failProtocol(1002);
                return;
            }
            boolean fin = WebSocketParser.parseFin(header[0]);
            int opcode = WebSocketParser.parseOpCode(header[0]);
            long length = WebSocketParser.parsePayloadLength(header[1]);
            // Per RFC 6455, 126 and 127 mean the real length follows in 2 or 8 bytes; for example,
            // 126 followed by 0x01 0x00 gives 256.
            if ((126 == length) || (127 == length))
            {
                int count = (126 == length) ? 2 : 8;
                byte[] ext = new byte[count];
                in.readFully(ext);
                GByteVector extVector = new ByteVector(count);
                extVector.appendRange(ext, 0, count);
                length = WebSocketParser.parseExtendedPayloadLength(extVector, count, 0);
            }
            // A negative 8-byte length, or one too large for a Java array, closes with 1009
            // instead of allocating.
            if ((length < 0) || (length > Integer.MAX_VALUE - 8))
            {
                failProtocol(1009);
                return;
            }
            byte[] payload = new byte[(int)length];
            in.readFully(payload);

            // Opcodes at or above close are control frames; they are handled at once and leave any
            // partial message in place.
            if (opcode >= WebSocketParser.OP_CLOSE)
            {
                // Control frames may come between the fragments of a message.
                if (WebSocketParser.OP_CLOSE == opcode)
                {
                    boolean reply;
                    synchronized (this)
                    {
                        // Only a close received while open is answered; if close() began the
                        // handshake, this frame is the peer's reply and reading simply stops.
                        reply = (STATE_OPEN == _state);
                        _state = STATE_CLOSING;
                    }
                    if (reply)
                    {
                        GByteVector reason = new ByteVector(payload.length);
                        reason.appendRange(payload, 0, payload.length);
                        // The reply repeats the reason code the peer sent.
                        writeFrame(WebSocketParser.prepareFrame(WebSocketParser.prepareReasonCode(WebSocketParser.parseReasonCode(reason)), WebSocketParser.OP_CLOSE));
                    }
                    return;
                }
                // A ping is answered with a pong carrying the same payload; pongs and other
                // control opcodes are ignored.
                if (WebSocketParser.OP_PING == opcode)
                {
                    writeFrame(WebSocketParser.prepareFrame(payload, WebSocketParser.OP_PONG));
                }
                continue;
            }

            // Non-control opcodes above binary are reserved and close the connection with 1002.
            if (opcode > WebSocketParser.OP_BINARY)
            {
                failProtocol(1002);
                return;
            }
            // A continuation with no message started, or a new text or binary frame while one is
            // still open, breaks the fragmentation rules and closes with 1002.
            if (WebSocketParser.OP_CONTINUATION == opcode)
            {
                if (null == message)
                {
                    failProtocol(1002);
                    return;
                }
            }
            else
            {
                if (null != message)
                {
                    failProtocol(1002);
                    return;
                }
                message = new ByteVector(payload.length);
                messageOpcode = opcode;
            }
            message.appendRange(payload, 0, payload.length);

            if (fin)
            {
                // message is cleared before delivery so that the next data frame starts a new
                // message.
                GByteVector complete = message;
                message = null;
                if (WebSocketParser.OP_TEXT == messageOpcode)
                {
                    // A null decoding result closes the connection with 1007 instead of delivering
                    // the text.
                    String text = complete.stringEncode("UTF-8", !_validateUtf8);
                    if (null == text)
                    {
                        failProtocol(1007);
                        return;
                    }
                    deliver(text);
                }
                else if (WebSocketParser.OP_BINARY == messageOpcode)
                {
                    // Only the first size() bytes of the vector's array go into the delivered
                    // copy.
                    byte[] bytes = new byte[complete.size()];
                    System.arraycopy(complete.getBytes(), 0, bytes, 0, bytes.length);
                    deliver(bytes);
                }
            }
        }
    }

    /**
     * Sends a close frame with the code but does not wait for the peer: the caller returns out of
     * readFrames, and finish closes the socket right away.
     */
    private void failProtocol(int code)
    {
        synchronized (this)
        {
            _state = STATE_CLOSING;
        }
        writeFrame(WebSocketParser.prepareFrame(WebSocketParser.prepareReasonCode(code), WebSocketParser.OP_CLOSE));
    }

    /**
     * Ends an opened connection: closes the socket and reports the disconnect once.
     */
    private void finish(Socket socket)
    {
        // The socket is closed before the state check so that it is released even when close() has
        // already marked the connection closed.
        closeSocket(socket);
        synchronized (this)
        {
            if (STATE_CLOSED == _state)
            {
                return;
            }
            _state = STATE_CLOSED;
        }
        postState(new Runnable()
        {
            @Override
            public void run()
            {
                GWebSocketListener listener = _listener;
                if (null != listener)
                {
                    listener.disconnected(ConfirmAccountRequest.this);
                }
            }
        });
    }

    private void reportFailure(final int errorCode)
    {
        synchronized (this)
        {
            // Whichever of reportFailure and finish sets closed first reports; any later call
            // stays silent, as does a call made after close() dropped a connecting socket.
            if (STATE_CLOSED == _state)
            {
                return;
            }
            _state = STATE_CLOSED;
        }
        postState(new Runnable()
        {
            @Override
            public void run()
            {
                GWebSocketListener listener = _listener;
                if (null != listener)
                {
                    listener.failed(ConfirmAccountRequest.this, errorCode);
                }
            }
        });
    }

    /**
     * Messages go through the data handler and state changes through the state handler, so the two
     * may run on different threads.
     */
    private void deliver(final String text)
    {
        postData(new Runnable()
        {
            @Override
            public void run()
            {
                GWebSocketListener listener = _listener;
                if (null != listener)
                {
                    listener.messageReceived(ConfirmAccountRequest.this, text);
                }
            }
        });
    }

    private void deliver(final byte[] data)
    {
        postData(new Runnable()
        {
            @Override
            public void run()
            {
                GWebSocketListener listener = _listener;
                if (null != listener)
                {
                    listener.messageReceived(ConfirmAccountRequest.this, data);
                }
            }
        });
    }

    private void postState(Runnable runnable)
    {
        // With no handler, the callback runs synchronously on the reader thread, which makes every
        // post from runSocket.
        GHandler handler = _stateHandler;
        if (null != handler)
        {
            handler.post(runnable);
        }
        else
        {
            runnable.run();
        }
    }

    private void postData(Runnable runnable)
    {
        GHandler handler = _dataHandler;
        if (null != handler)
        {
            handler.post(runnable);
        }
        else
        {
            runnable.run();
        }
    }

    //========================================
    // Writing
    //========================================

    private void sendFrame(byte[] payload, int opcode)
    {
        synchronized (this)
        {
            // Data is sent only while open; while connecting, closing or closed, it is dropped
            // without error.
            if (STATE_OPEN != _state)
            {
                return;
            }
        }
        writeFrame(WebSocketParser.prepareFrame(payload, opcode));
    }

    private void writeFrame(byte[] frame)
    {
        // Locking on the stream keeps frames written by different threads from interleaving; a
        // null frame, or a stream not yet set, is ignored.
        OutputStream out = _out;
        if ((null == out) || (null == frame))
        {
            return;
        }
        // A failed write closes the socket, so the reader's blocked read throws and finish reports
        // the disconnect.
        try
        {
            synchronized (out)
            {
                out.write(frame);
                out.flush();
            }
        }
        catch (IOException e)
        {
            // The reader notices the broken socket and reports the disconnect.
            closeSocket(_socket);
        }
    }

    /**
     * Computes base64(SHA-1(secret + ACCEPT_GUID)), the accept value RFC 6455 defines; returns
     * null if the digest cannot be created.
     */
    private static String acceptKey(String secret)
    {
        try
        {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] digest = sha1.digest((secret + ACCEPT_GUID).getBytes(StandardCharsets.US_ASCII));
            return Base64.getEncoder().encodeToString(digest);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Accepts null and swallows close errors, so close(), the timeout thread and the reader can
     * each call it on the same socket.
     */
    private static void closeSocket(Socket socket)
    {
        if (null != socket)
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * These fields are shared by the caller, reader and timeout threads without a lock, so
     * volatile makes each write visible to the others.
     */
    private volatile GHandler _stateHandler;
    private volatile GHandler _dataHandler;
    private volatile boolean _validateUtf8;
    private volatile GWebSocketListener _listener;
    private volatile OutputStream _out;
    private volatile Socket _socket;
    /**
     * _state is read and written only under this object's lock; _url is written under it before
     * the reader thread starts.
     */
    private String _url;
    private int _state = STATE_IDLE;
}
