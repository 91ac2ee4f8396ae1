/*
 * Holds the host domains that can be changed at runtime, the URL builders that read them, and the
 * library's Koin modules. Most modules wrap a ModuleDeclaration, while netModule and preChatModule
 * come ready-built from their definition objects.
 */
package com.synevik.library.di

import org.koin.dsl.module

// Top-level domain of the gateway and primary DPS hosts; can be replaced at runtime.
var primaryDomain: String = "example"

// Top-level domain of the secondary DPS host; can be replaced at runtime.
var secondaryDomain: String = "example"

/**
 * The URL is rebuilt on every call, so a changed domain applies to the next caller but not to
 * strings already handed out.
 */
fun getSecondaryDpsUrl() = "https://_dps_.vendorcdn.$secondaryDomain"

fun getPrimaryDpsUrl() = "https://_dps_.chatvendor.$primaryDomain"

/**
 * A non-null serverUrl replaces the built gateway URL entirely, so primaryDomain then has no
 * effect on the gateway address.
 */
fun getGatewayUrl(): String = serverUrl ?: "https://gateway.chatvendor.$primaryDomain"

val netModule = NetModuleDefinition.netModule

val databaseModule = module(moduleDeclaration = DatabaseModuleDeclaration)

val sharedPrefsRepository = module(moduleDeclaration = SharedPrefsModuleDeclaration)

val socketModule = module(moduleDeclaration = SocketModuleDeclaration)

val storageModule = module(moduleDeclaration = StorageModuleDeclaration)

val repositoryModule = module(moduleDeclaration = RepositoryModuleDeclaration)

val mappersModule = module(moduleDeclaration = MappersModule.instance)

val messagingModule = module(moduleDeclaration = MessagingModule.instance)

val preChatModule = PreChatModuleDefinition.preChatModule

val viewModelModule = module(moduleDeclaration = ViewModelModule.instance)

val utilsModule = module(moduleDeclaration = UtilsModuleDeclaration)

val loggerModule = module(moduleDeclaration = LoggerModuleDeclaration)

val wardensModule = module(moduleDeclaration = WardensModule.instance)
