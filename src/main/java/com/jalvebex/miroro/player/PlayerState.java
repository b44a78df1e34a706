/*
 * Per-player holder of playback data: what is playing and how, a bounded history of sessions, a
 * name-keyed cache of Pipeline objects, gift items, and the source and config objects. Most
 * members are plain setters and getters. The injected ItemQueues is filled right after
 * construction by the members injector. release() releases the source and config and empties and
 * nulls each collection, so the collection getters return null afterwards.
 */
package com.jalvebex.miroro.player;

import com.jalvebex.miroro.constants.PlayUrl;
import com.jalvebex.miroro.data.Order;
import com.jalvebex.miroro.data.Pipeline;
import com.jalvebex.miroro.data.Playlist;
import com.jalvebex.miroro.data.Session;
import com.jalvebex.miroro.data.Stats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import tv.miroro.zues.widget.gift.model.GiftItem;

public class PlayerState {

  private final String logTag = "PlayerViewHelper";
  @Inject
  ItemQueues queues;
  public ArrayList<PlayUrl> itemList;
  public String title;
  /** Where the room was opened from (json), sent along with its requests. */
  public String fromInfo;
  private boolean active = false;
  private Playlist playSource = null;
  private Order sourceConfig = null;
  private boolean autoPlay = true;
  public int mode = 1;
  public int index = 0;
  private PlayUrl currentItem;
  private ArrayList<Session> playlist = null;
  public Stats callback = null;

  private HashMap<String, Pipeline> cache = null;
  public List<GiftItem> gifts = new ArrayList<>();

  @Inject
  public PlayerState() {
  }

  /**
   * Each step checks for null first, so a second call does nothing.
   */
  public void release() {
    if (queues != null) {
      queues.release();
      queues = null;
    }
    if (itemList != null) {
      itemList.clear();
      itemList = null;
    }
    if (playlist != null) {
      playlist.clear();
      playlist = null;
    }
    if (playSource != null) {
      playSource.release();
      playSource = null;
    }
    if (sourceConfig != null) {
      sourceConfig.release();
      sourceConfig = null;
    }
    if (cache != null) {
      cache.clear();
      cache = null;
    }
    if (gifts != null) {
      gifts.clear();
      gifts = null;
    }
  }

  /**
   * Appends the items and keeps only the last 100 records.
   */
  public void appendPlaylist(ArrayList<Session> items) {
    // A null or empty list leaves the playlist untouched. The first batch is copied as is and is
    // not trimmed; later batches are appended, and the oldest entries are removed from the front
    // until 100 remain. E.g. 95 held plus 10 added gives 105, so 5 are removed.
    if (items != null && items.size() != 0) {
      if (playlist == null) {
        playlist = new ArrayList<Session>(items);
      } else {
        ArrayList<Session> tmp = new ArrayList<Session>(items);
        playlist.addAll(tmp);
        int count = playlist.size();
        if (count > 100) {
          // count is read once before the loop, so exactly count − 100 items are removed from
          // index 0.
          for (int i = 0; i < count - 100; i++) {
            playlist.remove(0);
          }
        }
      }
    }

  }

  public ArrayList<Session> getPlaylist() {
    return playlist;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public boolean isActive() {
    return active;
  }

  public void setPlaySource(Playlist source) {
    playSource = source;
  }

  public void setSourceConfig(Order config) {
    sourceConfig = config;
  }

  public void setCallback(Stats stats) {
    callback = stats;
  }

  public Stats getCallback() {
    return callback;
  }

  /**
   * Creates the map on first use even when m is null; a second Pipeline with the same name
   * replaces the first.
   */
  public void putCache(Pipeline m) {
    if (cache == null) {
      cache = new HashMap<>();
    }
    if (m != null) {
      cache.put(m.name, m);
    }
  }

  public HashMap getCache() {
    return cache;
  }

  /**
   * Does nothing when the cache was never created or has no entry under this key.
   */
  public void removeCache(String nickname) {
    if (cache != null && cache.containsKey(nickname)) {
      cache.remove(nickname);
    }
  }

  public void clearCache() {
    if (cache != null) {
      cache.clear();
    }
  }

  public Playlist getPlaySource() {
    return playSource;
  }

  public Order getSourceConfig() {
    return sourceConfig;
  }

  public void setCurrentItem(PlayUrl m) {
    currentItem = m;
  }

  public PlayUrl getCurrentItem() {
    return currentItem;
  }

  /**
   * 是否不需要用户手动点击播放
   */
  public void setAutoPlay(boolean canAutoPlay) {
    autoPlay = canAutoPlay;
  }

  /**
   * 是否不需要用户手动点击播放
   */
  public boolean isAutoPlay() {
    return autoPlay;
  }

}
