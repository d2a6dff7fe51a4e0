//! Item kits: a named set of items sold together, with a kit discount.
use crate::db::err;
use crate::lists::{self, form_error, Query, Spec};
use crate::*;
use rusqlite::{params, Connection, OptionalExtension};

const M: &str = "item_kits";

pub fn screen(s: &ItemKitsSession) -> R<ItemKitsScreen> {
    lists::need(&s.shop, M)?;
    Ok(ItemKitsScreen {
        columns: lists::columns(&[
            ("item_kit_id", "item_kits_kit", true),
            ("item_kit_number", "item_kits_item_kit_number", true),
            ("name", "item_kits_name", true),
            ("description", "item_kits_description", true),
            ("total_cost_price", "items_cost_price", false),
            ("total_unit_price", "items_unit_price", false),
        ]),
        page_size: lists::page_size(&s.shop)?,
        currency_symbol: shop::info(&s.shop)?.currency_symbol,
    })
}

/// A kit's cost and price in centavos: its items times their quantities, the price less the
/// kit discount (percent in hundredths of a percent, or a fixed amount), never below zero.
pub fn totals(c: &Connection, kit_id: i64) -> R<(i64, i64)> {
    let (cost, price, discount, fixed): (i64, i64, i64, bool) = c
        .query_row(
            "SELECT COALESCE(SUM(i.cost_price * ki.quantity / 1000), 0),
             COALESCE(SUM(i.unit_price * ki.quantity / 1000), 0), k.kit_discount, k.kit_discount_type
             FROM item_kits k LEFT JOIN item_kit_items ki ON ki.item_kit_id = k.item_kit_id
             LEFT JOIN items i ON i.item_id = ki.item_id WHERE k.item_kit_id = ?1",
            [kit_id],
            |r| Ok((r.get(0)?, r.get(1)?, r.get(2)?, r.get(3)?)),
        )
        .map_err(err)?;
    let off = if fixed {
        discount
    } else {
        price * discount / 10_000
    };
    Ok((cost, (price - off).max(0)))
}

pub fn list(s: &ItemKitsSession, query: ItemKitsQuery) -> R<ItemKitsList> {
    lists::need(&s.shop, M)?;
    let spec = Spec {
        select: "k.item_kit_id, COALESCE(k.item_kit_number, ''), k.name, k.description",
        from: "FROM item_kits k WHERE k.deleted = 0",
        search: &["k.item_kit_number", "k.name", "k.description"],
        sorts: &[
            ("item_kit_id", "k.item_kit_id"),
            ("item_kit_number", "k.item_kit_number COLLATE NOCASE"),
            ("name", "k.name COLLATE NOCASE"),
            ("description", "k.description COLLATE NOCASE"),
        ],
        default: "k.name COLLATE NOCASE, k.item_kit_id",
    };
    let q = Query {
        search: &query.search,
        sort: &query.sort,
        order: &query.order,
        limit: query.limit,
        offset: query.offset,
    };
    let size = lists::page_size(&s.shop)?;
    let style = lists::money_style(&s.shop)?;
    let p = s.shop.db(|c| {
        let mut p = lists::fetch(c, &spec, q, size, vec![], |r| {
            Ok(ItemKitListRow {
                item_kit_id: r.get(0)?,
                item_kit_number: r.get(1)?,
                name: r.get(2)?,
                description: r.get(3)?,
                cost_text: String::new(),
                price_text: String::new(),
            })
        })?;
        for row in p.rows.iter_mut() {
            let (cost, price) = totals(c, row.item_kit_id)?;
            row.cost_text = money::format_money(cost, style.clone())?;
            row.price_text = money::format_money(price, style.clone())?;
        }
        Ok(p)
    })?;
    Ok(paged!(ItemKitsList, p))
}

