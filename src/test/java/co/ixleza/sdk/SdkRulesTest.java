/*
 * Tests of SDK parts driven directly, without a full tracking flow. They cover EventModifier
 * applying rules, ExponentialBackoffRequester retrying and computing delays, and EventKeeper
 * queueing events until its database opens and deleting sent ones by sequence range. They also
 * check that restarting the postman timer does not pile up threads. Mocked ExecutorServices decide
 * when, or whether, the keeper's database-open task runs, so each test fixes the order of
 * createTables, the open and the init timeout.
 */
package co.ixleza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import android.database.Cursor;

import co.ixleza.sdk.di.ServiceLocatorImpl;
import co.ixleza.sdk.postman.keeper.EventKeeper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

public class SdkRulesTest extends SdkTestSupport {

  /**
   * A pending event for VERIFIED with a null id, the given name and sequence id, and a single
   * attribute.
   */
  private static Event event(String name, long sequenceId, String key, String value) {
    HashMap<String, String> attributes = new HashMap<>();
    attributes.put(key, value);
    return new Event(null, 1L, name, VERIFIED, SendStatus.PENDING, 0L, "d", "m", 0L, sequenceId,
        attributes, false);
  }

  /**
   * Arguments in constructor order: event type, the field matched, the value to match, a false
   * flag, the strategy, the field to change and its new value.
   */
  private static Attribute rule(String type, EventField field, String key, MergeStrategy strategy,
      EventField target, String value) {
    return new Attribute(type, field, key, false, strategy, target, value);
  }

  @Test
  public void modificationRulesReplaceTheTargetFieldOrRemoveTheEvent() {
    EventModifier modifier = new EventModifier();
    modifier.setPendingSet(new HashSet<>(Arrays.asList(
        rule("VIEW_ITEM", EventField.NAME, "view item", MergeStrategy.REPLACE, EventField.NAME, "product"),
        rule(null, EventField.NAME, "select_sku", MergeStrategy.REPLACE, EventField.ATTRIBUTES, "sku"),
        rule("EMPTY_CART", EventField.NAME, "empty_cart", MergeStrategy.REMOVE, null, null))));

    // A name match with a NAME target replaces the name.
    assertEquals("product", modifier.addEvent(event("view item", 1, "itemid", "i")).getEventName());
    // REMOVE makes addEvent return null, which drops the event.
    assertNull(modifier.addEvent(event("empty_cart", 2, "itemid", "i")));
    Event untouched = event("add to cart", 3, "itemid", "i");
    // With no matching rule, the same instance comes back rather than a copy.
    assertSame(untouched, modifier.addEvent(untouched));
    // An ATTRIBUTES target replaces the value under the rule's key, on a copy of the event.
    Event sku = event("select_sku", 4, "select_sku", "s-1");
    assertEquals("sku", modifier.addEvent(sku).getAttributes().get("select_sku"));
    assertEquals("s-1", sku.getAttributes().get("select_sku"));
  }

  @Test
  public void backoffRetriesFailuresAndStopsOnAnAnsweredCode() {
    ExponentialBackoffRequester<String> requester = new ExponentialBackoffRequester<>(10L, 40L, 2.0);
    assertEquals(40L, requester.computeDelay(2.0, 30L, 40.0));
    assertEquals(0L, requester.computeDelay(-1.0, 30L, 40.0));
    AtomicInteger attempts = new AtomicInteger();
    List<Integer> codes = new CopyOnWriteArrayList<>();
    Function1<HttpResponse<String>, Unit> done = response -> {
      codes.add(response.getCode());
      return Unit.INSTANCE;
    };
    long start = System.currentTimeMillis();
    // A failure, then no answer at all for 100 ms, each waited out before the next try.
    requester.retryRequest(() -> {
      if (attempts.incrementAndGet() < 2) {
        throw new IllegalStateException("unreachable");
      }
      return System.currentTimeMillis() - start < 100 ? null : new HttpResponse<>(503, "");
    }, response -> {
      done.invoke(response);
      // Asked twice before a new loop can start: one loop serves both.
      requester.retryRequest(() -> new HttpResponse<>(200, "ok"), done);
      requester.retryRequest(() -> new HttpResponse<>(200, "ok"), done);
      return Unit.INSTANCE;
    });
    // Waits for the 503 and a 200; the final list holds only one 200 for the two requests made
    // inside the callback.
    await(() -> codes.size() >= 2);
    // This one runs after any loop still queued.
    requester.retryRequest(() -> new HttpResponse<>(204, ""), done);
    await(() -> codes.size() >= 3);
    assertEquals(Arrays.asList(503, 200, 204), codes);
    // Tries are spaced by waits rather than repeated at once, so 100 ms without an answer takes
    // fewer than ten attempts.
    assertTrue(attempts.get() < 10);
  }

