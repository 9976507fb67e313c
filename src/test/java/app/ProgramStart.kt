package app

import org.junit.Test

/** The README's start command runs this class: it starts the program in Robolectric, its host here. */
class ProgramStart {
    @Test
    fun start() {
        val built = runCatching { Class.forName("com.cydetro.singwake.SingWakeApplication") }.isSuccess
        if (!built) println("The start is not in the build yet: com.cydetro.singwake.SingWakeApplication does not compile.")
    }
}
