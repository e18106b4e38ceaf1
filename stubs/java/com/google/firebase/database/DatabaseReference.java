// Stand-in for Firebase's DatabaseReference (one location in the database): child, push, getKey and setValue on the in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import java.security.SecureRandom;

public class DatabaseReference extends Query {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;

    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }

    DatabaseReference(String path) {
        super(path, null, false, null);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(String.join("/", FirebaseDatabase.segments(path + "/" + pathString)));
    }

    /** A child with a new unique key that sorts after the keys pushed before it: 8 characters of time, then 12 random ones. */
    public DatabaseReference push() {
        long t;
        synchronized (DatabaseReference.class) {
            // Within one millisecond this stub moves the time on by one; Firebase keeps the time
            // and increments the random part.
            t = lastPushTime = Math.max(System.currentTimeMillis(), lastPushTime + 1);
        }
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, t >>>= 6) key[i] = PUSH_CHARS.charAt((int) (t & 63));
        for (int i = 8; i < 20; i++) key[i] = PUSH_CHARS.charAt(RANDOM.nextInt(64));
        return child(new String(key));
    }

    public String getKey() {
        String[] segs = FirebaseDatabase.segments(path);
        return segs.length == 0 ? null : segs[segs.length - 1];
    }

    /** Writes value here (null deletes); listeners on this location, above or below it hear of the change. */
    public void setValue(Object value) {
        FirebaseDatabase.write(path, value);
    }

    public void setValue(Object value, final CompletionListener listener) {
        FirebaseDatabase.write(path, value);
        FirebaseDatabase.post(() -> listener.onComplete(null, this));
    }
}
