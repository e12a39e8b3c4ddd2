package ls.wizzbe.tablette.utils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream whose skip keeps going until the requested count is skipped or EOF is reached.
 */
public class FlushedInputStream extends FilterInputStream {
    /**
     * Instantiates a new flushed input stream.
     *
     * @param inputStream the input stream
     */
    public FlushedInputStream(final InputStream inputStream) {
        super(inputStream);
    }

    /* (non-Javadoc)
     * @see java.io.FilterInputStream#skip(long)
     */
    @Override
    public long skip(final long n) throws IOException {
        long totalBytesSkipped = 0L;
        while (totalBytesSkipped < n) {
            long bytesSkipped = in.skip(n - totalBytesSkipped);
            // A zero skip does not by itself mean EOF. Reading one byte tells a stall from a real
            // end and still advances by one.
            if (bytesSkipped == 0L) {
                final int b = read();
                if (b < 0) {
                    break; // we reached EOF
                } else {
                    bytesSkipped = 1; // we read one byte
                }
            }
            totalBytesSkipped += bytesSkipped;
        }
        // Less than n only when EOF was reached. A value of n at or below 0 returns 0.
        return totalBytesSkipped;
    }
}
