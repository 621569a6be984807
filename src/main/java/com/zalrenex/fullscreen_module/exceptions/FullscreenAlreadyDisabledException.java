/*
 * Unchecked exception type whose only behaviour is passing its message to RuntimeException.
 */
package com.zalrenex.fullscreen_module.exceptions;

public class FullscreenAlreadyDisabledException extends RuntimeException {
  public FullscreenAlreadyDisabledException(String message) {
    super(message);
  }
}
