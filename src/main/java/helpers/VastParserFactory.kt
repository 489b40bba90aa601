package helpers

import android.app.Activity
import ad.creative.CreativeRepositoryHolder
import core.services.getConnectionStatusService
import core.services.createScreenMetricsSource
import app.tracking.ParserFactory

/**
 * Builds a loader in which only the screen metrics source depends on the given activity.
 */
public fun create(activity: Activity): VastAdLoader = VastAdFactoryImpl(
    VastParserFactoryImpl.create(),
    CreativeRepositoryHolder.getInstance(),
    ParserFactory.create(),
    getConnectionStatusService(),
    createScreenMetricsSource(activity)
)
