// Stand-in for the analytics SDK's app state monitor: keeps subscribers, watches nothing.
package com.flurry.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppStateMonitor {
    final List<Observer> subscribers = new CopyOnWriteArrayList<>();

    public void subscribe(Observer observer) {
        subscribers.add(observer);
    }
}
