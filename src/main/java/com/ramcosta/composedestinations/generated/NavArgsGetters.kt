/*
 * Turns the navigation arguments held by a SavedStateHandle or a NavBackStackEntry into a typed
 * arguments object. The public reified extensions pass the wanted class to the internal navArgs
 * overloads. Those overloads pick the destination whose arguments class it is and let that
 * destination read the values from the container, then cast the result to the wanted type.
 */
package com.ramcosta.composedestinations.generated

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavBackStackEntry
import com.ramcosta.composedestinations.generated.destinations.CallLogDetailScreenDestination
import com.ramcosta.composedestinations.generated.destinations.CallLogDetailScreenDestinationNavArgs
import com.ramcosta.composedestinations.generated.destinations.ContactDetailsScreenDestination
import com.ramcosta.composedestinations.generated.destinations.ContactDetailsScreenDestinationNavArgs
import com.ramcosta.composedestinations.generated.destinations.ContactEditScreenDestination
import com.ramcosta.composedestinations.generated.destinations.ContactEditScreenDestinationNavArgs
import com.ramcosta.composedestinations.generated.destinations.DialPadScreenDestination
import com.ramcosta.composedestinations.generated.destinations.DialPadScreenDestinationNavArgs
import com.ramcosta.composedestinations.spec.TypedDestinationSpec

/**
 * Reified T lets callers write handle.navArgs<DialPadScreenDestinationNavArgs>() without passing a
 * Class object.
 */
inline fun <reified T> SavedStateHandle.navArgs(): T {
    return navArgs(T::class.java, argsContainer = this)
}

/**
 * Same lookup as the SavedStateHandle version, reading from a back stack entry instead.
 */
inline fun <reified T> NavBackStackEntry.navArgs(): T {
    return navArgs(T::class.java, argsContainer = this)
}

@PublishedApi
internal fun <T> navArgs(argsClass: Class<T>, argsContainer: SavedStateHandle): T {
    return destinationWithArgsType(argsClass)
        .argsFrom(argsContainer) as T
}

@PublishedApi
internal fun <T> navArgs(argsClass: Class<T>, argsContainer: NavBackStackEntry): T {
    return destinationWithArgsType(argsClass)
        .argsFrom(argsContainer) as T
}

private fun <T> destinationWithArgsType(
    argsClass: Class<T>,
): TypedDestinationSpec<*> {
    // Matches by exact Class equality, so a subclass of a listed args class, or any other type,
    // falls through to else.
    return when(argsClass) {
        CallLogDetailScreenDestinationNavArgs::class.java -> CallLogDetailScreenDestination
        ContactDetailsScreenDestinationNavArgs::class.java -> ContactDetailsScreenDestination
        ContactEditScreenDestinationNavArgs::class.java -> ContactEditScreenDestination
        DialPadScreenDestinationNavArgs::class.java -> DialPadScreenDestination
        else -> {
            // error throws IllegalStateException, so for example navArgs<String>() fails at
            // runtime, not at compile time.
            error("Class $argsClass is not a destination arguments class known by this module!")
        }
    }
}
