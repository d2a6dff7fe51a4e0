//! Attribute definitions (groups, dropdowns with their values, decimals, text, dates, checkboxes)
//! and the attribute fields of an item.
use crate::db::err;
use crate::lists::{self, form_error, Query, Spec};
use crate::*;
use rusqlite::{params, Connection, OptionalExtension};

const M: &str = "attributes";
/// Kinds by index: GROUP, DROPDOWN, DECIMAL, TEXT, DATE, CHECKBOX.
const KINDS: [&str; 6] = ["GROUP", "DROPDOWN", "DECIMAL", "TEXT", "DATE", "CHECKBOX"];
const GROUP: i64 = 0;
const DROPDOWN: i64 = 1;
/// Visibility flags: bit, word key.
const FLAGS: [(i64, &str); 3] = [
    (1, "attributes_show_in_items"),
    (2, "attributes_show_in_sales"),
    (4, "attributes_show_in_receivings"),
];

fn kind_name(k: i64) -> String {
    KINDS.get(k as usize).unwrap_or(&"").to_string()
}

pub fn screen(s: &AttributesSession) -> R<AttributesScreen> {
    lists::need(&s.shop, M)?;
    Ok(AttributesScreen {
        columns: lists::columns(&[
            ("definition_id", "attributes_definition_id", true),
            ("definition_name", "attributes_definition_name", true),
            ("definition_type", "attributes_definition_type", true),
            ("definition_group", "attributes_definition_group", true),
            ("definition_flags", "attributes_definition_flags", false),
        ]),
        page_size: lists::page_size(&s.shop)?,
        read_only: false,
    })
}

/// The visibility flags as word parts: the keys joined by ", ", or "-" for none.
fn visibility(flags: i64) -> Vec<WordPart> {
    let mut v = vec![];
    for (bit, key) in FLAGS {
        if flags & bit != 0 {
            if !v.is_empty() {
                v.push(WordPart {
                    key: String::new(),
                    args: vec![],
                    text: ", ".into(),
                });
            }
            v.push(WordPart {
                key: key.into(),
                args: vec![],
                text: String::new(),
            });
        }
    }
    if v.is_empty() {
        v.push(WordPart {
            key: String::new(),
            args: vec![],
            text: "-".into(),
        });
    }
    v
}

pub fn list(s: &AttributesSession, query: AttributesQuery) -> R<AttributesList> {
    lists::need(&s.shop, M)?;
    let status = match query.status.as_str() {
        "archived" | "all" => query.status.clone(),
        _ => "active".to_string(),
    };
    let from = format!(
        "FROM attribute_definitions d LEFT JOIN attribute_definitions g ON g.definition_id = d.group_id
         WHERE {}",
        match status.as_str() {
            "archived" => "d.deleted = 1",
            "all" => "1",
            _ => "d.deleted = 0",
        }
    );
    let spec = Spec {
        select: "d.definition_id, d.name, d.kind, COALESCE(g.name, ''), d.flags, d.deleted",
        from: &from,
        search: &["d.name", "g.name"],
        sorts: &[
            ("definition_id", "d.definition_id"),
            ("definition_name", "d.name COLLATE NOCASE"),
            ("definition_type", "d.kind"),
            ("definition_group", "g.name COLLATE NOCASE"),
        ],
        default: "d.name COLLATE NOCASE, d.definition_id",
    };
    let q = Query {
        search: &query.search,
        sort: &query.sort,
        order: &query.order,
        limit: query.limit,
        offset: query.offset,
    };
    let size = lists::page_size(&s.shop)?;
    let p = s.shop.db(|c| {
        lists::fetch(c, &spec, q, size, vec![], |r| {
            Ok(AttributeListRow {
                definition_id: r.get(0)?,
                name: r.get(1)?,
                kind: kind_name(r.get(2)?),
                group: r.get(3)?,
                visibility: visibility(r.get(4)?),
                deleted: r.get(5)?,
            })
        })
    })?;
    Ok(paged!(AttributesList, p, status: status,))
}

