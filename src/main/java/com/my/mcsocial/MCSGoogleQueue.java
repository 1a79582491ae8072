/*
 * Queues operations that need a connected GoogleApiClient and runs each one once the client is
 * connected. add() either runs an operation at once, reports an error when init() has not been
 * called, or queues it and starts connecting. onConnected drains the queue and runs every queued
 * operation, and onConnectionFailed drains it and hands each operation the failure result. The
 * queue and the client reference are guarded by this object's monitor, while the callbacks the
 * operations receive are delivered on the main thread.
 */
package com.my.mcsocial;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.LinkedList;

/**
 * Очередь операций с GoogleApiClient. Операции ждут подключения клиента (оно запускается при
 * добавлении), UI-операции выполняются в главном потоке, фоновые - в рабочем. При неудачном
 * подключении каждая ожидающая операция получает его результат.
 */
class MCSGoogleQueue implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Posts results to the main thread, and background operations get it so they can post their
     * own results there.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds only operations added while a client existed but was not connected; it is drained in
     * FIFO order by next().
     */
    private final LinkedList<GoogleOperation> mOperations = new LinkedList<GoogleOperation>();
    private GoogleApiClient mApiClient;

    interface GoogleOperation {
        void onError(MCSocialException exception);

        void onConnectionFailed(ConnectionResult result);
    }

    interface GoogleUIOperation extends GoogleOperation {
        void execute(GoogleApiClient apiClient);
    }

    interface GoogleBackgroundOperation extends GoogleOperation {
        void execute(GoogleApiClient apiClient, Handler mainHandler);
    }

    /**
     * Must be called before add(); a previous client is disconnected and replaced, and operations
     * already queued stay queued for the new client's callbacks.
     */
    synchronized void init(GoogleApiClient.Builder builder) {
        if (mApiClient != null) {
            mApiClient.disconnect();
        }
        // Registers this queue for both connection callbacks, so a connect() on the new client
        // ends in onConnected or onConnectionFailed here.
        mApiClient = builder.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
    }

    void add(GoogleOperation operation) {
        GoogleApiClient client;
        boolean connected;
        // The state check and the enqueue happen under one lock so an operation is not queued
        // against a client that init() swaps out in between; the actions below run outside the
        // lock.
        synchronized (this) {
            client = mApiClient;
            connected = client != null && client.isConnected();
            if (client != null && !connected) {
                mOperations.add(operation);
            }
        }
        // Without init() nothing could ever connect, so the operation fails at once with code -1
        // instead of waiting.
        if (client == null) {
            runOnMain(() -> operation.onError(new MCSocialException(-1, "GoogleApiClient is not initialized")));
        } else if (connected) {
            run(operation, client);
        } else {
            // The operation is already queued; connect() is skipped if the client has connected in
            // the meantime.
            connectApiClient();
        }
    }

    /**
     * Отбрасывает ожидающие операции.
     */
    synchronized void stop() {
        mOperations.clear();
    }

    void connectApiClient() {
        GoogleApiClient client = mApiClient;
        if (client != null && !client.isConnected()) {
            client.connect();
        }
    }

    void disconnectApiClient() {
        GoogleApiClient client = mApiClient;
        if (client != null) {
            client.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        GoogleOperation operation;
        // Drains until next() returns null, so operations queued while this loop runs are also
        // executed.
        while ((operation = next()) != null) {
            run(operation, mApiClient);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        MCSLog.w("GoogleApiClient connection suspended: " + cause);
    }

    @Override
    public void onConnectionFailed(final ConnectionResult result) {
        GoogleOperation operation;
        // Every pending operation gets the same ConnectionResult, and the queue ends up empty.
        while ((operation = next()) != null) {
            final GoogleOperation failed = operation;
            // A final copy is needed because the loop variable is reassigned before the posted
            // lambda runs.
            runOnMain(() -> failed.onConnectionFailed(result));
        }
    }

    /**
     * Synchronized so draining in the callbacks does not race with add() and stop().
     */
    private synchronized GoogleOperation next() {
        return mOperations.poll();
    }

    private void run(final GoogleOperation operation, final GoogleApiClient client) {
        // Background operations run on a new thread and must post their own success through
        // mainHandler; only a thrown exception is turned into onError on the main thread here.
        if (operation instanceof GoogleBackgroundOperation) {
            MCSThreadUtil.invokeInBackground(() -> {
                try {
                    ((GoogleBackgroundOperation) operation).execute(client, mMainHandler);
                } catch (Exception ex) {
                    runOnMain(() -> operation.onError(new MCSocialException(ex)));
                }
            });
        } else {
            // Anything that is not a background operation is cast to GoogleUIOperation inside the
            // try, so an operation implementing neither interface ends in onError with the
            // ClassCastException.
            runOnMain(() -> {
                try {
                    ((GoogleUIOperation) operation).execute(client);
                } catch (Exception ex) {
                    operation.onError(new MCSocialException(ex));
                }
            });
        }
    }

    private void runOnMain(Runnable runnable) {
        // Runs inline when already on the main thread, so callbacks from main-thread callers can
        // fire before add() returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }
}
