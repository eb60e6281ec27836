/*
 * Plays one audio file through a new MediaPlayer that it stores in the activity's mediaPlayer
 * field, so the activity's stopPlayback can act on it later. RecordEffectActivity runs it on its
 * own Thread after starting the tape animation. The steps are setDataSource, then the synchronous
 * prepare() on this worker thread, then start. When the clip ends, or when either setup step
 * throws, the animation is stopped and activity.tapeAnimation is set to null.
 */
package com.meltalia.duanqu;

import android.media.MediaPlayer;

import java.io.IOException;

/** 播放指定的音频文件 */
final class PlaybackStarter implements Runnable
{
    final RecordEffectActivity activity;
    final String path;

    PlaybackStarter(RecordEffectActivity activity, String path)
    {
        this.activity = activity;
        this.path = path;
    }
    
    @Override
    public void run()
    {
        // Replaces the player the activity held before; stopPlayback later acts on this new
        // instance.
        activity.mediaPlayer = new MediaPlayer();
        activity.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                if (activity.tapeAnimation != null) activity.tapeAnimation.stop();
                // Clearing the field makes the next play fetch the drawable from tapeImage again
                // before starting it.
                activity.tapeAnimation = null;
            }
        });
        try
        {
            activity.mediaPlayer.setDataSource(path);
        }
        catch (IllegalArgumentException e)
        {
            failed(e);
            return;
        }
        catch (IllegalStateException e)
        {
            failed(e);
            return;
        }
        catch (IOException e)
        {
            failed(e);
            return;
        }
        try
        {
            activity.mediaPlayer.prepare();
        }
        catch (IllegalStateException e)
        {
            failed(e);
            return;
        }
        catch (IOException e)
        {
            failed(e);
            return;
        }
        // An error from setDataSource or prepare goes to failed(), and start() is then skipped.
        activity.mediaPlayer.start();
    }

    /** A player that could not be prepared ends as a played clip does: the tape animation stops. */
    private void failed(Exception e)
    {
        e.printStackTrace();
        // The animation is stopped on the UI thread because run() executes on a plain worker
        // thread.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (activity.tapeAnimation != null) activity.tapeAnimation.stop();
                activity.tapeAnimation = null;
            }
        });
    }
}
