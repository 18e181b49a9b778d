package org.valvirix.utils.example

import org.springframework.boot.autoconfigure.SpringBootApplication
import org.springframework.boot.runApplication

/**
 * A caller's application: it scans the library's beans and wires one entity (Training) through
 * the generic layer, on the in-memory H2 database.
 */
@SpringBootApplication(scanBasePackages = ["org.valvirix.utils"])
class ExampleApplication

fun main(args: Array<String>) {
    runApplication<ExampleApplication>(*args)
}
