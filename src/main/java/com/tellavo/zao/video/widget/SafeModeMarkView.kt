/*
 * Draws a lattice of mark cells over a container tilted by 20 degrees, then keeps a random,
 * changing subset of them fading in and out. rebuildLayout sizes the RecyclerView to the bounding
 * box of the tilted container and splits that rectangle into two triangles. It keeps the grid
 * cells with a corner inside either triangle, then installs a fresh MarkAdapter,
 * GridSpacingDecoration and non-scrolling grid manager. MarkAdapter uses one ValueAnimator per
 * position as a timer and MarkTracker to pick which cells show next, so each fade-out triggers the
 * next pick. Calling start is required before size changes rebuild anything.
 */
package com.tellavo.zao.video.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.util.valueIterator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.util.ViewUtils
import java.lang.ref.WeakReference

/**
 * 安全标记view
 * 布局范围是容器旋转20度后的矩形，拆成两个三角形 DAB、DBC：
 * 1.计算RecyclerView宽高及三角形顶点
 * 2.按网格排列item，筛选角点落在三角形内的位置
 * 3.位置过少时改为错位布局，间隔过小时减少列数，再重新筛选
 */
class SafeModeMarkView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Cell size, the base size and the smallest allowed gap, all converted from dp to pixels
         * once for the whole class.
         */
        private val ITEM_WIDTH = ViewUtils.dpToPx(100f)
        private val ITEM_HEIGHT = ViewUtils.dpToPx(23f)
        private val BASE_SIZE = ViewUtils.dpToPx(60f)
        private val MIN_GAP = ViewUtils.dpToPx(30f)
    }

    /**
     * Set by start; until then onSizeChanged leaves the layout alone.
     */
    private var started = false
    /**
     * The two triangles that make up the tilted rectangle, refilled on each rebuild and read by
     * overlapsTriangles.
     */
    private var triangles: MutableList<Triangle> = mutableListOf()
    private var backupTriangles: MutableList<Triangle> = mutableListOf()
    /**
     * Not reset between rebuilds, so a column count lowered by one rebuild carries over to the
     * next.
     */
    private var columnCount = 3
    /**
     * Shifts every cell by one gap in cellCorners and switches the spacing formula in
     * GridSpacingDecoration.
     */
    private var staggered = true

    init {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.view_safe_mode_mark, this, true)
    }

    /**
     * Posted so the rebuild runs after layout, when the container has a real size.
     */
    fun start() {
        started = true
        findViewById<FrameLayout>(R.id.container)?.post {
            rebuildLayout()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (!started) return
        findViewById<FrameLayout>(R.id.container)?.post {
            rebuildLayout()
        }
    }

    private fun rebuildLayout() {
        findViewById<RecyclerView>(R.id.safeMarkRecycler) ?: return
        val containerWidth = findViewById<FrameLayout>(R.id.container).width
        val containerHeight = findViewById<FrameLayout>(R.id.container).height
        // Rebuilding before measurement would divide space that does not exist yet.
        if (containerWidth <= 0 || containerHeight <= 0) return
        //计算布局范围
        val rotateRadius = 20.0
        val sin = Math.sin(Math.toRadians(rotateRadius))
        val cos = Math.cos(Math.toRadians(rotateRadius))
        // Sides of the bounding box of a W x H rectangle turned 20 degrees: width is H·sin + W·cos
        // and height is H·cos + W·sin. For W=1000, H=2000 this gives about 1624 x 2221.
        val deltaWidth = containerWidth * sin
        val deltaHeight = containerWidth * cos
        val deltaWidth1 = containerHeight * sin
        val deltaHeight1 = containerHeight * cos
        val boundWidth = deltaWidth1 + deltaHeight
        val boundHeight = deltaHeight1 + deltaWidth
        val lp = findViewById<RecyclerView>(R.id.safeMarkRecycler).layoutParams
        lp.width = boundWidth.toInt()
        lp.height = boundHeight.toInt()
        findViewById<RecyclerView>(R.id.safeMarkRecycler).layoutParams = lp
        // Corners of the tilted rectangle touching each side of the box. In the example above,
        // a=(684,0), b=(1624,342), c=(940,2221), d=(0,1879); the diagonal DB splits it into the
        // two triangles.
        val a = Point(deltaWidth1, 0.0)
        val b = Point(boundWidth, deltaWidth)
        val c = Point(deltaHeight, boundHeight)
        val d = Point(0.0, deltaHeight1)
        //这两个三角形显示在屏幕内的部分，就是最终显示范围
        triangles.clear()
        triangles.add(Triangle(d, a, b))
        triangles.add(Triangle(d, b, c))
        // Each rebuild starts from the plain grid.
        staggered = false

        //初始item横竖间隔
        var columnInterval = (boundWidth - ITEM_WIDTH * columnCount) / if (staggered) columnCount + 1 else columnCount - 1
        // Rows needed to fill the box height, rounded up, times the columns. With a 3-column gap
        // of 362 px and 69 px cells: ceil((2221+362)/(69+362)) = 6 rows, giving 18 cells.
        val initialCount = (Math.ceil((boundHeight + columnInterval) / (ITEM_HEIGHT + columnInterval)) * columnCount).toInt()
        val rootList = mutableListOf<Int>()
        for (i in 0 until initialCount) {
            if (overlapsTriangles(i, columnInterval.toInt(), columnInterval.toInt())) {
                rootList.add(i)
            }
        }
        // Too few cells fall inside, so switch to the offset layout. The offset layout divides the
        // spare width by columnCount+1 instead of columnCount-1; for 3 columns of 300 px in 1624
        // px the gap drops from 362 to 181.
        if (rootList.size < 5) {
            staggered = true
            columnInterval = (boundWidth - ITEM_WIDTH * columnCount) / if (staggered) columnCount + 1 else columnCount - 1
        }
        // 间隙过小时减少列数，最少两列
        while (columnCount > 2 && columnInterval < MIN_GAP) {
            // Fewer columns widen the gap; the loop stops at two columns even if the gap is still
            // below MIN_GAP.
            columnCount--
            columnInterval = (boundWidth - ITEM_WIDTH * columnCount) / if (staggered) columnCount + 1 else columnCount - 1
        }
        //错位布局时多算一个间隔
        val lastItemAddend = if (staggered) columnInterval else 0.0
        // Recomputed with the final gap and column count, then the candidate cells are filtered
        // again.
        val finalCount = (Math.ceil((boundHeight + columnInterval + lastItemAddend) / (ITEM_HEIGHT + columnInterval)) * columnCount).toInt()
        rootList.clear()
        for (i in 0 until finalCount) {
            if (overlapsTriangles(i, columnInterval.toInt(), columnInterval.toInt())) {
                rootList.add(i)
            }
        }
        val recyclerView: RecyclerView = findViewById(R.id.safeMarkRecycler)
        // Span count must match columnCount, since cellCorners and the tracker assume the same row
        // width.
        recyclerView.layoutManager = DisableScrollGridManager(context, columnCount, RecyclerView.VERTICAL)
        // Timers of the previous adapter are cancelled without firing their fade-outs before it is
        // replaced.
        val adapter = (recyclerView.adapter as? MarkAdapter)
        adapter?.stopAll()
        // At most max(5, half the candidates + 1) cells are active at once; 12 candidates give 7.
        // The fade, short and long durations are 1000, 1000 and 2000 ms.
        val markAdapter = MarkAdapter(
                finalCount,
                columnCount,
                5.coerceAtLeast(rootList.size / 2 + 1),
                rootList,
                WeakReference(findViewById<RecyclerView>(R.id.safeMarkRecycler)),
                1000,
                1000,
                2000
        )
        // Removes the decoration added by an earlier rebuild so offsets are not stacked on each
        // other.
        repeat(findViewById<RecyclerView>(R.id.safeMarkRecycler).itemDecorationCount) {
            findViewById<RecyclerView>(R.id.safeMarkRecycler).removeItemDecorationAt(it)
        }
        findViewById<RecyclerView>(R.id.safeMarkRecycler).addItemDecoration(GridSpacingDecoration(
                columnCount,
                columnInterval.toInt(),
                columnInterval.toInt(),
                staggered
        ))
        // Set last; the adapter's posted start-up loop runs later and checks that it is still this
        // RecyclerView's adapter.
        findViewById<RecyclerView>(R.id.safeMarkRecycler).adapter = markAdapter
    }

    /**
     * Pauses only the per-position timers; alpha fades already under way keep running.
     */
    fun pauseAnimations() {
        val recycler: RecyclerView? = findViewById(R.id.safeMarkRecycler)
        val adapter = recycler?.adapter as? MarkAdapter
        adapter?.pauseAll()
    }

    fun resumeAnimations() {
        val recycler: RecyclerView? = findViewById(R.id.safeMarkRecycler)
        val adapter = recycler?.adapter as? MarkAdapter
        adapter?.resumeAll()
    }

    /**
     * Detaching the adapter also makes any start-up loop still posted from it do nothing.
     */
    fun stopAnimations() {
        val recycler: RecyclerView? = findViewById(R.id.safeMarkRecycler)
        val adapter = recycler?.adapter as? MarkAdapter
        adapter?.stopAll()
        recycler?.adapter = null
    }

    /**
     * True when at least one of the cell's four corners lies in either triangle, so cells only
     * partly on the tilted area are kept.
     */
    private fun overlapsTriangles(cellIndex: Int, columnInterval: Int, rowInterval: Int): Boolean {
        val pointList = cellCorners(cellIndex, columnCount, ITEM_WIDTH, ITEM_HEIGHT, columnInterval, rowInterval)

        for (point in pointList) {
            triangles.forEach { triangle ->
                if (containsPoint(triangle, point)) return true
            }
        }
        return false
    }

    /**
     * The row index times cell height plus gap gives the top edge, and the column index gives the
     * left edge the same way; in the offset layout both gain one gap. Index 4 with 3 columns,
     * 300x69 cells and a 362 gap has its top-left corner at (662, 431).
     */
    private fun cellCorners(cellIndex: Int, columnCount: Int, cellWidth: Int, cellHeight: Int, columnInterval: Int, rowInterval: Int): Array<Point> {
        val row = cellIndex / columnCount * (cellHeight + rowInterval) + if (staggered) rowInterval else 0
        val column = cellIndex % columnCount * (cellWidth + columnInterval) + if (staggered) columnInterval else 0
        return arrayOf(
                Point(column.toDouble(), row.toDouble()),
                Point((column + cellWidth).toDouble(), row.toDouble()),
                Point((column + cellWidth).toDouble(), (row + cellHeight).toDouble()),
                Point(column.toDouble(), (row + cellHeight).toDouble())
        )
    }

    /**
     * Vectors from the point to each vertex; each cross product of two of them has a sign that
     * says on which side of that edge the point lies.
     */
    private fun containsPoint(triangle: Triangle, point: Point): Boolean {
        val a = Point(point.x - triangle.aP.x, point.y - triangle.aP.y)
        val b = Point(point.x - triangle.bP.x, point.y - triangle.bP.y)
        val c = Point(point.x - triangle.cP.x, point.y - triangle.cP.y)
        //点的位置有三种：1.在三角形内，三个叉乘结果是同向的；2.在三角形顶点或边线上，叉乘结果有0；3.在三角形外，叉乘结果异向；
        val result1 = a.x * b.y - a.y * b.x
        val result2 = b.x * c.y - b.y * c.x
        val result3 = c.x * a.y - c.y * a.x
        // Points on an edge give a zero, which only the first branch accepts, so they count as
        // inside when the other two products are not positive.
        return (result1 <= 0 && result2 <= 0 && result3 <= 0) || (result1 > 0 && result2 > 0 && result3 > 0)
    }

    /**
     * The view never takes touches, so events go on to the views beneath it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean = false
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = false
    override fun onTouchEvent(event: MotionEvent?): Boolean = false

    /**
     * Splits the gap between columns so every cell gets the same total width. The spacing given is
     * the one used in rebuildLayout.
     */
    class GridSpacingDecoration(
            private val spanCount: Int,
            private val spacing: Int,
            private val topSpacing: Int,
            private val staggered: Boolean
    ) : RecyclerView.ItemDecoration() {

        /**
         * Offset mode, 3 columns, gap 181: left/right are 181/60, 121/120, 61/181, so each edge
         * has a full gap (4 gaps in all). Plain mode, gap 362: 0/242, 120/121, 241/0, so the edges
         * get none (2 gaps).
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            val column = position % spanCount

            if (staggered) {
                outRect.left = spacing - column * spacing / spanCount
                outRect.right = (column + 1) * spacing / spanCount
                if (position < spanCount) outRect.top = topSpacing
                outRect.bottom = topSpacing
            } else {
                outRect.left = column * spacing / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount
                if (position >= spanCount) outRect.top = topSpacing
            }
        }
    }

    /**
     * Tracks which candidate cells are active and picks new ones. An active cell is one shown by
     * showItem and not yet released; count is the total cell count, and columns is used to find
     * neighbours.
     */
    class MarkTracker(
            private val count: Int,
            private val maxSelected: Int,
            private val columns: Int,
            displayedPosition: List<Int>,
    ) {
        //0-is displayed; 1-is isSelected
        private val states = SparseArray<Pair<Boolean, Boolean>>()
        //已开始淡出的位置
        private val selected = hashSetOf<Int>()

        /**
         * Only positions in displayedPosition can ever become active; all others stay inactive.
         */
        init {
            for (i in 0 until count) {
                states.put(i, Pair(displayedPosition.contains(i), false))
            }
        }

        /**
         * True only for a candidate cell that is active.
         */
        fun isSelected(position: Int): Boolean {
            val itemState = states.get(position)
            return itemState != null && itemState.first && itemState.second
        }

        val selectedCount: Int
            get() = getSelectedPositions().size

        fun markSelected(position: Int) {
            selected.add(position)
        }

        /**
         * Also true when nothing is active; the adapter then forces a new pick past the limit.
         */
        fun allSelected(): Boolean {
            getSelectedPositions().forEach {
                if (!selected.contains(it)) return false
            }
            return true
        }

        /**
         * Ends the cycle: the position leaves the fading set and can be picked again.
         */
        fun release(position: Int) {
            selected.remove(position)
            if (states.get(position)?.first == true && states.get(position) != null) {
                states.put(position, Pair(true, false))
            }
        }

        fun markDone(position: Int) {
            if (states.get(position)?.first == true && states.get(position) != null) {
                states.put(position, Pair(true, true))
            }
        }

        fun nextPosition(): Int = pickPosition(false)

        /**
         * Returns -1 when no inactive candidate is left, or when the active count has reached
         * maxSelected and force is false.
         */
        fun pickPosition(force: Boolean): Int {
            val available = ArrayList<Int>()
            val selectedAvailable = ArrayList<Int>() //已显示的位置
            for (i in 0 until count) {
                val itemState = states.get(i)
                if (itemState?.first == true) {
                    if (itemState.second) {
                        selectedAvailable.add(i)
                    } else {
                        available.add(i)
                    }
                }
            }
            if (available.isEmpty()) return -1
            //已显示超过最大限制
            if (selectedAvailable.size >= maxSelected && !force) {
                return -1
            }
            // Random fallback, used when every free cell is crowded by active neighbours.
            var position = available[(Math.random() * available.size).toInt()]
            if (position < 0) return -1
            //避免生成出现一片隐藏的状态后，紧挨着又出现一个新生成的
            position = pickFrom(available).takeIf { it >= 0 } ?: position
            return position
        }

        private fun getSelectedPositions(): List<Int> {
            val positions = mutableListOf<Int>()
            for (i in 0 until count) {
                val itemState = states.get(i)
                if (itemState?.first == true && itemState.second) {
                    positions.add(i)
                }
            }
            return positions
        }

        /**
         * Picks at random only among cells that pass hasFewNeighbors, or returns -1 when none do.
         */
        private fun pickFrom(positions: List<Int>): Int {
            val sparse = mutableListOf<Int>()
            for (pos in positions) {
                if (hasFewNeighbors(pos)) {
                    sparse.add(pos)
                }
            }
            return if (sparse.isNotEmpty()) {
                sparse[(Math.random() * sparse.size).toInt()]
            } else {
                -1
            }
        }

        /**
         * Counts active neighbours above, below, left and right; row edges skip the left or right
         * check. With 3 columns, position 4 checks 1, 7, 3 and 5. It passes with at most two
         * active neighbours, provided they are not both the one above and the one below.
         */
        private fun hasFewNeighbors(position: Int): Boolean {
            val itemState = states.get(position)
            if (itemState == null || !itemState.first) return false
            var selectedNeighbors = 0
            var topSelected = false
            var bottomSelected = false
            //检查上下左右邻居
            val topPos = position - columns
            if (topPos >= 0 && topPos < count && isSelected(topPos)) {
                selectedNeighbors++
                topSelected = true
            }
            val bottomPos = position + columns
            if (bottomPos >= 0 && bottomPos < count && isSelected(bottomPos)) {
                selectedNeighbors++
                bottomSelected = true
            }
            val leftPos = position - 1
            if (position % columns != 0 && leftPos >= 0 && leftPos < count && isSelected(leftPos)) {
                selectedNeighbors++
            }

            val rightPos = position + 1
            if (position % columns != columns - 1 && rightPos >= 0 && rightPos < count && isSelected(rightPos)) {
                selectedNeighbors++
            }
            return selectedNeighbors < 3 && (!topSelected || !bottomSelected)
        }
    }


    /**
     * Holders are never recycled, so a cell's view keeps its alpha and running fade for its
     * position.
     */
    class MarkViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        init {
            setIsRecyclable(false)
        }
    }

    /**
     * Drives the show and fade cycle. showItem starts a timer; when the timer ends it calls
     * fadeOut, which calls tick to show more cells.
     */
    class MarkAdapter(
            private val itemCount: Int,
            columns: Int,
            private val maxConcurrent: Int,
            displayedPosition: List<Int>,
            private val attachedViewRef: WeakReference<RecyclerView>,
            private val fadeDuration: Long,
            private val shortDuration: Long,
            private val longDuration: Long,
    ) : RecyclerView.Adapter<MarkViewHolder>() {

        val state = MarkTracker(itemCount, maxConcurrent, columns, displayedPosition)
        //每个item独立一个
        private val animators = SparseArray<ValueAnimator>()
        private var paused = false

        /**
         * Posted so it runs once the adapter is attached. It fills up to the active limit,
         * alternating short and long durations; the local flag starts true, which picks
         * shortDuration first.
         */
        init {
            attachedViewRef.get()?.post {
                if (attachedViewRef.get()?.adapter !== this) return@post
                var position = state.nextPosition()
                var longDuration = true
                while (position != -1) {
                    showItem(position, if (longDuration) shortDuration else this.longDuration)
                    longDuration = !longDuration
                    position = state.nextPosition()
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MarkViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val itemView = inflater.inflate(R.layout.item_safe_mark, parent, false)
            return MarkViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return this.itemCount
        }

        override fun onBindViewHolder(holder: MarkViewHolder, position: Int) {
            // New cells start hidden; only showItem makes them visible.
            holder.itemView.alpha = 0.0f
        }

        override fun onViewRecycled(holder: MarkViewHolder) {
            super.onViewRecycled(holder)
            holder.itemView.clearAnimation()
            holder.itemView.animate().also {
                it.setListener(null)
                it.setUpdateListener(null)
                it.cancel()
            }
        }

        /**
         * Marks the position active and fades its view to 0.6. The timer runs for duration +
         * fadeDuration, so the cell stays fully shown for duration.
         */
        fun showItem(position: Int, duration: Long) {
            state.markDone(position)
            attachedViewRef.get()?.findViewHolderForAdapterPosition(position)?.let {
                it.itemView.clearAnimation()
                val animator = it.itemView.animate()
                ///旧动画被快速停止时，会调用onEnd
                animator.cancel()
                animator.setDuration(fadeDuration)
                        .alpha(0.6f)
                        .setListener(null)
                        .start()
            }
            val timeAnimator = animators.get(position) ?: ValueAnimator.ofFloat(0f, 1f).apply {
                animators.put(position, this)
            }
            timeAnimator.also {
                // Listeners go first, so ending a running timer here does not fire a stale
                // fadeOut.
                it.removeAllListeners()
                if (it.isRunning) {
                    it.end()
                }
                it.duration = duration + fadeDuration
                it.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        super.onAnimationEnd(animation)
                        animation?.removeListener(this)
                        fadeOut(position)
                    }
                })
                it.start()
                // Keeps timers started while paused from running until resumeAll.
                if (paused) it.pause()
            }
        }

        /**
         * Does nothing when the position has no view holder.
         */
        fun fadeOut(position: Int) {
            attachedViewRef.get()?.findViewHolderForAdapterPosition(position)?.let {
                it.itemView.clearAnimation()
                val animator = it.itemView.animate()
                ///旧动画被快速停止时，会调用onEnd
                animator.cancel()
                // Marked as fading before the new fade starts, so allSelected in tick already
                // counts this cell.
                state.markSelected(position)
                animator.setDuration(fadeDuration)
                        .alpha(0.0f)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                super.onAnimationEnd(animation)
                                state.release(position)
                                tick()
                            }
                        })
                        .start()
                // Runs at once as well as after the fade, so a replacement starts while this cell
                // is still fading.
                tick()
            }
        }

        /**
         * Shows one cell at a random length, then refills, then forces one more if every active
         * cell is already fading.
         */
        private fun tick() {
            val showPosition = state.nextPosition()
            if (showPosition >= 0) {
                // (long - short)/500 + 1 is 3 here, so the duration is 1000 ms plus up to 1499 ms,
                // in steps less than 500 ms wide.
                showItem(showPosition, shortDuration + (500 * (Math.random() * ((longDuration - shortDuration) / 500 + 1))).toLong())
            }
            //尽量保证一定数量，避免大幅度减少，目标2/3
            var duration = true
            // With 7 allowed this keeps refilling while 4 or fewer cells are active, stopping
            // early when no cell can be picked.
            while (state.selectedCount <= maxConcurrent * 2.0 / 3.0) {
                val nextPosition = state.nextPosition()
                if (nextPosition < 0) { //拿不到，直接跳出
                    break
                }
                showItem(nextPosition, if (duration) shortDuration else longDuration)
                duration = !duration
            }
            if (state.allSelected()) {
                val mustPosition = state.pickPosition(true)
                if (mustPosition >= 0) {
                    showItem(mustPosition, longDuration)
                }
            }
        }

        fun pauseAll() {
            paused = true
            animators.valueIterator().forEach { animator ->
                animator.pause()
            }
        }

        fun resumeAll() {
            paused = false
            animators.valueIterator().forEach { animator ->
                animator.resume()
            }
        }

        /**
         * Listeners are removed before cancel, since ValueAnimator.cancel also calls
         * onAnimationEnd, which would start fadeOut.
         */
        fun stopAll() {
            animators.valueIterator().forEach { animator ->
                animator.removeAllListeners()
                animator.cancel()
            }
            animators.clear()
            // View fades are cancelled only for positions that currently have a view holder.
            for (index in 0 until itemCount) {
                attachedViewRef.get()?.findViewHolderForAdapterPosition(index)?.itemView?.let {
                    it.clearAnimation()
                    it.animate().also { animate ->
                        animate.setListener(null)
                        animate.setUpdateListener(null)
                        animate.cancel()
                    }
                }
            }
        }

    }

    /**
     * Lays out the grid without scrolling, so the cells match the positions computed in
     * cellCorners.
     */
    class DisableScrollGridManager(
            context: Context,
            spanCount: Int,
            orientation: Int
    ) : GridLayoutManager(context, spanCount, orientation, false) {

        override fun canScrollVertically(): Boolean = false
        override fun canScrollHorizontally(): Boolean = false
    }

    /**
     * Vertices in the RecyclerView's pixel space; their order sets the signs seen in
     * containsPoint.
     */
    data class Triangle(
            val aP: Point,
            val bP: Point,
            val cP: Point
    )

    data class Point(val x: Double, val y: Double)
}
