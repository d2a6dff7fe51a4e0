//! The items screens: catalogue, stock adjustments and history, bulk edit.
use crate::db::{self, err};
use crate::lists::{self, field_error, text, Query, Spec};
use crate::*;
use rusqlite::types::Value;
use rusqlite::{params, Connection, OptionalExtension};
use serde::{Deserialize, Serialize};
use std::sync::Mutex;

const M: &str = "items";
/// Cover codes an item (or its category) can extend the SC/PWD discount to.
pub const COVER_CODES: [&str; 4] = ["SC", "PWD", "NAAC", "SP"];
/// Stock reasons: way, group label key, codes (label key = rpos_items_reason_<code>).
const REASONS: &[(&str, &str, &[&str])] = &[
    (
        "in",
        "rpos_items_qty_more",
        &["received", "returned", "found", "count_up"],
    ),
    (
        "out",
        "rpos_items_qty_less",
        &["damaged", "expired", "lost", "own_use", "count_down"],
    ),
];
const NOTE_MAX: i64 = 255;

fn conf_on(s: &Shop, key: &str) -> R<bool> {
    Ok(s.db(|c| db::get(c, "config", key))?.as_deref() == Some("1"))
}

fn quantity(s: &Shop, th: i64) -> R<String> {
    money::format_quantity(th, shop::info(s)?.quantity_decimals.clamp(0, 3) as u8)
}

fn rows<T>(
    c: &Connection,
    sql: &str,
    args: impl rusqlite::Params,
    f: impl FnMut(&rusqlite::Row) -> rusqlite::Result<T>,
) -> R<Vec<T>> {
    let mut st = c.prepare(sql).map_err(err)?;
    let v = st
        .query_map(args, f)
        .map_err(err)?
        .collect::<Result<Vec<_>, _>>()
        .map_err(err);
    v
}

/// The branches, in id order.
pub fn branches(s: &Shop) -> R<Vec<StockLocation>> {
    s.db(|c| {
        rows(
            c,
            "SELECT location_id, name FROM branches WHERE deleted = 0 ORDER BY location_id",
            [],
            |r| {
                Ok(StockLocation {
                    location_id: r.get(0)?,
                    name: r.get(1)?,
                })
            },
        )
    })
}

/// The item's stock in every branch.
fn stock_at(s: &Shop, item_id: i64) -> R<Vec<StockAt>> {
    let v: Vec<(i64, String, i64)> = s.db(|c| {
        rows(
            c,
            "SELECT b.location_id, b.name, COALESCE(st.thousandths, 0) FROM branches b
             LEFT JOIN stock st ON st.location_id = b.location_id AND st.item_id = ?1
             WHERE b.deleted = 0 ORDER BY b.location_id",
            [item_id],
            |r| Ok((r.get(0)?, r.get(1)?, r.get(2)?)),
        )
    })?;
    v.into_iter()
        .map(|(location_id, name, q)| {
            Ok(StockAt {
                location_id,
                name,
                quantity_text: quantity(s, q)?,
            })
        })
        .collect()
}

/// Suppliers as choices (value = person id).
pub fn suppliers(s: &Shop) -> R<Vec<Choice>> {
    s.db(|c| {
        rows(
            c,
            "SELECT p.person_id, CASE WHEN su.company_name <> '' THEN su.company_name
             ELSE trim(p.first_name || ' ' || p.last_name) END AS n
             FROM suppliers su JOIN people p ON p.person_id = su.person_id
             WHERE p.deleted = 0 ORDER BY n COLLATE NOCASE",
            [],
            |r| {
                Ok(Choice {
                    value: r.get::<_, i64>(0)?.to_string(),
                    name: r.get(1)?,
                })
            },
        )
    })
}

pub fn categories(s: &Shop) -> R<Vec<String>> {
    s.db(|c| {
        rows(
            c,
            "SELECT DISTINCT category FROM items WHERE deleted = 0 AND category <> ''
             ORDER BY category COLLATE NOCASE",
            [],
            |r| r.get(0),
        )
    })
}

/// The item's taxes as (name, percent text), at most two.
fn item_taxes(c: &Connection, item_id: i64) -> R<Vec<(String, String)>> {
    let v: Vec<(String, i64)> = rows(
        c,
        "SELECT t.name, t.percent_thousandths FROM item_taxes it JOIN taxes t ON t.tax_id = it.tax_id
         WHERE it.item_id = ?1 ORDER BY t.tax_id LIMIT 2",
        [item_id],
        |r| Ok((r.get(0)?, r.get(1)?)),
    )?;
    Ok(v.into_iter()
        .map(|(n, p)| (n, money::format_quantity(p, 3).unwrap_or_default()))
        .collect())
}

pub fn screen(s: &ItemsSession, _now: String) -> R<ItemsScreen> {
    lists::need(&s.shop, M)?;
    let info = shop::info(&s.shop)?;
    let locations = branches(&s.shop)?;
    Ok(ItemsScreen {
        location_id: locations.first().map(|l| l.location_id).unwrap_or(0),
        locations,
        filters: FILTERS
            .iter()
            .map(|(k, l, _)| ListFilter {
                key: k.to_string(),
                label_key: l.to_string(),
            })
            .collect(),
        columns: lists::columns(&[
            ("items.item_id", "common_id", true),
            ("item_number", "items_item_number", true),
            ("name", "items_name", true),
            ("category", "items_category", true),
            ("cost_price", "items_cost_price", true),
            ("unit_price", "items_unit_price", true),
            ("profit", "items_profit", true),
            ("quantity", "items_quantity", true),
            ("tax_percents", "items_tax_percents", false),
        ]),
        page_size: lists::page_size(&s.shop)?,
        destination_tax: info.destination_tax,
        multi_pack: conf_on(&s.shop, "multi_pack_enabled")?,
        can_receive: s.shop.may("receivings")?,
        currency_symbol: info.currency_symbol,
        vat_exempt: vat_list(&s.shop)?.is_some() && s.shop.may("taxes")?,
    })
}

/// List filters: key, label key, SQL condition.
const FILTERS: &[(&str, &str, &str)] = &[
    (
        "empty_upc",
        "items_empty_upc_items",
        "COALESCE(i.item_number, '') = ''",
    ),
    (
        "low_inventory",
        "items_low_inventory_items",
        "i.stock_type = 0 AND COALESCE(st.thousandths, 0) <= i.reorder_level",
    ),
    (
        "is_serialized",
        "items_serialized_items",
        "i.is_serialized = 1",
    ),
    (
        "no_description",
        "items_no_description_items",
        "i.description = ''",
    ),
];

