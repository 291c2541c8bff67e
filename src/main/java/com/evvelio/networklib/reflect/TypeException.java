/*
 * An unchecked exception that carries only a message.
 */
package com.evvelio.networklib.reflect;

public class TypeException extends RuntimeException {
    public TypeException(String message) {
        super(message);
    }
}
