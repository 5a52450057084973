/*
 * Lazily loads face triangulation and landmark tables from JSON assets, keeps each in a field of
 * this object, and turns face points into vertex and texture coordinates for rendering.
 * getTriangulation and getLandmarks pick a cached table by type and load it on first use, and
 * buildTriangles walks a triangulation's index list to emit three parallel coordinate arrays.
 * computeBounds, normalize and toTextureCoords convert point arrays between pixel, 0..1 and -1..1
 * spaces. warpLandmarks scales a range of points about the midpoint of points 0 and 18, but uses
 * the 104 table only if an earlier call already loaded it.
 */
package com.talvetra.doki.media

import android.graphics.PointF
import android.graphics.RectF
import com.core.glcore.util.FileUtil
import com.core.glcore.util.JsonUtil
import com.talvetra.doki.DokiContextHolder
import com.talvetra.doki.media.entity.FaceTriangulationEntity
import com.talvetra.doki.media.entity.LandMarksEntity
import java.io.InputStreamReader
import kotlin.math.max
import kotlin.math.min

object FaceLandmarks {

    /**
     * The type codes are mutable fields exposed to Java, and the when branches below compare
     * against their current values, so reassigning one changes which tables that type selects.
     */
    @JvmField
    var TYPE_FACE_104 = 1
    @JvmField
    var TYPE_FACE_137 = 2
    @JvmField
    var TYPE_LIP = 3

    private var triangulationPath104 = "triangulation/face_104.json"
    private var triangulationPath137 = "triangulation/face_137.json"

    private var triangulation104: FaceTriangulationEntity? = null
    private var triangulation137: FaceTriangulationEntity? = null
    private var landmarks104: LandMarksEntity? = null
    private var landmarks137: LandMarksEntity? = null
    private var lipLandmarks: LandMarksEntity? = null

    /**
     * A fixed list of point indices, all between 76 and 95, exposed to Java as a static array
     * field.
     */
    @JvmField
    val triangleIndices = arrayOf(
        76, 88, 77, 88, 77, 89, 78, 89, 78, 90, 79, 91, 79, 90, 80, 91, 80, 90, 80,
        92, 81, 91, 81, 92, 82, 92, 83, 93, 83, 92, 84, 94, 84, 93, 85, 93, 85, 94,
        85, 95, 86, 95, 86, 94, 86, 88, 87, 95, 87, 88
    )

    /**
     * The table loads only once. If the asset is missing, assets.open throws, and if parsing
     * yields null the field stays null so the next call tries again; use closes the reader.
     */
    private fun loadTriangulation104() {
        if (triangulation104 == null) {
            val stream = DokiContextHolder.getAppContext().assets.open(triangulationPath104)
            InputStreamReader(stream).use { inputStreamReader ->
            triangulation104 = JsonUtil.getInstance().fromJson(
                inputStreamReader,
                FaceTriangulationEntity::class.java
            )
            }
        }
    }

    private fun loadTriangulation137() {
        if (triangulation137 == null) {
            val stream = DokiContextHolder.getAppContext().assets.open(triangulationPath137)
            InputStreamReader(stream).use { inputStreamReader ->
            triangulation137 = JsonUtil.getInstance().fromJson(
                inputStreamReader,
                FaceTriangulationEntity::class.java
            )
            }
        }
    }

    /**
     * The whole asset is read as a string, and a null or empty result leaves the field null, so
     * the next call reads it again.
     */
    private fun loadLandmarks104() {
        if (landmarks104 == null) {
            val itemCode = FileUtil.readStrFromAssert(
                DokiContextHolder.getAppContext(),
                "triangulation/face_resource_indices_104.json"
            )
            if (!itemCode.isNullOrEmpty()) {
                landmarks104 = JsonUtil.getInstance().fromJson(itemCode, LandMarksEntity::class.java)
            }
        }
    }

    private fun loadLandmarks137() {
        if (landmarks137 == null) {
            val itemCode = FileUtil.readStrFromAssert(
                DokiContextHolder.getAppContext(),
                "triangulation/face_resource_indices_137.json"
            )
            if (!itemCode.isNullOrEmpty()) {
                landmarks137 = JsonUtil.getInstance().fromJson(itemCode, LandMarksEntity::class.java)
            }
        }
    }

