package co.ixleza.sdk;

/**
 * Something that can be stopped and asked whether it is running.
 */
public interface Stoppable {

  void stop();
  boolean isRunning();
}