pub fn list(s: &ItemsSession, query: ItemsQuery, _now: String) -> R<ItemsList> {
    lists::need(&s.shop, M)?;
    let locations = branches(&s.shop)?;
    let location_id = query
        .location_id
        .filter(|id| locations.iter().any(|l| l.location_id == *id))
        .or(locations.first().map(|l| l.location_id))
        .unwrap_or(0);
    let status = match query.status.as_str() {
        "archived" | "all" => query.status.clone(),
        _ => "active".to_string(),
    };
    let mut from =
        "FROM items i LEFT JOIN stock st ON st.item_id = i.item_id AND st.location_id = ?"
            .to_string();
    from += match status.as_str() {
        "archived" => " WHERE i.deleted = 1",
        "all" => " WHERE 1",
        _ => " WHERE i.deleted = 0",
    };
    let filters: Vec<String> = FILTERS
        .iter()
        .filter(|f| query.filters.iter().any(|k| k == f.0))
        .map(|f| {
            from += &format!(" AND {}", f.2);
            f.0.to_string()
        })
        .collect();
    let spec = Spec {
        select: "i.item_id, COALESCE(i.item_number, ''), i.name, i.category, i.cost_price,
                 i.unit_price, COALESCE(st.thousandths, 0), i.pic_filename, i.deleted, i.item_type",
        from: &from,
        search: &["i.item_number", "i.name", "i.category", "i.description"],
        sorts: &[
            ("items.item_id", "i.item_id"),
            ("item_number", "i.item_number COLLATE NOCASE"),
            ("name", "i.name COLLATE NOCASE"),
            ("category", "i.category COLLATE NOCASE"),
            ("cost_price", "i.cost_price"),
            ("unit_price", "i.unit_price"),
            ("profit", "i.unit_price - i.cost_price"),
            ("quantity", "COALESCE(st.thousandths, 0)"),
        ],
        default: "i.name COLLATE NOCASE, i.item_id",
    };
    let style = lists::money_style(&s.shop)?;
    let qd = shop::info(&s.shop)?.quantity_decimals.clamp(0, 3) as u8;
    let q = Query {
        search: &query.search,
        sort: &query.sort,
        order: &query.order,
        limit: query.limit,
        offset: query.offset,
    };
    let size = lists::page_size(&s.shop)?;
    let vat = vat_list(&s.shop)?;
    let p = s.shop.db(|c| {
        let mut p = lists::fetch(c, &spec, q, size, vec![Value::Integer(location_id)], |r| {
            let (cost, price): (i64, i64) = (r.get(4)?, r.get(5)?);
            let m = |v| money::format_money(v, style.clone()).unwrap_or_default();
            Ok(ItemListRow {
                item_id: r.get(0)?,
                item_number: r.get(1)?,
                name: r.get(2)?,
                category: r.get(3)?,
                cost_text: m(cost),
                price_text: m(price),
                profit_text: m(price - cost),
                quantity_text: money::format_quantity(r.get(6)?, qd).unwrap_or_default(),
                tax_text: String::new(),
                picture: r.get(7)?,
                deleted: r.get(8)?,
                item_type: r.get(9)?,
                vat_suggest: false,
            })
        })?;
        for row in p.rows.iter_mut() {
            row.tax_text = item_taxes(c, row.item_id)?
                .iter()
                .map(|(n, pc)| format!("{n} {pc}%"))
                .collect::<Vec<_>>()
                .join(", ");
            if let Some(list) = &vat {
                row.vat_suggest = vat_item(c, list, row.item_id)?.is_some_and(|v| v.suggested());
            }
        }
        Ok(p)
    })?;
    Ok(paged!(
        ItemsList,
        p,
        location_id: location_id,
        filtered: !filters.is_empty(),
        filters: filters,
        status: status,
    ))
}

fn mark_deleted(s: &ItemsSession, ids: &[i64], deleted: bool) -> R<ItemsDeleted> {
    lists::need(&s.shop, M)?;
    let done = s.shop.db(|c| {
        let mut n = 0;
        for id in ids {
            n += c
                .execute(
                    "UPDATE items SET deleted = ?1 WHERE item_id = ?2 AND deleted <> ?1",
                    params![deleted, id],
                )
                .map_err(err)? as i64;
        }
        Ok(n)
    })?;
    let n = done.to_string();
    let (ok, fail) = if deleted {
        ("items_successful_deleted", "items_cannot_be_deleted")
    } else {
        ("items_successful_restored", "items_cannot_be_restored")
    };
    Ok(ItemsDeleted {
        done,
        toast: if done > 0 {
            lists::toast(true, ok, &[&n])
        } else {
            lists::toast(false, fail, &[])
        },
    })
}

pub fn delete(s: &ItemsSession, item_ids: Vec<i64>, _now: String) -> R<ItemsDeleted> {
    mark_deleted(s, &item_ids, true)
}

pub fn restore(s: &ItemsSession, item_ids: Vec<i64>, _now: String) -> R<ItemsDeleted> {
    mark_deleted(s, &item_ids, false)
}

/// The stored item: its fields, picture, category and own cover marks.
struct Stored {
    fields: ItemFields,
    picture: String,
    cover_own: bool,
    cover_marks: String,
}

fn dec(v: i64, scale: u8) -> Option<String> {
    money::to_decimal(v, scale).ok()
}

fn qty(v: i64) -> Option<String> {
    money::format_quantity(v, 3).ok()
}

fn load(c: &Connection, id: i64) -> R<Option<Stored>> {
    let found = c
        .query_row(
            "SELECT item_number, name, category, supplier_id, cost_price, unit_price,
             receiving_quantity, reorder_level, description, stock_type, item_type,
             tax_category_id, hsn_code, qty_per_pack, pack_name, low_sell_item_id, is_serialized,
             pic_filename, cover_own, cover_marks
             FROM items WHERE item_id = ?1 AND deleted = 0",
            [id],
            |r| {
                let id_text = |i| -> rusqlite::Result<Option<String>> {
                    Ok(r.get::<_, Option<i64>>(i)?.map(|v| v.to_string()))
                };
                Ok(Stored {
                    fields: ItemFields {
                        item_number: r.get(0)?,
                        name: Some(r.get(1)?),
                        category: Some(r.get(2)?),
                        supplier_id: id_text(3)?,
                        cost_price: dec(r.get(4)?, 2),
                        unit_price: dec(r.get(5)?, 2),
                        receiving_quantity: qty(r.get(6)?),
                        reorder_level: qty(r.get(7)?),
                        description: Some(r.get(8)?),
                        stock_type: Some(r.get::<_, i64>(9)?.to_string()),
                        item_type: Some(r.get::<_, i64>(10)?.to_string()),
                        tax_category_id: id_text(11)?,
                        hsn_code: Some(r.get(12)?),
                        qty_per_pack: qty(r.get(13)?),
                        pack_name: Some(r.get(14)?),
                        low_sell_item_id: id_text(15)?,
                        is_serialized: r.get(16)?,
                        tax_names: None,
                        tax_percents: None,
                        cover_mode: None,
                        cover_ticked: vec![],
                        remove_picture: false,
                        attribute_links: None,
                    },
                    picture: r.get(17)?,
                    cover_own: r.get(18)?,
                    cover_marks: r.get(19)?,
                })
            },
        )
        .optional()
        .map_err(err)?;
    let Some(mut st) = found else { return Ok(None) };
    st.fields.attribute_links = Some(rows(
        c,
        "SELECT definition_id, value FROM item_attributes WHERE item_id = ?1 ORDER BY definition_id",
        [id],
        |r| {
            Ok(AttributeLink {
                definition_id: r.get(0)?,
                value: r.get(1)?,
            })
        },
    )?);
    let t = item_taxes(c, id)?;
    st.fields.tax_names = Some(t.iter().map(|x| x.0.clone()).collect());
    st.fields.tax_percents = Some(t.iter().map(|x| x.1.clone()).collect());
    st.fields.cover_mode = Some(if st.cover_own { "own" } else { "category" }.into());
    st.fields.cover_ticked = marks_of(&st.cover_marks);
    Ok(Some(st))
}

fn marks_of(v: &str) -> Vec<String> {
    COVER_CODES
        .iter()
        .filter(|c| v.split(',').any(|m| m == **c))
        .map(|c| c.to_string())
        .collect()
}

fn cover_marks(ticked: &[String]) -> Vec<CoverMark> {
    COVER_CODES
        .iter()
        .map(|c| CoverMark {
            code: c.to_string(),
            covered: ticked.iter().any(|t| t == c),
        })
        .collect()
}

/// A category's cover marks: config `cover_category_<category>` (comma codes), else all codes.
fn category_marks(s: &Shop, category: &str) -> R<Vec<String>> {
    let v = s.db(|c| db::get(c, "config", &format!("cover_category_{category}")))?;
    Ok(match v {
        Some(v) => marks_of(&v),
        None => COVER_CODES.iter().map(|c| c.to_string()).collect(),
    })
}

