// Stand-in for the ads SDK's initialization listener.
package adinit;

public interface InitListener {
    void onInitialized(InitStatus initializationStatus);
}
