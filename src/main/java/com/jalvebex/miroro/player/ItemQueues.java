/*
 * Holds two first-in, first-out queues of Session objects, the current ones and the next ones,
 * each filled in batches and drained one at a time from the front. Each access locks the queue it
 * touches, so adds and polls on the same queue do not interleave. After release() both fields are
 * null, and every method then does nothing, returning null or false.
 */
package com.jalvebex.miroro.player;

import com.jalvebex.miroro.data.Session;

import java.util.ArrayList;
import java.util.LinkedList;

import javax.inject.Inject;

public class ItemQueues {

  private LinkedList<Session> sessions = new LinkedList<>();
  private LinkedList<Session> nextSessions = new LinkedList<>();

  @Inject
  public ItemQueues() {
  }

  public void release() {
    if (sessions != null) {
      sessions.clear();
      sessions = null;
    }
    if (nextSessions != null) {
      nextSessions.clear();
      nextSessions = null;
    }
  }

  public void addSessions(ArrayList<Session> list) {
    if (sessions != null) {
      synchronized (sessions) {
        sessions.addAll(list);
      }
    }
  }

  /**
   * Returns the oldest session, or null when the queue is empty or released; e.g. after
   * addSessions([a, b]), two polls give a then b, and a third gives null.
   */
  public Session pollSession() {
    if (sessions != null) {
      synchronized (sessions) {
        if (sessions.size() > 0) {
          return sessions.removeFirst();
        }
      }
    }
    return null;
  }

  public boolean hasSession() {
    if (sessions != null) {
      synchronized (sessions) {
        return sessions.size() > 0;
      }
    } else {
      return false;
    }
  }

  public void addNextSessions(ArrayList<Session> list) {
    if (nextSessions != null) {
      synchronized (nextSessions) {
        nextSessions.addAll(list);
      }
    }
  }

  public Session pollNextSession() {
    if (nextSessions != null) {
      synchronized (nextSessions) {
        if (nextSessions.size() > 0) {
          return nextSessions.removeFirst();
        }
      }
    }
    return null;
  }

  public boolean hasNextSession() {
    if (nextSessions != null) {
      synchronized (nextSessions) {
        return nextSessions.size() > 0;
      }
    } else {
      return false;
    }
  }
}
