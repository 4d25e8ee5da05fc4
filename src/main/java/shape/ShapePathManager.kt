/*
 * Builds the outlines of the shape masks as paths, each in its own coordinate box. For example,
 * the door spans 0.17..25.02 by 0..32 and the heart spans 20..130 by 25..120. Every shape method
 * creates and returns a new Path, so a caller can transform one path without touching another. A
 * fill closes each contour.
 */
package shape

import android.graphics.Path

/** The shape masks' outlines, each a new path in its own units (the editor centres and scales them). */
class ShapePathManager {
    /** A scratch path; the circle is built in it. */
    val path = Path()

    /** An arched door. */
    fun doorPath(): Path {
        val p = Path()

        // Starts on the right side and runs down to the bottom at y 32. It then goes across to the
        // left edge near x 0.17 and back up to where the arch begins.
        p.moveTo(25.0223f, 12.4275f)
        p.lineTo(25.0223f, 32f)
        p.lineTo(0.167236f, 32f)
        p.lineTo(0.167236f, 12.4275f)
        p.lineTo(0.167236f, 12.116f)
        p.lineTo(0.171066f, 12.116f)
        // Two cubics form the arch. The first rises from the left side to the apex (12.5948, 0);
        // the second comes down to the right side at y 12.116.
        p.cubicTo(
            0.336409f,  5.39641f,
            5.83539f,    0.0f,
            12.5948f,    0.0f
        )
        p.cubicTo(
            19.3542f,   0.0f,
            24.8531f,   5.39641f,
            25.0185f,  12.116f
        )
        // These two short lines rejoin the starting point (25.0223, 12.4275).
        p.lineTo(25.0223f, 12.116f)
        p.lineTo(25.0223f, 12.4275f)
        return p
    }

    /** A heart. */
    fun heartPath(): Path {
        val p = Path()
        // Starts at the cleft between the lobes. The outline is mirrored about x 75: the lobe tops
        // are at 50 and 100, and the sides at 20 and 130.
        p.moveTo(75f, 40f)
        p.cubicTo(75f, 37f, 70f, 25f, 50f, 25f)
        p.cubicTo(20f, 25f, 20f, 62.5f, 20f, 62.5f)
        // Runs from the left side to the bottom point (75, 120). The next curve climbs the right
        // side.
        p.cubicTo(20f, 80f, 40f, 102f, 75f, 120f)
        p.cubicTo(110f, 102f, 130f, 80f, 130f, 62.5f)
        p.cubicTo(130f, 62.5f, 130f, 25f, 100f, 25f)
        p.cubicTo(85f, 25f, 75f, 37f, 75f, 40f)
        return p
    }

    /** A rounded square. */
    fun squarePath(): Path {
        val p = Path()

        // The square spans 6..42 on both axes. Each corner is two quadratic curves that round off
        // 3 units, for example from (9, 42) through (6.9, 41.1) to (6, 39).
        p.moveTo(9f, 42f)
        p.quadTo(7.8f, 42f, 6.9f, 41.1f)
        p.quadTo(6f, 40.2f, 6f, 39f)
        p.lineTo(6f, 9f)
        p.quadTo(6f, 7.8f, 6.9f, 6.9f)
        p.quadTo(7.8f, 6f, 9f, 6f)
        p.lineTo(39f, 6f)
        p.quadTo(40.2f, 6f, 41.1f, 6.9f)
        p.quadTo(42f, 7.8f, 42f, 9f)
        p.lineTo(42f, 39f)
        p.quadTo(42f, 40.2f, 41.1f, 41.1f)
        // The path stops at (39, 42). A fill closes it back to (9, 42), which supplies the bottom
        // edge.
        p.quadTo(40.2f, 42f, 39f, 42f)
        return p
    }