  @Test
  public void keeperQueuesEventsUntilTheDatabaseOpensAndMarksSentBySequenceRange() throws Exception {
    // A separate database file keeps this test's tables apart from the SDK's own.
    ServiceLocatorImpl locator = new ServiceLocatorImpl(app, "RULES.DB");
    ExecutorService opener = mock(ExecutorService.class);
    // The mock runs nothing, so the open waits until the test runs the captured task; 5000 ms is
    // the init timeout.
    EventKeeper keeper = new EventKeeper(locator, opener, 5000L);
    List<String> completions = new ArrayList<>();
    Function1<String, Unit> done = error -> {
      completions.add(error);
      return Unit.INSTANCE;
    };
    // An event that arrives before createTables (keeper still closed) is queued like the others.
    keeper.processEvent(event("closed", 2, "k", "v"), done);
    keeper.createTables();
    // Tables are requested but the open task has not run yet.
    assertEquals(SdkState.INITIALIZING, keeper.getState());
    // The fourth event stored is sent later: its sequence id lies outside the range sent below.
    for (int sequence = 3; sequence <= 7; sequence++) {
      // Sequence ids 3, 4, 9, 6 and 7; e5 is the one given 9.
      keeper.processEvent(event("e" + sequence, sequence == 5 ? 9 : sequence, "k", "v"), done);
    }
    // No callback fires while the database is not open.
    assertTrue(completions.isEmpty());
    // The database opens now: the queued events are stored, marked as received before that.
    ArgumentCaptor<Runnable> open = ArgumentCaptor.forClass(Runnable.class);
    verify(opener).execute(open.capture());
    open.getValue().run();
    // Running the open stores the early event and the five later ones, and completes each of the
    // six.
    assertEquals(6, completions.size());
    assertEquals(SdkState.INITIALIZED, keeper.getState());
    List<Event> pending = ((EventDatabase) keeper).getPendingEvents();
    assertEquals(6, pending.size());
    assertEquals("closed", pending.get(0).getEventName());
    // The event queued before createTables carries this flag in its attributes.
    assertEquals("true", pending.get(0).getAttributes().get("predatabaseinitialized"));

    // Marking works on the range from the lowest to the highest id given, here 3 to 7 whatever the
    // order, so 3, 4, 6 and 7 go, while 2 (closed) and 9 (e5) stay.
    keeper.markSent(Arrays.asList("7", "3", "6"));
    keeper.deleteSentEvents();
    // Only the events outside the sequence range stay, each with its attributes.
    pending = ((EventDatabase) keeper).getPendingEvents();
    assertEquals(2, pending.size());
    assertEquals("closed", pending.get(0).getEventName());
    assertEquals("v", pending.get(1).getAttributes().get("k"));
    // The attribute rows of the deleted events must be gone too.
    try (Cursor cursor = locator.getSqliteDatabase().rawQuery(
        "SELECT * FROM ATTRIBUTES WHERE eventId NOT IN (?, ?)",
        new String[] {"" + pending.get(0).getId(), "" + pending.get(1).getId()})) {
      assertEquals(0, cursor.getCount());
    }
    keeper.close();
  }

  @Test
  public void restartingThePostmanTimerStartsNoNewThreads() {
    initializeVerified(VERIFIED);
    // Baseline count; twenty restarts may add fewer than ten threads.
    int threads = Thread.getAllStackTraces().size();
    for (int i = 0; i < 20; i++) {
      Ixleza.postman.cancelTimer();
      Ixleza.postman.start();
    }
    assertTrue(Thread.getAllStackTraces().size() < threads + 10);
  }

  @Test
  public void keeperWhoseDatabaseOpensBeforeCreateTablesReturnsStaysInitialized() {
    ServiceLocatorImpl locator = new ServiceLocatorImpl(app, "FAST.DB");
    // The open runs at once, as a fast executor thread may.
    ExecutorService inline = mock(ExecutorService.class);
    // Runs the open on the calling thread, inside execute, before createTables returns.
    doAnswer(call -> {
      call.<Runnable>getArgument(0).run();
      return null;
    }).when(inline).execute(any(Runnable.class));
    EventKeeper keeper = new EventKeeper(locator, inline, 5000L);
    keeper.createTables();
    // The open has already finished, and createTables must not set the state back to INITIALIZING.
    assertEquals(SdkState.INITIALIZED, keeper.getState());
    keeper.close();
  }

  @Test
  public void keeperReleasesCallersWhenTheDatabaseDoesNotOpenInTime() throws Exception {
    ServiceLocatorImpl locator = new ServiceLocatorImpl(app, "SLOW.DB");
    // The executor never runs the open, so the init timeout fires.
    EventKeeper keeper = new EventKeeper(locator, mock(ExecutorService.class), 100L);
    AtomicReference<String> released = new AtomicReference<>("not yet");
    // Queued before the countdown starts, so the timeout finds the caller waiting.
    keeper.processEvent(event("e", 1, "k", "v"), error -> {
      released.set(error);
      return Unit.INSTANCE;
    });
    keeper.createTables();
    // The waiting caller is released with a null error.
    await(() -> released.get() == null);
    assertEquals(SdkState.FAILED_INITIALIZATION, keeper.getState());
    // The event queued before the failure is still reported pending.
    assertEquals(1, ((EventDatabase) keeper).getPendingEvents().size());
  }
}
