/*
 * Checked exception for configuration failures, so callers must declare or catch it. Each
 * constructor only forwards its arguments to Exception.
 */
package com.teltevik.datamanager.workflow.persistence.exception;

public class ActivitiConfigureError extends Exception {
  private static final long serialVersionUID = -2535815212790664685L;

  public ActivitiConfigureError() {
    super();
  }

  /**
   * Passing false for writableStackTrace skips capturing the stack trace.
   */
  public ActivitiConfigureError(String message, Throwable cause,
      boolean enableSuppression, boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }

  public ActivitiConfigureError(String message, Throwable cause) {
    super(message, cause);
  }

  public ActivitiConfigureError(String message) {
    super(message);
  }

  public ActivitiConfigureError(Throwable cause) {
    super(cause);
  }
}
