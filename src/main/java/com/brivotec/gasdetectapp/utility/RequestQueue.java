package com.brivotec.gasdetectapp.utility;

import com.brivotec.gasdetectapp.ble.BluetoothLeService;

import java.util.LinkedList;

// Class to queue blocking (async) requests, run one at a time
public class RequestQueue {
    /**
     * Runnables and their keys are kept in two parallel lists whose positions are meant to
     * correspond; the head of requests is the one currently running.
     */
    private static final String TAG = "RequestQueue";
    private final LinkedList<Runnable> requests = new LinkedList<>();
    private final LinkedList<String> requestsKey = new LinkedList<>();

    // Queue the next request, starting it at once if the queue is empty
    public synchronized void queueRunnable(String next_key, Runnable next) {
        // The new request is started before being queued, so it becomes the running head; issue()
        // must be called when it finishes to start the next.
        if (requests.isEmpty() && requestsKey.isEmpty())
            new Thread(next).start();
        // "write_data" requests are always queued,
        // others only if they are not already inside the queue
        if (BluetoothLeService.REQUEST_WRITE_DATA.equalsIgnoreCase(next_key) || !requestsKey.contains(next_key)){
            requestsKey.addLast(next_key); // add to the end of the list
            requests.addLast(next); // add to the end of the list
        }
        // else don't do anything

        Logger.verbose(TAG, "Queue runnable size: " + requests.size());
        Logger.verbose(TAG, "Queue key size: " + requestsKey.size());
    }

    // Remove the finished request and start the next one
    public synchronized void issue() {
        // Called on completion of the running request; it removes the head and starts the
        // following one on a new thread.
        if (requests.isEmpty())
            Logger.warn(TAG, "No runnable waiting for callback");
        else
            requests.removeFirst();

        // Also remove key on issue
        if(!requestsKey.isEmpty()){
            requestsKey.removeFirst();
        }

        // if I have another queue element, run it
        if (!requests.isEmpty()) {
            new Thread(requests.peekFirst()).start();
        }
        Logger.verbose(TAG, "Queue size: " + requests.size());
    }

    // Add request to head of queue and start it at once
    public synchronized void addToFirst(String next_key, Runnable next) {
        if (requests.isEmpty()) { // if it's empty, add it with its key
            requests.addLast(next);
            requestsKey.addLast(next_key);
        } else {
            // if it's not empty and its key is not queued yet, add it to the head
            if(!requestsKey.contains(next_key)) {
                // The runnable and its key go to the head together, so the lists stay aligned.
                requests.add(0, next);
                requestsKey.add(0, next_key);
            }
        }
        // start the thread
        new Thread(next).start();
    }

    /**
     * Drops every queued request; a thread already started keeps running.
     */
    public synchronized void flush() {
        Logger.verbose(TAG, "Flushed queue of size: " + requests.size());
        requests.clear();
        requestsKey.clear();
    }
}
