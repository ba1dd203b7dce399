package com.renmerix.music

/**
 * Integer division truncating toward zero: 7 gives 1, and -7 gives -1.
 */
internal object MelodyAppDivideByFour3 {
    operator fun invoke(value: Int): Int {
        return value/4
    }
}
