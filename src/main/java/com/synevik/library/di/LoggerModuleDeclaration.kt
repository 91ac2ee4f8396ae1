/*
 * Registers one shared HcLogger per Koin application, created on first request.
 */
package com.synevik.library.di

import com.synevik.library.utils.logger.HcLogger
import org.koin.dsl.ModuleDeclaration

val LoggerModuleDeclaration: ModuleDeclaration = {
    single { HcLogger() }
}
