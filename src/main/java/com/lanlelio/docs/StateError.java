/*
 * Unchecked Error subclass with a message, visible only inside this package.
 */
package com.lanlelio.docs;

class StateError extends Error {

    public StateError(String message) {
        super(message);
    }
}