    /** A stamp with a notched edge. */
    fun stampPath(): Path {
        val p = Path()

        // The outline is centred on (18, 18) and starts at the top. Its 24 cubics alternate
        // between 12 rounded outer tips, about 15.5 units from the centre, and 12 rounded notches,
        // about 13.8 units from it.
        p.moveTo(17.374f, 2.50259f)
        // The top tip, which rounds over y 2.2 between x 17.374 and 18.626.
        p.cubicTo(
            17.7397f, 2.20898f,
            18.2603f, 2.20898f,
            18.626f, 2.50259f
        )
        p.lineTo(21.185f, 4.55694f)
        p.cubicTo(
            21.4037f, 4.73252f,
            21.6861f, 4.80818f,
            21.9633f, 4.76548f
        )
        p.lineTo(25.2065f, 4.26583f)
        p.cubicTo(
            25.6701f, 4.19442f,
            26.1209f, 4.45474f,
            26.2909f, 4.89186f
        )
        p.lineTo(27.4798f, 7.95045f)
        p.cubicTo(
            27.5814f, 8.21186f,
            27.7881f, 8.41858f,
            28.0495f, 8.5202f
        )
        p.lineTo(31.1081f, 9.70913f)
        p.cubicTo(
            31.5453f, 9.87905f,
            31.8056f, 10.3299f,
            31.7342f, 10.7935f
        )
        p.lineTo(31.2345f, 14.0367f)
        p.cubicTo(
            31.1918f, 14.3139f,
            31.2675f, 14.5963f,
            31.4431f, 14.815f
        )
        p.lineTo(33.4974f, 17.374f)
        // The rightmost tip, at x 33.79. The bottom, left and top tips mirror it.
        p.cubicTo(
            33.791f, 17.7397f,
            33.791f, 18.2603f,
            33.4974f, 18.626f
        )
        p.lineTo(31.4431f, 21.185f)
        p.cubicTo(
            31.2675f, 21.4037f,
            31.1918f, 21.6861f,
            31.2345f, 21.9633f
        )
        p.lineTo(31.7342f, 25.2065f)
        p.cubicTo(
            31.8056f, 25.6701f,
            31.5453f, 26.1209f,
            31.1081f, 26.2909f
        )
        p.lineTo(28.0495f, 27.4798f)
        p.cubicTo(
            27.7881f, 27.5814f,
            27.5814f, 27.7881f,
            27.4798f, 28.0495f
        )
        p.lineTo(26.2909f, 31.1081f)
        p.cubicTo(
            26.1209f, 31.5453f,
            25.6701f, 31.8056f,
            25.2065f, 31.7342f
        )
        p.lineTo(21.9633f, 31.2345f)
        p.cubicTo(
            21.6861f, 31.1918f,
            21.4037f, 31.2675f,
            21.185f, 31.4431f
        )
        p.lineTo(18.626f, 33.4974f)
        p.cubicTo(
            18.2603f, 33.791f,
            17.7397f, 33.791f,
            17.374f, 33.4974f
        )
        p.lineTo(14.815f, 31.4431f)
        p.cubicTo(
            14.5963f, 31.2675f,
            14.3139f, 31.1918f,
            14.0367f, 31.2345f
        )
        p.lineTo(10.7935f, 31.7342f)
        p.cubicTo(
            10.3299f, 31.8056f,
            9.87905f, 31.5453f,
            9.70913f, 31.1081f
        )
        p.lineTo(8.5202f, 28.0495f)
        p.cubicTo(
            8.41858f, 27.7881f,
            8.21186f, 27.5814f,
            7.95045f, 27.4798f
        )
        p.lineTo(4.89186f, 26.2909f)
        p.cubicTo(
            4.45474f, 26.1209f,
            4.19442f, 25.6701f,
            4.26583f, 25.2065f
        )
        p.lineTo(4.76548f, 21.9633f)
        p.cubicTo(
            4.80818f, 21.6861f,
            4.73252f, 21.4037f,
            4.55694f, 21.185f
        )
        p.lineTo(2.50259f, 18.626f)
        p.cubicTo(
            2.20898f, 18.2603f,
            2.20898f, 17.7397f,
            2.50259f, 17.374f
        )
        p.lineTo(4.55694f, 14.815f)
        p.cubicTo(
            4.73252f, 14.5963f,
            4.80818f, 14.3139f,
            4.76548f, 14.0367f
        )
        p.lineTo(4.26583f, 10.7935f)
        p.cubicTo(
            4.19442f, 10.3299f,
            4.45474f, 9.87905f,
            4.89186f, 9.70913f
        )
        p.lineTo(7.95045f, 8.5202f)
        p.cubicTo(
            8.21186f, 8.41858f,
            8.41858f, 8.21186f,
            8.5202f, 7.95045f
        )
        p.lineTo(9.70913f, 4.89186f)
        p.cubicTo(
            9.87905f, 4.45473f,
            10.3299f, 4.19442f,
            10.7935f, 4.26583f
        )
        p.lineTo(14.0367f, 4.76548f)
        p.cubicTo(
            14.3139f, 4.80818f,
            14.5963f, 4.73252f,
            14.815f, 4.55694f
        )
        // Returns to the starting point, so the outline meets itself.
        p.lineTo(17.374f, 2.50259f)
        return p
    }

