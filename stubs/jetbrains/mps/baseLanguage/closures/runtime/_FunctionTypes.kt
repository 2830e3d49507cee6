// Stand-in for the MPS closures runtime: the function types that older generated code passes around.
package jetbrains.mps.baseLanguage.closures.runtime

@Suppress("ClassName")
object _FunctionTypes {
    /** A function of no arguments that returns nothing. */
    fun interface _void_P0_E0 {
        fun invoke()
    }
}
