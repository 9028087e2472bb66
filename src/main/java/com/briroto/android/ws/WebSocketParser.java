package com.briroto.android.ws;

import com.briroto.android.hal.ByteVector;
import com.briroto.android.hal.GByteVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;

public class WebSocketParser
{
    /**
     * The payload is a text message (UTF-8).
     */
    public static final int OP_TEXT = 0x1;

    /**
     * The payload is a binary message (i.e. byte array).
     */
    public static final int OP_BINARY = 0x2;

    /**
     * Non-control frame opcode.
     */
    public static final int OP_CONTINUATION = 0x0;

    /**
     * Closes the over-the-wire connection. Optional payload contains a reason code
     * and UTF-8 message string.
     */
    public static final int OP_CLOSE = 0x8;

    /**
     * Send a ping over the wire. Optional payload contains a byte array to return
     * to the sender in the subsequent PONG.
     */
    public static final int OP_PING = 0x9;

    /**
     * Signal a response to a ping containing the byte array payload provided in the
     * PING which requested it.
     */
    public static final int OP_PONG = 0xA;

    /**
     * The client is expected to mask every data frame.
     */
    private static byte[] generateMask()
    {
        byte[] mask = new byte[4];
        for (int ii = 0; ii < mask.length; ++ii)
        {
            // Each byte is in the range 0..255; the cast wraps 128..255 to negative bytes, which
            // keeps the same bit pattern.
            mask[ii] = (byte)Math.floor(Platform.random() * 256.0d);
        }
        return mask;
    }

    /**
     * Apply RFC6455 payload masking to given frame.
     * @param frame The data frame. A 4-byte mask is expected to exist at offset maskOffset.
     * @param mask The 4-byte mask.
     * @param maskOffset The initial masking offset.
     * @return The original frame with an applied mask.
     */
    private static byte[] applyMask(byte[] frame, byte[] mask, int maskOffset)
    {
        // Mask byte i % 4 is XORed over every byte from maskOffset to the end, in place. Running
        // it twice restores the input.
        for (int ii = 0; ii < (frame.length - maskOffset); ++ii)
        {
            frame[(maskOffset + ii)] ^= mask[(ii % mask.length)];
        }

        return frame;
    }

    /**
     * Read a value in big-endian format from a byte array.
     * @param src An array of bytes to be read as big-endian.
     * @param numBytes The number of bytes to read. Must be greater than 0.
     * @param srcOffset The start offset of the value to read.
     * @return Returns a long representing the number stored in big-endian
     * at the given offset, using the specified number of bytes.
     */
    private static long readBigEndian(byte[] src, int numBytes, int srcOffset)
    {
        long val = 0;
        // For example, numBytes 2 gives bitWidth 8, so byte 0 is shifted left by 8 and byte 1 by
        // 0.
        int bitWidth = ((numBytes - 1) * 8);
        for (int ii = 0; ii < numBytes; ++ii)
        {
            // Evaluate the current byte. Only the first byte keeps its sign.
            int cur = (ii > 0) ? (0xFF & src[(srcOffset + ii)]) : (int)src[(srcOffset + ii)];

            // Shift the current byte into place.
            long curOffset = (long)(cur << (bitWidth - (ii * 8)));

            // Store the current byte in memory.
            val |= curOffset;
        }

        // If only 16 bits were read, keep them unsigned.
        if (numBytes == 2)
        {
            // With 2 bytes, the first byte keeps its sign and can spread into the upper bits; this
            // mask keeps only the 16-bit value, e.g. 0xFF 0x10 gives 65296.
            val = (val & 0xFFFF);
        }

        // Return the result.
        return val;
    }

