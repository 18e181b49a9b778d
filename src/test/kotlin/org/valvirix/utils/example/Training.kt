/*
 * Declares the JPA entity, the model and the repository that the example wires through the generic
 * CRUD layer. Besides the inherited fields, the only field of their own is name.
 */
package org.valvirix.utils.example

import javax.persistence.Column
import javax.persistence.Entity
import javax.persistence.Id
import org.valvirix.utils.genericCrudl.interfaces.ICrudlRepository
import org.valvirix.utils.genericCrudl.models.IscEntity
import org.valvirix.utils.genericCrudl.models.IscModel
import org.valvirix.utils.utils.Ids

@Entity
class TrainingEntity : IscEntity() {
    @Id
    @Column
    override var id: String = Ids.getRandomId()
    @Column
    override var organisationId: String = ""
    @Column
    override var timestampCreated: Long = 0
    @Column
    override var timestampLastModified: Long = 0
    @Column
    var name: String = ""
}

class TrainingModel : IscModel() {
    var name: String = ""
}

/**
 * The repository operations come from ICrudlRepository; this interface adds none.
 */
interface TrainingRepository : ICrudlRepository<TrainingEntity>
