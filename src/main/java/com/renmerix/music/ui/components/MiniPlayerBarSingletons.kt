/*
 * Holds one shared composable lambda that draws a white, slightly translucent skip-next icon at 20
 * dp. An accessor exposes it typed as a plain Composer-and-Int function, so it can be passed
 * wherever such a function is expected.
 */
package com.renmerix.music.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object MiniPlayerBarSingletons {
    private val nextIconLambda = composableLambdaInstance(
        226897924,
        false
    ) @Composable {
        Icon(
            imageVector = Icons.Default.SkipNext,
            contentDescription = "Next",
            modifier = Modifier.size(20.dp),
            tint = Color.White.copy(alpha = 0.85f)
        )
    }

    /**
     * The cast changes only the static type, and every read returns the same stored instance.
     */
    @Suppress("UNCHECKED_CAST")
    internal val nextIcon: Function2<Composer, Int, Unit>
        get() = nextIconLambda as Function2<Composer, Int, Unit>
}
