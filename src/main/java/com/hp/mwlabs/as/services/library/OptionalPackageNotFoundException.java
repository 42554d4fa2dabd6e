/*
 * Signals that a library's manifest could not be located or read, or declared no optional
 * packages. Each constructor passes a class identifier, a numeric id and zero to three arguments
 * unchanged to LocalizedException.
 */
package com.hp.mwlabs.as.services.library;

import com.hp.mw.common.lang.LocalizedException;

public class OptionalPackageNotFoundException extends LocalizedException {
	public OptionalPackageNotFoundException(String classId, int id) {
		super(classId, id);
	}

	public OptionalPackageNotFoundException(String classId, int id, Object arg) {
		super(classId, id, arg);
	}

	public OptionalPackageNotFoundException(String classId, int id, Object arg1,
											Object arg2) {
		super(classId, id, arg1, arg2);
	}

	public OptionalPackageNotFoundException(String classId, int id, Object arg1,
											Object arg2, Object arg3) {
		super(classId, id, arg1, arg2, arg3);
	}

	public static final String CLASS = OptionalPackageNotFoundException.class.getName();
}//class OptionalPackageNotFoundException
