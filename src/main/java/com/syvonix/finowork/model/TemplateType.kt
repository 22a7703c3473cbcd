/*
 * Pairs a poster type id, as used by Template, with its name.
 */
package com.syvonix.finowork.model

data class TemplateType(val posterTypeId: Int,
                        val posterTypeName: String)
