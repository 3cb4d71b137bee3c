// Stand-in for the analytics SDK's task contract.
package com.flurry.sdk;

public interface Task {
    void execute();
}
