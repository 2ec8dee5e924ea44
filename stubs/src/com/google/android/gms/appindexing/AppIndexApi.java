// Stand-in for Google App Indexing (play-services-appindexing): only the link type the app names.
package com.google.android.gms.appindexing;

public interface AppIndexApi {

    final class AppIndexingLink {
    }
}
