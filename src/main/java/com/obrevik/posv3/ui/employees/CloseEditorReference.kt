package com.obrevik.posv3.ui.employees

// Bound reference to the model's closeEditor, used as the editor's dismiss callback
internal fun closeEditorReference(model: EmployeesModel): () -> Unit = model::closeEditor