fn blank(s: &Shop) -> R<ItemFields> {
    let t: Vec<(String, String)> = s
        .db(|c| {
            rows(
                c,
                "SELECT name, percent_thousandths FROM taxes ORDER BY tax_id LIMIT 1",
                [],
                |r| Ok((r.get::<_, String>(0)?, r.get::<_, i64>(1)?)),
            )
        })?
        .into_iter()
        .map(|(n, p)| (n, money::format_quantity(p, 3).unwrap_or_default()))
        .collect();
    Ok(ItemFields {
        item_number: None,
        name: None,
        category: None,
        supplier_id: None,
        cost_price: None,
        unit_price: None,
        receiving_quantity: Some("1".into()),
        reorder_level: Some("0".into()),
        description: None,
        stock_type: Some("0".into()),
        item_type: Some("0".into()),
        tax_category_id: None,
        hsn_code: None,
        qty_per_pack: Some("1".into()),
        pack_name: None,
        low_sell_item_id: None,
        is_serialized: false,
        tax_names: Some(t.iter().map(|x| x.0.clone()).collect()),
        tax_percents: Some(t.iter().map(|x| x.1.clone()).collect()),
        cover_mode: Some("category".into()),
        cover_ticked: COVER_CODES.iter().map(|c| c.to_string()).collect(),
        remove_picture: false,
        attribute_links: None,
    })
}

fn form_of(
    s: &ItemsSession,
    item_id: Option<i64>,
    fields: ItemFields,
    errors: Vec<FieldError>,
    picture: String,
    own: bool,
) -> R<ItemForm> {
    let info = shop::info(&s.shop)?;
    let tax_categories = if info.destination_tax {
        s.shop.db(|c| {
            rows(c, "SELECT tax_id, name FROM taxes ORDER BY name", [], |r| {
                Ok(Choice {
                    value: r.get::<_, i64>(0)?.to_string(),
                    name: r.get(1)?,
                })
            })
        })?
    } else {
        vec![]
    };
    let tax_category_name = tax_categories
        .iter()
        .find(|c| Some(&c.value) == fields.tax_category_id.as_ref())
        .map(|c| c.name.clone())
        .unwrap_or_default();
    let cover = if info.sc_pwd_vat_exempt {
        let category = text(&fields.category);
        Some(CoverField {
            category_marks: cover_marks(&category_marks(&s.shop, &category)?),
            category,
            own,
            marks: cover_marks(&fields.cover_ticked),
        })
    } else {
        None
    };
    Ok(ItemForm {
        item_id,
        errors,
        item_types: vec![],
        suppliers: suppliers(&s.shop)?,
        categories: categories(&s.shop)?,
        tax_categories,
        tax_category_name,
        quantities: match item_id {
            Some(id) => stock_at(&s.shop, id)?,
            None => vec![],
        },
        destination_tax: info.destination_tax,
        include_hsn: conf_on(&s.shop, "include_hsn")?,
        multi_pack: conf_on(&s.shop, "multi_pack_enabled")?,
        currency_symbol: info.currency_symbol,
        currency_after: false,
        picture,
        cover,
        vat_exempt: match (item_id, vat_list(&s.shop)?) {
            (Some(id), Some(list)) => match s.shop.db(|c| vat_item(c, &list, id))? {
                Some(v) => notice_of(&s.shop, &list, id, &v, false)?,
                None => None,
            },
            _ => None,
        },
        attributes: if shop::attributes_shown(&s.shop)? {
            let links = fields.attribute_links.clone().unwrap_or_default();
            Some(attributes::item_fields(&s.shop, &links, 0)?)
        } else {
            None
        },
        fields,
    })
}

fn not_found(id: i64) -> PosException {
    PosException::Invalid {
        detail: format!("no item {id}"),
    }
}

pub fn form(s: &ItemsSession, item_id: Option<i64>) -> R<ItemForm> {
    lists::need(&s.shop, M)?;
    match item_id {
        Some(id) => {
            let st = s.shop.db(|c| load(c, id))?.ok_or(not_found(id))?;
            form_of(s, item_id, st.fields, vec![], st.picture, st.cover_own)
        }
        None => form_of(s, None, blank(&s.shop)?, vec![], String::new(), false),
    }
}

/// An amount typed in a form: None when empty, Err when not a number or negative.
fn amount(v: &Option<String>, scale: u8) -> Result<Option<i64>, ()> {
    let t = text(v);
    if t.is_empty() {
        return Ok(None);
    }
    match money::parse_amount(t, scale) {
        Ok(n) if n >= 0 => Ok(Some(n)),
        _ => Err(()),
    }
}

/// Checks an amount field; `required` adds the "_required" error when empty.
fn check_amount(
    e: &mut Vec<FieldError>,
    field: &str,
    v: &Option<String>,
    scale: u8,
    required: bool,
) -> i64 {
    match amount(v, scale) {
        Ok(Some(n)) => n,
        Ok(None) => {
            if required {
                e.push(field_error(
                    field,
                    &format!("items_{field}_required"),
                    &[],
                    "",
                ));
            }
            0
        }
        Err(()) => {
            e.push(field_error(
                field,
                &format!("items_{field}_number"),
                &[],
                "",
            ));
            0
        }
    }
}

/// The typed tax rows: (name, percent thousandths) for each row with a name or a percent.
fn check_taxes(
    e: &mut Vec<FieldError>,
    names: &Option<Vec<String>>,
    percents: &Option<Vec<String>>,
) -> Vec<(String, i64)> {
    let names = names.clone().unwrap_or_default();
    let percents = percents.clone().unwrap_or_default();
    let mut out = vec![];
    for i in 0..names.len().max(percents.len()).min(2) {
        let n = names
            .get(i)
            .map(|s| s.trim().to_string())
            .unwrap_or_default();
        let p = percents
            .get(i)
            .map(|s| s.trim().to_string())
            .unwrap_or_default();
        if n.is_empty() && p.is_empty() {
            continue;
        }
        let field = format!("tax_percent_{i}");
        match money::parse_amount(p.clone(), 3) {
            Ok(v) if (0..=100_000).contains(&v) && !n.is_empty() => out.push((n, v)),
            _ if n.is_empty() => e.push(field_error(&field, "items_tax_name_required", &[], "")),
            _ => e.push(field_error(&field, "items_tax_percent_number", &[], "")),
        }
    }
    out
}

/// The item's taxes become `taxes`; a (name, percent) pair not yet in the shop's taxes is added.
fn set_taxes(c: &Connection, item_id: i64, taxes: &[(String, i64)]) -> R<()> {
    c.execute("DELETE FROM item_taxes WHERE item_id = ?1", [item_id])
        .map_err(err)?;
    for (n, p) in taxes {
        let known: Option<i64> = c
            .query_row(
                "SELECT tax_id FROM taxes WHERE name = ?1 AND percent_thousandths = ?2",
                params![n, p],
                |r| r.get(0),
            )
            .optional()
            .map_err(err)?;
        let tax_id = match known {
            Some(id) => id,
            None => {
                c.execute(
                    "INSERT INTO taxes (name, percent_thousandths) VALUES (?1, ?2)",
                    params![n, p],
                )
                .map_err(err)?;
                c.last_insert_rowid()
            }
        };
        c.execute(
            "INSERT OR IGNORE INTO item_taxes VALUES (?1, ?2)",
            params![item_id, tax_id],
        )
        .map_err(err)?;
    }
    Ok(())
}

fn known(c: &Connection, sql: &str, v: &dyn rusqlite::ToSql) -> R<bool> {
    c.query_row(sql, [v], |_| Ok(()))
        .optional()
        .map(|o| o.is_some())
        .map_err(err)
}

fn supplier_ok(c: &Connection, id: &str) -> R<bool> {
    known(
        c,
        "SELECT 1 FROM suppliers su JOIN people p ON p.person_id = su.person_id
         WHERE CAST(su.person_id AS TEXT) = ?1 AND p.deleted = 0",
        &id,
    )
}

