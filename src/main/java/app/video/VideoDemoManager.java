/*
 * Plays a demo video for the device language through one shared instance, downloading it into the
 * activity's external cache dir when no usable copy is there. play and the delay handler both go
 * through loadVideo, which either launches a cached file or checks the network, shows a
 * cancellable progress dialog and starts a VideoDownloadTask that reports back here. A not-found
 * answer is retried with the English file, unless English was the file asked for. The activity,
 * set by getInstance with a non-null argument, must be set before any path, dialog or launch is
 * built.
 */
package app.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.WindowManager;

import com.briledor.android.library.ui.VideoViewActivity;

import app.resources.AppStrings;
import app.util.NetworkUtil;

import java.io.File;
import java.util.Locale;

public class VideoDemoManager implements VideoDownloadTask.DownloadListener, DialogInterface.OnClickListener
{
    public static final VideoDemoManager instance = new VideoDemoManager();

    public final PlaybackDelayHandler delayHandler = new PlaybackDelayHandler();

    /**
     * Only the last started task is held, and that is the task the dialog's Cancel button cancels.
     */
    public VideoDownloadTask downloadTask = null;

    public ProgressDialog progressDialog = null;

    public Activity activity;

    /**
     * Set on the first launch and never cleared here, so later playVideo calls skip starting the
     * player until setVideoLaunched(false) is called.
     */
    public boolean videoLaunched = false;

    public static class PlaybackDelayHandler extends Handler
    {
        public VideoCallback listener;

        /**
         * The no-argument Handler constructor binds to the Looper of the current thread, which is
         * the thread that first loads VideoDemoManager, because the handler is built by the
         * singleton's field initializer.
         */
        public PlaybackDelayHandler()
        {
            super();
        }

        public static void assignListener(PlaybackDelayHandler handler, VideoCallback listener)
        {
            handler.setListener(listener);
        }

        public final void setListener(VideoCallback listener)
        {
            this.listener = listener;
        }

        /**
         * Overriding dispatchMessage bypasses handleMessage, so every message plays without a
         * forced download, whatever its what value, using the last set listener and the last
         * activity.
         */
        @Override
        public void dispatchMessage(Message msg)
        {
            VideoDemoManager.getInstance(null).play(listener, false);
        }
    }

