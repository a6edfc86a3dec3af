/*
 * Adapter for a grouped call history list: each message is a grid cell showing its video
 * thumbnail, and messages that share a call id sit under one header describing that call.
 * getGroupView fills the header with who made the call, its time and its location. getView fills
 * the cell through ThumbnailLoader, which holds this adapter and refreshes it once a downloaded
 * thumbnail has been saved. Every position indexes the one messages list.
 */
package com.solrifen.urgencycall.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ecguard.soscall.R;
import com.solrifen.dao.Call;
import com.solrifen.dao.Contact;
import com.solrifen.dao.Message;
import com.solrifen.urgencycall.adapter.CallItemHolder;
import com.solrifen.urgencycall.adapter.ContactAdapter;
import com.solrifen.urgencycall.adapter.VideoItemHolder;
import com.solrifen.urgencycall.adapter2.GroupedListAdapter;
import com.solrifen.urgencycall.model.MySelfInfo;
import com.solrifen.urgencycall.store.CallDataCache;

import java.util.ArrayList;
import java.util.List;

public class CallHistoryAdapter extends BaseAdapter implements GroupedListAdapter {

  public interface OnCallClickListener {
    public void onCallClick(int position, Call call);
  }

  private Context context;
  private LayoutInflater inflater;
  private ThumbnailLoader thumbnailLoader;
  private List<Message> messages = new ArrayList<>();

  private OnCallClickListener listener;

  /**
   * Copies the given list into the adapter's own list, so later changes to the caller's list do
   * not show until setMessages is called.
   */
  public CallHistoryAdapter(Context context, List<Message> messages,
      OnCallClickListener listener) {
    this.messages.addAll(messages);
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.listener = listener;
    this.thumbnailLoader = new ThumbnailLoader(context, this);
  }

  /**
   * Groups are keyed by call id, and messages with a null call id all fall into group 0.
   */
  @Override public long getGroupId(final int position) {
    Long id = messages.get(position).getCallid();
    return id == null ? 0 : id.longValue();
  }

  @Override public View getGroupView(final int position, View convertView, ViewGroup parent) {
    CallItemHolder itemHolder;
    // Recycles header views: a new view gets its holder stored as the tag, and a reused view hands
    // back that holder.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.view_item_header, parent, false);
      itemHolder = CallItemHolder.bind(convertView);
      convertView.setTag(itemHolder);
    } else {
      itemHolder = (CallItemHolder) convertView.getTag();
    }
    final Call call = messages.get(position).getCall();

    // The user's own call gets the fixed label and a visible delete button whose click reports the
    // position and call to the listener; this is the only place the listener fires.
    if (call.getUid().equals(MySelfInfo.getInst().getUid())) {
      itemHolder.callName.setText(R.string.txt_mycall);
      itemHolder.deleteButton.setVisibility(View.VISIBLE);
      itemHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          if (listener != null) {
            listener.onCallClick(position, call);
          }
        }
      });
    } else {
      boolean isSelf = call.getUid() == MySelfInfo.getInst().getUid();
      Contact contact =
          CallDataCache.getInstance().findContactByPriority(call.getUid(), isSelf);
      // Falls back to the raw uid when the cache has no contact for it.
      String nickname = call.getUid();
      if (contact != null) {
        nickname = contact.getDisplayName();
      }

      itemHolder.callName.setText(context.getString(R.string.txt_whoscall, nickname));
      itemHolder.deleteButton.setVisibility(View.GONE);
    }

    itemHolder.time.setText(ContactAdapter.formatDate(context, call.getCtdt(), true));
    // When a location is present its name is shown, or the unknown text if that name is empty.
    if (call.getLocation() != null) {
      if (!TextUtils.isEmpty(call.getLocation().getMname())) {
        itemHolder.location.setText(call.getLocation().getMname());
      } else {
        itemHolder.location.setText(R.string.txt_text_location_unknown);
      }
      itemHolder.location.setVisibility(View.VISIBLE);
    } else {
      itemHolder.location.setText(R.string.txt_text_location_unknown);
    }

    return convertView;
  }

  /**
   * Replaces the contents in place; the list on screen changes once notifyDataSetChanged runs.
   */
  public void setMessages(List<Message> messages) {
    this.messages.clear();
    this.messages.addAll(messages);
  }

  public Message getMessage(int i) {
    return messages.get(i);
  }

  @Override public int getCount() {
    return messages.size();
  }

  @Override public Object getItem(int i) {
    return getMessage(i);
  }

  @Override public long getItemId(int i) {
    Long id = messages.get(i).getId();
    return id != null ? id.longValue() : 0;
  }

  @Override public View getView(int i, View convertView, ViewGroup viewGroup) {

    VideoItemHolder vih;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.view_item_grid, viewGroup, false);
      vih = VideoItemHolder.bind(convertView);
      convertView.setTag(vih);
    } else {
      vih = (VideoItemHolder) convertView.getTag();
    }

    // The placeholder is set first because a recycled cell may still show an earlier thumbnail
    // while the loader works.
    if (vih != null) {
      vih.videoMessageIcon.setImageResource(R.mipmap.video_planceholder);
      thumbnailLoader.loadThumbnail(getMessage(i), vih.videoMessageIcon);
    }
    return convertView;
  }
}
