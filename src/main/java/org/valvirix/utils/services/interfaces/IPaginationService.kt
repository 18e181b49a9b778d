package org.valvirix.utils.services.interfaces

import org.valvirix.utils.enums.SortKey
import org.springframework.data.domain.Pageable

interface IPaginationService {
    fun setPageSize(pageSize: Int)
    fun getPageSize(): Int
    /**
     * The default page size is read through getPageSize at each call.
     */
    fun build(page: Int, pageSize: Int = getPageSize()): Pageable
    fun buildDescSort(page: Int, sortKey: SortKey, pageSize: Int = getPageSize()): Pageable
}