    /**
     * Calculate the length of the header, given a payload length.
     * @param payloadLengthInt The length of the payload.
     * @return The expected length of the header.
     */
    public static int getHeaderLengthFromPayloadLength(long payloadLengthInt)
    {
        // Header sizes follow RFC 6455, mask not included: a 7-bit length, then a 16-bit extended
        // length, then a 64-bit extended length.
        if (payloadLengthInt <= 125)
        {
            return 2;
            // The length fits into the second header byte.
        }
        else if (payloadLengthInt <= 0xFFFF)
        {
            return 4;
            // If the length needs more than a single byte, we use 2 bytes to encode it.
        }
        else
        {
            return 10;
        }
    }

    /**
     * Generates a simple WebSocket opening handshake.
     * @param socketPath The path for the WebSocket to negotiate with the server.
     * @param host The hostname to include in the handshake message.
     * @param origin The origin URI of the page performing the handshake.
     * @param secret A random base64-encoded secret, as per RFC6455/1.3.
     * @return The HTTP message to upgrade the connection to a WebSocket.
     */
    public static byte[] generateHandshake(String socketPath, String host, String origin, String secret)
    {
        StringBuilder handshake = new StringBuilder(256);
        handshake.append("GET " + socketPath + " HTTP/1.1\r\n");
        handshake.append("Upgrade: websocket\r\n");
        handshake.append("Connection: Upgrade\r\n");
        handshake.append("Host: " + host + "\r\n");
        handshake.append("Origin: " + origin + "\r\n");
        handshake.append("Sec-WebSocket-Key: " + secret + "\r\n");
        handshake.append("Sec-WebSocket-Version: 13\r\n");
        handshake.append("\r\n");
        return Helpers.toByteArray(handshake.toString());
    }

    /**
     * Generate a WebSocket secret.
     * @return 16 random bytes.
     */
    public static byte[] generateSecret()
    {
        byte[] secret = new byte[16];
        for (int ii = 0; ii < 16; ++ii)
        {
            // Unlike generateMask there is no floor; the cast truncates toward zero, which gives
            // the same result for these non-negative values.
            secret[ii] = (byte)(Platform.random() * 256.0d);
        }

        return secret;
    }

    /**
     * Parse the encoded values from the second byte in the frame header.
     * @param payloadLength The second byte in the frame header.
     * @return The length of the payload, in bytes.
     */
    public static int parsePayloadLength(byte payloadLength)
    {
        // Mask the leading bit of the second byte in the header.
        return payloadLength & 0x7F;
    }

    /**
     * Parse the reserve offsets to determine an active connection.
     * Reserve fields must be set to 0 as per RFC6455.
     * @param flags The first byte of the frame header.
     * @return True if the reserve fields have been set, false otherwise.
     */
    public static boolean checkReserveBits(byte flags)
    {
        // Mask the reserve bits of the first byte in the header.
        // Reserve bits must be set to 0 as per RFC6455.
        return ((flags & 0x70) != 0);
    }

    public static int parseOpCode(byte flags)
    {
        // The low four bits hold the opcode, matching the OP_ constants above.
        return (int)(flags & 0x0F);
    }

    /**
     * Test for the fin bit in a series of packet headers.
     * @param flags The first byte of the frame header.
     * @return Boolean true if the frame is set as a "final" frame in an active sequence.
     */
    public static boolean parseFin(byte flags)
    {
        // Mask the leading bit of the first byte in the header.
        return ((flags & 0x80) == 0x80);
    }

    /**
     * Calculate the size of a masked frame for the given payload length.
     * @param payloadLength The length of the payload, in bytes.
     * @return The length of the frame (header, mask and payload), in bytes.
     */
    public static int calculateFrameSize(int payloadLength)
    {
        // For example, a 200-byte payload gives a 4-byte header plus 200 plus a 4-byte mask, 208
        // in all.
        return getHeaderLengthFromPayloadLength(payloadLength) + payloadLength + 4;
    }

