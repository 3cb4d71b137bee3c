// Stand-in for the ads SDK's video options: only keeps the muted flag.
package ads;

public class VideoSettings {
    final boolean muted;

    private VideoSettings(boolean muted) {
        this.muted = muted;
    }

    public static class Builder {
        private boolean muted;

        public Builder setMuted(boolean muted) {
            this.muted = muted;
            return this;
        }

        public VideoSettings build() {
            return new VideoSettings(muted);
        }
    }
}