pub fn save(
    s: &ItemsSession,
    item_id: Option<i64>,
    fields: ItemFields,
    and_new: bool,
    _now: String,
) -> R<ItemSaved> {
    lists::need(&s.shop, M)?;
    let info = shop::info(&s.shop)?;
    let stored = match item_id {
        Some(id) => Some(s.shop.db(|c| load(c, id))?.ok_or(not_found(id))?),
        None => None,
    };
    let f = &fields;
    let mut e = vec![];
    let (name, category, number) = (text(&f.name), text(&f.category), text(&f.item_number));
    if name.is_empty() {
        e.push(field_error("name", "items_name_required", &[], ""));
    }
    if category.is_empty() {
        e.push(field_error("category", "items_category_required", &[], ""));
    }
    let cost = check_amount(&mut e, "cost_price", &f.cost_price, 2, true);
    let price = check_amount(&mut e, "unit_price", &f.unit_price, 2, true);
    let receiving = check_amount(&mut e, "receiving_quantity", &f.receiving_quantity, 3, true);
    let reorder = check_amount(&mut e, "reorder_level", &f.reorder_level, 3, true);
    let pack = match amount(&f.qty_per_pack, 3) {
        Ok(v) => v.filter(|v| *v > 0).unwrap_or(1000),
        Err(()) => {
            e.push(field_error(
                "qty_per_pack",
                "items_qty_per_pack_number",
                &[],
                "",
            ));
            1000
        }
    };
    let taxes = if info.destination_tax {
        vec![]
    } else {
        check_taxes(&mut e, &f.tax_names, &f.tax_percents)
    };
    let supplier = text(&f.supplier_id);
    let tax_category = text(&f.tax_category_id);
    s.shop.db(|c| {
        if !number.is_empty()
            && c.query_row(
                "SELECT 1 FROM items WHERE item_number = ?1 AND deleted = 0 AND item_id <> ?2",
                params![number, item_id.unwrap_or(0)],
                |_| Ok(()),
            )
            .optional()
            .map_err(err)?
            .is_some()
        {
            e.push(field_error(
                "item_number",
                "items_item_number_duplicate",
                &[],
                "",
            ));
        }
        if !supplier.is_empty() && !supplier_ok(c, &supplier)? {
            e.push(field_error(
                "supplier_id",
                "items_supplier_invalid",
                &[],
                "",
            ));
        }
        if info.destination_tax
            && !tax_category.is_empty()
            && !known(
                c,
                "SELECT 1 FROM taxes WHERE CAST(tax_id AS TEXT) = ?1",
                &tax_category,
            )?
        {
            e.push(field_error(
                "tax_category_id",
                "items_tax_category_invalid",
                &[],
                "",
            ));
        }
        Ok(())
    })?;
    let (picture, own) = stored
        .as_ref()
        .map(|st| (st.picture.clone(), st.cover_own))
        .unwrap_or_default();
    if !e.is_empty() {
        let form = form_of(s, item_id, fields, e, picture, own)?;
        return Ok(ItemSaved::Refused { form, toast: None });
    }
    let cover_own = match f.cover_mode.as_deref() {
        Some("own") => true,
        Some("category") => false,
        _ => own,
    };
    let marks = if f.cover_mode.is_some() {
        marks_of(&f.cover_ticked.join(","))
    } else {
        stored
            .as_ref()
            .map(|st| marks_of(&st.cover_marks))
            .unwrap_or_else(|| COVER_CODES.iter().map(|c| c.to_string()).collect())
    };
    let id_of = |v: &Option<String>| text(v).parse::<i64>().ok();
    let id = s.shop.db(|c| {
        c.execute_batch("BEGIN").map_err(err)?;
        let r = (|| {
            let id = match item_id {
                Some(id) => id,
                None => {
                    crate::free::room_for(c, "items", "")?;
                    c.execute(
                        "INSERT INTO items (name, category, cost_price, unit_price) VALUES ('', '', 0, 0)",
                        [],
                    )
                    .map_err(err)?;
                    c.last_insert_rowid()
                }
            };
            c.execute(
                "UPDATE items SET item_number = ?1, name = ?2, category = ?3, supplier_id = ?4,
                 cost_price = ?5, unit_price = ?6, receiving_quantity = ?7, reorder_level = ?8,
                 description = ?9, stock_type = ?10, item_type = COALESCE(?11, item_type),
                 tax_category_id = ?12, hsn_code = COALESCE(?13, hsn_code), qty_per_pack = ?14,
                 pack_name = COALESCE(?15, pack_name), low_sell_item_id = ?16, is_serialized = ?17,
                 cover_own = ?18, cover_marks = ?19,
                 pic_filename = CASE WHEN ?20 THEN '' ELSE pic_filename END
                 WHERE item_id = ?21",
                params![
                    lists::opt(number.clone()),
                    name,
                    category,
                    supplier.parse::<i64>().ok(),
                    cost,
                    price,
                    receiving,
                    reorder,
                    text(&f.description),
                    (f.stock_type.as_deref() == Some("1")) as i64,
                    id_of(&f.item_type),
                    if info.destination_tax { tax_category.parse::<i64>().ok() } else { None },
                    f.hsn_code.as_ref().map(|v| v.trim().to_string()),
                    pack,
                    f.pack_name.as_ref().map(|v| v.trim().to_string()),
                    id_of(&f.low_sell_item_id),
                    f.is_serialized,
                    cover_own,
                    marks.join(","),
                    f.remove_picture,
                    id
                ],
            )
            .map_err(err)?;
            if !info.destination_tax {
                set_taxes(c, id, &taxes)?;
            }
            if let Some(links) = &f.attribute_links {
                c.execute("DELETE FROM item_attributes WHERE item_id = ?1", [id])
                    .map_err(err)?;
                for l in links.iter().filter(|l| !l.value.trim().is_empty()) {
                    c.execute(
                        "INSERT OR REPLACE INTO item_attributes VALUES (?1, ?2, ?3)",
                        params![id, l.definition_id, l.value.trim()],
                    )
                    .map_err(err)?;
                }
            }
            Ok(id)
        })();
        c.execute_batch(if r.is_ok() { "COMMIT" } else { "ROLLBACK" })
            .map_err(err)?;
        r
    })?;
    let key = if item_id.is_some() {
        "items_successful_updating"
    } else {
        "items_successful_adding"
    };
    Ok(ItemSaved::Saved {
        item_id: id,
        toast: lists::toast(true, key, &[&name]),
        next: next_steps(s, item_id.is_none(), f.stock_type.as_deref() != Some("1"))?,
        next_form: if and_new { Some(form(s, None)?) } else { None },
    })
}

/// After adding an item: receive its first stock (a stocked item) and put it in a kit, as the
/// person's grants allow.
fn next_steps(s: &ItemsSession, added: bool, stocked: bool) -> R<Vec<NextStep>> {
    let mut v = vec![];
    for (module, on) in [("receivings", added && stocked), ("item_kits", added)] {
        if on && s.shop.may(module)? {
            v.push(NextStep {
                module_id: module.into(),
                label_key: format!("module_{module}"),
            });
        }
    }
    Ok(v)
}

pub fn attribute_fields(
    s: &ItemsSession,
    links: Vec<AttributeLink>,
    chosen: i64,
) -> R<ItemAttributes> {
    lists::need(&s.shop, M)?;
    attributes::item_fields(&s.shop, &links, chosen)
}

// ---- stock ----------------------------------------------------------------------------------

/// Item number, name and category of a live item.
fn head(c: &Connection, id: i64) -> R<Option<(String, String, String)>> {
    c.query_row(
        "SELECT COALESCE(item_number, ''), name, category FROM items WHERE item_id = ?1 AND deleted = 0",
        [id],
        |r| Ok((r.get(0)?, r.get(1)?, r.get(2)?)),
    )
    .optional()
    .map_err(err)
}

fn on_hand(c: &Connection, item_id: i64, location_id: i64) -> R<i64> {
    Ok(c.query_row(
        "SELECT thousandths FROM stock WHERE item_id = ?1 AND location_id = ?2",
        [item_id, location_id],
        |r| r.get(0),
    )
    .optional()
    .map_err(err)?
    .unwrap_or(0))
}

