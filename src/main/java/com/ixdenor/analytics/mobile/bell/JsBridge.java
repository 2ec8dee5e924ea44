package com.ixdenor.analytics.mobile.bell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

@SuppressWarnings("SameParameterValue")
final class JsBridge {
    private static long stringKey;
    private static char[] encodedChars;
    private final AtomicBoolean finished;
    private final String initPayload;
    private final LinkedList<String> pendingJs;
    private final ArrayList<String> queuedScripts;
    private final long startTime;
    private final WeakHashMap<Tracker, String> trackers;
    private final int mode;
    private final BroadcastReceiver dispatchReceiver;
    private final BroadcastReceiver readyReceiver;
    private final WeakReference<WebView> webViewRef;
    int retryCount;
    private boolean disposed;
    private boolean initSent;
    boolean isDone;
    private boolean pageLoaded;
    boolean ready;

    static {
        initKeys();
    }

    JsBridge(WebView webView, int i) throws SdkException {
        retryCount=0;
        pageLoaded=false;
        initSent=false;
        finished=new AtomicBoolean(false);
        ready=false;
        isDone=false;
        disposed=false;

        dispatchReceiver=new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                try {
                    sendInit();
                } catch(Exception exception) {
                    SdkException.report(exception);
                }
                if(System.currentTimeMillis()-startTime>3e4) {
                    detachReceiver();
                }
            }
        };
        readyReceiver=new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                try {
                    processTrackers();
                } catch(Exception exception) {
                    SdkException.report(exception);
                }
            }
        };

        webViewRef=new WeakReference<>(webView);
        mode=i;
        pendingJs=new LinkedList<>();
        queuedScripts=new ArrayList<>();
        trackers=new WeakHashMap<>();
        startTime=System.currentTimeMillis();
        String infoStr=buildPayload();
        initPayload=String.format(decryptString(2151, 0, '\u0000').intern(), infoStr);
        ensureJsEnabled(decryptString(10, 2151, '\u0000').intern());
        IntentFilter dispatchFilter=new IntentFilter(decryptString(15, 2161, '\u692b').intern());
        IntentFilter readyFilter=new IntentFilter(decryptString(16, 2176, '\uf202').intern());
        LocalBroadcastManager.getInstance(Platform.getContext()).registerReceiver(dispatchReceiver, dispatchFilter);
        LocalBroadcastManager.getInstance(Platform.getContext()).registerReceiver(readyReceiver, readyFilter);
        sendInit();
        TrackerRegistry.getInstance().registerBridge(Platform.getContext(), this);
        Logger.log(3, decryptString(16, 2192, '\u0000').intern(), this, decryptString(31, 2208, '\u0000').intern());
    }

    // Decodes an obfuscated string from the shared character table.
    private static String decryptString(int length, int offset, char key) {
        char[] chars=new char[length];
        for(int i=0;i<length;i++) {
            chars[i]=(char) (encodedChars[offset+i] ^ stringKey * i ^ key);
        }
        return new String(chars);
    }

    final void addTracker(Tracker tracker) {
        if(tracker!=null) {
            Logger.log(3, decryptString(16, 2192, '\u0000').intern(), this, decryptString(14, 2239, '\u0000').intern() +tracker.trackerId);
            trackers.put(tracker, "");
        }
    }

    final void enqueueMessage(String jsStr) {
        String message=String.format(decryptString(65, 2253, '\u0000').intern(), jsStr);
        if(finished.get()) {
            evaluateJs(message);
        } else {
            queueScript(message);
        }
    }

    final void sendJsDebug(String arg) {
        Logger.log(3, decryptString(16, 2192, '\u0000').intern(), this, decryptString(25, 2318, '\u96b3').intern()+arg);
        String message=String.format(decryptString(65, 2343, '\u0000').intern(), arg);
        if(finished.get()) {
            evaluateJs(message);
        } else {
            queueScript(message);
        }
    }

    final void shutdown() {
        Logger.log(3, decryptString(16, 2192, '\u0000').intern(), this, decryptString(12, 2408, '\u0000').intern());
        if(finished.compareAndSet(false, true)) {
            Logger.log(3, decryptString(16, 2192, '\u0000').intern(), this, decryptString(23, 2420, '\ubc35').intern());
            detachReceiver();
            for(String script : queuedScripts) {
                evaluateJs(script);
            }
            queuedScripts.clear();
        }
        for(Map.Entry<Tracker, String> entry : trackers.entrySet()) {
            final Tracker tracker=entry.getKey();
            if(!tracker.isActive()) {
                continue;
            }
            evaluateJs(String.format(decryptString(67, 2443, '\u6de1').intern(), tracker.trackerId));
        }
    }

    final void startTracker(Tracker tracker) throws SdkException {
        ensureJsEnabled(decryptString(13, 2510, '\u13b4').intern());
        Logger.log(3, decryptString(16, 2192, '\u0000').intern(), this, decryptString(28, 2523, '\ud6f2').intern()+tracker.trackerId);
        evaluateJs(String.format(decryptString(67, 2443, '\u6de1').intern(), tracker.trackerId));
        TrackerRegistry.getInstance().registerTracker(Platform.getContext(), tracker);
    }

    final void stopTracker(Tracker tracker) throws SdkException {
        SdkException e=null;
        if(!disposed) {
            try {
                ensureJsEnabled(decryptString(12, 2551, '\u0000').intern());
                try {
                    Logger.log(3, decryptString(16, 2192, '\u0000').intern(), this, decryptString(26, 2563, '\u0000').intern()+tracker.trackerId);
                    evaluateJs(String.format(decryptString(67, 2589, '\u395d').intern(), tracker.trackerId));
                } catch(Exception exception) {
                    Logger.logError(decryptString(16, 2192, '\u0000').intern(), this, decryptString(25, 2656, '\u0000').intern(), exception);
                }
            } catch(SdkException exception) {
                e=exception;
            }
            if(mode==Placement.EMBEDDED) {
                removeTracker(tracker);
            } else {
                destroy();
            }
            trackers.remove(tracker);
        }
        if(e!=null) {
            throw e;
        }
    }

    private void sendInit() {
        ConfigState statusConfig=ConfigState.getInstance();
        try {
            if(statusConfig.status==ConfigState.Status.OFF) {
                return;
            }
            if(!initSent) {
                Logger.log(3, decryptString(16, 2192, '\u0000').intern(), this, decryptString(70, 2681, '\u0000').intern());
                initSent=true;
            }
            evaluateJs(initPayload);
            return;
        } catch(Exception exception) {
            Logger.logError(decryptString(16, 2192, '\u0000').intern(), this, decryptString(78, 2751, '\u0000').intern(), exception);
        }
    }

    private boolean ensureJsEnabled(final String arg) throws SdkException {
        WebView view=webViewRef.get();

        if(view==null) {
            Logger.log(6, decryptString(16, 2192, '\u0000').intern(), this, decryptString(23, 3011, '\u17fc').intern()+arg);
            throw new SdkException(decryptString(15, 3034, '\u7ffb').intern());
        } else if(!view.getSettings().getJavaScriptEnabled()) {
            Logger.log(6, decryptString(16, 2192, '\u0000').intern(), this, decryptString(54, 3049, '\u0000').intern()+arg);
            throw new SdkException(decryptString(40, 3103, '\ueaca').intern());
        }
        return true;
    }

    private String buildPayload() {
        try {
            Platform.AppInfo deviceInfo=Platform.getAppInfo();
            Platform.DeviceConfig config=Platform.getDeviceConfig();
            HashMap map=new HashMap();

            final String libVersion=decryptString(40, 3143, '\u0000').intern();
            final String buildTime=decryptString(4, 3183, '\ubb63').intern();
            final String compatibilityStr=decryptString(5, 3187, '\u0000').intern();

            String appName=deviceInfo.getAppName();
            String appVersion=deviceInfo.getAppVersion();
            String appId=deviceInfo.getAppId();
            final String androidVersion=Integer.toString(android.os.Build.VERSION.SDK_INT);
            final String extraInfo=Platform.getExtraInfo();

            final String compatModeOverride;
            String tmp2=mode!=Placement.DEFAULT?decryptString(1, 3193, '\u0000'):decryptString(1, 3192, '\u5304');
            compatModeOverride=tmp2.intern();
            final String windowModeOverride=(config.windowModeOverride?decryptString(1, 3193, '\u0000'):decryptString(1, 3192, '\u5304')).intern();

            final String webViewLoaded;
            String tmp3=config.webViewLoaded?decryptString(1, 3193, '\u0000'):decryptString(1, 3192, '\u5304');
            webViewLoaded=tmp3.intern();
            final String optOut;
            String tmp4=((AnalyticsImpl) MoatAnalytics.getInstance()).isEnabled()?decryptString(1, 3192, '\u5304'):decryptString(1, 3193, '\u0000');
            optOut=tmp4.intern();

            map.put(decryptString(11, 3194, '\u0000').intern(), libVersion);
            map.put(decryptString(7, 3205, '\uef8f').intern(), appName);
            map.put(decryptString(9, 3212, '\u4f51').intern(), buildTime);
            map.put(decryptString(7, 3221, '\u0000').intern(), compatibilityStr);
            map.put(decryptString(8, 3228, '\u0000').intern(), androidVersion);
            map.put(decryptString(8, 3236, '\u978f').intern(), compatModeOverride);
            map.put(decryptString(5, 3244, '\u0000').intern(), appVersion);
            map.put(decryptString(6, 3249, '\u5979').intern(), appId);
            map.put(decryptString(7, 3255, '\u0000').intern(), config.label);
            map.put(decryptString(3, 3262, '\u7897').intern(), config.code);
            map.put(decryptString(5, 3265, '\u8d4d').intern(), String.valueOf(config.level));
            map.put(decryptString(7, 3270, '\u1a6d').intern(), android.os.Build.FINGERPRINT);
            map.put(decryptString(10, 3277, '\u239c').intern(), android.os.Build.MODEL);
            map.put(decryptString(8, 3287, '\u3dac').intern(), android.os.Build.MANUFACTURER);
            map.put(decryptString(10, 3295, '\u0000').intern(), android.os.Build.BRAND);
            map.put(decryptString(12, 3305, '\u0000').intern(), android.os.Build.PRODUCT);
            map.put(decryptString(9, 3317, '\ucc47').intern(), android.os.Build.TAGS);
            map.put(decryptString(2, 3326, '\uad1e').intern(), webViewLoaded);
            map.put(decryptString(2, 3328, '\u0000').intern(), windowModeOverride);
            map.put(decryptString(15, 3330, '\ua463').intern(), optOut);
            if(!(extraInfo==null)) {
                map.put(decryptString(4, 3345, '\u0000').intern(), extraInfo);
            }
            return new JSONObject(map).toString();
        } catch(Exception ignored) {}
        return decryptString(2, 3349, '\u182d').intern();
    }

    final void flushBatch(final String sessionId) throws SdkException {
        LinkedList linkedList;

        final String dispatchStr;

        Logger.log(3, decryptString(16, 2192, '\u0000').intern(), this, decryptString(18, 3351, '\uc8cf').intern());
        if(pendingJs.size()>=200) {
            linkedList=new LinkedList();
            for(int i=0;i<10;i++) {
                linkedList.addFirst(pendingJs.removeFirst());
            }
            int numToBeRemoved=200+Math.min(pendingJs.size()/200, 10);
            numToBeRemoved=Math.min(numToBeRemoved, pendingJs.size());
            for(int j=0;j<numToBeRemoved;j++) {
                pendingJs.removeFirst();
            }

            for(Iterator removeIterator=linkedList.iterator();removeIterator.hasNext();) {
                final String str=(String) removeIterator.next();
                pendingJs.addFirst(str);
            }
        }
        if(!pendingJs.isEmpty()) {
            StringBuilder merge;

            int batchCount;
            String separator;
            dispatchStr=decryptString(32, 3369, '\u0000').intern();
            merge=new StringBuilder();
            separator="";
            batchCount=1;
            while(!pendingJs.isEmpty() && batchCount<200) {
                batchCount++;
                String temp=pendingJs.removeFirst();
                if(merge.length()+temp.length()>2000) {
                    // Kept for the next batch, unless it is too long for any batch.
                    if(merge.length()>0) {
                        pendingJs.addFirst(temp);
                    }
                    break;
                }
                merge.append(separator);
                merge.append(temp);
                separator=decryptString(1, 3401, '\u17b2').intern();
            }
            evaluateJs(String.format(dispatchStr, sessionId, merge.toString()));
        }
    }

    final void sendEvent(String eventType, JSONObject eventData) {
        if(disposed) {
            Logger.log(3, decryptString(16, 2192, '\u0000').intern(), this, decryptString(34, 3402, '\u0000').intern());
            return;
        }
        String eventDataStr=eventData.toString();
        if(finished.get()&&webViewRef.get()!=null) {
            String formatStr;
            Object[] formatArgs;
            formatStr=decryptString(32, 3436, '\u0000').intern();
            formatArgs=new Object[]{eventType, eventDataStr};
            evaluateJs(String.format(formatStr, formatArgs));
            return;
        }
        pendingJs.add(eventDataStr);
    }

    private void queueScript(String jsStr) {
        if(queuedScripts.size()>=50) {
            queuedScripts.subList(0, 25).clear();
        }
        queuedScripts.add(jsStr);
    }

    private void evaluateJs(String js) {
        if(!disposed) {
            if(webViewRef.get()!=null) {
                Logger.logScript(decryptString(16, 2192, '\u0000').intern(), this, js);
                if(!(Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.KITKAT)) {
                    webViewRef.get().evaluateJavascript(js, null);
                    return;
                }
                webViewRef.get().loadUrl(js);
            }
            return;
        }
        Logger.log(3, decryptString(16, 2192, '\u0000').intern(), this, decryptString(30, 3468, '\u0000').intern());
    }

    private void detachReceiver() {
        Logger.log(3, decryptString(16, 2192, '\u0000').intern(), this, decryptString(32, 3498, '\u0000').intern());
        TrackerRegistry.getInstance().unregisterBridge(this);
        LocalBroadcastManager.getInstance(Platform.getContext()).unregisterReceiver(dispatchReceiver);
    }

    private void removeTracker(Tracker tracker) {
        Logger.log(3, decryptString(16, 2192, '\u0000').intern(), this, decryptString(25, 3530, '\u7ab2').intern());
        if(tracker!=null) {
            TrackerRegistry.getInstance().unregisterTracker(tracker);
        }
    }

    final void destroy() {
        Logger.log(3, decryptString(16, 2192, '\u0000').intern(), this, decryptString(11, 3555, '\u0000').intern());
        disposed=true;
        detachReceiver();
        Iterator iterator=trackers.entrySet().iterator();
        while (iterator.hasNext()) {
            removeTracker((Tracker)((Map.Entry) iterator.next()).getKey());
        }
        trackers.clear();
        LocalBroadcastManager.getInstance(Platform.getContext()).unregisterReceiver(readyReceiver);
    }

    @Override
    protected final void finalize() throws Throwable {
        try {
            super.finalize();
            Logger.log(3, decryptString(16, 2192, '\u0000').intern(), this, decryptString(8, 3566, '\uc646').intern());
            destroy();
        } catch(Exception exception) {
            SdkException.report(exception);
        }
    }

    private void processTrackers() throws SdkException {
        try {
            if(ConfigState.getInstance().status==ConfigState.Status.OFF) {
                return;
            }
            if(disposed) {
                Logger.log(3, decryptString(16, 2192, '\u0000').intern(), this, decryptString(35, 2829, '\u1cac').intern());
                return;
            }
            // The web view is gone, or the page that had loaded has been unloaded.
            if(webViewRef.get()==null||(pageLoaded&&webViewRef.get().getUrl()==null)) {
                Logger.log(3, decryptString(16, 2192, '\u0000').intern(), this,
                        decryptString(19, 2864, '\u0000').intern()
                        +(webViewRef.get()!=null?decryptString(17, 2883, '\ud94e').intern():"")
                        +decryptString(24, 2900, '\u1055').intern());
                destroy();
                return;
            }
            if(webViewRef.get().getUrl()!=null) {
                pageLoaded=true;
            }
            // A copy, as stopTracker removes from or clears the map.
            for(Map.Entry<Tracker, String> entry:new HashMap<>(trackers).entrySet()) {
                final Tracker tracker=entry.getKey();
                if(tracker==null||tracker.getView()==null) {
                    Logger.log(3, decryptString(16, 2192, '\u0000').intern(), this, decryptString(22, 2924, '\u0000').intern());
                    if(tracker==null||!tracker.started) {
                        stopTracker(tracker);
                        continue;
                    }
                }
                if(!tracker.isActive()) {
                    continue;
                }
                if(!finished.get()) {
                    evaluateJs(String.format(decryptString(67, 2443, '\u6de1').intern(), tracker.trackerId));
                }
                String jsInit=tracker.getStartScript();
                String jsStr=String.format(decryptString(65, 2946, '\u0000').intern(), jsInit);
                if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT) {
                    webViewRef.get().evaluateJavascript(jsStr, new ValueCallback<String>() {
                        @Override
                        public final void onReceiveValue(final String value) {
                            isDone=true;
                        }
                    });
                    continue;
                }
                webViewRef.get().loadUrl(jsStr);
            }
        } catch(Exception exception) {
            SdkException.report(exception);
            destroy();
        }
    }

    static final class Placement {
        public static final int DEFAULT = 1;
        public static final int EMBEDDED = 2;
        public static final int STANDALONE = 3;
        private static final int[] VALUES = {DEFAULT, EMBEDDED, STANDALONE};

        protected Placement() {
        }
    }

    private static void initKeys() {
        stringKey=-1128191568700438855L;
        encodedChars=new char[]{};
    }
}
