/*
 * Generic Spring Data repository for IscEntity subclasses keyed by String ids, adding paged and
 * unpaged lookups by organisation.
 */
package org.valvirix.utils.genericCrudl.interfaces

import org.valvirix.utils.genericCrudl.models.IscEntity
import org.springframework.data.domain.Pageable
import org.springframework.data.repository.NoRepositoryBean
import org.springframework.data.repository.PagingAndSortingRepository

/**
 * Keeps Spring Data from creating a bean for this generic interface.
 */
@NoRepositoryBean
interface ICrudlRepository<ENTITY : IscEntity> : PagingAndSortingRepository<ENTITY, String> {
    fun findByOrganisationId(organisationId: String, page: Pageable): List<ENTITY>
    fun findByOrganisationId(organisationId: String): List<ENTITY>
}
