/*
 * A single shared function that ignores its argument and always returns null.
 */
package top.dalsavia.sokin

object ItemsDefaultLambda : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
