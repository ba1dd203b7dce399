package com.renmerix.music

/**
 * Returns the value divided by four with integer truncation, so 3 gives 0.
 */
internal object MelodyAppDivideByFour4 {
    operator fun invoke(value: Int): Int {
        return value/4
    }
}