fn stock_form_of(
    s: &ItemsSession,
    item_id: i64,
    typed: Option<(&StockChange, Vec<FieldError>)>,
) -> R<Option<StockForm>> {
    let Some((number, name, category)) = s.shop.db(|c| head(c, item_id))? else {
        return Ok(None);
    };
    let locations = stock_at(&s.shop, item_id)?;
    let location_id = typed
        .as_ref()
        .and_then(|t| t.0.location_id)
        .filter(|id| locations.iter().any(|l| l.location_id == *id))
        .or(locations.first().map(|l| l.location_id))
        .unwrap_or(0);
    let quantity_text = locations
        .iter()
        .find(|l| l.location_id == location_id)
        .map(|l| l.quantity_text.clone())
        .unwrap_or_else(|| "0".into());
    let (change, reason, note, errors) = match typed {
        Some((t, e)) => (t.change.clone(), t.reason.clone(), t.note.clone(), e),
        None => Default::default(),
    };
    Ok(Some(StockForm {
        item_id,
        item_number: number,
        name,
        category,
        locations,
        location_id,
        quantity_text,
        reasons: REASONS
            .iter()
            .map(|(way, label, codes)| ReasonGroup {
                way: way.to_string(),
                label_key: label.to_string(),
                reasons: codes
                    .iter()
                    .map(|c| ReasonChoice {
                        code: c.to_string(),
                        label_key: format!("rpos_items_reason_{c}"),
                    })
                    .collect(),
            })
            .collect(),
        change,
        reason,
        note,
        errors,
        note_max: NOTE_MAX,
    }))
}

pub fn stock_form(s: &ItemsSession, item_id: i64) -> R<StockForm> {
    lists::need(&s.shop, M)?;
    stock_form_of(s, item_id, None)?.ok_or(not_found(item_id))
}

/// A typed stock change in thousandths ("+2", "-1.5").
fn change_of(t: &str) -> Option<i64> {
    money::parse_amount(t.trim().to_string(), 3).ok()
}

pub fn stock_after(s: &ItemsSession, item_id: i64, location_id: i64, change: String) -> R<String> {
    lists::need(&s.shop, M)?;
    let d = change_of(&change).ok_or(PosException::Invalid {
        detail: format!("not a quantity: {change}"),
    })?;
    let now = s.shop.db(|c| on_hand(c, item_id, location_id))?;
    quantity(&s.shop, now + d)
}

pub fn adjust_stock(
    s: &ItemsSession,
    item_id: i64,
    change: StockChange,
    now: String,
) -> R<StockAdjusted> {
    lists::need(&s.shop, M)?;
    let Some((_, name, _)) = s.shop.db(|c| head(c, item_id))? else {
        return Ok(StockAdjusted::NotFound);
    };
    let mut e = vec![];
    let location = change.location_id.filter(|id| {
        branches(&s.shop)
            .map(|b| b.iter().any(|l| l.location_id == *id))
            .unwrap_or(false)
    });
    if location.is_none() {
        e.push(field_error(
            "stock_location",
            "items_stock_location_required",
            &[],
            "",
        ));
    }
    let d = change_of(&change.change).filter(|d| *d != 0);
    if d.is_none() {
        e.push(field_error("newquantity", "items_quantity_number", &[], ""));
    }
    match REASONS
        .iter()
        .find(|g| g.2.contains(&change.reason.as_str()))
    {
        None => e.push(field_error("reason", "rpos_items_reason_required", &[], "")),
        Some(g) if d.is_some_and(|d| (d > 0) != (g.0 == "in")) => {
            e.push(field_error("reason", "rpos_items_reason_way", &[], ""))
        }
        _ => {}
    }
    if change.note.chars().count() as i64 > NOTE_MAX {
        e.push(field_error(
            "trans_comment",
            "items_inventory_comments_too_long",
            &[],
            "",
        ));
    }
    if !e.is_empty() {
        let form = stock_form_of(s, item_id, Some((&change, e)))?.ok_or(not_found(item_id))?;
        return Ok(StockAdjusted::Refused { form });
    }
    let (loc, d) = (location.unwrap_or(0), d.unwrap_or(0));
    let old = s.shop.db(|c| {
        c.execute_batch("BEGIN").map_err(err)?;
        let r = (|| {
            let old = on_hand(c, item_id, loc)?;
            c.execute(
                "INSERT OR REPLACE INTO stock (item_id, location_id, thousandths) VALUES (?1, ?2, ?3)",
                params![item_id, loc, old + d],
            )
            .map_err(err)?;
            c.execute(
                "INSERT INTO inventory (item_id, location_id, person_id, at, change, reason, comment)
                 VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)",
                params![item_id, loc, s.shop.person_id, now, d, change.reason, change.note.trim()],
            )
            .map_err(err)?;
            Ok(old)
        })();
        c.execute_batch(if r.is_ok() { "COMMIT" } else { "ROLLBACK" })
            .map_err(err)?;
        r
    })?;
    Ok(StockAdjusted::Saved {
        toast: lists::toast(true, "items_successful_updating", &[&name]),
        old_text: quantity(&s.shop, old)?,
        total_text: quantity(&s.shop, old + d)?,
    })
}

pub fn stock_card(
    s: &ItemsSession,
    item_id: i64,
    location_id: Option<i64>,
    limit: i64,
    offset: i64,
) -> R<StockCard> {
    lists::need(&s.shop, M)?;
    let Some((number, name, category)) = s.shop.db(|c| head(c, item_id))? else {
        return Err(not_found(item_id));
    };
    let locations = stock_at(&s.shop, item_id)?;
    let location_id = location_id
        .filter(|id| locations.iter().any(|l| l.location_id == *id))
        .or(locations.first().map(|l| l.location_id))
        .unwrap_or(0);
    let info = shop::info(&s.shop)?;
    let qd = info.quantity_decimals.clamp(0, 3) as u8;
    let limit = if limit > 0 {
        limit.min(1000)
    } else {
        lists::page_size(&s.shop)?
    };
    let (total, moves) = s.shop.db(|c| {
        let total: i64 = c
            .query_row(
                "SELECT COUNT(*) FROM inventory WHERE item_id = ?1 AND location_id = ?2",
                [item_id, location_id],
                |r| r.get(0),
            )
            .map_err(err)?;
        let pages = (total + limit - 1) / limit;
        let offset = (offset.max(0) / limit).min((pages - 1).max(0)) * limit;
        let moves = rows(
            c,
            "SELECT v.at, v.change, v.person_id, COALESCE(p.first_name, ''), COALESCE(p.last_name, ''),
             v.comment FROM inventory v LEFT JOIN people p ON p.person_id = v.person_id
             WHERE v.item_id = ?1 AND v.location_id = ?2
             ORDER BY v.at DESC, v.trans_id DESC LIMIT ?3 OFFSET ?4",
            params![item_id, location_id, limit, offset],
            |r| {
                let at: String = r.get(0)?;
                let change: i64 = r.get(1)?;
                let (first, last): (String, String) = (r.get(3)?, r.get(4)?);
                let who_id: i64 = r.get(2)?;
                let initial = |s: &str| s.chars().next().map(|c| c.to_uppercase().to_string()).unwrap_or_default();
                Ok(StockMove {
                    time_text: at.get(11..16).unwrap_or("").to_string(),
                    change,
                    change_text: format!(
                        "{}{}",
                        if change > 0 { "+" } else { "" },
                        money::format_quantity(change, qd).unwrap_or_default()
                    ),
                    direction: if change > 0 { "in" } else if change < 0 { "out" } else { "" }.into(),
                    who: format!("{first} {last}").trim().to_string(),
                    who_id,
                    initials: initial(&first) + &initial(&last),
                    hue: (who_id * 137).rem_euclid(360),
                    remark: r.get(5)?,
                    reference: None,
                    at,
                })
            },
        )?;
        Ok((total, (offset, moves)))
    })?;
    let (offset, moves) = moves;
    let mut days: Vec<StockDay> = vec![];
    for m in moves {
        let day = m.at.get(0..10).unwrap_or("").to_string();
        match days.last_mut() {
            Some(d) if d.day == day => d.moves.push(m),
            _ => days.push(StockDay {
                day_text: lists::date_text(&info.date_format, &day),
                day,
                moves: vec![m],
            }),
        }
    }
    let pages = (total + limit - 1) / limit;
    let page = offset / limit + 1;
    Ok(StockCard {
        item_id,
        item_number: number,
        name,
        category,
        quantity_text: locations
            .iter()
            .find(|l| l.location_id == location_id)
            .map(|l| l.quantity_text.clone())
            .unwrap_or_else(|| "0".into()),
        locations,
        location_id,
        days,
        total,
        limit,
        offset,
        page,
        pages,
        page_links: lists::page_links(page, pages),
        page_sizes: lists::PAGE_SIZES.to_vec(),
    })
}

