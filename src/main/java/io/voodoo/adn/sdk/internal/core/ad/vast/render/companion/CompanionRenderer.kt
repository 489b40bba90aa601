/*
 * Defines a companion renderer that loads asynchronously, exposes a view and a task state, can be
 * shown and destroyed, and a factory that picks the concrete controller from the resource.
 */
package io.voodoo.adn.sdk.internal.core.ad.vast.render.companion

import android.content.Context
import android.view.View
import app.ad.Destroyable
import app.ad.TaskState
import companion.CompanionHtmlCreativeController
import companion.CompanionImageCreativeController
import companion.CompanionInteractor
import model.CompanionResource

internal interface CompanionRenderer : Destroyable {
    val state: TaskState?
    val view: View
    suspend fun load()
    fun show()

    companion object Factory {
        fun createRenderer(
            context: Context,
            resource: CompanionResource,
            interactor: CompanionInteractor
        ): CompanionRenderer {
            val content = resource.value
            return when {
                // Only an Image resource flagged renderable gets the image controller; everything
                // else, including a non-renderable image, goes to the HTML controller.
                resource is CompanionResource.Image && resource.isRenderable -> CompanionImageCreativeController(
                    context,
                    content,
                    interactor
                )
                else -> CompanionHtmlCreativeController(context, content, interactor)
            }
        }
    }
}
