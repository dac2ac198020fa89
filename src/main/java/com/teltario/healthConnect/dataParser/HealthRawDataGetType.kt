/*
 * Subclasses the hidden TypeBase, so the HttpResponse type argument can be read through reflection
 * at runtime.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")
package com.teltario.healthConnect.dataParser

import io.ktor.client.call.TypeBase
import io.ktor.client.statement.HttpResponse

class HealthRawDataGetType : TypeBase<HttpResponse>()
