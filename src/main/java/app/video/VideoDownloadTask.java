/*
 * Downloads one URL into one file on a background thread with OkHttp and reports the outcome on
 * the main thread. The caller sets the listener, dialog, playVideo flag, download listener and
 * context before execute. doInBackground streams the body into the file while publishing percent
 * progress, then returns a DownloadResult. onPostExecute hands a not-found result to
 * retryWithEnglish, or else shows an error or cancels the dialog and calls the callbacks, then
 * drops its references. The target file is kept per task because the file stored on an enum
 * constant is shared by all tasks.
 */
package app.video;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import app.resources.AppStrings;
import app.util.LoggingUtils;
import app.video.VideoDemoManager.VideoCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VideoDownloadTask extends AsyncTask<Pair<String, File>, Integer, VideoDownloadTask.DownloadResult>
{

    /**
     * Told of the end result; cleared after onPostExecute.
     */
    public VideoCallback listener = null;

    public ProgressDialog progressDialog = null;

    /**
     * When true, success is reported to the download listener to launch the player instead of to
     * onVideoReady.
     */
    public boolean playVideo = false;

    public DownloadListener downloadListener = null;

    public Context context = null;

    // This task's target file: the result constants are shared by all tasks
    private File videoFile = null;

    public static final String TAG = VideoDownloadTask.class.getName();

    public void setContext(Context context)
    {
        this.context = context;
    }

    public void setListener(VideoCallback listener)
    {
        this.listener = listener;
    }

    public void setProgressDialog(ProgressDialog progressDialog)
    {
        this.progressDialog = progressDialog;
    }

    public void setPlayVideo(boolean playVideo)
    {
        this.playVideo = playVideo;
    }

    public void setDownloadListener(DownloadListener listener)
    {
        this.downloadListener = listener;
    }

    @Override
    public DownloadResult doInBackground(Pair<String, File>... params)
    {
        Pair<String, File> videoFileInfos = params[0];
        // Stored before validation, so onPostExecute still knows the file when the early FAIL
        // below carries no file of its own.
        videoFile = videoFileInfos.second;
        // Fails early on an empty URL, a file without a parent directory, or a parent that cannot
        // be written.
        if (TextUtils.isEmpty(videoFileInfos.first)
                || null == videoFileInfos.second
                || null == videoFileInfos.second.getParentFile()
                || !videoFileInfos.second.getParentFile().canWrite())
        {
            return DownloadResult.FAIL;
        }
        // An old copy is removed before the request, so no stale bytes are mixed into the new
        // file.
        if (videoFileInfos.second.exists())
        {
            videoFileInfos.second.delete();
        }

        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.url(videoFileInfos.first);
        builder.get();
        Call call = client.newCall(builder.build());
        try //catches any error that might occur while opening the stream or downloading
        {
            //Download from server
            Response response = call.execute();
            // Only 200 streams the body; 404 yields NOT_FOUND, and any other code deletes the file
            // and falls through to FAIL.
            if (response.code() == HttpURLConnection.HTTP_OK)
            {
                InputStream in = null;
                FileOutputStream out = null;
                try
                {
                    in = response.body().byteStream();
                    out = new FileOutputStream(videoFileInfos.second);

                    byte data[] = new byte[4096];
                    long total = 0;

                    // Percent is total * 100 / fileLength in long arithmetic, for example
                    // 2,048,000 of 4,096,000 bytes gives 50. An unknown length is -1.
                    long fileLength = response.body().contentLength();//(not always accurate)
                    publishProgress(0); // Sets display to 0 (better user experience)
                    int numberRead;
                    // read returns -1 at the end of the stream; a 0-byte read just loops again.
                    while ((numberRead = in.read(data)) >= 0)
                    {
                        total += numberRead;
                        // publishing the progress
                        if (fileLength > 0) publishProgress((int) (total * 100 / fileLength));
                        out.write(data, 0, numberRead);

                        // Stop once the announced length has been read
                        if (fileLength > 0 && total >= fileLength)
                        {
                            // Returning here stops reading even if the server sends more bytes
                            // than announced.
                            return DownloadResult.SUCCESS.withVideoFile(videoFileInfos.second);
                        }
                    }
                    // Without an announced length, the end of the stream is the end of the file
                    if (fileLength < 0 && total > 0)
                    {
                        return DownloadResult.SUCCESS.withVideoFile(videoFileInfos.second);
                    }
                    // The stream ended before the announced length: the partial file is dropped
                    videoFileInfos.second.delete();
                    // The SUCCESS returned here carries a deleted file, so onPostExecute finds it
                    // missing and takes the failure path; this also covers an empty body with an
                    // unknown length.
                    return DownloadResult.SUCCESS.withVideoFile(videoFileInfos.second);

                }
                catch (IOException e)
                {
                    // A read or write error drops the partial file and falls through to the FAIL
                    // return at the end.
                    Log.e(TAG, "doInBackground: ", e);
                    videoFileInfos.second.delete();
                }
                finally
                {
                    // An IOException from close escapes to the outer catch, which deletes the file
                    // and returns FAIL, replacing even a SUCCESS return above.
                    if (in != null) in.close();
                    if (null != out) out.close();
                }
            }
            else if (response.code() == HttpURLConnection.HTTP_NOT_FOUND)
            {
                videoFileInfos.second.delete();
                return DownloadResult.NOT_FOUND.withVideoFile(videoFileInfos.second);
            }
            else videoFileInfos.second.delete();

        }
        catch (IOException e)
        {
            // Network errors from call.execute land here.
            Log.e(TAG, "doInBackground: ", e);
            videoFileInfos.second.delete();
        }
        return DownloadResult.FAIL.withVideoFile(videoFileInfos.second);
    }

    /**
     * On Post execute if the file was successfully downloaded then it calls the listener
     * to communicate the action
     */
    @Override
    public void onPostExecute(DownloadResult result)
    {
        if (null != result)
        {
            if (result == DownloadResult.NOT_FOUND)
            {
                // The file that was asked for tells its language.
                this.downloadListener.retryWithEnglish(videoFile, this.listener, playVideo);
            }
            else
            {
                // A SUCCESS whose file is missing, as after a short read, counts as a failure just
                // like FAIL.
                if (this.isCancelled()
                        || result != DownloadResult.SUCCESS
                        || null == videoFile
                        || !videoFile.exists())
                {
                    // The dialog is left open showing the error text instead of being closed.
                    if (null != this.progressDialog && !this.isCancelled())
                    {
                        try
                        {
                            this.progressDialog.setMessage(this.context.getString(AppStrings.demo_mode_error_message));
                        }
                        catch (Exception e)
                        {
                            LoggingUtils.logError("VideoDownloadTask", "onPostExecute: ", e);
                        }
                    }
                    if (null != this.listener) this.listener.onVideoFailed();

                }

                else
                {
                    if (null != this.progressDialog)
                    {
                        try
                        {
                            this.progressDialog.cancel();
                        }
                        catch (Exception e)
                        {
                            LoggingUtils.logError("VideoDownloadTask", "onPostExecute: ", e);
                        }
                    }
                    // With playVideo true the listener gets no onVideoReady; the player is
                    // launched through onVideoDownloaded instead.
                    if (!playVideo)
                    {
                        if (null != this.listener) this.listener.onVideoReady(videoFile);
                    }
                    if (null != this.downloadListener)
                        this.downloadListener.onVideoDownloaded(videoFile, playVideo);
                }
            }
        }
        // Release the references once the task is done
        this.progressDialog = null;
        this.listener = null;
        this.downloadListener = null;
        this.context = null;
    }

    /**
     * Interacts with the progress dialog being displayed on download.
     */
    @Override
    public void onProgressUpdate(Integer... values)
    {
        try
        {
            // values[0] is the percent, so the message reads the main text followed by, for
            // example, 50%; errors such as a missing dialog or context are logged, not thrown.
            progressDialog.setMessage((this.context.getString(AppStrings.demo_mode_main_message) + " " + values[0]) + "%");
        }
        catch (Exception e)
        {
            LoggingUtils.logVarargs("VideoDownloadTask", "onProgressUpdate: ", e);
        }
    }

    @Override
    public void onCancelled()
    {
        // Runs in place of onPostExecute after cancel(true), so the dialog and references are left
        // as they are and only the failure is reported.
        if (null != this.listener) this.listener.onVideoFailed();
    }

    public enum DownloadResult
    {
        SUCCESS, FAIL, NOT_FOUND;

        public File videoFile;

        public DownloadResult withVideoFile(File videoFile)
        {
            // Stores the file on the shared enum constant, so it stays until the next
            // withVideoFile call on that constant, from any task: a task reads its own file.
            this.videoFile = videoFile;
            return this;
        }
    }

    public interface DownloadListener
    {
        /**
         * Called on the main thread for a 404, with the file that was asked for and the task's
         * listener and play flag.
         */
        void retryWithEnglish(File videoFile, VideoCallback listener, boolean playVideo);

        /**
         * Called on success after the dialog is cancelled and, when not playing, after
         * onVideoReady.
         */
        void onVideoDownloaded(File videoFile, boolean playVideo);
    }
}