    /**
     * Parse the 16 or 64 bits of the extended payload length from the frame header.
     * @param data The bytes used to determine the length.
     * @param numBytes The number of bytes that make up the extended length.
     * @param frameOffset The offset of the extended length.
     * @return The length of the data as determined from the frame header.
     */
    public static long parseExtendedPayloadLength(GByteVector data, int numBytes, int frameOffset)
    {
        return readBigEndian(data.getBytes(), numBytes, frameOffset);
    }

    /**
     * Ensure the header bits do not contain an illegal sequence.
     * @param header The raw bytes in the header.
     * @return Boolean true if the header contains no illegal sequences
     */
    public static boolean parseHeaderIsValid(byte[] header)
    {
        // Check reserve fields. Reserve fields must be set to 0 (RFC6455).
        if (checkReserveBits(header[0]))
        {
            return false;
        }

        // Received frames must not have the mask bit set.
        if ((header[1] & 0x80) == 0x80)
        {
            return false;
        }

        // All is well if this point has been reached with no negative results.
        return true;
    }

    /**
     * Parse the WebSocket handshake response zustand.
     * @param zustand The raw data following the handshake.
     * @return The handshake from the server as UTF-8, or null if it is incomplete.
     */
    public static String parseHandshakeResponse(GByteVector zustand)
    {
        int size = zustand.size();

        byte[] bytes = new byte[size];

        boolean eof = false;
        int length = 0;
        int index = 0;

        // The header ends at the first blank line; any bytes after it belong to the first frame
        // and are not included.
        byte[] handshakeEnd = { '\r', '\n', '\r', '\n' };

        while ((eof == false) && (length < size))
        {
            byte current = zustand.get(length);
            bytes[length] = current;

            if (current == handshakeEnd[index])
            {
                ++index;
                if (index == handshakeEnd.length)
                {
                    eof = true;
                }
            }
            else
            {
                // A mismatch resets the match to the start without testing whether this byte
                // begins a new match. That is enough for the "\r\n\r\n" sequence.
                index = 0;
            }

            ++length;
        }

        if (eof == false)
        {
            return null;
        }

        // Only the header up to and including the blank line is decoded.
        ByteVector truncated = new ByteVector(length);
        truncated.appendRange(bytes, 0, length);
        return truncated.stringEncode(Helpers.staticString("UTF-8"));
    }

    /**
     * Ensure the handshake response contains status 101 and the expected
     * accept key.
     * @param response The response received from the server.
     * @param encodedSecret The expected value of the accept key.
     * @return Boolean true if the handshake returned by the server matches.
     */
    public static boolean checkHandshakeResponse(String response, String encodedSecret)
    {
        // Status 101 must appear on the first line.
        int firstEol = 0;
        // Only the first line is searched for "101"; the check is a substring test, not a parsed
        // status code.
        int pos = response.indexOf("101", firstEol);
        int firstEoh = response.indexOf("\r\n", firstEol);
        if ((pos < 0) || (firstEoh < 0) || (pos > firstEoh))
        {
            return false;
        }

        // Find the accepted secret key.
        String expectedKey = Helpers.staticString("Sec-WebSocket-Accept");
        pos = response.indexOf(expectedKey);
        if (pos < 0)
        {
            return false;
        }

        int eol = response.indexOf("\r\n", pos);
        // The +1 skips the colon after the header name; trim() below removes the space that
        // follows it.
        int keyStart = pos + expectedKey.length() + 1;
        if ((eol < 0) || (eol < keyStart))
        {
            return false;
        }
        String key = Helpers.substrend(response, keyStart, eol);
        if (key == null)
        {
            return false;
        }

        // Ensure the server accepted the correct secret key.
        if (!Helpers.safeEquals(key.trim(), encodedSecret))
        {
            return false;
        }

        return true;
    }

    public static int parseReasonCode(GByteVector data)
    {
        if (data.size() < 2)
        {
            // With no code in the payload, 1000 is returned as the default.
            return 1000;
        }

        return (int)readBigEndian(data.getBytes(), 2, 0);
    }

