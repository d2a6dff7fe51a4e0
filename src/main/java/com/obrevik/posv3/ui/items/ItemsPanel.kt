/*
 * Closed set of item side panels, so a when over them needs no else branch; each case holds
 * exactly one editor or card state.
 */
package com.obrevik.posv3.ui.items

sealed class ItemsPanel {
  class Edit(val editor: ItemEditorState) : ItemsPanel()
  class Stock(val editor: StockEditorState) : ItemsPanel()
  class Bulk(val editor: BulkEditorState) : ItemsPanel()
  class VatBulk(val editor: VatBulkState) : ItemsPanel()
  class History(val card: StockHistoryState) : ItemsPanel()
}