    private fun loadLipLandmarks() {
        if (lipLandmarks == null) {
            val itemCode = FileUtil.readStrFromAssert(
                DokiContextHolder.getAppContext(),
                "triangulation/lip_face_landmarks_teeth.json"
            )
            if (!itemCode.isNullOrEmpty()) {
                lipLandmarks = JsonUtil.getInstance().fromJson(itemCode, LandMarksEntity::class.java)
            }
        }
    }

    /**
     * Type 104 gets the 104 table, while 137, the lip type and any unknown value all share the 137
     * table.
     */
    @JvmStatic
    fun getTriangulation(type: Int): FaceTriangulationEntity? {
        when (type) {
            TYPE_FACE_104 -> {
                loadTriangulation104()
                return triangulation104
            }
            TYPE_FACE_137, TYPE_LIP -> {
                loadTriangulation137()
                return triangulation137
            }
            else -> {
                loadTriangulation137()
                return triangulation137
            }
        }
    }

    /**
     * Unlike getTriangulation, the lip type has its own table here, and an unknown type falls back
     * to the 104 table.
     */
    fun getLandmarks(type: Int): LandMarksEntity? {
        when (type) {
            TYPE_FACE_104 -> {
                loadLandmarks104()
                return landmarks104
            }
            TYPE_FACE_137 -> {
                loadLandmarks137()
                return landmarks137
            }
            TYPE_LIP -> {
                loadLipLandmarks()
                return lipLandmarks
            }
            else -> {
                loadLandmarks104()
                return landmarks104
            }
        }
    }

    @JvmStatic
    fun computeBounds(
        pointlandmarks104: FloatArray,
        localArray: ShortArray,
        fs: Array<RectF>?
    ): Array<RectF> {
        val arrayList = ArrayList<Float>()
        var i = 0
        // i counts flat positions in the interleaved x,y array, so i / 2 is the point number and
        // both coordinates of a listed point are copied; for example, localArray containing 3
        // keeps positions 6 and 7.
        for (f in pointlandmarks104) {
            var j = i + 1
            if (localArray.contains((i / 2).toShort())) {
                arrayList.add(f)
            }
            i = j
        }
        // A caller-supplied array must hold at least two RectF; it is filled in place and
        // returned.
        val rects = fs ?: Array(2) { RectF() }
        var left = Float.MAX_VALUE
        var top = Float.MAX_VALUE
        var right = Float.MIN_VALUE
        var bottom = Float.MIN_VALUE
        val count = arrayList.size / 2
        for (index in 0 until count) {
            val k = index * 2
            left = min(arrayList[k], left)
            right = max(arrayList[k], right)
            val k1 = k + 1
            top = min(arrayList[k1], top)
            bottom = max(arrayList[k1], bottom)
        }
        // The first box spans the selected points mapped from 0..1 to -1..1; for example, a single
        // point at (0.25, 0.75) gives left = right = -0.5 and top = bottom = 0.5.
        rects[0].set(left * 2 - 1, top * 2 - 1, right * 2 - 1, bottom * 2 - 1)
        left = Float.MAX_VALUE
        top = Float.MAX_VALUE
        right = Float.MIN_VALUE
        bottom = Float.MIN_VALUE
        // This second scan runs over the same list, so the second box holds the same extent in the
        // input's own units, for example (0.25, 0.75) for the point above.
        for (index in 0 until count) {
            val k = index * 2
            left = min(arrayList[k], left)
            right = max(arrayList[k], right)
            val k1 = k + 1
            top = min(arrayList[k1], top)
            bottom = max(arrayList[k1], bottom)
        }
        rects[1].set(left, top, right, bottom)
        return rects
    }

    /**
     * 返回 [顶点坐标(-1~1), 原始坐标, 资源中的对应坐标]
     */
    @JvmStatic
    fun buildTriangles(pointlandmarks104: FloatArray, type: Int, fs: Array<FloatArray>?): Array<FloatArray> {
        // An empty array comes back when either table is missing, so callers must check the size
        // before indexing. Each entry k of the index list names a point i, whose x,y come from
        // positions 2i and 2i+1 of the input. Output slots 2k and 2k+1 receive the raw pair, the
        // pair mapped to -1..1, and the resource landmark pair with the same index. For example,
        // index 5 with input 0.25, 0.5 at positions 10, 11 yields raw (0.25, 0.5) and vertex
        // (-0.5, 0.0).
        val trianguation = getTriangulation(type)
        val landmarks = getLandmarks(type)
        if (trianguation == null || landmarks == null) {
            return arrayOf()
        }
        // Supplied arrays are reused without size checks, and each needs at least twice as many
        // floats as there are indices.
        val fs2 = fs ?: Array(3) { FloatArray(trianguation.indexes!!.size * 2) }
        val f = fs2[0]
        val f1 = fs2[1]
        val f2 = fs2[2]
        val indexes = trianguation.indexes!!
        for (k in indexes.indices) {
            val i = indexes[k]
            val x = pointlandmarks104[i.toInt() * 2]
            val y = pointlandmarks104[i * 2 + 1]
            val s = indexes[k]
            val k1 = k * 2
            f1[k1] = x
            f1[k1 + 1] = y
            f[k1] = x * 2f - 1f
            f[k1 + 1] = y * 2f - 1f
            f2[k1] = landmarks.landmarks!![s.toInt() * 2]
            f2[k1 + 1] = landmarks.landmarks!![s * 2 + 1]
        }
        return fs2
    }