fn load(c: &Connection, id: i64) -> R<Option<ItemKitFields>> {
    let found = c
        .query_row(
            "SELECT COALESCE(item_kit_number, ''), name, kit_item_id, kit_discount_type, kit_discount,
             price_option, print_option, description FROM item_kits WHERE item_kit_id = ?1 AND deleted = 0",
            [id],
            |r| {
                let fixed: bool = r.get(3)?;
                Ok(ItemKitFields {
                    item_kit_number: r.get(0)?,
                    name: r.get(1)?,
                    kit_item_id: r.get::<_, Option<i64>>(2)?.map(|v| v.to_string()).unwrap_or_default(),
                    kit_discount_type: (fixed as i64).to_string(),
                    kit_discount: money::to_decimal(r.get(4)?, 2).unwrap_or_default(),
                    price_option: r.get::<_, i64>(5)?.to_string(),
                    print_option: r.get::<_, i64>(6)?.to_string(),
                    description: r.get(7)?,
                    items: vec![],
                })
            },
        )
        .optional()
        .map_err(err)?;
    let Some(mut f) = found else { return Ok(None) };
    let mut st = c
        .prepare(
            "SELECT ki.item_id, COALESCE(i.name, ''), ki.kit_sequence, ki.quantity FROM item_kit_items ki
             LEFT JOIN items i ON i.item_id = ki.item_id WHERE ki.item_kit_id = ?1 ORDER BY ki.kit_sequence",
        )
        .map_err(err)?;
    f.items = st
        .query_map([id], |r| {
            Ok(ItemKitLine {
                item_id: r.get(0)?,
                name: r.get(1)?,
                kit_sequence: r.get::<_, i64>(2)?.to_string(),
                quantity: money::format_quantity(r.get(3)?, 3).unwrap_or_default(),
            })
        })
        .map_err(err)?
        .collect::<Result<Vec<_>, _>>()
        .map_err(err)?;
    Ok(Some(f))
}

fn form_of(
    s: &ItemKitsSession,
    item_kit_id: Option<i64>,
    fields: ItemKitFields,
    errors: Vec<FormError>,
) -> R<ItemKitForm> {
    Ok(ItemKitForm {
        item_kit_id,
        fields,
        errors,
        currency_symbol: shop::info(&s.shop)?.currency_symbol,
    })
}

pub fn form(s: &ItemKitsSession, item_kit_id: Option<i64>) -> R<ItemKitForm> {
    lists::need(&s.shop, M)?;
    let fields = match item_kit_id {
        Some(id) => s.shop.db(|c| load(c, id))?.ok_or(PosException::Invalid {
            detail: format!("no item kit {id}"),
        })?,
        None => ItemKitFields {
            item_kit_number: String::new(),
            name: String::new(),
            kit_item_id: String::new(),
            kit_discount_type: "0".into(),
            kit_discount: "0".into(),
            price_option: "0".into(),
            print_option: "0".into(),
            description: String::new(),
            items: vec![],
        },
    };
    form_of(s, item_kit_id, fields, vec![])
}

