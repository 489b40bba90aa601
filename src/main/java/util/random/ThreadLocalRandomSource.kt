package util.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : kotlin.random.Random() {
    /**
     * until is exclusive; from >= until throws IllegalArgumentException.
     */
    override fun nextInt(from: Int, until: Int): Int {
        return ThreadLocalRandom.current().nextInt(from, until)
    }

    override fun nextLong(from: Long, until: Long): Long {
        return ThreadLocalRandom.current().nextLong(from, until)
    }

    /**
     * Returns the calling thread's instance, which should not be handed to other threads.
     */
    val impl: Random get() {
        return ThreadLocalRandom.current()
    }

    /**
     * The bits that kotlin.random.Random builds its other values from: the upper bitCount bits of
     * the wrapped Java Random's next Int.
     */
    override fun nextBits(bitCount: Int): Int {
        return impl.nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)
    }
}
