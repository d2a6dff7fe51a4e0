package com.obrevik.pos.core

/**
 * The supplier add/edit form state: the field values, the choice lists for its controls and the
 * per-field errors.
 */
data class SupplierForm(
    var supplierId: Long?,
    var fields: SupplierFields,
    var categories: List<LabelledChoice>,
    var genders: List<LabelledChoice>,
    var payeeTypes: List<LabelledChoice>,
    var vatStatuses: List<LabelledChoice>,
    var atcCodes: List<AtcChoice>,
    var errors: List<FieldError>,
) {
    /**
     * The empty companion lets functions be declared as extensions on SupplierForm.Companion.
     */
    companion object
}
