package net.seldevo

import okhttp3.Route

/**
 * A set of routes that failed to connect.
 */
class RouteDatabase {
    private val failedRoutes = mutableSetOf<Route>()

    /** Removes `route` from the failed routes. */
    @Synchronized fun removeFailure(route: Route) {
        // Removing a route that was never recorded has no effect.
        failedRoutes.remove(route)
    }

    /** Records that `failedRoute` failed to connect. */
    @Synchronized fun addFailure(failedRoute: Route) {
        failedRoutes.add(failedRoute)
    }

    /** Returns true if `route` is recorded as failed.  */
    @Synchronized fun containsFailure(route: Route): Boolean {
        return failedRoutes.contains(route)
    }
}
