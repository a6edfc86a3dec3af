/*
 * Sets up and starts an H.264 encoder fed from a Surface instead of input buffers, filling the
 * codec, buffer info, sink and track index fields inherited from EncoderBase; frames drawn into
 * the Surface from getInputSurface are encoded once the constructor returns.
 */
package com.camera.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;

public class SurfaceEncoder extends EncoderBase {
    private Surface inputSurface;

    public SurfaceEncoder(final int width, final int height,
                          final int bitRate, final FrameSink sink)
            throws IOException {
        super();
        
        this.sink = sink;
        
        bufferInfo = new MediaCodec.BufferInfo();
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
        // The key frame interval is in seconds, so at 15 frames per second there is about one key
        // frame every 75 frames.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
        codec = MediaCodec.createEncoderByType("video/avc");
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        // MediaCodec allows createInputSurface only after configure and before start, which fixes
        // the order of these three calls.
        inputSurface = codec.createInputSurface();

        codec.start();

        trackIndex = -1;
    }
    
    @Override
    protected boolean usesSurfaceInput() {
        return true;
    }

    public Surface getInputSurface() {
        return inputSurface;
    }
}