/// A live definition: name, kind, group id, unit, flags.
fn load(c: &Connection, id: i64) -> R<Option<(String, i64, Option<i64>, String, i64)>> {
    c.query_row(
        "SELECT name, kind, group_id, unit, flags FROM attribute_definitions
         WHERE definition_id = ?1 AND deleted = 0",
        [id],
        |r| Ok((r.get(0)?, r.get(1)?, r.get(2)?, r.get(3)?, r.get(4)?)),
    )
    .optional()
    .map_err(err)
}

fn values(c: &Connection, id: i64) -> R<Vec<Choice>> {
    let mut st = c
        .prepare("SELECT value FROM attribute_values WHERE definition_id = ?1 ORDER BY value COLLATE NOCASE")
        .map_err(err)?;
    let v = st
        .query_map([id], |r| {
            let v: String = r.get(0)?;
            Ok(Choice {
                value: v.clone(),
                name: v,
            })
        })
        .map_err(err)?
        .collect::<Result<Vec<_>, _>>()
        .map_err(err);
    v
}

/// Whether items use the definition (its kind may then not change).
fn in_use(c: &Connection, id: i64) -> R<bool> {
    c.query_row(
        "SELECT 1 FROM item_attributes WHERE definition_id = ?1 LIMIT 1",
        [id],
        |_| Ok(()),
    )
    .optional()
    .map(|o| o.is_some())
    .map_err(err)
}

fn form_of(
    s: &AttributesSession,
    id: i64,
    fields: AttributeFields,
    errors: Vec<FormError>,
) -> R<AttributeForm> {
    let (groups, vals, locked) = s.shop.db(|c| {
        let mut st = c
            .prepare(
                "SELECT definition_id, name FROM attribute_definitions
                 WHERE kind = ?1 AND deleted = 0 AND definition_id <> ?2 ORDER BY name COLLATE NOCASE",
            )
            .map_err(err)?;
        let groups = st
            .query_map(params![GROUP, id], |r| {
                Ok(Choice { value: r.get::<_, i64>(0)?.to_string(), name: r.get(1)? })
            })
            .map_err(err)?
            .collect::<Result<Vec<_>, _>>()
            .map_err(err)?;
        Ok((groups, values(c, id)?, id > 0 && in_use(c, id)?))
    })?;
    Ok(AttributeForm {
        definition_id: id,
        is_new: id <= 0,
        is_category: false,
        fields,
        types: KINDS
            .iter()
            .enumerate()
            .map(|(i, k)| AttributeTypeChoice {
                index: i.to_string(),
                name: k.to_string(),
                shown: true,
            })
            .collect(),
        type_locked: locked,
        groups,
        flag_choices: FLAGS
            .iter()
            .map(|(b, k)| Choice {
                value: b.to_string(),
                name: k.to_string(),
            })
            .collect(),
        values: vals,
        errors,
        read_only: false,
    })
}

pub fn form(s: &AttributesSession, definition_id: i64) -> R<AttributeForm> {
    lists::need(&s.shop, M)?;
    let fields = if definition_id > 0 {
        let (name, kind, group, unit, flags) = s
            .shop
            .db(|c| load(c, definition_id))?
            .ok_or(gone_err(definition_id))?;
        AttributeFields {
            name,
            kind: kind.to_string(),
            group: group.map(|g| g.to_string()).unwrap_or_default(),
            unit,
            flags: FLAGS
                .iter()
                .filter(|(b, _)| flags & b != 0)
                .map(|(b, _)| b.to_string())
                .collect(),
            new_values: vec![],
        }
    } else {
        AttributeFields {
            name: String::new(),
            kind: DROPDOWN.to_string(),
            group: String::new(),
            unit: String::new(),
            flags: vec![],
            new_values: vec![],
        }
    };
    form_of(s, definition_id, fields, vec![])
}

fn gone_err(id: i64) -> PosException {
    PosException::Invalid {
        detail: format!("no attribute {id}"),
    }
}

fn value_ok(v: &str) -> bool {
    !v.contains('_') && !v.contains('|')
}

