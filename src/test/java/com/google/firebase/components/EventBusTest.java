/*
 * Checks that published events wait in a queue until flushPendingEvents, then reach each handler
 * subscribed to their type, through that handler's executor. A handler subscribed without an
 * executor uses the executor given to the constructor. A handler unsubscribed before the flush
 * gets nothing. The test also checks that after the flush, events are delivered as soon as they
 * are published.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The components' event bus: events wait until the pending queue is flushed, then reach each
 * handler of their type through that handler's executor.
 */
public class EventBusTest {
    /**
     * Shared by handler and tagged, so it records handler calls and executor hand-offs in the
     * order they happen.
     */
    private final List<String> log = new ArrayList<>();

    @Test
    public void eventsWaitForTheFlushThenReachEverySubscribedHandlerOfTheirTypeThroughItsExecutor() {
        List<Runnable> defaultQueue = new ArrayList<>();
        // The default executor only appends to defaultQueue, so the test decides when first's
        // delivery runs.
        EventBus bus = new EventBus(defaultQueue::add);
        EventHandler<String> first = handler("first");
        EventHandler<String> second = handler("second");
        EventHandler<String> gone = handler("gone");
        EventHandler<Integer> numbers = handler("numbers");
        bus.subscribe(String.class, first);
        bus.subscribe(String.class, tagged("second's executor"), second);
        bus.subscribe(String.class, Runnable::run, gone);
        bus.subscribe(Integer.class, Runnable::run, numbers);
        // This is removed before any publish, so its direct executor never logs "gone".
        bus.unsubscribe(String.class, gone);

        bus.publish(new Event<>(String.class, "early"));
        assertTrue(log.isEmpty());
        assertTrue(defaultQueue.isEmpty());

        bus.flushPendingEvents();
        // The tagged executor logs its name before running the delivery, while first's delivery
        // still waits in defaultQueue.
        assertEquals(List.of("second's executor", "second: early"), log);
        assertEquals(1, defaultQueue.size());
        defaultQueue.remove(0).run();
        assertEquals(List.of("second's executor", "second: early", "first: early"), log);

        log.clear();
        // No second flush is needed now, and only the Integer handler receives this event.
        bus.publish(new Event<>(Integer.class, 7));
        assertEquals(List.of("numbers: 7"), log);
        assertTrue(defaultQueue.isEmpty());
    }

    private <T> EventHandler<T> handler(String name) {
        return event -> log.add(name + ": " + event.getPayload());
    }

    private Executor tagged(String name) {
        return command -> {
            log.add(name);
            command.run();
        };
    }
}
