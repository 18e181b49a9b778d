/*
 * Per-entity hooks and requirements for generic CRUD handling. The save hooks receive the incoming
 * model, the entity, a presence flag and shared Aspects. The delete hooks receive only the entity
 * and the user. Each service names the feature and role it requires.
 */
package org.valvirix.utils.genericCrudl.interfaces

import org.valvirix.utils.annotations.IgnoreForTestVerification
import org.valvirix.utils.enums.Feature
import org.valvirix.utils.enums.Role
import org.valvirix.utils.genericCrudl.models.Aspects
import org.valvirix.utils.genericCrudl.models.IscEntity
import org.valvirix.utils.models.CurrentUser

interface IEntityService<MODEL : Model, ENTITY : IscEntity> {
    fun preSave(model: MODEL, entity: ENTITY, isPresent: Boolean, aspects: Aspects, currentUser: CurrentUser)
    fun afterSave(model: MODEL, entity: ENTITY, wasPresent: Boolean, aspects: Aspects, currentUser: CurrentUser)
    fun preDelete(entity: ENTITY, currentUser: CurrentUser)
    @IgnoreForTestVerification
    fun afterDelete(entity: ENTITY, currentUser: CurrentUser)

    @IgnoreForTestVerification
    fun checkModelAndThrow(currentUser: CurrentUser, model: MODEL)

    fun getRequiredFeature(): Feature
    fun getRequiredCrudRole(): Role
}
