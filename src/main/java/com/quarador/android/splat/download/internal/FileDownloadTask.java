/*
 * Copies an HTTP response body into the target file starting at a byte offset, so a partial
 * download can be continued. transfer opens the connection stream and a random-access file, seeks
 * to the offset, and hands both to writeStream. writeStream copies 8 KB chunks and reports
 * progress in batches. The stopped flag is checked before and during copying: a stopped transfer
 * ends with sendComplete, a short one with sendError and a full one with finish.
 */
package com.quarador.android.splat.download.internal;

import com.quarador.android.splat.download.c.IoUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

/**
 * 文件下载任务
 */
final class FileDownloadTask extends DownloadTask {

    /**
     * 写文件
     *
     * @param input           输入流
     * @param output          输出流
     * @param currentPosition 当前位置
     * @return 输出后位置
     */
    private int writeStream(BufferedInputStream input, RandomAccessFile output, int currentPosition) throws IOException {
        byte[] buffer = new byte[8192];
        int index = 0;

        while (true) {
            int readLen = input.read(buffer);
            // stopped is checked only after a read, so once it is set, at most one more chunk is
            // read but not written.
            if (readLen == -1 || stopped) {
                break;
            }

            output.write(buffer, 0, readLen);

            // The first 12 reads of each batch only advance the position.
            if (index < 12) {
                currentPosition += readLen;
                index++;
                continue;
            }

            // 每读取13次汇报一次进度
            int toPosition = currentPosition + readLen;
            // This is false only when readLen is 0; in that case the position is kept and the
            // counter is not reset.
            if (currentPosition < toPosition) {
                sendProgress(toPosition);
                currentPosition = toPosition;
                index = 0;
                continue;
            }

            currentPosition = toPosition;
        }

        // Reports reads left over from an unfinished batch. If the loop ended right after a
        // report, nothing is sent again.
        if (index != 0) {
            sendProgress(currentPosition);
        }

        return currentPosition;
    }

    /**
     * 断点续传写入
     *
     * @param connection    连接
     * @param currentLength 当前位置
     * @param contentLength 文件总大小
     */
    @Override
    void transfer(HttpURLConnection connection, int currentLength, int contentLength) {
        if (stopped) {
            sendComplete();
            return;
        }

        BufferedInputStream input = null;
        RandomAccessFile output = null;

        try {
            input = new BufferedInputStream(connection.getInputStream());
            output = new RandomAccessFile(getTargetFile(), "rw");
            // Writing starts at currentLength and overwrites any bytes already at that offset.
            output.seek(currentLength);

            int currentPosition = writeStream(input, output, currentLength);

            if (stopped) {
                sendComplete();
            } else if (currentPosition != contentLength) {
                sendError("currentPosition != contentLength");
            } else {
                finish();
            }
        } catch (IOException e) {
            sendError(e.getMessage());
        } finally {
            IoUtils.close(input);
            IoUtils.close(output);
        }
    }
}
