/*
 * Downloads the update package from core's link into the public Downloads directory, either from
 * scratch or by resuming a partial file. Both download methods set the LockManager download flag
 * first, stream 1 KB chunks and persist the running byte count through Settings. They also push a
 * percentage to core after each chunk. Between chunks they poll core's status, so setting
 * DOWNLOAD_ABORT or REJECTED_BY_USER elsewhere stops the loop, while exceptions set
 * DOWNLOAD_FAILED. The full length and temp path saved by downloadFile are what downloadContinue
 * later reads for its Range header and progress.
 */
package com.solmevio.launcher.core.utils;

import com.solmevio.launcher.core.LockManager;
import com.solmevio.launcher.core.core_interface;
import com.solmevio.launcher.core.state;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadManager {

    // скачиваем установочный файл обновления
    public static Boolean downloadFile(core_interface core) {
        // Returns false at once while LockManager reports a download in progress.
        if (LockManager.getInstance().isInDownload()) return false;
        HttpURLConnection c = null;
        try {
            // Marks the download as running, then releases LockManager's lock. Within this method
            // only the abort branch calls setDownloadComplete.
            LockManager.getInstance().setDownloadInProgress();

            LockManager.getInstance().unlock();
            URL url = new URL(core.getLink());
            c = (HttpURLConnection) url.openConnection();
            c.connect();
            InputStream is = c.getInputStream();

            // getContentLength returns -1 when the server sends no length. calculatePercentage
            // then yields 0 for every chunk.
            int fullLength = c.getContentLength();

            // Persisted so that downloadContinue and FileUtils.checkFileIncomplete can compare a
            // partial file against the full size.
            Settings.getInstance().saveFullLen(fullLength);

            DataInputStream stream = new DataInputStream(is);

            byte[] buffer = new byte[1024];
            int downloadedSize = 0;
            int bufferLength = 0;

            core.setPercentage(0);
            // Putting a random GUID in front of setup.apk gives each download a fresh file name in
            // the Downloads directory.
            String generatedFileName = HashUtil.getGuid();
            String path = Constants.Directory + generatedFileName + Constants.APK;
            File tempFile = new File(path);

            PrintUtil.print("SAVE_TO", tempFile.getAbsolutePath());
            FileOutputStream fileOutputStream = new FileOutputStream(tempFile);

            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            // The path is saved before any byte is written, so an interrupted download leaves a
            // record that downloadContinue reads back.
            Settings.getInstance().saveTempFile(tempFile.getAbsolutePath());
            core.setState(state.DOWNLOAD_UPDATE);
            // read returns -1 at end of stream, which ends the loop.
            while ((bufferLength = stream.read(buffer, 0, 1024)) > 0) {
                // Status is polled once per 1 KB chunk, so an abort takes effect at the next chunk
                // boundary. The partial file is flushed, closed and left on disk.
                if (core.getStatus() == state.DOWNLOAD_ABORT || core.getStatus() == state.REJECTED_BY_USER) {
                    LockManager.getInstance().setDownloadComplete();
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                    stream.close();
                    fileOutputStream.close();
                    // Only an abort becomes DOWNLOAD_REJECTED; a rejection by the user keeps its
                    // own state.
                    if (core.getStatus() == state.DOWNLOAD_ABORT) {
                        core.setState(state.DOWNLOAD_REJECTED);
                    }
                    return false;
                }
                bufferedOutputStream.write(buffer, 0, bufferLength);
                downloadedSize += bufferLength;
                // The byte count is persisted after every chunk, so a resume knows how far the
                // download got.
                Settings.getInstance().saveDownloadState(downloadedSize);

                // Example: 512,000 of 1,024,000 bytes gives ceil(50.0) = 50.
                core.setPercentage(calculatePercentage(downloadedSize, fullLength));
            }

            bufferedOutputStream.flush();
            bufferedOutputStream.close();
            stream.close();
            fileOutputStream.close();
            // A finished download returns true without setting a new state.
            return true;
        } catch (Exception e) {
            // Any failure sets DOWNLOAD_FAILED and disconnects, whether it is a bad URL, a failed
            // connect or a write error. If the failure came before openConnection returned, c is
            // null and the nested catch absorbs the resulting exception.
            core.setState(state.DOWNLOAD_FAILED);
            try {
                c.disconnect();
            } catch (Exception ex) {
                PrintUtil.printStackTrace(ex);
            }
            PrintUtil.printStackTrace(e);
            core.setState(state.DOWNLOAD_FAILED);
            return false;
        }
    }

    // возобновляем установочный файл обновления
    public static Boolean downloadContinue(core_interface core) {
        // Uses the same guard and lock sequence as downloadFile.
        if (LockManager.getInstance().isInDownload()) return false;
        LockManager.getInstance().setDownloadInProgress();

        LockManager.getInstance().unlock();
        // Stays 0 when the server sends the whole file, so counting restarts from the beginning.
        int downloadedSize = 0;
        FileOutputStream fs;
        BufferedOutputStream bof;
        HttpURLConnection ucon = null;
        try {
            URL url = new URL(core.getLink());
            ucon = (HttpURLConnection) url.openConnection();
            // The temp path saved by downloadFile. When no file exists there, the method returns
            // false without changing state.
            File tempFile = new File(Settings.getInstance().getTempFile());
            if (tempFile.exists()) {
                long fileSize = tempFile.length();
                // only what is missing: a server answers a range past the end with 416
                if (fileSize < Settings.getInstance().getConnectionFullLength())
                    ucon.setRequestProperty("Range", "bytes=" + fileSize + "-");
                ucon.setDoInput(true);
                ucon.setDoOutput(false);
                ucon.connect();
                // 206 sends the rest after the bytes on disk; 200 sends the whole file again
                boolean partial = ucon.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
                // Example: with 300,000 bytes on disk, a 206 answer starts counting at 300,000,
                // while a 200 answer starts at 0.
                downloadedSize = partial ? (int) fileSize : 0;
                InputStream in = new BufferedInputStream(ucon.getInputStream());
                int fullLength = Settings.getInstance().getConnectionFullLength();
                core.setPercentage(calculatePercentage(downloadedSize, fullLength));
                DataInputStream stream = new DataInputStream(in);
                byte[] buffer = new byte[1024];
                int bufferLength = 0;
                // Progress is set back to 0 here, replacing the resumed value reported just above
                // until the first chunk recalculates it.
                core.setPercentage(0);
                // Appends when the server honoured the range and truncates when it sent the whole
                // file. This keeps the file's length equal to downloadedSize.
                fs = new FileOutputStream(Settings.instance.getTempFile(), partial);
                bof = new BufferedOutputStream(fs, 1024);
                core.setState(state.DOWNLOAD_UPDATE);
                // Same chunk loop and abort handling as in downloadFile.
                while ((bufferLength = stream.read(buffer, 0, 1024)) > 0) {
                    if (core.getStatus() == state.DOWNLOAD_ABORT || core.getStatus() == state.REJECTED_BY_USER) {
                        LockManager.getInstance().setDownloadComplete();
                        bof.flush();
                        bof.close();
                        stream.close();
                        fs.close();
                        if (core.getStatus() == state.DOWNLOAD_ABORT) {
                            core.setState(state.DOWNLOAD_REJECTED);
                        }
                        return false;
                    }
                    bof.write(buffer, 0, bufferLength);
                    downloadedSize += bufferLength;
                    Settings.getInstance().saveDownloadState(downloadedSize);
                    core.setPercentage(calculatePercentage(downloadedSize, fullLength));
                }
                stream.close();
                bof.flush();
                bof.close();
                fs.close();
                return true;
            }
            // No temp file on disk means there is nothing to resume.
            return false;
        } catch (Exception e) {
            // DOWNLOAD_FAILED is set once here. ucon is null if the failure came before
            // openConnection returned, and the nested catch absorbs that case.
            core.setState(state.DOWNLOAD_FAILED);
            try {
                ucon.disconnect();
            } catch (Exception ex) {
                PrintUtil.printStackTrace(ex);
            }
            PrintUtil.printStackTrace(e);
            return false;
        }
    }

    /**
     * Opens the link and reports whether the server announces a non-zero length. An unknown length
     * is -1 and still counts as true, while any exception gives false.
     */
    public static Boolean checkConnection(core_interface core) {
        HttpURLConnection c = null;
        try {
            URL url = new URL(core.getLink());
            c = (HttpURLConnection) url.openConnection();
            c.connect();
            Boolean result = c.getContentLength() != 0;
            c.disconnect();
            return result;
        } catch (Exception e) {
            try {
                c.disconnect();
            } catch (Exception ex) {
                PrintUtil.printStackTrace(ex);
            }
            PrintUtil.printStackTrace(e);
            return false;
        }
    }

    /**
     * Rounds up and caps at 99, so this method never returns 100. For example, 1 byte of 1,000
     * gives ceil(0.1) = 1, and 1,000 of 1,000 gives 99. A total of zero or less, such as -1 for an
     * unknown length, gives 0.
     */
    public static int calculatePercentage(int loadedBytes, int fullFileSize) {
        if (fullFileSize <= 0)
            return 0;
        float ratio = loadedBytes / (float) fullFileSize;
        int percentage = (int) Math.ceil(100.0f * ratio);
        if (percentage > 99)
            return 99;
        return percentage;
    }
}
