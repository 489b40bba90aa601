/*
 * Creates a VastAdLoader for an activity by giving VastAdLoaderImpl a parser, the
 * CreativeRepositoryHolder instance, a tracker, the connection status service and the activity's
 * screen metrics.
 */
package helpers

import android.app.Activity
import ad.creative.CreativeRepositoryHolder
import core.services.getConnectionStatusService
import core.services.createScreenMetricsSource
import app.tracking.VastTrackerFactory

public fun createVastLoader(activity: Activity): VastAdLoader = VastAdLoaderImpl(
    VastParserFactoryImpl.create(),
    CreativeRepositoryHolder.getInstance(),
    VastTrackerFactory.create(),
    getConnectionStatusService(),
    createScreenMetricsSource(activity)
)
