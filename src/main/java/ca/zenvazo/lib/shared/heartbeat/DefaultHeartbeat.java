/*
 * Sends periodic callbacks to registered listeners from one java.util.Timer that ticks every
 * second. The first registration starts the timer and removing the last listener cancels it; each
 * subscriber keeps its own tick counter, which the timer task advances.
 */
package ca.zenvazo.lib.shared.heartbeat;

import ca.zenvazo.lib.shared.exception.BMNullArgumentException;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

@Deprecated
public class DefaultHeartbeat implements Heartbeat {
    private Timer timer;
    /**
     * Copy-on-write so the timer thread can iterate a snapshot while other threads register and
     * unregister.
     */
    private List<HeartbeatSubscriberInfo> subscriberList = new CopyOnWriteArrayList<>();
    
    DefaultHeartbeat() {
    }
    
    private void start() {
        timer = new Timer();
        final TimerTask task = new PostHeartbeatTask();
        /* Start running the timer task 0 ms from now, and repeat every second after */
        timer.schedule(task, 0L, 1000L);
    }
    
    private void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    
    @Override
    public void register(Listener listener, int timeInterval) {
        if (listener == null) {
            throw new BMNullArgumentException("listener is null.");
        }
        
        final HeartbeatSubscriberInfo subscriberInfo = new HeartbeatSubscriberInfo(timeInterval, listener);
        
        if (!subscriberList.contains(subscriberInfo)) {
            subscriberList.add(subscriberInfo);
        }
        
        if (this.timer == null) {
            start();
        }
    }
    
    @Override
    public void unregister(Listener listener) {
        if (listener == null) {
            throw new BMNullArgumentException("listener can not be null.");
        }
        
        for (HeartbeatSubscriberInfo subscriber : subscriberList) {
            // Matches by reference and removes only the first entry for that listener.
            if (subscriber.listener == listener) {
                this.subscriberList.remove(subscriber);
                break;
            }
        }
        
        if (this.subscriberList.size() == 0) {
            stop();
        }
    }
    
    private class PostHeartbeatTask extends TimerTask {
        @Override
        public void run() {
            for (HeartbeatSubscriberInfo subscriber : subscriberList) {
                subscriber.counter++;
                
                // Example: with timeInterval 3 the counter reads 1, 2, 3 on the ticks at 0, 1 and
                // 2 seconds, so the listener first fires at 2 seconds and then every 3 seconds;
                // intervals of 0 or 1 fire on every tick, always on the timer thread.
                if (subscriber.counter >= subscriber.timeInterval) {
                    subscriber.counter = 0;
                    subscriber.listener.onHeartBeat();
                }
            }
        }
    }
}
