/*
 * Checked exception type carrying nothing beyond its serialization version.
 */
package com.galrazo.mycar.exception;

/**
 * 系列号异常
 */
public class NoSerialIdException extends Exception {
	private static final long serialVersionUID = 1L;

}
