/*
 * Holds a suspend lambda as an object so a coroutine can run it later.
 */
package app.util

class LaunchSuspendBlock(val block: suspend () -> Unit){
    suspend fun run(){
        block()
    }
}
