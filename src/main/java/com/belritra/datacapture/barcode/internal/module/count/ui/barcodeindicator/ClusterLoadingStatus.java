/*
 * An immutable pair of flags, isLoading and animate, with value semantics. Two instances are equal
 * exactly when both flags match, and toString prints both.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator;

public final class ClusterLoadingStatus {

    public final boolean animate;
    public final boolean isLoading;

    public ClusterLoadingStatus(boolean isLoading, boolean animate) {
        this.isLoading = isLoading;
        this.animate = animate;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ClusterLoadingStatus)) {
            return false;
        }
        ClusterLoadingStatus other = (ClusterLoadingStatus) obj;
        return this.isLoading == other.isLoading && this.animate == other.animate;
    }

    @Override
    public int hashCode() {
        // The hash is 31 * hash(isLoading) + hash(animate). Boolean.hashCode gives 1231 for true
        // and 1237 for false, so (true, false) hashes to 38161 + 1237 = 39398.
        int result = Boolean.hashCode(this.isLoading) * 31;
        return Boolean.hashCode(this.animate) + result;
    }

    @Override
    public String toString() {
        return "ClusterLoadingStatus(isLoading=" + this.isLoading + ", animate=" + this.animate + ')';
    }
}
