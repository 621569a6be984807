package co.ixleza.sdk;

import java.util.HashMap;
import java.util.Set;

/**
 *  Holds the event-modification rules and applies them to events.
 */
public interface EventStore {
    HashMap<String,String> applyParams(HashMap<String,String> source, String key, String value);
    HashMap<String,String> applyHeaders(HashMap<String,String> source, String key, String value);
    HashMap<String,String> applyFilters(HashMap<String,String> source, String key, String value);
    Event addEvent(Event event);
    Event addEventWithFlag(Event event, Attribute attribute);
    /**
     * Ixleza.initialize passes the attributes returned by a verified website check here.
     */
    void setPendingSet(Set<Attribute> attributes);
    Set<Attribute> getPendingSet();
    void clearEvents();
}
