/*
 * Encrypts text with the RSA public key of a Base64-encoded X.509 certificate. The constructor
 * decodes and parses the certificate once and keeps only its public key. Each encrypt call sets up
 * a fresh PKCS#1-padded cipher, splits the UTF-8 bytes of the text into chunks no larger than the
 * cipher's block size, encrypts each chunk on its own, joins the outputs and returns them
 * Base64-encoded.
 */
package com.briroto.android.hal.utils;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;

public class Rsa
{
    public Rsa(final String x509cert) throws Exception
    {
        _publicKey = parsePublicKey(x509cert);
    }

    public String encrypt(final String plainText) throws Exception
    {
        final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, _publicKey);

        final byte[] bytes = plainText.getBytes("UTF-8");
        final int length = bytes.length;
        final int inputSize = cipher.getBlockSize();
        final int bufferSize = cipher.getOutputSize(inputSize);

        int offset = 0;
        int remain = length;
        // Always at least one block, so empty input is still encrypted
        final int blocksCount = ((length - 1) / inputSize) + 1;
        // Room is reserved for each block's full output; for example, 250 bytes with a block size
        // of 100 give (249 / 100) + 1 = 3 blocks of 100, 100 and 50 bytes.
        final ByteBuffer buffer = ByteBuffer.allocate(bufferSize * blocksCount);
        for (int block = 0; block < blocksCount; block++)
        {
            final int blockSize = Math.min(remain, inputSize);
            buffer.put(cipher.doFinal(bytes, offset, blockSize));
            offset += blockSize;
            remain -= blockSize;
        }

        final byte[] cipherText = buffer.array();
        return Base64.encodeBytes(cipherText, 16);
    }

    private PublicKey parsePublicKey(final String x509cert) throws Exception
    {
        final ByteArrayInputStream stream = new ByteArrayInputStream(Base64.decode(x509cert));
        final CertificateFactory factory = CertificateFactory.getInstance("X.509");
        final Certificate certificate = factory.generateCertificate(stream);
        return certificate.getPublicKey();
    }

    private PublicKey _publicKey;
}
