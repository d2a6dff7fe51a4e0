package com.obrevik.posv3.ui.register

import com.obrevik.pos.core.SaleDocument

/** Fetches the document of a closed sale for reprinting. */
suspend fun RegisterService.reprintSale(saleId: Long): SaleDocument = reprint(saleId)
