/*
 * Contract for event storage: create tables, save attributes and locations, process an event with
 * a callback that takes a String, read pending events, mark events sent by sequence id, delete by
 * id or sent state, and close.
 */
package co.ixleza.sdk;

import android.database.SQLException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface EventDatabase {

    public void createTables() throws SQLException;

    public void saveAttributes(long eventId, HashMap<String, String> attributes);

    public void saveLocation(long visitId, GeoLocation location);

    public void processEvent(Event event, Function1<? super String, Unit> callback);

    public List<Event> getPendingEvents() throws Exception;

    public void markSent(List<String> sequenceIds);

    public void deleteIds(ArrayList<String> ids);

    public void deleteSentEvents();

    public HashMap<String, String> queryMap(int eventId);

    public void close();

}
