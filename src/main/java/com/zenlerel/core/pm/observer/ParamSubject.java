package com.zenlerel.core.pm.observer;

import android.database.Observable;

/**
 * ParamSubject class
 */
public class ParamSubject extends Observable<ParamObserver> {

    /**
     * Observers are called outside the lock, in registration order.
     */
    public void notifyObservers() {
        ParamObserver[] observers;
        synchronized(mObservers) {
            // copy the list so observers may unregister themselves while being notified
            observers = new ParamObserver[mObservers.size()];
            mObservers.toArray(observers);
        }
        for (ParamObserver observer : observers) {
            observer.onDataChange(this);
        }
    }
}
