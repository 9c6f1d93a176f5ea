/*
 * Keeps the application context and lazily builds the TNPS repository, TNPS service and Google
 * crashlytics wrapper from it, each built once and then shared. setup must run before any of them
 * is first read, since an unset lateinit context throws.
 */
package com.sollazo.di

import android.content.Context
import com.sollazo.modules.crashlytic.CrashlyticRepository
import com.sollazo.modules.crashlytic.GoogleCrashlytic
import com.sollazo.modules.crashlytic.ICrashlytic
import com.sollazo.modules.tnps.TnpsImpl
import com.sollazo.modules.tnps.TnpsRepository
import com.sollazo.modules.tnps.TnpsRepositoryImpl

object Inject {

    private lateinit var appContext: Context

    internal val tnpsRepository: TnpsRepository by lazy { TnpsRepositoryImpl(appContext) }
    private val tnps: TnpsImpl by lazy { TnpsImpl(tnpsRepository, appContext) }
    private val crashlytic: ICrashlytic by lazy { GoogleCrashlytic(CrashlyticRepository(appContext)) }

    fun setup(context: Context) {
        appContext = context
    }

    fun provideTnps() = tnps
    fun provideCrashlytic() = crashlytic

}
