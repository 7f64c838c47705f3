/*
 * Stand-in for Flutter's Android embedding: keeps the routes it is given, in order, so that they
 * can be seen; it renders nothing.
 */
package io.flutter.embedding.engine.systemchannels;

import java.util.ArrayList;
import java.util.List;

public class NavigationChannel {
    private final List<String> routes = new ArrayList<>();

    public void setInitialRoute(String initialRoute) {
        routes.clear();
        routes.add(initialRoute);
    }

    public void pushRoute(String route) {
        routes.add(route);
    }

    public List<String> getRoutes() {
        return routes;
    }
}
