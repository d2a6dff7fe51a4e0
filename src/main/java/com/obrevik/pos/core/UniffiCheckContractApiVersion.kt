package com.obrevik.pos.core

/**
 * Refuses a library built for another binding contract than 29.
 */
internal fun uniffiCheckContractApiVersion(lib: IntegrityCheckingUniffiLib) {
    val bindingsContractVersion = 29
    val scaffoldingContractVersion = lib.ffi_rpos_core_uniffi_contract_version()
    if (bindingsContractVersion != scaffoldingContractVersion) {
        throw RuntimeException("UniFFI contract version mismatch: try cleaning and rebuilding your project")
    }
}
