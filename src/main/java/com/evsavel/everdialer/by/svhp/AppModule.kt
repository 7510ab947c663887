/*
 * Registers Koin definitions that build the repositories and preferences once, from the
 * application context, and bind them for lookup. The view model factories then resolve those
 * shared instances through get().
 */
package com.evsavel.everdialer.by.svhp

import com.evsavel.everdialer.by.svhp.controller.CallLogViewModel
import com.evsavel.everdialer.by.svhp.controller.ContactsViewModel
import com.evsavel.everdialer.by.svhp.controller.util.PreferenceManager
import com.evsavel.everdialer.by.svhp.modal.interface_.ICallLogRepository
import com.evsavel.everdialer.by.svhp.modal.interface_.IContactsRepository
import com.evsavel.everdialer.by.svhp.modal.repository.CallLogRepository
import com.evsavel.everdialer.by.svhp.modal.repository.ContactsRepository
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

// This module provides essential dependencies like repositories, preferences, and view models for the app.
val appModule = module {
    // The instance is bound under the interface type, so lookups must ask for IContactsRepository
    // rather than the concrete class.
    single<IContactsRepository> {
        ContactsRepository(androidContext().contentResolver, androidContext())
    }

    single<ICallLogRepository> {
        CallLogRepository(androidContext().contentResolver)
    }

    single {
        PreferenceManager(androidContext())
    }

    viewModel {
        // Koin fills each get() by the constructor's parameter type, so each needs a matching
        // single above.
        ContactsViewModel(androidApplication(), get(), get())
    }

    viewModel {
        CallLogViewModel(androidApplication(), get())
    }
}