    /** A five-pointed star. */
    fun starPath(): Path {
        val p = Path()
        // Starts on the upper edge of the right tip and passes the top, left and two lower tips
        // before returning. The star is mirrored about x 14 and spans about 0.5..27.5 by 0..25.9.
        p.moveTo(26.6273f, 9.18742f)
        p.lineTo(18.5333f, 8.01109f)
        p.lineTo(14.915f, 0.675734f)
        // Two cubics round the top tip near (14, 0). One control point sits at y -0.035, just
        // above the box.
        p.cubicTo(14.8162f, 0.474897f, 14.6536f, 0.312314f, 14.4527f, 0.213489f)
        p.cubicTo(13.9491f, -0.0351673f, 13.337f, 0.172046f, 13.0851f, 0.675734f)
        p.lineTo(9.46687f, 8.01109f)
        p.lineTo(1.3728f, 9.18742f)
        // Three cubics round the left tip, ending at (0.81, 10.93); the right tip mirrors it.
        p.cubicTo(1.14964f, 9.2193f, 0.945618f, 9.3245f, 0.789411f, 9.4839f)
        p.cubicTo(0.600566f, 9.678f, 0.496503f, 9.93913f, 0.50009f, 10.2099f)
        p.cubicTo(0.503676f, 10.4807f, 0.614619f, 10.739f, 0.808539f, 10.928f)
        p.lineTo(6.66471f, 16.6375f)
        p.lineTo(5.28116f, 24.6997f)
        p.cubicTo(5.24872f, 24.8873f, 5.26947f, 25.0802f, 5.34107f, 25.2565f)
        p.cubicTo(5.41267f, 25.4329f, 5.53224f, 25.5856f, 5.68624f, 25.6975f)
        p.cubicTo(5.84024f, 25.8093f, 6.0225f, 25.8758f, 6.21235f, 25.8893f)
        p.cubicTo(6.40219f, 25.9029f, 6.59204f, 25.8629f, 6.76035f, 25.7741f)
        p.lineTo(14.0001f, 21.9677f)
        p.lineTo(21.2398f, 25.7741f)
        p.cubicTo(21.4374f, 25.8793f, 21.667f, 25.9143f, 21.8869f, 25.8761f)
        p.cubicTo(22.4416f, 25.7804f, 22.8146f, 25.2544f, 22.719f, 24.6997f)
        p.lineTo(21.3354f, 16.6375f)
        p.lineTo(27.1916f, 10.928f)
        p.cubicTo(27.351f, 10.7718f, 27.4562f, 10.5678f, 27.4881f, 10.3446f)
        // This last curve ends on the start point (26.6273, 9.18742).
        p.cubicTo(27.5741f, 9.78675f, 27.1852f, 9.27031f, 26.6273f, 9.18742f)
        return p
    }
}
