/*
 * Process-wide registry mapping call-id strings to Session objects, with one remembered active
 * call. getOrCreate builds the single instance on first use with the provider that new sessions
 * will get. Later calls ignore their argument, and getInstance returns null until then.
 */
package com.elvalio.itelmobiledialer.signalling.session;

import android.text.TextUtils;

import com.elvalio.itelmobiledialer.signalling.SipProvider;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SessionRegistry {

    private static volatile SessionRegistry instance;
    private ConcurrentHashMap<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    private SipProvider provider = null;
    private volatile String activeSessionId = "";

    private SessionRegistry(SipProvider provider) {
        this.provider = provider;
    }

    /**
     * Double-checked locking on the volatile field builds only one registry even when threads
     * race.
     */
    public static SessionRegistry getOrCreate(SipProvider provider) {
        if (instance == null) {
            synchronized (SessionRegistry.class) {
                if (instance == null)
                    instance = new SessionRegistry(provider);
            }
        }
        return instance;
    }

    public static SessionRegistry getInstance() {
        return instance;
    }

    /**
     * Synchronized so that two threads asking for the same new key get one Session; building a
     * Session also opens its RTP socket.
     */
    public synchronized final Session getOrCreateSession(String key) {
        if (sessions.containsKey(key))
            return sessions.get(key);
        Session session = new Session(this.provider, key);
        sessions.put(key, session);
        return session;
    }

    public synchronized final Session findSession(String callId) {
        // Null or empty ids return null instead of reaching the map, which rejects null keys.
        if (TextUtils.isEmpty(callId))
            return null;
        Session session = sessions.get(callId);
        return session;
    }

    /**
     * Returns the live map rather than a copy, so changes to it show up in the registry.
     */
    public final ConcurrentHashMap<String, Session> getSessions() {
        return sessions;
    }

    public synchronized final void removeSession(String callId) {
        sessions.remove(callId);
    }

    public final boolean hasSession(String callId) {
        return sessions.containsKey(callId);
    }

    public static int getCallType(String callId){
        if(instance == null)
            return 0;
        Session session = instance.findSession(callId);
        if(session == null){
            return 0;
        }
        return session.media.callType;
    }

    /** The call whose media runs (a conference's remaining session); it becomes the current call. */
    public final void setActiveSession(String callId) {
        activeSessionId = callId;
        SipProvider.lastCallId = callId;
    }

    public final Set<String> getSessionIds() {
        return sessions.keySet();
    }



}
