package com.calvoza.schoolfootball.network;

/**
 * Failure of a server call (e.g. an HTTP status other than 200).
 */
public class MyException extends Exception {

	private static final long serialVersionUID = 1L;

	public MyException(String message) {
		super(message);
	}
}
