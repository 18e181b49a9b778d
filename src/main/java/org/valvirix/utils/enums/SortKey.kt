/*
 * Maps each sort option to the field name string in key, for example NAME to "name".
 */
package org.valvirix.utils.enums

enum class SortKey(var key: String) {
  TIMESTAMP_TRAINING_START(key = "timestampTrainingStart"),
  TIMESTAMP_CREATED(key = "timestampCreated"),
  TIMESTAMP_ON_CREATE(key = "timestampOnCreate"),
  NAME(key = "name"),
  NUMBER(key = "number"),
  ID(key = "id")
}
