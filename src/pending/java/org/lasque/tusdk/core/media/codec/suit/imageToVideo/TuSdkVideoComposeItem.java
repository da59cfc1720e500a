/*
 * Wraps one media source (a URI, a file or a data source) as an item placed on a composition
 * timeline. Each constructor builds the matching AVAsset, then reads its tracks once to capture
 * audio and video format info. alignTimeRange must be called to give the item a start time. The
 * end time follows from the video duration, and isContainTimeRange then tests times against that
 * span.
 */
package org.lasque.tusdk.core.media.codec.suit.imageToVideo;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import java.io.File;

import org.lasque.tusdk.core.media.codec.audio.TuSdkAudioInfo;
import org.lasque.tusdk.core.media.codec.suit.mutablePlayer.AVAsset;
import org.lasque.tusdk.core.media.codec.suit.mutablePlayer.AVAssetDataSource;
import org.lasque.tusdk.core.media.codec.suit.mutablePlayer.AVAssetFile;
import org.lasque.tusdk.core.media.codec.suit.mutablePlayer.AVAssetURL;
import org.lasque.tusdk.core.media.codec.suit.mutablePlayer.AVMediaType;
import org.lasque.tusdk.core.media.codec.video.TuSdkVideoInfo;
import org.lasque.tusdk.core.struct.TuSdkMediaDataSource;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.utils.TLog;

public class TuSdkVideoComposeItem extends TuSdkComposeItem {

    private TuSdkVideoComposeItem()
    {

    }

    /**
     * 图片组装合成视频条目
     */
    public TuSdkVideoComposeItem(Context context, Uri uri)
    {
        this();
        this.asset = new AVAssetURL(context, uri);
        parseTracks();
    }

    /**
     * 图片组装合成视频条目
     * @param file 本地视频文件
     */
    public TuSdkVideoComposeItem(File file)
    {
        this();
        this.asset = new AVAssetFile(file);
        parseTracks();
    }
    /**
     * 图片组装合成视频条目
     * @param dataSource 视频数据源
     */
    public TuSdkVideoComposeItem(TuSdkMediaDataSource dataSource)
    {
        this();
        this.asset = new AVAssetDataSource(dataSource);
        parseTracks();
    }

    /**
     * Both stay 0 until alignTimeRange runs, so before that isContainTimeRange returns false for
     * every time.
     */
    private long startTimeUs;
    private long endTimeUs;

    private AVAsset asset;
    private TuSdkVideoInfo videoInfo;
    private TuSdkAudioInfo audioInfo;

    private void parseTracks()
    {
        // A separate extractor is created here only to read track formats, and it is released
        // after the loop.
        MediaExtractor extractor = this.asset.createExtractor();

        int count = extractor.getTrackCount();
        for(int i =0;i<count;i++)
        {
            MediaFormat format = extractor.getTrackFormat(i);

            // Tracks are matched by MIME prefix; if several audio or video tracks exist, the last
            // one of each kind is kept.
            if (format.getString(MediaFormat.KEY_MIME).startsWith(AVMediaType.AVMediaTypeAudio.getMime())) {
                this.audioInfo = new TuSdkAudioInfo(format);
            }
            else if (format.getString(MediaFormat.KEY_MIME).startsWith(AVMediaType.AVMediaTypeVideo.getMime())) {
                this.videoInfo = new TuSdkVideoInfo(format);
            }
            else{
                // Tracks of any other type are logged and ignored.
                TLog.e("%s 该轨道暂不支持 ： %s",this,format);
            }
        }
        extractor.release();
    }

    /**
     * 对齐时间范围
     * @param start 开始时间
     */
    public void alignTimeRange(long start)
    {
        this.startTimeUs = start;
        // For example, a start of 2,000,000 and a video duration of 5,000,000 µs give an end of
        // 7,000,000; the audio duration plays no part.
        this.endTimeUs = this.startTimeUs + this.videoInfo.durationUs;
    }

    /**
     * 获取被封装的视频资源。
     */
    public AVAsset getAsset() {
        return asset;
    }

    /**
     * 获取音频轨道总持续时间
     */
    public long getAudioDurationUs()
    {
        return this.audioInfo.durationUs;
    }

    /**
     * 获取视频轨道总持续时间
     */
    public long getVideoDurationUs()
    {
        return this.videoInfo.durationUs;
    }

    /**
     * 获取视频帧界面的大小
     */
    public TuSdkSize getVideoSize()
    {
        return this.videoInfo.size;
    }
    /**
     * 判断指定时间是否在该条目的时间范围内
     */
    public boolean isContainTimeRange(long timeUs)
    {
        // The span is half-open: with a start of 2,000,000 and an end of 7,000,000, time 2,000,000
        // is inside and time 7,000,000 is outside.
        if(timeUs>=this.startTimeUs && timeUs<this.endTimeUs) return true;
        else return false;
    }
}
