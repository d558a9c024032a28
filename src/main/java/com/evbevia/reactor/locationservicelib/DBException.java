package com.evbevia.reactor.locationservicelib;

/**
 * Thrown when a survey's geo-fence database cannot be opened.
 */
public class DBException extends Exception {

    public DBException(String message) {
        super(message);
    }
}
