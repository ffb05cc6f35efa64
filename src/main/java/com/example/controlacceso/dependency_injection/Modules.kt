/*
 * Declares two Koin modules. appModule holds shared helpers as single instances and registers the
 * screens' view models. casesModule registers every use case as a factory. Each entry is a
 * constructor reference, so Koin fills every constructor parameter from the definitions loaded
 * alongside these modules, and a parameter type with no definition fails when that class is
 * resolved.
 */
package com.example.controlacceso.dependency_injection

import com.example.controlacceso.presenter.config.ConfigViewModel
import com.example.controlacceso.presenter.home.ScanViewModel
import com.example.controlacceso.presenter.login.LoginViewModel
import com.example.controlacceso.presenter.spectacles.SpectaclesViewModel
import com.example.controlacceso.presenter.usecase.AuthenticateAppCase
import com.example.controlacceso.presenter.usecase.BurnAccessCase
import com.example.controlacceso.presenter.usecase.BurntEntriesCase
import com.example.controlacceso.presenter.usecase.ConfigurationsCase
import com.example.controlacceso.presenter.usecase.DownloadApkCase
import com.example.controlacceso.presenter.usecase.GetAccessCase
import com.example.controlacceso.presenter.usecase.GetLocalAccessCase
import com.example.controlacceso.presenter.usecase.LoginCase
import com.example.controlacceso.presenter.usecase.LogsCase
import com.example.controlacceso.presenter.usecase.SpectaclesCase
import com.example.controlacceso.presenter.usecase.SyncEnablementsCase
import com.example.controlacceso.util.CAPreferences
import com.example.controlacceso.util.ConnectivityObserver
import com.example.controlacceso.util.ResUtil
import com.example.controlacceso.util.SessionManager
import com.example.controlacceso.util.SyncManager
import com.example.controlacceso.viewmodel.AccessViewModel
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.module

val appModule = module {
    // A single is created once per Koin container, so every consumer of CAPreferences,
    // SessionManager and the other helpers shares one instance and its state.
    singleOf(::CAPreferences)
    singleOf(::SessionManager)
    singleOf(::ResUtil)
    singleOf(::ConnectivityObserver)
    singleOf(::SyncManager)
    // viewModelOf scopes each instance to the owner that asks for it, such as an activity or
    // navigation entry, not to the whole app.
    viewModelOf(::LoginViewModel)
    viewModelOf(::ScanViewModel)
    viewModelOf(::AccessViewModel)
    viewModelOf(::ConfigViewModel)
    viewModelOf(::SpectaclesViewModel)
}

val casesModule = module {
    // factoryOf builds a new use case on every request, so no use case instance is shared between
    // the classes that inject it.
    factoryOf(::AuthenticateAppCase)
    factoryOf(::LoginCase)
    factoryOf(::ConfigurationsCase)
    factoryOf(::SyncEnablementsCase)
    factoryOf(::GetAccessCase)
    factoryOf(::DownloadApkCase)
    factoryOf(::LogsCase)
    factoryOf(::GetLocalAccessCase)
    factoryOf(::BurnAccessCase)
    factoryOf(::BurntEntriesCase)
    factoryOf(::SpectaclesCase)
}
