package com.camera.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes the encoded frames into an MP4 file.
 */
public class FrameSink {
    private MediaMuxer muxer;
    private boolean started;

    public FrameSink(final String path) throws IOException {
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /**
     * The file holds one track, so the muxer starts as soon as it is added.
     */
    public int addTrack(final MediaFormat format) {
        final int track = muxer.addTrack(format);
        // The muxer takes no samples before start and no tracks after it, so this must be called
        // once only.
        muxer.start();
        started = true;
        return track;
    }

    public void writeFrame(final int track, final ByteBuffer data, final MediaCodec.BufferInfo info) {
        // This limits the buffer to this sample. For example, offset 0 and size 1200 give bytes 0
        // to 1199.
        data.position(info.offset);
        data.limit(info.offset + info.size);
        muxer.writeSampleData(track, data, info);
    }

    public void release() {
        // The muxer is stopped only if it was started; an unstarted muxer is just released.
        if (started) {
            muxer.stop();
        }
        muxer.release();
    }
}
