// Stand-in for Conviva's client API (com.conviva.api 2.x): its checked exception.
package com.conviva.api;

public class ConvivaException extends Exception {
}