// ---- bulk edit ------------------------------------------------------------------------------

fn bulk_form_of(
    s: &ItemsSession,
    item_ids: Vec<i64>,
    fields: BulkFields,
    errors: Vec<FieldError>,
) -> R<BulkForm> {
    let info = shop::info(&s.shop)?;
    Ok(BulkForm {
        item_ids,
        tax2_open: fields.tax_names.as_ref().is_some_and(|v| v.len() > 1),
        cover_marks: cover_marks(&fields.cover_ticked),
        fields,
        suppliers: suppliers(&s.shop)?,
        categories: categories(&s.shop)?,
        currency_symbol: info.currency_symbol,
        currency_after: false,
        errors,
        cover_ready: info.sc_pwd_vat_exempt,
    })
}

pub fn bulk_form(s: &ItemsSession, item_ids: Vec<i64>) -> R<BulkForm> {
    lists::need(&s.shop, M)?;
    let fields = BulkFields {
        name: None,
        category: None,
        description: None,
        supplier_id: None,
        cost_price: None,
        unit_price: None,
        reorder_level: None,
        is_serialized: None,
        tax_names: None,
        tax_percents: None,
        cover_mode: None,
        cover_ticked: COVER_CODES.iter().map(|c| c.to_string()).collect(),
    };
    bulk_form_of(s, item_ids, fields, vec![])
}

/// Writes every field typed on the bulk form to each item; empty fields are left as they are.
pub fn bulk_edit(
    s: &ItemsSession,
    item_ids: Vec<i64>,
    fields: BulkFields,
    _now: String,
) -> R<BulkSaved> {
    lists::need(&s.shop, M)?;
    let f = &fields;
    let mut e = vec![];
    let mut amt = |field: &str, v: &Option<String>, scale| match amount(v, scale) {
        Ok(v) => v,
        Err(()) => {
            e.push(field_error(
                field,
                &format!("items_{field}_number"),
                &[],
                "",
            ));
            None
        }
    };
    let cost = amt("cost_price", &f.cost_price, 2);
    let price = amt("unit_price", &f.unit_price, 2);
    let reorder = amt("reorder_level", &f.reorder_level, 3);
    let taxes = check_taxes(&mut e, &f.tax_names, &f.tax_percents);
    let supplier = text(&f.supplier_id);
    if !supplier.is_empty() && !s.shop.db(|c| supplier_ok(c, &supplier))? {
        e.push(field_error(
            "supplier_id",
            "items_supplier_invalid",
            &[],
            "",
        ));
    }
    if !e.is_empty() {
        let form = bulk_form_of(s, item_ids, fields, e)?;
        return Ok(BulkSaved::Refused { form });
    }
    let t = |v: &Option<String>| lists::opt(text(v));
    let serial = match f.is_serialized.as_deref() {
        Some("1") => Some(1),
        Some("0") => Some(0),
        _ => None,
    };
    let cover = match f.cover_mode.as_deref() {
        Some("own") => Some(true),
        Some("category") => Some(false),
        _ => None,
    };
    let marks = marks_of(&f.cover_ticked.join(","));
    let done = s.shop.db(|c| {
        c.execute_batch("BEGIN").map_err(err)?;
        let r = (|| {
            let mut done = vec![];
            for id in &item_ids {
                let n = c
                    .execute(
                        "UPDATE items SET name = COALESCE(?1, name), category = COALESCE(?2, category),
                         description = COALESCE(?3, description), supplier_id = COALESCE(?4, supplier_id),
                         cost_price = COALESCE(?5, cost_price), unit_price = COALESCE(?6, unit_price),
                         reorder_level = COALESCE(?7, reorder_level),
                         is_serialized = COALESCE(?8, is_serialized), cover_own = COALESCE(?9, cover_own),
                         cover_marks = CASE WHEN ?9 = 1 THEN ?10 ELSE cover_marks END
                         WHERE item_id = ?11 AND deleted = 0",
                        params![
                            t(&f.name),
                            t(&f.category),
                            t(&f.description),
                            supplier.parse::<i64>().ok(),
                            cost,
                            price,
                            reorder,
                            serial,
                            cover,
                            marks.join(","),
                            id
                        ],
                    )
                    .map_err(err)?;
                if n > 0 {
                    if !taxes.is_empty() {
                        set_taxes(c, *id, &taxes)?;
                    }
                    done.push(*id);
                }
            }
            Ok(done)
        })();
        c.execute_batch(if r.is_ok() { "COMMIT" } else { "ROLLBACK" })
            .map_err(err)?;
        r
    })?;
    if done.is_empty() {
        let e = vec![field_error(
            "name",
            "items_error_updating_multiple",
            &[],
            "",
        )];
        let form = bulk_form_of(s, item_ids, fields, e)?;
        return Ok(BulkSaved::Refused { form });
    }
    Ok(BulkSaved::Saved {
        toast: lists::toast(
            true,
            "items_successful_bulk_edit",
            &[&done.len().to_string()],
        ),
        item_ids: done,
    })
}

// ---- VAT exemption --------------------------------------------------------------------------
// Suggestions match item names against a VAT-exempt list: the shop's own (meta `vat_exempt_list`,
// e.g. the test shop's), else the one this process loaded; with no list nothing is offered.

/// A VAT-exempt list as load_vat_exempt_list takes it (JSON).
#[derive(Deserialize, Clone)]
struct VatList {
    version: i64,
    rmc: String,
    issued: String,
    #[serde(default)]
    letter: String,
    #[serde(default)]
    url: String,
    #[serde(default)]
    bundled: bool,
    entries: Vec<VatExemptEntry>,
}

static LOADED: Mutex<Option<VatList>> = Mutex::new(None);

fn loaded() -> std::sync::MutexGuard<'static, Option<VatList>> {
    LOADED.lock().unwrap_or_else(|e| e.into_inner())
}

/// Makes `json` this process's VAT-exempt list; false when it is not one.
pub fn load_vat_list(json: &str) -> bool {
    let Ok(list) = serde_json::from_str::<VatList>(json) else {
        return false;
    };
    *loaded() = Some(list);
    true
}

pub fn vat_list_info() -> VatExemptListInfo {
    match &*loaded() {
        Some(l) => VatExemptListInfo {
            version: l.version,
            rmc: l.rmc.clone(),
            issued: l.issued.clone(),
            entries: l.entries.len() as i64,
            bundled: l.bundled,
        },
        None => VatExemptListInfo {
            version: 0,
            rmc: String::new(),
            issued: String::new(),
            entries: 0,
            bundled: false,
        },
    }
}

fn vat_list(s: &Shop) -> R<Option<VatList>> {
    let own = s.db(|c| db::get(c, "meta", "vat_exempt_list"))?;
    let list = match own.and_then(|j| serde_json::from_str(&j).ok()) {
        Some(l) => Some(l),
        None => loaded().clone(),
    };
    Ok(list.filter(|l: &VatList| !l.entries.is_empty()))
}

/// Lower-case words, space-padded so `contains` matches whole words.
fn words(t: &str) -> String {
    let w: Vec<String> = t
        .split(|c: char| !c.is_alphanumeric())
        .filter(|w| !w.is_empty())
        .map(|w| w.to_lowercase())
        .collect();
    format!(" {} ", w.join(" "))
}

