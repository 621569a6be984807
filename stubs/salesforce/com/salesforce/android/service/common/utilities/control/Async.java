// Stand-in for the Salesforce chat SDK, which no registry serves.
package com.salesforce.android.service.common.utilities.control;

import android.os.Handler;
import android.os.Looper;

/**
 * A result that is ready when it is created, handed to each handler on the main thread's next
 * turn, as a result made in the background would be.
 */
public class Async<T> {
  private final T result;

  public Async(T result) {
    this.result = result;
  }

  public void onResult(ResultHandler<T> handler) {
    new Handler(Looper.getMainLooper()).post(() -> handler.handleResult(this, result));
  }

  public interface ResultHandler<T> {
    void handleResult(Async<?> async, T result);
  }
}
