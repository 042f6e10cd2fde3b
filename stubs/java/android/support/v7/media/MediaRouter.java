// Stand-in for the support library's media router (android.support.v7.media, mediarouter-v7 is not
// served): it knows only the device's own route and never finds a cast route by itself (tests
// may add and remove routes).
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Callbacks are kept and told of the routes that addRoute and removeRoute report.
 */
public final class MediaRouter {

    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 4;

    private static MediaRouter instance;

    private final RouteInfo defaultRoute = new RouteInfo("DEFAULT_ROUTE", "Phone");
    private final List<Callback> callbacks = new ArrayList<>();
    private final List<RouteInfo> routes = new ArrayList<>();

    private MediaRouter() {
    }

    public static synchronized MediaRouter getInstance(Context context) {
        if (instance == null) {
            instance = new MediaRouter();
        }
        return instance;
    }

    /**
     * The device's own route (its speaker and screen).
     */
    public RouteInfo getDefaultRoute() {
        return defaultRoute;
    }

    public List<RouteInfo> getRoutes() {
        List<RouteInfo> all = new ArrayList<>(routes);
        all.add(0, defaultRoute);
        return all;
    }

    /**
     * A route found, as discovery would report it (for tests: the stand-in finds none itself).
     */
    public RouteInfo addRoute(String id, String name) {
        RouteInfo route = new RouteInfo(id, name);
        routes.add(route);
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onRouteAdded(this, route);
        }
        return route;
    }

    /**
     * A route gone, the default one too (for tests).
     */
    public void removeRoute(RouteInfo route) {
        routes.remove(route);
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onRouteRemoved(this, route);
        }
    }

    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * The stand-in keeps no selection: choosing a route tells no callback.
     */
    public void selectRoute(RouteInfo route) {
    }

    public static class RouteInfo {

        private final String id;
        private final String name;
        private final Bundle extras = new Bundle();

        RouteInfo(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Bundle getExtras() {
            return extras;
        }

        @Override
        public String toString() {
            return "RouteInfo{id=" + id + ", name=" + name + "}";
        }
    }

    public static abstract class Callback {

        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }

        public void onRouteChanged(MediaRouter router, RouteInfo route) {
        }
    }
}
