// Stand-in for the Salesforce chat SDK, which no registry serves.
package com.salesforce.android.service.common.utilities.control;

/** A result that is ready when it is created, handed to each handler as it is added. */
public class Async<T> {
  private final T result;

  public Async(T result) {
    this.result = result;
  }

  public void onResult(ResultHandler<T> handler) {
    handler.handleResult(this, result);
  }

  public interface ResultHandler<T> {
    void handleResult(Async<?> async, T result);
  }
}
