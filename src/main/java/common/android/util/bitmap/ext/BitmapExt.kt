package common.android.util.bitmap.ext

import android.graphics.Bitmap

/**
 * A filtered copy scaled to exactly [width] x [height]; the aspect ratio is not kept.
 */
fun Bitmap.resize(width: Int, height: Int): Bitmap = Bitmap.createScaledBitmap(this, width, height, true)
