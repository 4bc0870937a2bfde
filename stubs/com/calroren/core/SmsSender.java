/*
 * Lets TransportTest drive the purchase dialog; it expects the dialog to stay open after this
 * refusal.
 */
package com.calroren.core;

/**
 * Stand-in for the SMS billing service (javax.wireless.messaging is not served here): it sends
 * nothing and always answers unpaid.
 */
public class SmsSender {

	/**
	 * Returns true only when the message was sent and paid for, which never happens here.
	 */
	public static boolean sendSms(String text, String number) {
		return false;
	}
}
