/*
 * Decodes a run-length encoded byte stream and offers read, skip and big-endian DataInput-style
 * methods over it. Every decoded byte comes from rleRead(). That method either continues the
 * current span or consumes a header byte: the header's top two bits pick the span type and its low
 * six bits give a count from 0 to 63. The span state in the fields is shared by every call. Reads
 * must therefore happen in order on one thread and must not be mixed with direct reads of the
 * wrapped stream. All other methods are built on rleRead() and share its end-of-stream behaviour.
 */
package com.zenradex.tonga;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class RLEReader
{
    /**
     * Header byte layout: the top two bits give the span type, and the low six bits give the span
     * length.
     */
    private static final byte RLE_SPAN_TYPE_MASK = (byte) 0xC0;
    private static final byte RLE_SPAN_SIZE_MASK = 0x3F;

    /**
     * The type values are held as bytes so they compare equal to the byte cast of header &
     * RLE_SPAN_TYPE_MASK in rleRead(). For example, 0x80 and 0xC0 become the same negative byte on
     * both sides of the comparison.
     */
    private static final byte RLE_SPAN_RAW = (byte) 0x00;
    private static final byte RLE_SPAN_BYTES = (byte) 0x40;
    private static final byte RLE_SPAN_SHORTS = (byte) 0x80;
    /**
     * A header of this type is itself the data: its low six bits are returned as one value from 0
     * to 63, and nothing follows it.
     */
    private static final byte RLE_SPAN_RAW6BITBYTE = (byte) 0xC0;

    /**
     * Wrapped encoded stream; it is read only inside rleRead() and closed by rleClose().
     */
    private InputStream rleIS;

    /**
     * Decoded bytes still owed by the current span. At zero or below, the next rleRead() consumes
     * a new header. A BYTES or SHORTS header with length zero leaves it at -1.
     */
    private int rleCurrentSpanBytesLeft;
    private byte rleCurrentSpanType;
    /**
     * Repeated value of a BYTES span, from 0 to 255.
     */
    private int rleCurrentByteSpanValue;
    /**
     * The two values of a SHORTS span, which are emitted alternately as v1, v2, v1, v2 and so on.
     */
    private int[] rleCurrentShortSpanValues;
    /**
     * Index into rleCurrentShortSpanValues of the value returned last; it is toggled with XOR
     * before each continuing read.
     */
    private byte rleCurrentShortSpanSlot;

    public RLEReader(InputStream inputStream)
    {
        rleIS = inputStream;
        // With no span bytes left, the first rleRead() starts by reading a header.
        rleCurrentSpanBytesLeft = 0;

        // The array is always null at this point, so the pair array is allocated once per reader.
        if(rleCurrentShortSpanValues == null)
            rleCurrentShortSpanValues = new int[2];
    }

    /**
     * Reads the next byte of data from the input stream. The value byte is returned as an <code>int</code> in the range
     * <code>0</code> to <code>255</code>. If no byte is available because the end of the stream has been reached, the
     * value <code>-1</code> is returned. This method blocks until input data is available, the end of the stream is
     * detected, or an exception is thrown.
     *
     * @return red byte or -1 if the end of the stream has been reached.
     * @throws IOException if an I/O error occurs.
     */
    public final int rleRead() throws IOException
    {
        int header;

        // An open span is continued first. The counter is decremented before the value is
        // produced, so the last byte of a span leaves it at zero.
        if(rleCurrentSpanBytesLeft > 0)
        {
            rleCurrentSpanBytesLeft--;
            switch (rleCurrentSpanType)
            {
                case RLE_SPAN_RAW:
                    // Raw span bytes are copied straight from the wrapped stream, and a -1 here is
                    // passed back as end of stream.
                    return rleIS.read();
                case RLE_SPAN_RAW6BITBYTE:
                    break;
                case RLE_SPAN_BYTES:
                    return rleCurrentByteSpanValue;
                case RLE_SPAN_SHORTS:
                    // The slot is 0 after v1 is returned, so the first continuing read gives v2,
                    // then v1, and so on.
                    rleCurrentShortSpanSlot ^= 0x01;
                    return rleCurrentShortSpanValues[rleCurrentShortSpanSlot];
            }
        }

        // With no open span, the next byte is a header.
        header = rleIS.read();
        if(header < 0)
            return -1;

        // Example: header 0x45 gives len 5 with type 0x40 (BYTES), and header 0xC7 has type
        // RAW6BITBYTE and returns 7.
        int len = header & RLE_SPAN_SIZE_MASK;
        byte rleNewSpanType = (byte)(header & RLE_SPAN_TYPE_MASK);

        switch (rleNewSpanType)
        {
            case RLE_SPAN_RAW:
                // Recursing makes this call return the first raw byte rather than the header. With
                // len 0, the recursion simply reads the next header.
                rleCurrentSpanBytesLeft = len;
                rleCurrentSpanType = rleNewSpanType;
                return rleRead();
            case RLE_SPAN_RAW6BITBYTE:
                return len;
            case RLE_SPAN_BYTES:
                // If the value byte is missing, -1 is returned and no span is opened.
                rleCurrentByteSpanValue = rleIS.read();
                if (rleCurrentByteSpanValue < 0)
                    return -1;
                // One copy is returned now, so len - 1 remain. Header 0x45 followed by 0x7A yields
                // 0x7A five times, and a length of 0 still yields one byte.
                rleCurrentSpanBytesLeft = len - 1;
                rleCurrentSpanType = rleNewSpanType;
                return rleCurrentByteSpanValue;
            case RLE_SPAN_SHORTS:
                int v1 = rleIS.read();
                int v2 = rleIS.read();

                if(v1 < 0 || v2 < 0)
                    return -1;
                rleCurrentShortSpanValues[0] = v1;
                rleCurrentShortSpanValues[1] = v2;
                rleCurrentShortSpanSlot = 0;
                // len pairs give 2 * len bytes, minus the v1 returned now. For len 3 the output is
                // v1 v2 v1 v2 v1 v2, with 5 left after this call.
                rleCurrentSpanBytesLeft = (len << 1) - 1;
                rleCurrentSpanType = rleNewSpanType;
                return v1;
            default:
                throw new IOException();
        }
    }

    /**
     * Reads up to <code>b.length</code> bytes of data from this input stream into an array of bytes. This method blocks
     * until some input is available.
     *
     * @param	b	the buffer into which the data is read.
     * @return  the total number of bytes read into the buffer, or <code>-1</code> if there is no more data because the
     *          end of the stream has been reached.
     * @exception  IOException  if an I/O error occurs.
     */
    public int rleRead(byte[] b) throws IOException
    {
        // b must not be empty, because the three-argument form always stores one byte at b[off].
        return rleRead(b, 0, b.length);
    }

    /**
     * Reads up to <code>len</code> bytes of data from the input stream into an array of bytes,
     * starting at <code>b[off]</code>. The number of bytes actually read is returned.
     *
     * <p> At least one byte is always read, even when <code>len</code> is zero. If the stream
     * is at its end before the first byte, <code>-1</code> is returned. An
     * <code>IOException</code> thrown by the first read is passed on; one thrown by any
     * later read is treated as end of stream and the number of bytes read so far is returned.
     *
     * @param      b     the buffer into which the data is read.
     * @param      off   the start offset of the data.
     * @param      len   the maximum number of bytes to read.
     * @return     the number of bytes read, or <code>-1</code> at end of stream.
     * @exception  IOException  if the first read fails.
     */
    public int rleRead(byte[] b, int off, int len) throws IOException
    {
        // The first byte is read outside the try, so its IOException reaches the caller.
        int c = rleRead();
        if (c == -1) {
            return -1;
        }
        b[off] = (byte)c;

        // i counts the bytes stored, starting at 1 for b[off].
        int i = 1;
        try {
            // The loop stops at len or at the first -1. A later -1 only shortens the count, and
            // the caller sees the end on a following call.
            for (; i < len ; i++) {
                c = rleRead();
                if (c == -1) {
                    break;
                }
                b[off + i] = (byte)c;
            }
        } catch (IOException ee) {
        }
        return i;
    }

    /**
     * Skips over and discards <code>n</code> bytes of data from the
     * input stream. Fewer bytes may be skipped if the end of the stream
     * is reached first. The actual number of bytes skipped is
     * returned.
     *
     * <code>skip</code> does not throw an EOFException if it reaches end of
     * file before skipping all the bytes.  It will return the number of bytes
     * actually skipped.
     *
     * @param      n   the number of bytes to be skipped.
     * @return     the actual number of bytes skipped.
     * @exception  IOException  if an I/O error occurs.
     */
    public int rleSkip(int n) throws IOException
    {
        // Encoded and decoded bytes do not line up, so skipping decodes and discards one byte at a
        // time. An n of zero or less skips nothing and returns 0.
        int remaining = n;
        while (remaining > 0) {
            if (rleRead() < 0) {
                break;
            }
            remaining--;
        }
        return n - remaining;
    }

    /**
     * Closes this input stream and releases any system resources
     * associated with the stream.
     *
     * @exception  IOException  if an I/O error occurs.
     */
    public void rleClose() throws IOException
    {
        rleIS.close();
    }

    /**
     * See the general contract of the <code>readFully</code>
     * method of <code>DataInput</code>.
     * <p>
     * Bytes
     * for this operation are read from the contained
     * input stream.
     *
     * @param     b   the buffer into which the data is read.
     * @exception  IOException  if an I/O error occurs.
     * @see     java.io.DataInputStream#readFully(byte[],int,int)
     */
    public void rleReadFully(byte b[]) throws IOException
    {
        rleReadFully(b, 0, b.length);
    }

    /**
     * See the general contract of the <code>readFully</code>
     * method of <code>DataInput</code>.
     * <p>
     * Bytes
     * for this operation are read from the contained
     * input stream.
     *
     * @param     b     the buffer into which the data is read.
     * @param     off   the start offset of the data.
     * @param     len   the number of bytes to read.
     * @exception  IOException  if an I/O error occurs.
     * @see     java.io.DataInputStream#readFully(byte[],int,int)
     */
    public void rleReadFully(byte b[], int off, int len) throws IOException
    {
        // A negative length is rejected before anything is read.
        if (len < 0)
            throw new IndexOutOfBoundsException();
        int n = 0;
        // rleRead(b, off, len) returns at least 1 or -1, so every pass makes progress. With len 0
        // the loop never runs and nothing is read.
        while (n < len) {
            int count = rleRead(b, off + n, len - n);
            if (count < 0)
                throw new EOFException();
            n += count;
        }
    }

    /**
     * See the general contract of the <code>skipBytes</code>
     * method of <code>DataInput</code>.
     * <p>
     * Bytes
     * for this operation are read from the contained
     * input stream.
     *
     * @param      n   the number of bytes to be skipped.
     * @return     the actual number of bytes skipped.
     * @exception  IOException  if an I/O error occurs.
     * @see     java.io.DataInputStream#skipBytes(int)
     */
    public int rleSkipBytes(int n) throws IOException
    {
        int total = 0;
        int cur = 0;

        // rleSkip returns fewer bytes than asked only at end of stream, so a second pass gets 0
        // and stops the loop.
        while ((total<n) && ((cur = rleSkip(n-total)) > 0)) {
            total += cur;
        }

        return total;
    }

    /**
     * See the general contract of the <code>readBoolean</code>
     * method of <code>DataInput</code>.
     *
     * @return     the <code>boolean</code> value read.
     * @exception  IOException  if an I/O error occurs.
     * @see     java.io.DataInputStream#readBoolean()
     */
    public boolean rleReadBoolean() throws IOException
    {
        int ch = rleRead();
        if (ch < 0)
            throw new EOFException();
        // Any non-zero byte reads as true.
        return (ch != 0);
    }

    /**
     * See the general contract of the <code>readByte</code>
     * method of <code>DataInput</code>.
     *
     * @return     the next byte of this input stream as a signed 8-bit
     *             <code>byte</code>.
     * @exception  IOException  if an I/O error occurs.
     * @see     java.io.DataInputStream#readByte()
     */
    public byte rleReadByte() throws IOException
    {
        int ch = rleRead();
        if (ch < 0)
            throw new EOFException();
        // The cast makes the value signed, so 200 becomes -56.
        return (byte)(ch);
    }

    /**
     * See the general contract of the <code>readUnsignedByte</code>
     * method of <code>DataInput</code>.
     *
     * @return     the next byte of this input stream, interpreted as an
     *             unsigned 8-bit number.
     * @exception  IOException  if an I/O error occurs.
     * @see     java.io.DataInputStream#readUnsignedByte()
     */
    public int rleReadUnsignedByte() throws IOException
    {
        int ch = rleRead();
        if (ch < 0)
            throw new EOFException();
        return ch;
    }

    /**
     * See the general contract of the <code>readShort</code>
     * method of <code>DataInput</code>.
     *
     * @return     the next two bytes of this input stream, interpreted as a
     *             signed 16-bit number.
     * @exception  IOException  if an I/O error occurs.
     * @see     java.io.DataInputStream#readShort()
     */
    public short rleReadShort() throws IOException
    {
        // Narrowing keeps the low 16 bits, so 0xFFFE becomes -2.
        return (short)rleReadUnsignedShort();
    }

    /**
     * See the general contract of the <code>readUnsignedShort</code>
     * method of <code>DataInput</code>.
     *
     * @return     the next two bytes of this input stream, interpreted as an
     *             unsigned 16-bit integer.
     * @exception  IOException  if an I/O error occurs.
     * @see     java.io.DataInputStream#readUnsignedShort()
     */
    public int rleReadUnsignedShort() throws IOException
    {
        // Both bytes are read before the check, so at end of stream the second read is still
        // attempted.
        int ch1 = rleRead();
        int ch2 = rleRead();
        // The OR of the two values is negative only if one of them is -1.
        if ((ch1 | ch2) < 0)
            throw new EOFException();
        // The value is big-endian: bytes 0x12 and 0x34 give 0x1234, which is 4660.
        return (ch1 << 8) + ch2;
    }

    /**
     * See the general contract of the <code>readChar</code>
     * method of <code>DataInput</code>.
     *
     * @return     the next two bytes of this input stream, interpreted as a
     *             <code>char</code>.
     * @exception  IOException  if an I/O error occurs.
     * @see     java.io.DataInputStream#readChar()
     */
    public char rleReadChar() throws IOException
    {
        // The char is the same two bytes read unsigned, so it ranges from 0 to 65535.
        return (char)rleReadUnsignedShort();
    }

    /**
     * See the general contract of the <code>readInt</code>
     * method of <code>DataInput</code>.
     * <p>
     * Bytes
     * for this operation are read from the contained
     * input stream.
     *
     * @return     the next four bytes of this input stream, interpreted as an
     *             <code>int</code>.
     * @exception  IOException  if an I/O error occurs.
     * @see     java.io.DataInputStream#readInt()
     */
    public int rleReadInt() throws IOException
    {
        int ch1 = rleRead();
        int ch2 = rleRead();
        int ch3 = rleRead();
        int ch4 = rleRead();
        if ((ch1 | ch2 | ch3 | ch4) < 0)
            throw new EOFException();
        // The value is big-endian, and ch1 above 127 makes the result negative: bytes FF FF FF FE
        // give -2.
        return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + ch4;
    }

    /**
     * See the general contract of the <code>readLong</code>
     * method of <code>DataInput</code>.
     * <p>
     * Bytes
     * for this operation are read from the contained
     * input stream.
     *
     * @return     the next eight bytes of this input stream, interpreted as a
     *             <code>long</code>.
     * @exception  IOException  if an I/O error occurs.
     * @see     java.io.DataInputStream#readLong()
     */
    public long rleReadLong() throws IOException
    {
        // Java evaluates the left operand first, so the first int read is the high word. The mask
        // stops a negative low word from sign-extending: high 1 with low -1 gives 0x1FFFFFFFF.
        return ((long)rleReadInt() << 32) + (rleReadInt() & 0xFFFFFFFFL);
    }
}