    /**
     * The input is planar, with all x values first and then all y values, and the output
     * interleaves them in -1..1 with y flipped; for example, x = 540 on width 1080 gives 0, and y
     * = 0 gives 1.
     */
    fun normalize(landmarks: FloatArray, width: Int, height: Int, fs: FloatArray?): FloatArray {
        val fs2 = fs ?: FloatArray(landmarks.size)
        val count = landmarks.size / 2
        for (index in 0 until count) {
            val k = index * 2
            fs2[k] = landmarks[index] / width * 2f - 1f
            fs2[k + 1] = (-(landmarks[index + count] / height * 2f - 1f))
        }
        return fs2
    }

    /**
     * This takes the same planar input as normalize, but the output stays in 0..1 with y flipped,
     * so a point at y = 0 gets texture v = 1.
     */
    @JvmStatic
    fun toTextureCoords(landmarks: FloatArray, width: Int, height: Int, fs: FloatArray?): FloatArray {
        val fs2 = fs ?: FloatArray(landmarks.size)
        val count = landmarks.size / 2
        for (index in 0 until count) {
            val k = index * 2
            fs2[k] = landmarks[index] / width
            fs2[k + 1] = 1.0f - landmarks[index + count] / height
        }
        return fs2
    }

    /*
     * 以第 0 点与第 18 点的中点为基准，按 blendWeight 缩放 [left, right] 区间内的 x 坐标
     * 以及偏移 landmarks 后对应区间内的 y 坐标
     */
    fun warpLandmarks(landmarks: FloatArray?, output: FloatArray?): FloatArray? {
        // Null or empty input, or a 104 table not yet loaded, returns the input array itself
        // rather than output. Points use a planar layout where y sits 104 positions after x, so
        // point 0 is (landmarks[0], landmarks[104]). Indices in [left, right] move their x,
        // indices in that range shifted by the table's landmarks offset move their y, and x wins
        // where the ranges overlap. Each value becomes base + c × (P − base); for example, base.x
        // 0.5, P 0.6 and c 1.12 give 0.612.
        if (landmarks == null || landmarks.isEmpty()) {
            return landmarks
        }
        val helper = triangulation104 ?: return landmarks

        val left = helper.left
        val right = helper.right

        val dy = helper.landmarks
        val c2 = PointF(landmarks[0], landmarks[104])
        val c1 = PointF(landmarks[18], landmarks[122])
        val base2 = PointF((c1.x + c2.x) / 2f, (c1.y + c2.y) / 2f)
        val result = output ?: FloatArray(landmarks.size)
        for (idx in 0 until landmarks.size) {
            var P = landmarks[idx]
            if (left <= idx && right >= idx) {
                val c: Double = blendWeight(idx)
                P = ((1 - c) * base2.x + c * P).toFloat()
            } else if (idx <= right + dy && idx >= left + dy) {
                val c: Double = blendWeight(idx - dy)
                P = ((1 - c) * base2.y + c * P).toFloat()
            }
            result[idx] = P
        }
        return result
    }

    /**
     * The weight is 1.12 at index 0 and falls linearly to 1.0 at 8 and 9, then mirrors about 9
     * back up to 1.12 at 18; for example, index 4 or 14 gives 1.06, and indices above 18 give
     * weights beyond 1.12.
     */
    private fun blendWeight(index: Int): Double {
        var dx = index
        if (dx >= 9) {
            if (dx <= 9) {
                return 1.0
            }
            dx = 18 - dx
        }
        return 1.0 + (1.0 - dx.toDouble() / 8.0) * 0.12
    }

}