/// The entries an item name matches: by generic name and strength ("exact"), else by the
/// generic name alone ("generic").
fn matched(list: &VatList, name: &str) -> (Vec<VatExemptEntry>, &'static str) {
    let n = words(name);
    let squash = |t: &str| words(t).replace(' ', "");
    let hits: Vec<&VatExemptEntry> = list
        .entries
        .iter()
        .filter(|e| n.contains(&words(&e.generic)))
        .collect();
    let exact: Vec<VatExemptEntry> = hits
        .iter()
        .filter(|e| squash(&n).contains(&squash(&e.strength)))
        .map(|e| (*e).clone())
        .collect();
    if exact.is_empty() {
        (hits.into_iter().cloned().collect(), "generic")
    } else {
        (exact, "exact")
    }
}

/// A recorded answer for one item (meta `vat_exempt_item:<id>`): "exempted" or "dismissed".
#[derive(Serialize, Deserialize)]
struct Decision {
    mode: String,
    who: String,
    at: String,
    entry: String,
    source: String,
}

fn decision_key(id: i64) -> String {
    format!("vat_exempt_item:{id}")
}

struct VatItem {
    name: String,
    price: i64,
    exempt: bool,
    decision: Option<Decision>,
    entries: Vec<VatExemptEntry>,
    level: &'static str,
}

impl VatItem {
    fn suggested(&self) -> bool {
        self.decision.is_none() && !self.exempt && !self.entries.is_empty()
    }
}

fn vat_item(c: &Connection, list: &VatList, id: i64) -> R<Option<VatItem>> {
    let Some((name, price, exempt)) = c
        .query_row(
            "SELECT name, unit_price, vat_exempt FROM items WHERE item_id = ?1 AND deleted = 0",
            [id],
            |r| Ok((r.get::<_, String>(0)?, r.get(1)?, r.get(2)?)),
        )
        .optional()
        .map_err(err)?
    else {
        return Ok(None);
    };
    let decision =
        db::get(c, "meta", &decision_key(id))?.and_then(|j| serde_json::from_str(&j).ok());
    let (entries, level) = matched(list, &name);
    Ok(Some(VatItem {
        name,
        price,
        exempt,
        decision,
        entries,
        level,
    }))
}

/// The VAT (inside the price, on top of it) at the shop's VAT rate setting.
fn vat_parts(s: &Shop, price: i64) -> R<(i64, i64)> {
    let rate = s
        .db(|c| db::get(c, "config", "default_tax_1_rate"))?
        .and_then(|v| money::parse_amount(v, 3).ok())
        .unwrap_or(12_000) as i128;
    let p = price as i128;
    Ok(if shop::info(s)?.tax_included {
        (((p * rate * 2 / (100_000 + rate) + 1) / 2) as i64, 0)
    } else {
        (0, ((p * rate * 2 / 100_000 + 1) / 2) as i64)
    })
}

/// With destination tax, an exempt item's tax category: the first 0% tax.
fn exempt_category(c: &Connection) -> R<Option<(i64, String)>> {
    c.query_row(
        "SELECT tax_id, name FROM taxes WHERE percent_thousandths = 0 ORDER BY tax_id LIMIT 1",
        [],
        |r| Ok((r.get(0)?, r.get(1)?)),
    )
    .optional()
    .map_err(err)
}

fn category_name(s: &Shop) -> R<String> {
    Ok(if shop::info(s)?.destination_tax {
        s.db(exempt_category)?.map(|c| c.1).unwrap_or_default()
    } else {
        String::new()
    })
}

fn notice(
    s: &Shop,
    list: &VatList,
    id: i64,
    v: &VatItem,
    mode: &str,
    error_key: &str,
) -> R<VatExemptNotice> {
    let info = shop::info(s)?;
    let style = lists::money_style(s)?;
    let m = |a| money::format_money(a, style.clone()).unwrap_or_default();
    let (inside, on_top) = vat_parts(s, v.price)?;
    let d = v.decision.as_ref();
    let of = |f: fn(&Decision) -> &String| d.map(|d| f(d).clone()).unwrap_or_default();
    Ok(VatExemptNotice {
        item_id: id,
        mode: mode.into(),
        entries: v.entries.clone(),
        level: v.level.into(),
        price: v.price,
        inside,
        on_top,
        lower: v.price - inside,
        price_text: m(v.price),
        inside_text: m(inside),
        on_top_text: m(on_top),
        lower_text: m(v.price - inside),
        checked: if mode == "ask" && inside == 0 {
            "keep"
        } else {
            ""
        }
        .into(),
        who: of(|d| &d.who),
        changed_at: lists::date_text(&info.date_format, &of(|d| &d.at)),
        recorded_entry: of(|d| &d.entry),
        recorded_source: of(|d| &d.source),
        destination_tax: info.destination_tax,
        category: category_name(s)?,
        can_change: s.may("taxes")?,
        error_key: error_key.into(),
        source_rmc: list.rmc.clone(),
        source_letter: list.letter.clone(),
        list_url: list.url.clone(),
    })
}

/// The item's notice: its recorded answer, else a suggestion ("ask" when `ask` and the person
/// may change taxes), else none.
fn notice_of(
    s: &Shop,
    list: &VatList,
    id: i64,
    v: &VatItem,
    ask: bool,
) -> R<Option<VatExemptNotice>> {
    let mode = match &v.decision {
        Some(d) => d.mode.clone(),
        None if v.suggested() => if ask && s.may("taxes")? {
            "ask"
        } else {
            "suggest"
        }
        .into(),
        None => return Ok(None),
    };
    notice(s, list, id, v, &mode, "").map(Some)
}

/// The list in use and the item, or the NotOffered answer's no_item.
fn vat_of(s: &ItemsSession, item_id: i64) -> R<Result<(VatList, VatItem), bool>> {
    lists::need(&s.shop, M)?;
    let Some(list) = vat_list(&s.shop)? else {
        return Ok(Err(s.shop.db(|c| head(c, item_id))?.is_none()));
    };
    Ok(match s.shop.db(|c| vat_item(c, &list, item_id))? {
        Some(v) => Ok((list, v)),
        None => Err(true),
    })
}

fn shown(s: &ItemsSession, item_id: i64, ask: bool) -> R<VatExemptShown> {
    let (list, v) = match vat_of(s, item_id)? {
        Ok(found) => found,
        Err(no_item) => return Ok(VatExemptShown::NotOffered { no_item }),
    };
    Ok(match notice_of(&s.shop, &list, item_id, &v, ask)? {
        Some(n) => VatExemptShown::Shown { notice: Some(n) },
        None => VatExemptShown::NotOffered { no_item: false },
    })
}

pub fn vat_ask(s: &ItemsSession, item_id: i64) -> R<VatExemptShown> {
    shown(s, item_id, true)
}

pub fn vat_notice(s: &ItemsSession, item_id: i64) -> R<VatExemptShown> {
    shown(s, item_id, false)
}

/// Makes the items VAT-exempt: no taxes (with destination tax: the 0% category), the price
/// lowered by the VAT inside when `lower`, the answer recorded. Err = the refusal's word key.
fn exempt(
    s: &ItemsSession,
    list: &VatList,
    items: &[(i64, VatItem)],
    lower: bool,
    now: &str,
) -> R<Result<(), &'static str>> {
    let category = if shop::info(&s.shop)?.destination_tax {
        match s.shop.db(exempt_category)? {
            Some(c) => Some(c.0),
            None => return Ok(Err("rpos_vat_exempt_no_category")),
        }
    } else {
        None
    };
    let mut cuts = vec![];
    for (_, v) in items {
        cuts.push(if lower {
            vat_parts(&s.shop, v.price)?.0
        } else {
            0
        });
    }
    s.shop.db(|c| {
        let who = lists::person_name(c, s.shop.person_id)?;
        lists::tx(c, || {
            for ((id, v), cut) in items.iter().zip(cuts) {
                c.execute(
                    "UPDATE items SET vat_exempt = 1, unit_price = unit_price - ?1,
                     tax_category_id = COALESCE(?2, tax_category_id) WHERE item_id = ?3",
                    params![cut, category, id],
                )
                .map_err(err)?;
                if category.is_none() {
                    c.execute("DELETE FROM item_taxes WHERE item_id = ?1", [id])
                        .map_err(err)?;
                }
                let e = &v.entries[0];
                let d = Decision {
                    mode: "exempted".into(),
                    who: who.clone(),
                    at: now.into(),
                    entry: format!("{}.{} {}", e.section, e.no, e.generic),
                    source: list.rmc.clone(),
                };
                db::set(
                    c,
                    "meta",
                    &decision_key(*id),
                    &serde_json::to_string(&d).expect("json"),
                )?;
            }
            Ok(())
        })
    })?;
    Ok(Ok(()))
}