    public static String parseReasonString(GByteVector data, boolean safeEncoding)
    {
        // The first two bytes hold the reason code; the UTF-8 text starts after them.
        int size = data.size() - 2;

        if (size <= 0)
        {
            return Helpers.staticString("");
        }

        GByteVector temp = new ByteVector(size);

        temp.appendRange(data.getBytes(), 2, size);

        return temp.stringEncode(Helpers.staticString("UTF-8"), safeEncoding);
    }

    public static byte[] prepareFrame(byte[] payload, int opcode)
    {
        // Get the message length.
        int messageLength = payload.length;

        // Calculate the size of the frame, including the mask and the payload.
        int frameLength = calculateFrameSize(messageLength);
        byte[] frame = new byte[frameLength];

        // Calculate the size of the header without the mask.
        int headerLengthNoMask = getHeaderLengthFromPayloadLength(messageLength);
        int maskOffset = headerLengthNoMask + 4;

        // Set the first byte in the header. Reserve fields are set to 0 by default.
        frame[0] = (byte)((byte)opcode | 0x80);

        // Set the expected length size and encode the length into the frame as per
        // RFC6455.
        if (messageLength <= 125)
        {
            // Setting 0x80 marks the frame as masked, as a client frame must be. 0xFE and 0xFF
            // below are 126 and 127 with the same bit set.
            frame[1] = (byte)(messageLength | 0x80);
        }
        else if (messageLength <= 0xFFFF)
        {
            frame[1] = (byte)(0xFE);
            // Big-endian 16-bit length, e.g. 300 becomes 0x01 0x2C.
            frame[2] = (byte)Math.floor(messageLength / (double)256);
            frame[3] = (byte)(messageLength & 0xFF);
        }
        else
        {
            // The length is encoded in the following 8 bytes.
            frame[1] = (byte)(0xFF);
            // An int payload never exceeds 2^31-1, so the top bytes always come out 0.
            frame[2] = (byte)(0xFF & (int)Math.floor(messageLength / (double)Math.pow(2, 56)));
            frame[3] = (byte)(0xFF & (int)Math.floor(messageLength / (double)Math.pow(2, 48)));
            frame[4] = (byte)(0xFF & (int)Math.floor(messageLength / (double)Math.pow(2, 40)));
            frame[5] = (byte)(0xFF & (int)Math.floor(messageLength / (double)Math.pow(2, 32)));
            frame[6] = (byte)(0xFF & (int)Math.floor(messageLength / (double)Math.pow(2, 24)));
            frame[7] = (byte)(0xFF & (int)Math.floor(messageLength / (double)Math.pow(2, 16)));
            frame[8] = (byte)(0xFF & (int)Math.floor(messageLength / (double)Math.pow(2, 8)));
            frame[9] = (byte)(messageLength & 0xFF);
        }

        // Copy the payload into the remaining space.
        Helpers.copyByteArray(payload, 0, frame, maskOffset, messageLength);

        // Generate the mask, store it after the header and apply it to the payload.
        byte[] mask = generateMask();
        Helpers.copyByteArray(mask, 0, frame, headerLengthNoMask, mask.length);
        applyMask(frame, mask, maskOffset);

        // The message has been generated and may be sent.
        return frame;
    }

    /**
     * Returns a 16-bit short formatted as per RFC6455.
     * @param closeCode The reason for closing the connection. Must be
     * between 0000 and FFFF.
     * @return A 16-bit code sent to the server explaining the reason
     * the client closed the connection, or null if the code is too large.
     */
    public static byte[] prepareReasonCode(int closeCode)
    {
        // Values above 0xFFFF return null. Negative codes are not rejected, and only their low 16
        // bits are sent.
        if (closeCode > 0xFFFF)
        {
            return null;
        }
        byte[] bytes = new byte[2];
        bytes[0] = (byte)(closeCode >> 8);
        bytes[1] = (byte)(closeCode >> 0);
        return bytes;
    }
}
