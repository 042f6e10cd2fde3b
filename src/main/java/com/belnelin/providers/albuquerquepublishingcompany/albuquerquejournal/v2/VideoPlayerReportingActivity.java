package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2;

import android.graphics.Point;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.PageviewHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer.ReportVideoCallback;

/**
 * Base of the screens that play videos. The player tells the screen through
 * {@link ReportVideoCallback} when a preroll or a video starts or a video ends, and the screen
 * reports it with what it knows about the played item. The screen also describes the video it
 * is playing.
 */
public abstract class VideoPlayerReportingActivity extends VerveFragmentActivity implements ReportVideoCallback {

	public abstract String getVideoUrl();

	public abstract String getVideoTitle();

	public abstract String getVideoCaption();

	public abstract boolean isLiveStream();

	public abstract boolean isVideoPlaying();

	/**
	 * In seconds
	 */
	public abstract float getVideoCurrentPosition();

	/**
	 * In seconds
	 */
	public abstract float getVideoDuration();

	public abstract Point getVideoSize();

	public abstract Point getVideoViewSize();

	/**
	 * Reports the video event with the screen's block, item and media item
	 */
	protected abstract void reportVideoPlay(PageviewHandler.VideoAction action);

	@Override
	public void onVideoPlay(PageviewHandler.VideoAction action) {
		reportVideoPlay(action);
	}
}
