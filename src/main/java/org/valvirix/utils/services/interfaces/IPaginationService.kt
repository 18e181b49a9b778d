package org.valvirix.utils.services.interfaces

import org.valvirix.utils.enums.SortKey
import org.springframework.data.domain.Pageable

interface IPaginationService {
    var pageSize: Int
    /**
     * The default page size is read from the mutable pageSize property at each call.
     */
    fun build(page: Int, pageSize: Int = this.pageSize): Pageable
    fun buildDescSort(page: Int, sortKey: SortKey, pageSize: Int = this.pageSize): Pageable
}
