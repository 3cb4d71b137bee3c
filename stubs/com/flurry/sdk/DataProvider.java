// Stand-in for the analytics SDK's data provider: keeps observers and runs tasks on the calling thread.
package com.flurry.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class DataProvider {
    final String name;
    private final List<Observer> observers = new CopyOnWriteArrayList<>();

    protected DataProvider(String name) {
        this.name = name;
    }

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    protected void notifyObservers(Object event) {
        for (Observer observer : observers) {
            observer.onEvent(event);
        }
    }

    protected void runTask(Task task) {
        task.execute();
    }
}
