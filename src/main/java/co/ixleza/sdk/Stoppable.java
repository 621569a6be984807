package co.ixleza.sdk;

/**
 * Something that can be stopped and asked whether it is running.
 */
public interface Stoppable {

  void begin();
  void stop();
  boolean isRunning();
}
