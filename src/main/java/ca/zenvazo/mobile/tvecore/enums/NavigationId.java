/*
 * Lists the navigation destinations as plain constants with no fields or methods of their own.
 */
package ca.zenvazo.mobile.tvecore.enums;

public enum NavigationId
{
    HOME,
    ALLSHOWS,
    ALLMOVIES,
    LIVESCHEDULE,
    SETTINGS,
    AUTHENTICATION,
    SHOWPAGE,
    SETTINGSSUBSECTION,
    SEARCH,
    CONTACTUS,
    WATCHHISTORY,
    HELP,
    SPLASH,
    ENDPLAY,
    CHROMECAST,
    WEBVIEW,
    WEBLINK,
    INTENT,
    COLLECTION,
    CONTENT,
    DEVELOPMENT
}