pub fn save(
    s: &AttributesSession,
    definition_id: i64,
    fields: AttributeFields,
) -> R<AttributeSaved> {
    lists::need(&s.shop, M)?;
    let existing = if definition_id > 0 {
        match s.shop.db(|c| load(c, definition_id))? {
            Some(d) => Some(d),
            None => {
                return Ok(AttributeSaved::Gone {
                    toast: lists::toast(false, "attributes_definition_gone", &[]),
                })
            }
        }
    } else {
        None
    };
    let name = fields.name.trim().to_string();
    let kind = fields
        .kind
        .parse::<i64>()
        .ok()
        .filter(|k| (0..KINDS.len() as i64).contains(k));
    let mut e = vec![];
    if name.is_empty() {
        e.push(form_error("definition_name", "attributes_definition_name_required", &[]));
    } else if s.shop.db(|c| {
        c.query_row(
            "SELECT 1 FROM attribute_definitions WHERE lower(name) = lower(?1) AND deleted = 0 AND definition_id <> ?2",
            params![name, definition_id],
            |_| Ok(()),
        )
        .optional()
        .map_err(err)
    })?
    .is_some()
    {
        e.push(form_error("definition_name", "attributes_definition_name_exists", &[]));
    }
    match (kind, &existing) {
        (None, _) => e.push(form_error(
            "definition_type",
            "attributes_definition_type_invalid",
            &[],
        )),
        (Some(k), Some(d)) if k != d.1 && s.shop.db(|c| in_use(c, definition_id))? => e.push(
            form_error("definition_type", "attributes_definition_type_locked", &[]),
        ),
        _ => {}
    }
    if fields.new_values.iter().any(|v| !value_ok(v)) {
        e.push(form_error(
            "definition_value",
            "attributes_attribute_value_invalid_chars",
            &[],
        ));
    }
    if !e.is_empty() {
        let form = form_of(s, definition_id, fields, e)?;
        return Ok(AttributeSaved::Refused { form, toast: None });
    }
    let kind = kind.unwrap_or(DROPDOWN);
    let group = if kind == GROUP {
        None
    } else {
        fields.group.parse::<i64>().ok()
    };
    let flags: i64 = FLAGS
        .iter()
        .filter(|(b, _)| fields.flags.iter().any(|f| *f == b.to_string()))
        .map(|(b, _)| b)
        .sum();
    let unit = fields.unit.trim().to_string();
    let id = s.shop.db(|c| {
        let id = if definition_id > 0 {
            c.execute(
                "UPDATE attribute_definitions SET name = ?1, kind = ?2, group_id = ?3, unit = ?4, flags = ?5
                 WHERE definition_id = ?6",
                params![name, kind, group, unit, flags, definition_id],
            )
            .map_err(err)?;
            definition_id
        } else {
            c.execute(
                "INSERT INTO attribute_definitions (name, kind, group_id, unit, flags) VALUES (?1, ?2, ?3, ?4, ?5)",
                params![name, kind, group, unit, flags],
            )
            .map_err(err)?;
            c.last_insert_rowid()
        };
        if kind == DROPDOWN {
            for v in &fields.new_values {
                let v = v.trim();
                if !v.is_empty() {
                    c.execute("INSERT OR IGNORE INTO attribute_values VALUES (?1, ?2)", params![id, v])
                        .map_err(err)?;
                }
            }
        }
        Ok(id)
    })?;
    let key = if existing.is_some() {
        "attributes_definition_successful_updating"
    } else {
        "attributes_definition_successful_adding"
    };
    Ok(AttributeSaved::Saved {
        definition_id: id,
        toast: lists::toast(true, key, &[&name]),
    })
}

