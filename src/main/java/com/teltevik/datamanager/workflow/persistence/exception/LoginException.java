/*
 * Checked exception whose message is the refusal reason; the 4A sign-in check throws it when a
 * login is refused.
 */
package com.teltevik.datamanager.workflow.persistence.exception;

/**
 * 4A登录验证失败，消息为服务器给出的原因。
 */
public class LoginException extends Exception {

	private static final long serialVersionUID = 1L;

	public LoginException(String message) {
		super(message);
	}
}
