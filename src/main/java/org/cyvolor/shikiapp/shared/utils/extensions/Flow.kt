package org.cyvolor.shikiapp.shared.utils.extensions

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** Emits each value together with the one before it, starting from the second value. */
fun <T> Flow<T>.pairwise(): Flow<Pair<T, T>> = flow {
    var previous: Pair<T, Unit>? = null
    collect { current ->
        previous?.let { emit(it.first to current) }
        previous = current to Unit
    }
}
