/*
 * Caches the two icons of a video message row so they are looked up only once.
 */
package com.solrifen.urgencycall.adapter;

import android.view.View;
import android.widget.ImageView;

import com.ecguard.soscall.R;

public class VideoItemHolder {
    public final ImageView videoMessageIcon;
    public final ImageView videoPlayIcon;

    public VideoItemHolder(ImageView videoMessageIcon,ImageView videoPlayIcon){
        this.videoMessageIcon=videoMessageIcon;
        this.videoPlayIcon=videoPlayIcon;
    }

    /**
     * Each view is found by id and cast to ImageView. A missing id leaves its field null.
     */
    public static VideoItemHolder bind(View view){
        return new VideoItemHolder((ImageView)view.findViewById(R.id.iv_video_message),
                (ImageView)view.findViewById(R.id.iv_video_play));
    }
}
