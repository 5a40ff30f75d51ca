/*
 * Unchecked counterpart of ActivitiConfigureError, so it can leave methods that declare no
 * exceptions. Its constructors forward their arguments unchanged to RuntimeException.
 */
package com.teltevik.datamanager.workflow.persistence.exception;

public class ActivitiConfigureRuntimeError extends RuntimeException {
  private static final long serialVersionUID = -2535815212790664685L;

  public ActivitiConfigureRuntimeError() {
    super();
  }

  /**
   * With enableSuppression false, later addSuppressed calls on this exception are ignored.
   */
  public ActivitiConfigureRuntimeError(String message, Throwable cause,
      boolean enableSuppression, boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }

  public ActivitiConfigureRuntimeError(String message, Throwable cause) {
    super(message, cause);
  }

  public ActivitiConfigureRuntimeError(String message) {
    super(message);
  }

  public ActivitiConfigureRuntimeError(Throwable cause) {
    super(cause);
  }
}
