/*
 * Fetches a URL with OkHttp and writes the body into a file under the app's external files
 * directory, reporting through DownloadCallback. One shared instance holds one OkHttpClient for
 * every download. download returns at once and the callbacks run later on OkHttp's thread.
 * onProgress is called per chunk when the length is known, then onSuccess once the data is
 * written, or onError on a network failure, a non-2xx status or a write exception.
 */
package app.tts;

import com.dalvodex.sms.announcer.base.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TtsDownloader {
    private static TtsDownloader instance;

    /**
     * The instance is created lazily on the first call and reused after that.
     */
    public static TtsDownloader getInstance() {
        if (instance == null) {
            instance = new TtsDownloader();
        }
        return instance;
    }

    /**
     * One client for all downloads, so they share its connection pool and dispatcher.
     */
    private final OkHttpClient httpClient = new OkHttpClient();

    private TtsDownloader() {

    }

    /**
     * Returns the absolute path of dir inside the external files directory, trying to create it
     * first.
     */
    private String getDownloadDir(String dir) throws IOException {
        File file = new File(BaseApplication.getInstance().getExternalFilesDir(""), dir);
        if (!file.mkdirs()) {
            file.createNewFile();
        }
        return file.getAbsolutePath();
    }

    /**
     * headers must map "ua" and "referrer" to non-null values; a missing key throws
     * NullPointerException on the caller's thread before any request is sent. fn names the file
     * inside dir, and a file already there is overwritten.
     */
    public void download(String url, HashMap headers, String dir, String fn, final DownloadCallback callback) {
        Request request = new Request.Builder().url(url)
                .addHeader("User-Agent", headers.get("ua").toString())
                .addHeader("Referer", headers.get("referrer").toString())
                .build();

        // enqueue runs the request in the background, so download returns before any callback.
        httpClient.newCall(request).enqueue(new Callback() {
            public void onFailure(Call call, IOException exception) {
                callback.onError();
            }

            public void onResponse(Call call, Response response) throws java.io.IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // The directory is resolved before the body is read, outside the try, so its
                // errors skip onError.
                String savePath = getDownloadDir(dir);
                try {
                    is = response.body().byteStream();
                    // An error page is no voice file: nothing is saved and onError runs.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    long total = response.body().contentLength();
                    File file = new File(savePath, fn);
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    // The body is copied in 2048-byte chunks and the running total drives
                    // progress.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // For example, 1024 of 4096 bytes gives 25. An unknown total (-1) reports
                        // no progress.
                        int progress = (int) (sum * 1.0f / total * 100);
                        //下载中
                        if (total > 0)
                            callback.onProgress(progress);
                    }
                    // onSuccess runs after the flush but before the streams are closed in finally.
                    fos.flush();
                    //下载完成
                    callback.onSuccess();
                } catch (Exception ex) {
                    // Any exception in reading, writing or the callbacks ends here with onError; a
                    // partly written file is left in place.
                    callback.onError();
                } finally {
                    // Close failures are ignored so that one failing stream does not stop the
                    // other from closing.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });

    }

    /**
     * Callbacks run on OkHttp's thread, not on the thread that called download.
     */
    public interface DownloadCallback {
        public void onError();

        public void onSuccess();

        public void onProgress(int progress);
    }
}
