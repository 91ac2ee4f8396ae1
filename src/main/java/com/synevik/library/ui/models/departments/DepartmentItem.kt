/*
 * One department the customer can choose, with its online flag.
 */
package com.synevik.library.ui.models.departments

class DepartmentItem(val id: Int, val name: String, val isOnline: Boolean)
