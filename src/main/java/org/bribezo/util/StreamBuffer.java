package org.bribezo.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * Buffered reading of characters from an input stream, one character at a time with one
 * character of look-ahead. An IOException surfaces as an {@link UncheckedIOException}.
 */
public class StreamBuffer
{
    private InputStream in;
    /**
     * Reads up to 64 KiB per call to the stream.
     */
    private byte[] buffer = new byte[1 << 16];
    private int pos, size;

    /**
     * Creates a buffer reading from the given stream
     * @param is the stream to read from
     */
    public StreamBuffer(InputStream is)
    {
        in = is;
    }

    /**
     * Gets the current character without consuming it.
     * @return the current character, or -1 at the end of the input
     */
    public int peek()
    {
        if(pos == size)
        {
            try
            {
                // read returns -1 at the end, which is mapped to size 0, so end of input shows as
                // size 0. Each later peek asks the stream again.
                size = Math.max(in.read(buffer), 0);
            }
            catch(IOException e)
            {
                throw new UncheckedIOException(e);
            }
            pos = 0;
            if(size == 0)
                return -1;
        }
        // The mask returns bytes 128 to 255 as positive values, keeping -1 for end of input only.
        return buffer[pos] & 0xff;
    }

    /**
     * Consumes the current character.
     */
    public void next()
    {
        // At the end of input nothing is consumed.
        if(peek() >= 0)
            pos++;
    }
}
