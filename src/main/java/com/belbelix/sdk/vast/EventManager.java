/*
 * Routes named events from publishers to subscribers on a background executor. Every public call
 * only posts a task, and each task takes the lock on subscribersByTopic, so the two subscription
 * maps and the pending queue change under that one lock. publish queues an Event and calls
 * dispatchPending, which posts a second task. That task matches queued events to the current
 * subscriber sets, clears the queue and calls onReceive. With the default single-thread executor,
 * tasks run in posting order, so a subscribe or unsubscribe posted before that second task takes
 * effect before delivery.
 */
package com.belbelix.sdk.vast;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;

/**
 * Lightweight event aggregator that passes named events from publishers to subscribers.
 * Subscribers register for topics through {@link #subscribe(EventSubscriber, java.util.List)},
 * and these registrations can change dynamically.
 * <p>
 * Published events are queued and delivered on a single background thread to the subscribers
 * of the event's name. Events that have no subscriber at delivery time are dropped.
 */
public class EventManager {
  /**
   * Events waiting for the next dispatch task; a dispatch that finds it non-empty drains it in
   * full.
   */
  @NonNull
  @VisibleForTesting
  final Queue<Event> pendingEvents;
  @NonNull
  private final ExecutorService executor;
  /**
   * Topic to subscribers, also the lock every task holds; the key "null" holds subscribers
   * registered without topics.
   */
  @NonNull
  private final Map<String, Set<EventSubscriber>> subscribersByTopic;
  /**
   * Reverse index from subscriber to its topics, so unsubscribe can reach each topic set without
   * scanning every topic.
   */
  @NonNull
  private final Map<EventSubscriber, Set<String>> topicsBySubscriber;

  /**
   * Default setup for the singleton: one background thread, so posted tasks run one at a time in
   * posting order.
   */
  private EventManager() {
    this(Executors.newSingleThreadExecutor(new ThreadFactory() {
      @Override
      public Thread newThread(@NonNull Runnable r) {
        return new Thread(r);
      }
    }));
  }

  /**
   * @param executor the executor service to be used
   */
  @VisibleForTesting
  EventManager(@NonNull ExecutorService executor) {
    pendingEvents = new LinkedBlockingQueue<>();
    subscribersByTopic = new HashMap<>();
    topicsBySubscriber = new HashMap<>();
    this.executor = executor;
  }

  // Adds the value to the set mapped to the key, creating the set when missing.
  @VisibleForTesting
  static <K, V> void putIntoSetMap(@Nullable K key, @NonNull V value, Map<K, Set<V>> destination) {
    Set<V> values = destination.get(key);
    if (values == null) {
      values = new HashSet<>();
      destination.put(key, values);
    }
    values.add(value);
  }

  public static EventManager getInstance() {
    return InstanceHolder.instance;
  }

  @VisibleForTesting
  void dispatchPending(@NonNull final Context context) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        synchronized (subscribersByTopic) {
          // A dispatch task can find the queue already drained. For example, when two publish
          // tasks run before the first dispatch, that dispatch delivers both events and the second
          // one sees size 0 and returns.
          final int eventsQueueSize = pendingEvents.size();
          if (eventsQueueSize <= 0) {
            return;
          }
          final List<PendingDelivery> pending = new ArrayList<>(eventsQueueSize);

          // organize subscriptions to send to each subscriber
          for (Event e : pendingEvents) {
            final Set<EventSubscriber> subscribers = subscribersByTopic.get(e.name);
            if (subscribers != null) {
              pending.add(new PendingDelivery(e, subscribers));
            }
          }
          pendingEvents.clear();

          for (PendingDelivery p : pending) {
            for (EventSubscriber subscriber : p.subscribers) {
              // Callbacks run on the executor thread while the lock is held. The loops walk the
              // live subscriber sets, which only tasks holding the same lock can change.
              subscriber.onReceive(context, p.event.name, p.event.data);
            }
          }
        }
      }
    });
  }

  public void publish(@NonNull final Context context,
                      @NonNull final String name,
                      @Nullable final Bundle data) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        synchronized (subscribersByTopic) {
          pendingEvents.add(new Event(name, data));
          // Delivery happens in a separate task posted behind any already queued, such as a
          // subscribe submitted right after this publish.
          dispatchPending(context);
        }
      }
    });
  }

  public void subscribe(@NonNull final EventSubscriber subscriber,
                        @Nullable final List<String> topics) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        synchronized (subscribersByTopic) {
          // A null or empty list registers the subscriber under the literal topic "null", so it
          // receives events whose name is the string "null".
          if (topics == null || topics.isEmpty()) {
            // subscribers without topics are registered under the "null" topic
            final String nullTopic = "null";
            putIntoSetMap(nullTopic, subscriber, subscribersByTopic);
            putIntoSetMap(subscriber, nullTopic, topicsBySubscriber);
          } else {
            for (String topic : topics) {
              putIntoSetMap(topic, subscriber, subscribersByTopic);
              putIntoSetMap(subscriber, topic, topicsBySubscriber);
            }
          }
        }
      }
    });
  }

  public void unsubscribe(@Nullable final EventSubscriber subscriber) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        synchronized (subscribersByTopic) {
          // Removing from the reverse map first makes a repeated unsubscribe, or one for an
          // unknown or null subscriber, stop here.
          final Set<String> topics = topicsBySubscriber.remove(subscriber);
          if (topics == null) {
            return;
          }
          for (String topic : topics) {
            final Set<EventSubscriber> subscribers = subscribersByTopic.get(topic);
            if (subscribers != null) {
              subscribers.remove(subscriber);
              // Empty topic sets are dropped, so subscribersByTopic keeps only sets with at least
              // one subscriber.
              if (subscribers.size() <= 0) {
                subscribersByTopic.remove(topic);
              }
            }
          }
        }
      }
    });
  }

  @VisibleForTesting
  static class Event {
    @Nullable
    final String name;
    @Nullable
    final Bundle data;

    Event(@Nullable String name, @Nullable Bundle data) {
      this.name = name;
      this.data = data;
    }
  }

  /**
   * One event paired with the subscriber set its name matched at dispatch time.
   */
  @VisibleForTesting
  static class PendingDelivery {
    @NonNull
    final Event event;
    @NonNull
    final Set<EventSubscriber> subscribers;

    PendingDelivery(@NonNull Event event, @NonNull Set<EventSubscriber> subscribers) {
      this.event = event;
      this.subscribers = subscribers;
    }
  }

  /**
   * Singleton implemented using the initialization on demand holder pattern to be thread safe.
   */
  private static class InstanceHolder {
    private static final EventManager instance = new EventManager();
  }
}
