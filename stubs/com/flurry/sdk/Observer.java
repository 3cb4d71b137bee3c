// Stand-in for the analytics SDK's observer contract.
package com.flurry.sdk;

public interface Observer {
    void onEvent(Object event);
}
