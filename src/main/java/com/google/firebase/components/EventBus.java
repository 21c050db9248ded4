/*
 * Routes events to the handlers registered for their exact event class, and runs each handler on
 * the executor it subscribed with. Events published before flushPendingEvents are held in a queue.
 * That call swaps the queue out and republishes its events, and from then on publish dispatches
 * straight away. subscribe, unsubscribe and the lookup in getSubscribers share the handler map
 * under the object's lock, while delivery itself runs outside that lock.
 */
package com.google.firebase.components;

import android.support.annotation.GuardedBy;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class EventBus implements Publisher, Subscriber {
    /**
     * Maps an event class to its handlers, each paired with the executor that must run it. A class
     * is removed once its last handler unsubscribes, so an absent key means no subscribers.
     */
    @GuardedBy("this")
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> subscribersByType = new HashMap<>();
    /**
     * Non-null only until flushPendingEvents runs; null afterwards tells publish to deliver at
     * once instead of queueing.
     */
    @GuardedBy("this")
    private Queue<Event<?>> pendingEvents = new ArrayDeque<>();
    private final Executor defaultExecutor;

    EventBus(Executor executor) {
        this.defaultExecutor = executor;
    }

    // Delivers an event to the handler of a single subscription entry.
    static void deliver(Map.Entry entry, Event event) {
        ((EventHandler) entry.getKey()).handle(event);
    }

    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);

        synchronized(this) {
            // Events are queued until the pending queue has been flushed.
            if (this.pendingEvents != null) {
                this.pendingEvents.add(event);
                return;
            }
        }

        // Dispatch happens outside the lock. The entry set is a live ConcurrentHashMap view, so
        // handlers added or removed meanwhile don't make the loop throw. Each handler gets its own
        // task.
        for (Map.Entry<EventHandler<Object>, Executor> entry : this.getSubscribers(event)) {
            Executor executor = entry.getValue();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    deliver(entry, event);
                }
            });
        }

    }

    public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        if (!this.subscribersByType.containsKey(type)) {
            this.subscribersByType.put(type, new ConcurrentHashMap<>());
        }

        // Subscribing the same handler again for a type replaces its executor rather than adding a
        // second entry.
        this.subscribersByType.get(type).put((EventHandler<Object>) handler, executor);
    }

    public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
        this.subscribe(type, this.defaultExecutor, handler);
    }

    public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        if (this.subscribersByType.containsKey(type)) {
            ConcurrentHashMap<EventHandler<Object>, Executor> handlers = this.subscribersByType.get(type);
            handlers.remove(handler);
            if (handlers.isEmpty()) {
                this.subscribersByType.remove(type);
            }

        }
    }

    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getSubscribers(Event<?> event) {
        // The lookup uses the event's exact type, so a handler registered for a supertype is not
        // called.
        ConcurrentHashMap<EventHandler<Object>, Executor> bus = this.subscribersByType.get(event.getType());
        return bus == null ? Collections.emptySet() : bus.entrySet();
    }

    final void flushPendingEvents() {
        Queue<Event<?>> events = null;
        synchronized(this) {
            if (this.pendingEvents != null) {
                // Taking the queue and nulling the field in one locked step means later events go
                // out directly, and a second flush finds null and does nothing.
                events = this.pendingEvents;
                this.pendingEvents = null;
            }
        }

        if (events != null) {
            // Queued events are republished in arrival order, and because the field is now null,
            // publish dispatches each one instead of queueing it again.
            for (Event<?> event : events) {
                this.publish(event);
            }

        }
    }
}
