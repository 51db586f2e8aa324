/*
 * Keeps composable lambdas for lazy list items in one object, so each is built once when the
 * object initializes and is then reused across recompositions. Three come from
 * composableLambdaInstance under fixed keys, each wrapping a separate instance; the fourth is a
 * plain lambda that draws a padded text row in faint ink.
 */
package top.dalsavia.sokin

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The suppression covers the casts that narrow each composableLambdaInstance result to a function
 * taking the item scope, the Composer and an Int.
 */
object ScreenItems {
    internal var chartsTitle: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(1346446060, false, ChartsTitleItem.INSTANCE)
            .let(::lambdaOf)

    internal var favoritesTitle: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(-597197853, false, FavoritesTitleItem.INSTANCE)
            .let(::lambdaOf)

    internal var favoritesEmpty: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(-244696852, false, FavoritesEmptyItem.INSTANCE)
            .let(::lambdaOf)

    /** Kotlin's own cast to Function3 rejects a ComposableLambda, which it counts as a Function2. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> lambdaOf(f: Any): T = f as T

    // Placeholder row shown while the chart list is loading.
    internal var chartsLoading: @Composable LazyItemScope.() -> Unit = {
        Text(
            "\u6b63\u5728\u53d6\u699c\u5355\u2026",
            Modifier.padding(20.dp),
            color = C.inkFaint,
            fontSize = 11.sp
        )
    }
}
