package com.camera.encoder;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * Drains what the codec has encoded into the sink.
 */
public abstract class EncoderBase {
    protected MediaCodec codec;
    protected MediaCodec.BufferInfo bufferInfo;
    protected FrameSink sink;
    /** The sink's track, -1 until the codec reports its output format. */
    protected int trackIndex;

    protected abstract boolean usesSurfaceInput();

    /**
     * Hands every ready output buffer to the sink. At the end of the stream it first signals the
     * end, then waits (at most about a second) for the codec to flush it.
     */
    public void drain(final boolean endOfStream) {
        if (endOfStream) {
            if (usesSurfaceInput()) {
                codec.signalEndOfInputStream();
            } else {
                // Byte-buffer input ends with an empty buffer carrying the end flag. A timeout of
                // -1 blocks until an input buffer is free.
                codec.queueInputBuffer(codec.dequeueInputBuffer(-1), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
        }
        int waits = 0;
        while (true) {
            // Ending polls for 10 ms at a time. Otherwise it returns at once with what is ready.
            final int index = codec.dequeueOutputBuffer(bufferInfo, endOfStream ? 10000 : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // The 101st empty poll gives up: 100 × 10 ms is about 1 s.
                if (!endOfStream || ++waits > 100) {
                    break;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Frames that come before this are dropped by the check below.
                trackIndex = sink.addTrack(codec.getOutputFormat());
            } else if (index >= 0) {
                final ByteBuffer data = codec.getOutputBuffer(index);
                // The codec config travels in the output format the track was added with.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && bufferInfo.size > 0 && trackIndex >= 0) {
                    sink.writeFrame(trackIndex, data, bufferInfo);
                }
                // The buffer goes back even when it was skipped. Otherwise the codec runs out of
                // output buffers.
                codec.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }

    public void release() {
        codec.stop();
        codec.release();
    }
}
