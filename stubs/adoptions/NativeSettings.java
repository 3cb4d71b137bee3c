// Stand-in for the ads SDK's native ad options: only keeps the video settings.
package adoptions;

import ads.VideoSettings;

public class NativeSettings {
    final VideoSettings videoSettings;

    private NativeSettings(VideoSettings videoSettings) {
        this.videoSettings = videoSettings;
    }

    public static class Builder {
        private VideoSettings videoSettings;

        public Builder setVideoSettings(VideoSettings videoSettings) {
            this.videoSettings = videoSettings;
            return this;
        }

        public NativeSettings build() {
            return new NativeSettings(videoSettings);
        }
    }
}
