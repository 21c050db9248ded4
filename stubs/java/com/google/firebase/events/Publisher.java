// Stand-in for Firebase's com.google.firebase.events.Publisher: publishes events to subscribers.
package com.google.firebase.events;

public interface Publisher {
    void publish(Event<?> event);
}
