package com.calroren.core;

/**
 * Stand-in for the SMS billing service (javax.wireless.messaging is not served here). It sends
 * nothing and answers unpaid; only a test's own call to setPaid may make it answer paid.
 */
public class SmsSender {
	private static boolean paid = false;

	/**
	 * Returns true only when the message was sent and paid for.
	 */
	public static boolean sendSms(String text, String number) {
		return paid;
	}

	/** For tests only. */
	public static void setPaid(boolean answer) {
		paid = answer;
	}
}
