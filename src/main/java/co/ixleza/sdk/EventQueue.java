package co.ixleza.sdk;

import java.util.List;

/**
 * Holds events in a list, plus a current event that can be set separately.
 */
public interface EventQueue {
    List<Event> getAll();
    Event getCurrent();
    void setCurrent(Event event);
    void enqueueEvent(Event event);
    Event getLast();
    void removeEvent(Event event);
    void clear();
}
