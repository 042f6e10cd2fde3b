// Stand-in for the support library's media router (android.support.v7.media, mediarouter-v7 is not
// served): which routes a router callback is interested in.
package android.support.v7.media;

/**
 * The stand-in router reports every route to every callback, so a selector keeps no categories.
 */
public final class MediaRouteSelector {

    private MediaRouteSelector() {
    }

    public static final class Builder {

        public Builder addControlCategory(String category) {
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector();
        }
    }
}
