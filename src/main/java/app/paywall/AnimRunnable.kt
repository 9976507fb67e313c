/*
 * Kind 0 reposts a kind-1 copy to the owner's queue, and kind 1 starts the owner's animator.
 */
package app.paywall

class AnimRunnable(private val owner: BaseSubscribeView, private val kind: Int) : Runnable {

    override fun run() {
        if (kind == 0) {
            owner.post(AnimRunnable(owner, 1))

        } else {
            owner.animator?.start()

        }
    }


}
