// Stand-in for Play Games v1 (play-services-games), which no registry serves here: only what the app calls.
// The app builds this client but calls nothing on it.
package com.google.android.gms.games;

public class EventsClient {
    /**
     * Has no methods, unlike the library's client, which can increment and load events.
     */
    EventsClient() {
    }
}
