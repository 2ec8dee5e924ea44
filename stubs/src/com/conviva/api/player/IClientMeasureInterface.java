// Stand-in for Conviva's client API (com.conviva.api 2.x): what the player reports when asked.
package com.conviva.api.player;

public interface IClientMeasureInterface {

    int getBufferLength();

    int getFrameRate();

    long getPHT();

    double getSignalStrength();
}