    public static void keepScreenOn(Activity activity)
    {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * A null activity keeps the stored one, which is how the delay handler reaches the activity of
     * an earlier caller.
     */
    public static VideoDemoManager getInstance(Activity activity)
    {
        if (null != activity) instance.activity = activity;
        return instance;
    }

    public static void clearKeepScreenOn(Activity activity)
    {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Removing pending what-0 messages first leaves only the latest request: a call with 3000 ms
     * and another 1000 ms later play once, 3000 ms after the second call, with the second
     * listener.
     */
    public void playAfterDelay(VideoCallback listener, long delayMillis)
    {
        PlaybackDelayHandler.assignListener(delayHandler, listener);
        delayHandler.removeMessages(0);
        delayHandler.sendEmptyMessageDelayed(0, delayMillis);
    }

    //If @param downloadVideo is set to true, video will be downloaded even if it has been done before,
    //unless the cached file is less than a week old.
    //Else - if a local version of the video file is available - it is played straight-away.
    public void play(VideoCallback listener, boolean downloadVideo)
    {
        Locale defaultLocale = Locale.getDefault();
        loadVideo(listener, true, defaultLocale, downloadVideo);
    }

    public void cancelPendingPlay()
    {
        delayHandler.removeMessages(0);
    }

    /******************************************* VideoDownloadTask.DownloadListener implementation **************************************/

    @Override
    public void retryWithEnglish(File videoFile, VideoCallback listener, boolean playVideo)
    {
        // The dialog of the failed download closes; the English download opens its own.
        if (this.progressDialog != null) this.progressDialog.dismiss();
        // No English video either: there is nothing left to try.
        if (videoFile != null && videoFile.getName().equals(getVideoFileName(Locale.ENGLISH)))
        {
            // With English as the default locale, the first not-found answer already ends here.
            if (null != listener) listener.onVideoFailed();
            return;
        }
        // downloadNewFile is false, so an English file already in the cache is played instead of
        // downloaded.
        loadVideo(listener, playVideo, Locale.ENGLISH, false);
    }

    @Override
    public void onVideoDownloaded(File videoFile, boolean playVideo)
    {
        // With playVideo false the task has already called onVideoReady, so nothing is launched.
        if (playVideo)
        {
            playVideo(videoFile);
        }
    }

    public final String getVideoUrl(Locale locale)
    {
        // The base comes from the demo.video.url system property or the built-in default and must
        // end with a slash, since the file name is appended directly.
        return System.getProperty("demo.video.url", "https://videos.example/documents/") + getVideoFileName(locale);
    }

    public final String getVideoFileName(Locale locale)
    {
        // Only the language is used, so Locale("de","AT") and Locale.GERMAN both map to
        // phone-demo-de.mp4.
        return "phone-demo-" + locale.getLanguage().toLowerCase() + ".mp4";
    }

    public final String getCachedFilePath(Locale locale)
    {
        return this.activity.getExternalCacheDir() + "/" + getVideoFileName(locale);
    }

    public final void loadVideo(VideoCallback listener, boolean playVideo, Locale locale, boolean downloadNewFile)
    {
        final File videoFile = new File(getCachedFilePath(locale));
        final File englishVideoFile = new File(getCachedFilePath(Locale.ENGLISH));
        // Without a forced download any cached copy is used, the localized one first, however old
        // it is.
        if ((videoFile.exists() || englishVideoFile.exists()) && !downloadNewFile)
        {
            if (playVideo) playVideo(videoFile.exists() ? videoFile : englishVideoFile);
        }
        else

            if (videoFile.exists() && System.currentTimeMillis() - videoFile.lastModified() < DateUtils.WEEK_IN_MILLIS)
            {
                // Reached on a forced download or when nothing is cached: a localized file
                // modified 3 days ago is played, and one modified 10 days ago is downloaded again,
                // as WEEK_IN_MILLIS is 7 days.
                playVideo(videoFile);
            }
            else
            {
                if (!NetworkUtil.isNetworkAvailable(this.activity))
                {
                    showNoNetworkDialog();
                    if (null != listener) listener.onVideoFailed();
                    return;
                }

                ProgressDialog progressDialog = showProgressDialog();

                downloadTask = new VideoDownloadTask();
                downloadTask.setProgressDialog(progressDialog);
                downloadTask.setListener(listener);
                downloadTask.setPlayVideo(playVideo);
                downloadTask.setDownloadListener(this);
                downloadTask.setContext(this.activity);

                downloadTask.execute(new Pair<>(getVideoUrl(locale), videoFile));


            }
    }

    public final void playVideo(File videoFile)
    {
        // The progress dialog is closed even when a video was already launched and nothing new
        // starts.
        if (this.progressDialog != null) this.progressDialog.dismiss();
        if (!videoLaunched)
        {
            setVideoLaunched(true);
            Intent videoViewIntent = new Intent(activity, VideoViewActivity.class);
            videoViewIntent.putExtra("videoPath", videoFile.getAbsolutePath());
            activity.startActivity(videoViewIntent);
        }
    }

    public void setVideoLaunched(boolean videoLaunched)
    {
        this.videoLaunched = videoLaunched;
    }

    public void showNoNetworkDialog()
    {
        AlertDialog noNetworkDialog = new AlertDialog.Builder(activity)
                .create();
        noNetworkDialog.setTitle(activity.getString(AppStrings.demo_mode_title));
        noNetworkDialog.setMessage(activity.getString(AppStrings.demo_mode_no_network_warning));
        noNetworkDialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(AppStrings.common_cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        noNetworkDialog.show();
    }

    /*********************************************** OnClickListener implementation (Progress Dialog Cancel Button Handler) ******************************/

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // cancel(true) interrupts the background download; AsyncTask then calls the task's
        // onCancelled in place of onPostExecute, and that reports onVideoFailed.
        if (downloadTask != null) downloadTask.cancel(true);
    }


    /*********************************************** Progress Dialog **********************************************************/

    public final ProgressDialog showProgressDialog()
    {
        progressDialog = new ProgressDialog(this.activity);
        progressDialog.setMessage(activity.getString(AppStrings.demo_mode_main_message));
        progressDialog.setCanceledOnTouchOutside(false);
        // Back closes the dialog without cancelling the download; only the negative button is
        // routed to onClick.
        progressDialog.setCancelable(true);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(AppStrings.common_cancel), this);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * onVideoReady is used only for downloads done without playback; onVideoFailed covers a
     * missing network, failed or cancelled downloads and a missing English file.
     */
    public interface VideoCallback
    {
        void onVideoReady(File videoFile);

        void onVideoFailed();
    }
}
