/*
 * Static helpers that fill byte buffers from a DataInputStream or an RLEReader and decode
 * big-endian shorts or ints into typed arrays. Each loadToBuffer keeps reading until exactly
 * byteCount bytes are stored, and fails if the source ends first. loadUsingBuffer calls the
 * RLEReader variant to fetch bytes in chunks of up to 40960 and converts each chunk before
 * fetching the next.
 */
package com.zenradex.tonga;

import java.io.DataInputStream;
import java.io.IOException;

public class TongaIO implements Constants
{
    /**
     * Loads data from dis to a byte buffer.
     *
     * @param dis          input stream
     * @param buffer       output buffer
     * @param bufferOffset output buffer offset
     * @param byteCount    number of bytes to add to the bufferOffset
     * @throws IOException on failure
     */
    public static void loadToBuffer(DataInputStream dis, byte[] buffer, int bufferOffset, int byteCount)
            throws IOException
    {
        int readData = bufferOffset;

        for (int left = byteCount; left > 0; )
        {
            int l = dis.read(buffer, readData, left);
            // With left above zero, read returns at least one byte or -1, so only -1 ends the loop
            // early. Bytes already read stay in the buffer.
            if (l < 0)
                throw new IOException();
            readData += l;
            left -= l;
        }
    }

    /**
     * Loads data from dis to a byte buffer.
     *
     * @param dis          input stream
     * @param buffer       output buffer
     * @param bufferOffset output buffer offset
     * @param byteCount    number of bytes to add to the bufferOffset
     * @throws IOException on failure
     */
    public static void loadToBuffer(RLEReader dis, byte[] buffer, int bufferOffset, int byteCount)
            throws IOException
    {
        int readData = bufferOffset;

        for (int left = byteCount; left > 0; )
        {
            int l = dis.rleRead(buffer, readData, left);
            // rleRead returns at least 1 unless it returns -1, so each pass makes progress. An
            // early end is reported as a RuntimeException, not an IOException.
            if (l < 0) throw new RuntimeException();
            readData += l;
            left -= l;
        }
    }

    /**
     * Utility function to load data from RLE stream, optimized for short[] and int[].
     *
     * @param dis    source input stream
     * @param dst    destination buffer
     * @param length number of elements
     * @throws Exception
     */
    public static void loadUsingBuffer(RLEReader dis, Object dst, int length) throws Exception
    {
        int tmpDataSize = 0;
        // Any other array type leaves tmpDataSize at 0, so left is 0 and nothing is read.
        if (dst instanceof short[])
            tmpDataSize = 2;
        else if (dst instanceof int[])
            tmpDataSize = 4;

        int left = length * tmpDataSize;
        // 40960 is a multiple of both 2 and 4, so no element is split across chunks.
        int totalLen = TEMP_BUFFER_SIZE > left ? left : TEMP_BUFFER_SIZE;
        byte tmpData[] = new byte[TEMP_BUFFER_SIZE];
        int dstOff = 0;

        while (left > 0)
        {
            // Example: 15000 ints make 60000 bytes. These are read as a 40960-byte chunk (10240
            // ints), then a 19040-byte chunk (4760 ints).
            left -= totalLen;
            if (left < 0)
                totalLen += left;

            loadToBuffer(dis, tmpData, 0, totalLen);
            switch (tmpDataSize)
            {
                case 2:
                {
                    short dstDat[] = (short[]) dst;
                    // Only the low byte is masked, and the high byte keeps its sign, so bytes FF
                    // FE give -2. dstOff carries on across chunks.
                    for (int i = 0; i < totalLen; i += 2)
                        dstDat[dstOff++] = (short) ((tmpData[i] << 8) | (tmpData[i + 1] & 255));
                    break;
                }

                case 4:
                {
                    int dstDat[] = (int[]) dst;
                    for (int i = 0; i < totalLen; i += 4)
                        dstDat[dstOff++] = (tmpData[i] << 24) | ((tmpData[i + 1] & 255) << 16) | ((tmpData[i + 2] & 255) << 8) | (tmpData[i + 3] & 255);

                    break;
                }
            }
        }
    }
}
