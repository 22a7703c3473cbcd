/*
 * Wraps a SpaceFile in a NetdiskResult by passing it straight to the constructor, with no
 * filtering or conversion.
 */
package com.syvonix.finochat.finosearch.applet

import com.syvonix.finochat.finosearch.model.NetdiskResult
import com.syvonix.finochat.model.space.SpaceFile

internal object SpaceFileResultMapper {

    fun toSpaceFileResult(file: SpaceFile): NetdiskResult {
        return NetdiskResult(file)
    }
}