fn change_value(s: &AttributesSession, id: i64, value: &str, add: bool) -> R<AttributeValues> {
    lists::need(&s.shop, M)?;
    let value = value.trim();
    s.shop.db(|c| {
        load(c, id)?.ok_or(gone_err(id))?;
        let error = if add && (value.is_empty() || !value_ok(value)) {
            Some(form_error(
                "definition_value",
                "attributes_attribute_value_invalid_chars",
                &[],
            ))
        } else if add {
            let n = c
                .execute(
                    "INSERT OR IGNORE INTO attribute_values VALUES (?1, ?2)",
                    params![id, value],
                )
                .map_err(err)?;
            (n == 0)
                .then(|| form_error("definition_value", "attributes_attribute_value_exists", &[]))
        } else {
            c.execute(
                "DELETE FROM attribute_values WHERE definition_id = ?1 AND value = ?2",
                params![id, value],
            )
            .map_err(err)?;
            None
        };
        Ok(AttributeValues {
            values: values(c, id)?,
            error,
        })
    })
}

pub fn add_value(s: &AttributesSession, definition_id: i64, value: String) -> R<AttributeValues> {
    change_value(s, definition_id, &value, true)
}

pub fn remove_value(
    s: &AttributesSession,
    definition_id: i64,
    value: String,
) -> R<AttributeValues> {
    change_value(s, definition_id, &value, false)
}

fn mark(s: &AttributesSession, ids: &[i64], deleted: bool) -> R<AttributesDone> {
    lists::need(&s.shop, M)?;
    let done = s.shop.db(|c| {
        let mut n = 0;
        for id in ids {
            n += c
                .execute(
                    "UPDATE attribute_definitions SET deleted = ?1 WHERE definition_id = ?2 AND deleted <> ?1",
                    params![deleted, id],
                )
                .map_err(err)? as i64;
        }
        Ok(n)
    })?;
    let (ok, fail) = if deleted {
        (
            "attributes_definition_successful_deleted",
            "attributes_definition_cannot_be_deleted",
        )
    } else {
        (
            "attributes_definition_successful_restored",
            "attributes_definition_cannot_be_restored",
        )
    };
    Ok(AttributesDone {
        done,
        toast: if done > 0 {
            lists::toast(true, ok, &[&done.to_string()])
        } else {
            lists::toast(false, fail, &[])
        },
    })
}

pub fn delete(s: &AttributesSession, definition_ids: Vec<i64>) -> R<AttributesDone> {
    mark(s, &definition_ids, true)
}

pub fn restore(s: &AttributesSession, definition_ids: Vec<i64>) -> R<AttributesDone> {
    mark(s, &definition_ids, false)
}

/// The item form's attribute fields for `links`, plus `chosen` (a definition id, 0 = none)
/// as a new empty field; `addable` lists the definitions not linked yet.
pub fn item_fields(s: &Shop, links: &[AttributeLink], chosen: i64) -> R<ItemAttributes> {
    let mut links = links.to_vec();
    if chosen > 0 && !links.iter().any(|l| l.definition_id == chosen) {
        links.push(AttributeLink {
            definition_id: chosen,
            value: String::new(),
        });
    }
    s.db(|c| {
        let mut fields = vec![];
        for l in &links {
            let Some((name, kind, _, unit, _)) = load(c, l.definition_id)? else { continue };
            if kind == GROUP {
                continue;
            }
            fields.push(ItemAttributeField {
                definition_id: l.definition_id,
                label: if unit.is_empty() { name.clone() } else { format!("{name} ({unit})") },
                name,
                unit,
                kind: kind_name(kind),
                value: l.value.clone(),
                options: if kind == DROPDOWN { values(c, l.definition_id)? } else { vec![] },
            });
        }
        let mut st = c
            .prepare(
                "SELECT definition_id, name FROM attribute_definitions WHERE deleted = 0 AND kind <> ?1
                 ORDER BY name COLLATE NOCASE",
            )
            .map_err(err)?;
        let addable = st
            .query_map([GROUP], |r| Ok((r.get::<_, i64>(0)?, r.get::<_, String>(1)?)))
            .map_err(err)?
            .collect::<Result<Vec<_>, _>>()
            .map_err(err)?
            .into_iter()
            .filter(|(id, _)| !fields.iter().any(|f| f.definition_id == *id))
            .map(|(id, name)| Choice { value: id.to_string(), name })
            .collect();
        Ok(ItemAttributes { fields, addable })
    })
}
