/*
 * Narrows an emitted list to the SpaceFile entries whose JSON content has an isSecretKey flag set
 * to true.
 */
package com.syvonix.finochat.mine.view

import com.syvonix.finochat.model.space.SpaceFile
import com.google.gson.JsonParser
import io.reactivex.functions.Function

object SecretKeyFilter : Function<Any, List<SpaceFile>> {
    override fun apply(it: Any): List<SpaceFile> {
        val files = ArrayList<SpaceFile>()
        // Casts the untyped input to a list; any other input throws ClassCastException out of
        // apply.
        for(item in it as List<SpaceFile>) {
            var isSecreteKey = false
            // If parsing fails or the content is not a JSON object, the item is dropped rather
            // than failing the stream. For example, {"isSecretKey":true} is kept, while {} and []
            // are dropped.
            try {
                val parser = JsonParser()
                val je = parser.parse(item.content)
                val obj = je?.asJsonObject;
                if (obj != null) {
                    val jKey = obj.get("isSecretKey")
                    if (jKey != null) {
                        isSecreteKey = jKey.asBoolean
                    }
                }
            } catch (e: Exception) {
                isSecreteKey = false
            }

            if (isSecreteKey) {
                files.add(item)
            }
        }

        return files;
    }

}
