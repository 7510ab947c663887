package com.evsavel.everdialer.by.svhp.view.screen

import androidx.compose.foundation.lazy.LazyListState
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

// Scrolls the list back to its first item.
internal class ScrollToTopJob(private val listState: LazyListState, `$completion`: Continuation<ScrollToTopJob>?) : SuspendLambda(2, `$completion` as Continuation<Any?>?), Function2<CoroutineScope, Continuation<Unit>, Any?> {

    /**
     * 0 means the scroll has not started, 1 means it was started and the coroutine may be resuming
     * from it.
     */
    private var label: Int = 0

    /**
     * State machine for one suspend call: a failed result at either step is rethrown instead of
     * being ignored.
     */
    override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        var it = COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                if (`$result`.isFailure) {
                    throw `$result`.exceptionOrNull()!!
                }
                label = 1
                // If the scroll suspends, control returns now and this method runs again with
                // label 1 once it finishes.
                if (listState.animateScrollToItem(0, 0, this) === it) {
                    return it
                }
            }
            1 -> {
                if (`$result`.isFailure) {
                    throw `$result`.exceptionOrNull()!!
                }
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }

    /**
     * Each launch gets a fresh instance, so the label always starts at 0.
     */
    override fun create(value: Any?, `$completion`: Continuation<*>): Continuation<Unit> {
        return ScrollToTopJob(listState, `$completion` as Continuation<ScrollToTopJob>?) as Continuation<Unit>
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        return (create(p1, p2) as ScrollToTopJob).invokeSuspend(Result.success(Unit))
    }
}
