/*
 * Unchecked exception type whose only behaviour is passing its message to RuntimeException.
 */
package com.zalrenex.fullscreen_module.exceptions;

public class FullscreenAlreadyEnabledException extends RuntimeException {
  public FullscreenAlreadyEnabledException(String message) {
    super(message);
  }
}
