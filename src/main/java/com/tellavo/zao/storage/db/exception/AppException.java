/*
 * An empty checked exception subclass that adds nothing to Exception.
 */
package com.tellavo.zao.storage.db.exception;

public class AppException
        extends Exception {
}
