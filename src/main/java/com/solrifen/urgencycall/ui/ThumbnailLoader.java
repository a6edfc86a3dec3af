/*
 * Loads message thumbnails into image views with Picasso, preferring a saved local file and
 * otherwise downloading from the message URL. A downloaded bitmap is written as JPEG to a file
 * from UrgencyCallManager.thumbFile, its path is stored on the message, and an event of type 299
 * is posted with this loader as callback. onResult then refreshes the adapter, so the row redraws
 * and the next load reads the local file.
 */
package com.solrifen.urgencycall.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.common.util.Logger;
import com.ecguard.soscall.R;
import com.solrifen.dao.Message;
import com.solrifen.urgencycall.UrgencyCallManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class ThumbnailLoader implements UrgencyCallManager.ResultCallback {

  private Context context;
  private BaseAdapter adapter;
  /**
   * Per message cid, how many thumbnail files have been written, so that each download gets a new
   * file index.
   */
  private HashMap<String, Integer> counts = new HashMap<>();

  public ThumbnailLoader(Context context, BaseAdapter adapter) {
    this.context = context;
    this.adapter = adapter;
  }

  // Returns the current count for the id and stores the incremented value.
  private int getAndIncrementCount(String cid) {
    int count = 0;

    // An empty cid returns 0 and is not counted. Example: for a new cid the first call returns 0
    // and stores 1, and the next returns 1 and stores 2.
    if (TextUtils.isEmpty(cid)) {
      return count;
    }

    int next;
    if (counts.containsKey(cid)) {
      count = counts.get(cid);
      next = count + 1;
    } else {
      next = 1;
    }

    counts.put(cid, next);

    return count;
  }

  @Override public void onResult(int type, int code, Object res) {

    // 299: a downloaded thumbnail has been saved
    if (type == 299 && code == 0) {
      adapter.notifyDataSetChanged();
    }
  }

  public void loadThumbnail(final Message message, ImageView imageView) {
    // A saved path wins over the URL, so once a download has set tpath, later binds load from
    // disk.
    if (!TextUtils.isEmpty(message.getTpath())) {
      Picasso.with(context).load("file://" + message.getTpath()).placeholder(R.mipmap.video_planceholder).into(imageView);
    } else if (!TextUtils.isEmpty(message.getTurl())) {

      Picasso.with(context).load(message.getTurl()).placeholder(R.mipmap.video_planceholder).into(new Target() {
        @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
          Logger.log("UI_MessageThumbDownload", "thumb download from server.");
          if (bitmap != null) {
            try {
              File file = UrgencyCallManager.getInstance()
                  .thumbFile(message.getCid(), getAndIncrementCount(message.getCid()));
              // Quality 100 keeps full JPEG quality, and try-with-resources closes the stream even
              // when compress throws.
              try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
              }
              message.setTpath(file.getAbsolutePath());
              UrgencyCallManager.getInstance()
                  .postWithData(299, ThumbnailLoader.this, message);
            } catch (Exception e) {
              Logger.logException(e);
            }
          }
        }

        @Override public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

        @Override public void onBitmapFailed(Drawable errorDrawable) {

        }
      });
    } else {
      // With neither a path nor a URL the view just shows the placeholder.
      imageView.setImageResource(R.mipmap.video_planceholder);
    }
  }
}
