package com.valdano.source;

import android.content.Context;

import java.util.Vector;

import okhttp3.Call;

/**
 * Runs the queued HTTPThreads one after another on this thread, never on the caller's. Callers
 * replace an instance whose state is false (never started) by a fresh one, queue their request,
 * and start the instance when its state is still false. Once started it keeps waiting for work,
 * so a started instance is never started twice.
 */
final class ThreadMananger extends Thread {
    private static ThreadMananger _instance;

    private final Vector<HTTPThread> _threadStore = new Vector<HTTPThread>();
    private volatile boolean _threadState = false;

    private ThreadMananger() {
        setDaemon(true);
    }

    static synchronized ThreadMananger getInstance() {
        if (_instance == null) {
            _instance = new ThreadMananger();
        }
        return _instance;
    }

    static synchronized void destroyObj() {
        _instance = null;
    }

    boolean getThreadState() {
        return _threadState;
    }

    void setThreadState(boolean state) {
        _threadState = state;
    }

    synchronized void add(HTTPThread thread) {
        _threadStore.addElement(thread);
        notifyAll();
    }

    /**
     * Drops the queued threads tagged with this context. For the one running now, its Call is
     * cancelled as well, so its request ends with null.
     */
    synchronized void cancelThreads(Context context) {
        for (int i = _threadStore.size() - 1; i >= 0; i--) {
            HTTPThread thread = _threadStore.elementAt(i);
            if (thread.getTag() == context) {
                Call call = thread.getHttpCallRequest();
                if (thread.getStatus() && call != null) {
                    call.cancel();
                }
                _threadStore.removeElementAt(i);
            }
        }
    }

    @Override
    public void run() {
        for (;;) {
            HTTPThread thread;
            synchronized (this) {
                while (_threadStore.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
                thread = _threadStore.elementAt(0);
                thread.setStatus(true);
            }

            try {
                thread.run();
            } catch (Exception e) {
                System.out.println("Exception: " + e + " ::ThreadMananger::run");
            }

            synchronized (this) {
                _threadStore.removeElement(thread);
            }
        }
    }
}
