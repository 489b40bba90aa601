package util.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import uj.a_2

class ThreadLocalRandomSource : a_2() {
    /**
     * until is exclusive; from >= until throws IllegalArgumentException.
     */
    override fun d(from: Int, until: Int): Int {
        return ThreadLocalRandom.current().nextInt(from, until)
    }

    override fun f(from: Long, until: Long): Long {
        return ThreadLocalRandom.current().nextLong(from, until)
    }

    /**
     * Returns the calling thread's instance, which should not be handed to other threads.
     */
    override fun g(): Random {
        return ThreadLocalRandom.current()
    }
}
