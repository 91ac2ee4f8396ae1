/*
 * Converts a list of remote department records into UI department items, one per element in the
 * same order, through a single DepartmentItemMapper.
 */
package com.synevik.library.repository.models.mappers.departments

import com.synevik.library.repository.models.remote.departments.NDepartment
import com.synevik.library.ui.models.departments.DepartmentItem
import com.synevik.library.utils.Mapper

internal class DepartmentItemsListMapper : Mapper<List<NDepartment>, List<DepartmentItem>> {

    override suspend fun map(value: List<NDepartment>): List<DepartmentItem> {
        val mapper = DepartmentItemMapper()
        return value.map { mapper.map(it) }
    }
}
