// Stand-in for the support library's media router (android.support.v7.media, mediarouter-v7 is not
// served): which routes a router callback is interested in.
package android.support.v7.media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaRouteSelector {

    public static final MediaRouteSelector EMPTY = new MediaRouteSelector(Collections.<String>emptyList());

    private final List<String> controlCategories;

    private MediaRouteSelector(List<String> controlCategories) {
        this.controlCategories = controlCategories;
    }

    public List<String> getControlCategories() {
        return controlCategories;
    }

    public static final class Builder {

        private final List<String> controlCategories = new ArrayList<>();

        public Builder addControlCategory(String category) {
            if (!controlCategories.contains(category)) {
                controlCategories.add(category);
            }
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(Collections.unmodifiableList(new ArrayList<>(controlCategories)));
        }
    }
}