pub fn save(
    s: &ItemKitsSession,
    item_kit_id: Option<i64>,
    fields: ItemKitFields,
) -> R<ItemKitSaved> {
    lists::need(&s.shop, M)?;
    let f = &fields;
    let mut e = vec![];
    let (name, number) = (
        f.name.trim().to_string(),
        f.item_kit_number.trim().to_string(),
    );
    if name.is_empty() {
        e.push(form_error("name", "item_kits_name_required", &[]));
    }
    let fixed = f.kit_discount_type == "1";
    let d = f.kit_discount.trim();
    let discount = match money::parse_amount(if d.is_empty() { "0".into() } else { d.into() }, 2) {
        Ok(v) if v >= 0 && (fixed || v <= 10_000) => v,
        _ => {
            e.push(form_error(
                "kit_discount",
                "item_kits_discount_invalid",
                &[],
            ));
            0
        }
    };
    let option = |v: &str, field: &str, e: &mut Vec<FormError>| match v.parse::<i64>() {
        Ok(n) if (0..=2).contains(&n) => n,
        _ => {
            e.push(form_error(
                field,
                &format!("item_kits_{field}_invalid"),
                &[],
            ));
            0
        }
    };
    let price_option = option(&f.price_option, "price_option", &mut e);
    let print_option = option(&f.print_option, "print_option", &mut e);
    let mut lines = vec![];
    s.shop.db(|c| {
        if !number.is_empty()
            && c.query_row(
                "SELECT 1 FROM item_kits WHERE item_kit_number = ?1 AND deleted = 0 AND item_kit_id <> ?2",
                params![number, item_kit_id.unwrap_or(0)],
                |_| Ok(()),
            )
            .optional()
            .map_err(err)?
            .is_some()
        {
            e.push(form_error("item_kit_number", "item_kits_item_kit_number_duplicate", &[]));
        }
        for (i, l) in f.items.iter().enumerate() {
            let live = c
                .query_row("SELECT 1 FROM items WHERE item_id = ?1 AND deleted = 0", [l.item_id], |_| Ok(()))
                .optional()
                .map_err(err)?
                .is_some();
            match money::parse_amount(l.quantity.trim().to_string(), 3) {
                Ok(q) if q > 0 && live => lines.push((l.item_id, q, i as i64 + 1)),
                _ if !live => e.push(form_error(&format!("item_qty_{}", l.item_id), "item_kits_item_invalid", &[])),
                _ => e.push(form_error(&format!("item_qty_{}", l.item_id), "item_kits_quantity_invalid", &[])),
            }
        }
        Ok(())
    })?;
    if let Some(id) = item_kit_id {
        if s.shop.db(|c| load(c, id))?.is_none() {
            e.push(form_error("name", "item_kits_cannot_find", &[]));
        }
    }
    if !e.is_empty() {
        let form = form_of(s, item_kit_id, fields, e)?;
        return Ok(ItemKitSaved::Refused { form, toast: None });
    }
    let id = s.shop.db(|c| {
        c.execute_batch("BEGIN").map_err(err)?;
        let r = (|| {
            let id = match item_kit_id {
                Some(id) => id,
                None => {
                    c.execute("INSERT INTO item_kits (name) VALUES ('')", []).map_err(err)?;
                    c.last_insert_rowid()
                }
            };
            c.execute(
                "UPDATE item_kits SET item_kit_number = ?1, name = ?2, description = ?3, kit_item_id = ?4,
                 kit_discount = ?5, kit_discount_type = ?6, price_option = ?7, print_option = ?8
                 WHERE item_kit_id = ?9",
                params![
                    lists::opt(number.clone()),
                    name,
                    f.description.trim(),
                    f.kit_item_id.trim().parse::<i64>().ok(),
                    discount,
                    fixed,
                    price_option,
                    print_option,
                    id
                ],
            )
            .map_err(err)?;
            c.execute("DELETE FROM item_kit_items WHERE item_kit_id = ?1", [id]).map_err(err)?;
            for (item, q, seq) in &lines {
                c.execute(
                    "INSERT OR REPLACE INTO item_kit_items VALUES (?1, ?2, ?3, ?4)",
                    params![id, item, q, seq],
                )
                .map_err(err)?;
            }
            Ok(id)
        })();
        c.execute_batch(if r.is_ok() { "COMMIT" } else { "ROLLBACK" }).map_err(err)?;
        r
    })?;
    let key = if item_kit_id.is_some() {
        "item_kits_successful_updating"
    } else {
        "item_kits_successful_adding"
    };
    Ok(ItemKitSaved::Saved {
        item_kit_id: id,
        toast: lists::toast(true, key, &[&name]),
    })
}

pub fn delete(s: &ItemKitsSession, item_kit_ids: Vec<i64>) -> R<ItemKitsDeleted> {
    lists::need(&s.shop, M)?;
    let done = s
        .shop
        .db(|c| lists::soft_delete(c, "item_kits", "item_kit_id", &item_kit_ids))?;
    Ok(ItemKitsDeleted {
        done,
        toast: if done > 0 {
            lists::toast(true, "item_kits_successful_deleted", &[&done.to_string()])
        } else {
            lists::toast(false, "item_kits_cannot_be_deleted", &[])
        },
    })
}

/// Live items matching `term` by name or number; `kits` picks items of the kit type (1).
fn suggest(s: &ItemKitsSession, term: &str, kits: bool) -> R<Vec<KitItemChoice>> {
    lists::need(&s.shop, M)?;
    let like = format!(
        "%{}%",
        term.trim()
            .replace('\\', "\\\\")
            .replace('%', "\\%")
            .replace('_', "\\_")
    );
    s.shop.db(|c| {
        let mut st = c
            .prepare(
                "SELECT item_id, name FROM items WHERE deleted = 0 AND (item_type = 1) = ?1
                 AND (name LIKE ?2 ESCAPE '\\' OR item_number LIKE ?2 ESCAPE '\\')
                 ORDER BY name COLLATE NOCASE LIMIT 25",
            )
            .map_err(err)?;
        let v = st
            .query_map(params![kits, like], |r| {
                Ok(KitItemChoice {
                    item_id: r.get(0)?,
                    label: r.get(1)?,
                })
            })
            .map_err(err)?
            .collect::<Result<Vec<_>, _>>()
            .map_err(err);
        v
    })
}

pub fn suggest_items(s: &ItemKitsSession, term: String) -> R<Vec<KitItemChoice>> {
    suggest(s, &term, false)
}

pub fn suggest_kit_items(s: &ItemKitsSession, term: String) -> R<Vec<KitItemChoice>> {
    suggest(s, &term, true)
}
