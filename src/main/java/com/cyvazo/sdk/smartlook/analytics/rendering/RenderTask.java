package com.cyvazo.sdk.smartlook.analytics.rendering;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import com.cyvazo.sdk.smartlook.analytics.capture.VideoRecorder;
import com.cyvazo.sdk.smartlook.util.LogHelper;
import com.cyvazo.sdk.smartlook.util.Logger;
import com.cyvazo.sdk.smartlook.util.SessionStorage;

import org.jcodec.api.transcode.PixelStore;
import org.jcodec.api.transcode.SinkImpl;
import org.jcodec.api.transcode.VideoFrameWithPacket;
import org.jcodec.common.Codec;
import org.jcodec.common.Format;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Renders one record of a session into its video and reports the outcome to the callback.
 */
public class RenderTask implements RenderJob {

    private static final String tag = RenderTask.class.getSimpleName();
    /**
     * Frame durations are in ms, so the video's time scale is 1000 ticks per second.
     */
    private static final int TIMESCALE = 1000;

    private final String sessionKey;
    private final boolean handlingCachedSession;
    private final RenderCallback callback;
    private final int recordingOrder;

    public RenderTask(@NonNull String sessionKey,
                      boolean handlingCachedSession,
                      @NonNull RenderCallback callback,
                      int recordingOrder) {
        this.sessionKey = sessionKey;
        this.handlingCachedSession = handlingCachedSession;
        this.callback = callback;
        this.recordingOrder = recordingOrder;
    }

    /**
     * A record without its frame list, with no frames, or with a frame that is missing or cannot
     * be decoded fails, and no video is left behind.
     */
    @Override
    public void execute() {
        // Resolved before the try, so the failure branch can delete the file even when loading the
        // frames throws.
        File videoFile = SessionStorage.getRecordVideoFile(false, sessionKey, String.valueOf(recordingOrder));
        boolean rendered = false;
        try {
            VideoRecorder.FrameInfo[] frames = SessionStorage.loadFromCache(
                    SessionStorage.getRawConfigFile(false, sessionKey, recordingOrder), VideoRecorder.FrameInfo[].class);
            // Short-circuit: render runs only for a non-empty list, so an empty or missing config
            // never opens the video file.
            rendered = frames != null && frames.length > 0 && render(frames, videoFile);
        } catch (Exception e) {
            LogHelper.logError(tag, e);
        }
        // The callbacks run outside the try, so an exception thrown by a callback does not lead to
        // a second, failed report.
        if (rendered) {
            callback.onRenderSucceeded(sessionKey, handlingCachedSession, recordingOrder);
        } else {
            SessionStorage.deleteFile(videoFile);
            callback.onRenderFailed(sessionKey, handlingCachedSession, recordingOrder);
        }
    }

    /**
     * Each frame is one H.264 picture shown for its duration (FrameInfo.startTime, the ms it took
     * before the frame was captured, as config.txt lists it). Frames are scaled to the size of the
     * first one, as a frame stored while the screen is locked has the maximum video size.
     */
    private boolean render(VideoRecorder.FrameInfo[] frames, File videoFile) throws IOException {
        Logger.debug(tag, String.format("render(): sessionKey=[%s] recordingOrder=[%d] frames=[%d]", sessionKey, recordingOrder, frames.length));
        // Opened before the try, so finally closes it on every exit, including the early return on
        // a broken frame.
        FileChannelWrapper channel = NIOUtils.writableChannel(videoFile);
        try {
            SinkImpl sink = SinkImpl.createWithStream(channel, Format.MOV, Codec.H264, null);
            // init must run before the first frame is written.
            sink.init();
            int width = 0;
            int height = 0;
            long timestamp = 0;
            for (int i = 0; i < frames.length; i++) {
                File imageFile = SessionStorage.getVideoImagesDir(false, false, sessionKey, String.valueOf(recordingOrder), frames[i].getFileName());
                Bitmap bitmap = decode(imageFile);
                if (bitmap == null) {
                    Logger.debug(tag, String.format("render(): frame missing or broken: path=[%s]", imageFile.getPath()));
                    return false;
                }
                // The first frame fixes the video size, and later frames of another size are
                // scaled, not cropped. E.g. after a 1080x1920 first frame, a 540x960 frame is
                // scaled up to 1080x1920.
                if (i == 0) {
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                } else if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                }
                // Built in the sink's input colour space, so the RGB samples are converted into it
                // before output.
                Picture picture = Picture.create(width, height, sink.getInputColor());
                ColorUtil.getTransform(ColorSpace.RGB, sink.getInputColor()).transform(toRgbPicture(bitmap), picture);
                long duration = frames[i].getStartTime();
                // Every frame is a key frame numbered i, with its time and duration in TIMESCALE
                // ticks, i.e. ms. E.g. durations 40 and 60 give times 0 and 40, and a video of 100
                // ms.
                Packet packet = Packet.createPacket(null, timestamp, TIMESCALE, duration, i, Packet.FrameType.KEY, null);
                sink.outputVideoFrame(new VideoFrameWithPacket(packet, new PixelStore.LoanerPicture(picture, 1)));
                timestamp += duration;
            }
            // Success is reported only after finish has completed the container; a file closed
            // without it is not a playable video.
            sink.finish();
            return true;
        } finally {
            NIOUtils.closeQuietly(channel);
        }
    }

    /**
     * Null when the file is not an image; a missing file throws.
     */
    private static Bitmap decode(File imageFile) throws IOException {
        FileInputStream input = new FileInputStream(imageFile);
        try {
            return BitmapFactory.decodeStream(input);
        } finally {
            input.close();
        }
    }

    /**
     * jcodec keeps RGB samples as signed bytes, each colour value less 128.
     */
    private static Picture toRgbPicture(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel, e.g. a 1080x1920 frame needs about 2 million ints, 8 MB, in addition
        // to the bitmap.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Picture picture = Picture.create(width, height, ColorSpace.RGB);
        byte[] data = picture.getPlaneData(0);
        for (int i = 0; i < pixels.length; i++) {
            // E.g. red 255 is stored as 127 and red 0 as -128. Alpha is dropped, so a transparent
            // pixel renders as its colour values.
            data[3 * i] = (byte) (((pixels[i] >> 16) & 0xff) - 128);
            data[3 * i + 1] = (byte) (((pixels[i] >> 8) & 0xff) - 128);
            data[3 * i + 2] = (byte) ((pixels[i] & 0xff) - 128);
        }
        return picture;
    }
}
