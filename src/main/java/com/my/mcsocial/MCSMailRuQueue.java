/*
 * Runs operations one at a time on a single background thread, in the order they were added. add
 * appends to a list and wakes the worker; the worker takes the head, calls execute, parses the
 * reply as JSON and passes it to onSuccess. A reply carrying error code 102 triggers one token
 * refresh and one re-run of the operation. start must be called before anything executes, and stop
 * interrupts the worker.
 */
package com.my.mcsocial;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class MCSMailRuQueue {
    private final List<Operation> mOperations = new LinkedList<MCSMailRuQueue.Operation>();
    /**
     * Monitor the worker waits on while the list is empty; add notifies it after each insert.
     */
    private final Object mEmptyLock = new Object();
    private Thread mThread;

    public interface Operation {
        String execute() throws IOException;

        void onSuccess(JSONObject jsonObject) throws JSONException;

        void onError(MCSocialException exception);
    }

    public void add(Operation operation) {
        MCSLog.i("Operation added to MCSMailRuQueue");
        synchronized (mOperations) {
            mOperations.add(operation);
        }
        synchronized (mEmptyLock) {
            mEmptyLock.notifyAll();
        }
    }

    /**
     * Starts at most one worker; after stop clears mThread, a later start creates a fresh thread.
     */
    public synchronized void start() {
        if (mThread == null) {
            mThread = new Thread(new QueueRunnable());
            mThread.start();
        }
    }

    public synchronized void stop() {
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }

    private JSONObject executeOperation(Operation operation) throws IOException, JSONException {
        JSONObject jsonObject = null;
        try {
            String response = operation.execute();
            // JSONObject cannot parse a top-level array, so an array reply is wrapped under the
            // key "array"; for example [1,2] becomes { array: [1,2] }.
            if (response.startsWith("[")) {
                response = "{ array: " + response + " }";
            }

            jsonObject = new JSONObject(response);

            if (jsonObject.has("error")) {
                JSONObject error = jsonObject.getJSONObject("error");
                if (error.has("error_code")) {
                    final int code = error.getInt("error_code");
                    switch (code) {
                        // Code 102 returns null, which the runner reads as a request to refresh
                        // the token and retry; other error objects are returned unchanged and
                        // reach onSuccess.
                        case 102:
                            jsonObject = null;
                            break;
                    }
                }
            }
        } catch (Exception ex) {
            MCSLog.error("Fail to execute Operation response in MCSMailRuQueue", ex);
            throw ex;
        }
        return jsonObject;
    }

    private boolean refreshTokenSync(Operation operation) {
        boolean success = false;
        try {
            MCSMailRu.instance().refreshTokenSync();
            success = true;
        } catch (Exception ex) {
            // On refresh failure the operation is told here that it is not logged in, and the
            // false result stops the runner from retrying or reporting again.
            operation.onError(new MCSNotLoggedInException());
        }
        return success;
    }

    private class QueueRunnable implements Runnable {

        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                Operation operation = null;
                synchronized (mOperations) {
                    if (mOperations.size() > 0) {
                        operation = mOperations.get(0);
                        mOperations.remove(0);
                    }
                }
                if (operation != null) {
                    MCSLog.v("Executing operation in MCSMailRuQueue");
                    try {
                        JSONObject response = executeOperation(operation);
                        // Retries at most once: a second null reply after a successful refresh
                        // ends in a generic error with code -1.
                        if (response == null && refreshTokenSync(operation)) {
                            response = executeOperation(operation);
                            if (response == null) {
                                operation.onError(new MCSocialException(-1, "Fail to execute response or refresh access token"));
                            }
                        }
                        if (response != null) {
                            operation.onSuccess(response);
                        }
                    } catch (Exception ex) {
                        MCSLog.error("Fail to parse OkOperation response in MCSOkQueue", ex);
                        operation.onError(new MCSocialException(ex));
                    }
                } else {
                    try {
                        synchronized (mEmptyLock) {
                            // Waits until add makes the list non-empty; interruption from stop
                            // ends the thread here.
                            while (mOperations.isEmpty()) {
                                mEmptyLock.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        MCSLog.v("MCSMailRuQueue thread has been stopped");
                        return;
                    }
                }
            }
        }
    }
}