pub fn make_vat_exempt(
    s: &ItemsSession,
    item_id: i64,
    choice: String,
    now: String,
) -> R<VatExemptMade> {
    let (list, v) = match vat_of(s, item_id)? {
        Ok(found) => found,
        Err(no_item) => return Ok(VatExemptMade::NotOffered { no_item }),
    };
    let refused = |key| VatExemptMade::Refused {
        toast: lists::toast(false, key, &[]),
    };
    if !s.shop.may("taxes")? {
        return Ok(refused("rpos_vat_exempt_not_allowed"));
    }
    if !v.suggested() {
        return Ok(VatExemptMade::NotSuggestion {
            toast: lists::toast(false, "rpos_vat_exempt_not_matched", &[]),
            notice: notice_of(&s.shop, &list, item_id, &v, false)?,
        });
    }
    let inside = vat_parts(&s.shop, v.price)?.0;
    if choice != "keep" && !(choice == "lower" && inside > 0) {
        let n = notice(&s.shop, &list, item_id, &v, "ask", "rpos_vat_exempt_choose")?;
        return Ok(VatExemptMade::Choose { notice: Some(n) });
    }
    let name = v.name.clone();
    if let Err(key) = exempt(s, &list, &[(item_id, v)], choice == "lower", &now)? {
        return Ok(refused(key));
    }
    Ok(VatExemptMade::Made {
        toast: lists::toast(true, "items_successful_updating", &[&name]),
        form: form(s, Some(item_id))?,
    })
}

/// Records a dismissal (`now` given) or takes one back; any other answer stays as it is.
fn decide(s: &ItemsSession, item_id: i64, now: Option<String>) -> R<VatExemptChanged> {
    let (list, mut v) = match vat_of(s, item_id)? {
        Ok(found) => found,
        Err(no_item) => return Ok(VatExemptChanged::NotOffered { no_item }),
    };
    if !s.shop.may("taxes")? {
        return Ok(VatExemptChanged::Changed {
            toast: Some(lists::toast(false, "rpos_vat_exempt_not_allowed", &[])),
            notice: notice_of(&s.shop, &list, item_id, &v, false)?,
        });
    }
    let key = decision_key(item_id);
    let mode = v.decision.as_ref().map(|d| d.mode.clone());
    let changed = match (now, mode.as_deref()) {
        (Some(at), None) if v.suggested() => {
            let d = Decision {
                mode: "dismissed".into(),
                who: s.shop.db(|c| lists::person_name(c, s.shop.person_id))?,
                at,
                entry: String::new(),
                source: String::new(),
            };
            let j = serde_json::to_string(&d).expect("json");
            s.shop.db(|c| db::set(c, "meta", &key, &j))?;
            v.decision = Some(d);
            true
        }
        (None, Some("dismissed")) => {
            s.shop.db(|c| {
                c.execute("DELETE FROM meta WHERE key = ?1", [&key])
                    .map_err(err)
            })?;
            v.decision = None;
            true
        }
        _ => false,
    };
    Ok(VatExemptChanged::Changed {
        toast: changed.then(|| lists::toast(true, "items_successful_updating", &[&v.name])),
        notice: notice_of(&s.shop, &list, item_id, &v, false)?,
    })
}

pub fn dismiss_vat_exempt(s: &ItemsSession, item_id: i64, now: String) -> R<VatExemptChanged> {
    decide(s, item_id, Some(now))
}

pub fn restore_vat_exempt(s: &ItemsSession, item_id: i64) -> R<VatExemptChanged> {
    decide(s, item_id, None)
}

/// Every live item the list suggests, by name.
fn suggestions(s: &Shop, list: &VatList) -> R<Vec<(i64, VatItem)>> {
    s.db(|c| {
        let ids: Vec<i64> = rows(
            c,
            "SELECT item_id FROM items WHERE deleted = 0 AND vat_exempt = 0 ORDER BY name COLLATE NOCASE",
            [],
            |r| r.get(0),
        )?;
        let mut out = vec![];
        for id in ids {
            match vat_item(c, list, id)? {
                Some(v) if v.suggested() => out.push((id, v)),
                _ => {}
            }
        }
        Ok(out)
    })
}

fn bulk_of(
    s: &ItemsSession,
    list: &VatList,
    item_ids: Vec<i64>,
    all: bool,
    choice: String,
    errors: Vec<String>,
) -> R<VatExemptBulk> {
    let style = lists::money_style(&s.shop)?;
    let m = |a| money::format_money(a, style.clone()).unwrap_or_default();
    let found = suggestions(&s.shop, list)?;
    let mut rows = vec![];
    for (id, v) in found.iter().filter(|f| item_ids.contains(&f.0)) {
        let inside = vat_parts(&s.shop, v.price)?.0;
        rows.push(VatExemptBulkRow {
            item_id: *id,
            name: v.name.clone(),
            entry: v.entries[0].clone(),
            price: v.price,
            lower: v.price - inside,
            inside,
            price_text: m(v.price),
            lower_text: m(v.price - inside),
        });
    }
    let inside_total = rows.iter().map(|r| r.inside).sum();
    Ok(VatExemptBulk {
        skipped: item_ids.len() as i64 - rows.len() as i64,
        all_count: found.len() as i64,
        item_ids,
        rows,
        choice,
        all,
        errors,
        destination_tax: shop::info(&s.shop)?.destination_tax,
        category: category_name(&s.shop)?,
        inside_total,
        inside_total_text: m(inside_total),
    })
}

pub fn vat_exempt_bulk_form(s: &ItemsSession, item_ids: Vec<i64>) -> R<VatExemptBulkShown> {
    lists::need(&s.shop, M)?;
    Ok(match vat_list(&s.shop)? {
        Some(list) => VatExemptBulkShown::Shown {
            form: bulk_of(s, &list, item_ids, false, String::new(), vec![])?,
        },
        None => VatExemptBulkShown::NotOffered,
    })
}

/// Makes the ticked suggested items (or, with `all`, every suggested item) VAT-exempt.
pub fn make_vat_exempt_bulk(
    s: &ItemsSession,
    item_ids: Vec<i64>,
    all: bool,
    choice: String,
    now: String,
) -> R<VatExemptBulkMade> {
    lists::need(&s.shop, M)?;
    let Some(list) = vat_list(&s.shop)? else {
        return Ok(VatExemptBulkMade::NotOffered);
    };
    let chosen: Vec<(i64, VatItem)> = suggestions(&s.shop, &list)?
        .into_iter()
        .filter(|(id, _)| all || item_ids.contains(id))
        .collect();
    let done: Vec<i64> = chosen.iter().map(|c| c.0).collect();
    let refused = if !s.shop.may("taxes")? {
        Some("rpos_vat_exempt_not_allowed")
    } else if chosen.is_empty() {
        Some("rpos_vat_exempt_bulk_none")
    } else if choice != "keep" && choice != "lower" {
        Some("rpos_vat_exempt_choose")
    } else {
        exempt(s, &list, &chosen, choice == "lower", &now)?.err()
    };
    if let Some(key) = refused {
        let form = bulk_of(s, &list, item_ids, all, choice, vec![key.into()])?;
        return Ok(VatExemptBulkMade::Refused { form });
    }
    Ok(VatExemptBulkMade::Made {
        toast: lists::toast(
            true,
            "items_successful_bulk_edit",
            &[&done.len().to_string()],
        ),
        item_ids: done,
    })
}
