/*
 * Department records, and the response that lists regular and pre-chat departments separately,
 * with both lists empty by default.
 */
package com.synevik.library.repository.models.remote.departments

class NDepartment(val id: Int = 0, val name: String? = null, val isOnline: Boolean = false)

class NDepartmentsResponse(
    val departments: List<NDepartment> = emptyList(),
    val preChatDepartments: List<NDepartment> = emptyList()
)
