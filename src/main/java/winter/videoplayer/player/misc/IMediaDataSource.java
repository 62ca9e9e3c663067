package winter.videoplayer.player.misc;

import java.io.IOException;

/**
 * media data source interface, override the method if you have different implementation
 */

public interface IMediaDataSource {
    /**
     * read data
     *
     * @param position position in the source to read from
     * @param buffer buffer to fill
     * @param offset offset in the buffer
     * @param size number of bytes to read
     * @return size
     * @throws IOException
     */
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    /**
     * get data source size
     */
    long getSize();

    /**
     * close datasource
     *
     * @throws IOException
     */
    void close() throws IOException;
}
