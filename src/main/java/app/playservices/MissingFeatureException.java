/*
 * Unchecked exception holding a Play services Feature; its message is built on each call as
 * "Missing " plus the feature's string form.
 */
package app.playservices;

import com.google.android.gms.common.Feature;

public final class MissingFeatureException extends UnsupportedOperationException {
    private final Feature feature;

    public MissingFeatureException(Feature feature) {
        this.feature = feature;
    }

    @Override 
    public final String getMessage() {
        return "Missing ".concat(String.valueOf(this.feature));
    }
}
