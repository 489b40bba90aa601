/*
 * Places ad views inside a ConstraintLayout and attaches, detaches and sizes views. applyAlignment
 * does the placement: it copies the layout's current constraints, pins one child to a parent
 * corner, sets that child's margins and writes the set back. alignChild, alignItem and
 * alignRenderable only take the alignment and margins from their model type and forward the
 * child's viewId. The attach and detach helpers report failures as a Result instead of throwing.
 */
package ads.ui

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.ad.Alignment
import app.ad.IconLayout
import app.ad.IconLayoutBase
import app.ad.IconMargins
import app.ad.TextLayout

internal fun ConstraintLayout.applyAlignment(
    viewId: Int,
    alignment: Alignment,
    margins: IconMargins?
) {
    // Cloning first starts from the layout's current constraints, so only the edges cleared,
    // connected or given margins below change.
    val constraintSet = ConstraintSet().apply { clone(this@applyAlignment) }
    // Each corner clears the two opposite edges and connects the other two to the parent; for
    // BOTTOM_END, TOP and START are cleared and BOTTOM and END are pinned. Any other Alignment
    // value leaves the edges as they are, though margins are still applied.
    when (alignment) {
        Alignment.TOP_START -> {
            constraintSet.clear(viewId, ConstraintSet.BOTTOM)
            constraintSet.clear(viewId, ConstraintSet.END)
            constraintSet.connect(
                viewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP
            )
            constraintSet.connect(
                viewId,
                ConstraintSet.START,
                ConstraintSet.PARENT_ID,
                ConstraintSet.START
            )
        }

        Alignment.TOP_END -> {
            constraintSet.clear(viewId, ConstraintSet.BOTTOM)
            constraintSet.clear(viewId, ConstraintSet.START)
            constraintSet.connect(
                viewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP
            )
            constraintSet.connect(
                viewId,
                ConstraintSet.END,
                ConstraintSet.PARENT_ID,
                ConstraintSet.END
            )
        }

        Alignment.BOTTOM_START -> {
            constraintSet.clear(viewId, ConstraintSet.TOP)
            constraintSet.clear(viewId, ConstraintSet.END)
            constraintSet.connect(
                viewId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM
            )
            constraintSet.connect(
                viewId,
                ConstraintSet.START,
                ConstraintSet.PARENT_ID,
                ConstraintSet.START
            )
        }

        Alignment.BOTTOM_END -> {
            constraintSet.clear(viewId, ConstraintSet.TOP)
            constraintSet.clear(viewId, ConstraintSet.START)
            constraintSet.connect(
                viewId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM
            )
            constraintSet.connect(
                viewId,
                ConstraintSet.END,
                ConstraintSet.PARENT_ID,
                ConstraintSet.END
            )
        }

        else -> {}
    }
    // Null margins leave the existing ones in place; otherwise all four are set as given, with no
    // dp conversion, and a margin on a cleared edge does not move the view.
    margins?.let {
        val top = it.top
        constraintSet.setMargin(viewId, ConstraintSet.TOP, top)
        val bottom = it.bottom
        constraintSet.setMargin(viewId, ConstraintSet.BOTTOM, bottom)
        val start = it.start
        constraintSet.setMargin(viewId, ConstraintSet.START, start)
        val end = it.end
        constraintSet.setMargin(viewId, ConstraintSet.END, end)
    }
    // Nothing changes on screen until the set is written back to this layout.
    constraintSet.applyTo(this)
}

internal fun ConstraintLayout.alignChild(
    child: AdChildView,
    render: IconLayout
) {
    applyAlignment(
        viewId = child.viewId,
        alignment = render.alignment,
        margins = render.margins,
    )
}

internal fun ConstraintLayout.alignItem(
    child: AdItemView,
    render: IconLayoutBase
) {
    applyAlignment(
        viewId = child.viewId,
        alignment = render.alignment,
        margins = render.margins,
    )
}

internal fun ConstraintLayout.alignRenderable(
    child: AdRenderable,
    render: TextLayout
) {
    applyAlignment(
        viewId = child.viewId,
        alignment = render.alignment,
        margins = render.margins,
    )
}

/**
 * addView throws if this view already has a parent; runCatching turns that, or any other failure,
 * into a failed Result. The view fills the group in both directions.
 */
internal fun View.addViewSafely(viewGroup: ViewGroup): Result<Unit> {
    return runCatching {
        viewGroup.addView(
            this,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
    }
}

/**
 * A null or non-ViewGroup parent is not an error: the result is a success holding null.
 */
internal fun View.removeViewSafely(): Result<Unit?> {
    return runCatching { (parent as? ViewGroup)?.removeView(this) }
}

@Suppress("NOTHING_TO_INLINE")
internal inline fun Int.dpToPx(): Int {
    // This uses the system density rather than a context's, and toInt truncates: 10 dp at density
    // 2.625 gives 26.25, so 26 px.
    val density = Resources.getSystem().displayMetrics.density
    return (this * density).toInt()
}

/**
 * The same bias goes on both axes, so 0.5 centres the child between its constraints on each; bias
 * only matters where both opposing edges are constrained.
 */
internal fun ConstraintLayout.setBias(
    child: View,
    bias: Float
) {
    val id = child.id
    ConstraintSet().apply {
        clone(this@setBias)
        setHorizontalBias(id, bias)
        setVerticalBias(id, bias)
        applyTo(this@setBias)
    }
}
