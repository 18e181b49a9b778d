/*
 * Builds Spring Data Pageable requests from a zero-based page index and a page size, either
 * unsorted or sorted descending by the key that a SortKey carries. A separate default page size of
 * 50 is held in the bean with a setter and getter. build and buildDescSort do not read it and use
 * their pageSize argument instead.
 */
package org.valvirix.utils.services

import org.valvirix.utils.annotations.IgnoreForTestVerification
import org.valvirix.utils.enums.SortKey
import org.valvirix.utils.services.interfaces.IPaginationService
import org.springframework.data.domain.PageRequest
import org.springframework.data.domain.Pageable
import org.springframework.data.domain.Sort
import org.springframework.stereotype.Service

@Service
class PaginationService : IPaginationService {
    /**
     * A single field on the bean, so a setPageSize call changes what every later getPageSize
     * caller sees.
     */
    private var pageSize = 50

    @IgnoreForTestVerification
    override fun setPageSize(pageSize: Int) {
        this.pageSize = pageSize
    }

    @IgnoreForTestVerification
    override fun getPageSize(): Int {
        return pageSize
    }

    override fun build(
        page: Int,
        pageSize: Int
    ): Pageable {
        // PageRequest.of throws IllegalArgumentException for a negative page or a size below one.
        return PageRequest.of(page, pageSize)
    }

    override fun buildDescSort(
        page: Int,
        sortKey: SortKey,
        pageSize: Int
    ): Pageable {
        return PageRequest.of(page, pageSize, Sort.by(sortKey.key).descending())
    }
}
