// Stand-in for Firebase's DatabaseError (why a read was refused): the in-memory database refuses nothing, so listeners never get one.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public RuntimeException toException() {
        return new RuntimeException(message);
    }
}
