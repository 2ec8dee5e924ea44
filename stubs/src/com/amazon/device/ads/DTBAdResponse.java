// Stand-in for the Amazon Publisher Services bid response (com.amazon.device.ads); never produced.
package com.amazon.device.ads;

/**
 * Empty here; Amazon's response carries the bid's details.
 */
public class DTBAdResponse {
}
