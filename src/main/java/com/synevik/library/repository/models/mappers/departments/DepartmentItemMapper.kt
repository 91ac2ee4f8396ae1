/*
 * Maps a server department to its list item.
 */
package com.synevik.library.repository.models.mappers.departments

import com.synevik.library.repository.models.remote.departments.NDepartment
import com.synevik.library.ui.models.departments.DepartmentItem
import com.synevik.library.utils.Mapper

internal class DepartmentItemMapper : Mapper<NDepartment, DepartmentItem> {
    /**
     * A null name becomes "", and id and online flag pass through unchanged.
     */
    override suspend fun map(from: NDepartment) = DepartmentItem(from.id, from.name.orEmpty(), from.isOnline)
}
