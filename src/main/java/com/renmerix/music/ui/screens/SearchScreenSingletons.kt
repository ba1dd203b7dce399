/*
 * Builds four composable lambdas once, on first access to the object, so every composition reuses
 * the same instances; each cast fixes the lambda's call shape to a Composer plus an int of change
 * flags.
 */
package com.renmerix.music.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared composable lambdas for the search screen; each is registered with its fixed group key.
object SearchScreenSingletons {
    internal val searchIcon: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-151486574, false, SearchIcon) as Function2<Composer, Int, Unit>

    internal val searchPlaceholder: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1991997587, false, SearchPlaceholder) as Function2<Composer, Int, Unit>

    internal val clearSearchIcon: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1653019764, false, ClearSearchIcon) as Function2<Composer, Int, Unit>

    /**
     * The extra LazyItemScope receiver lets this one serve as lazy-list item content.
     */
    internal val songsHeader: Function3<LazyItemScope, Composer, Int, Any?> =
        composableLambdaInstance(502478968, false, SongsHeaderItem)
}
