//! The notices screens: list, form, save, delete. location_id -1 = every branch; EMPLOYEE
//! notices have no branch and go to the people in notice_people.
use crate::db::err;
use crate::lists::{self, form_error, Spec};
use crate::*;
use rusqlite::{params, Connection, OptionalExtension};

const M: &str = "notices";
const ALL: i64 = -1;
/// (category, label key, list label); SYSTEM is for support only.
const CATEGORIES: &[(&str, &str, &str)] = &[
    ("MEMO", "notices_category_memo", "Memo"),
    ("UPDATE", "notices_category_update", "Update"),
    ("WARNING", "notices_category_warning", "Warning"),
    ("EMPLOYEE", "notices_category_employee", "Employee"),
    ("SYSTEM", "notices_category_system", "System"),
];

fn support(s: &Shop) -> R<bool> {
    s.db(|c| {
        c.query_row(
            "SELECT role = 'support' FROM people WHERE person_id = ?1",
            [s.person_id],
            |r| r.get(0),
        )
        .optional()
        .map(|o| o.unwrap_or(false))
        .map_err(err)
    })
}

pub fn screen(s: &NoticesSession) -> R<NoticesScreen> {
    lists::need(&s.shop, "home")?;
    Ok(NoticesScreen {
        columns: lists::columns(&[
            ("notice_id", "common_id", true),
            ("title", "notices_title", true),
            ("location", "notices_location", true),
            ("category", "notices_category", true),
        ]),
        page_size: lists::page_size(&s.shop)?,
        read_only: !s.shop.may(M)?,
    })
}

const LIST: Spec = Spec {
    select: "n.notice_id, n.category, n.location_id, b.name, n.title",
    from:
        "FROM notices n LEFT JOIN branches b ON b.location_id = n.location_id WHERE n.deleted = 0",
    search: &["n.title", "n.message", "n.category", "b.name"],
    sorts: &[
        ("notice_id", "n.notice_id"),
        ("title", "n.title COLLATE NOCASE"),
        ("location", "coalesce(b.name, n.location_id)"),
        ("category", "n.category"),
    ],
    default: "n.notice_id DESC",
};

pub fn list(s: &NoticesSession, query: NoticesQuery) -> R<NoticesList> {
    lists::need(&s.shop, "home")?;
    let size = lists::page_size(&s.shop)?;
    let p = s.shop.db(|c| {
        lists::fetch(c, &LIST, query!(query), size, vec![], |r| {
            let category: String = r.get(1)?;
            let at: Option<i64> = r.get(2)?;
            Ok(NoticeListRow {
                notice_id: r.get(0)?,
                category_label: CATEGORIES
                    .iter()
                    .find(|c| c.0 == category)
                    .map(|c| c.2.to_string())
                    .unwrap_or_else(|| category.clone()),
                category,
                location: match at {
                    Some(ALL) => "All".into(),
                    _ => r.get::<_, Option<String>>(3)?.unwrap_or_default(),
                },
                title: r.get(4)?,
            })
        })
    })?;
    Ok(paged!(NoticesList, p))
}

/// The stored notice and its author.
fn load(c: &Connection, id: i64) -> R<Option<(NoticeFields, i64)>> {
    let found = c
        .query_row(
            "SELECT title, category, location_id, message, author_id FROM notices
             WHERE notice_id = ?1 AND deleted = 0",
            [id],
            |r| {
                Ok((
                    NoticeFields {
                        title: r.get(0)?,
                        category: r.get(1)?,
                        stock_location: r
                            .get::<_, Option<i64>>(2)?
                            .map(|v| v.to_string())
                            .unwrap_or_default(),
                        message: r.get(3)?,
                        employees: vec![],
                    },
                    r.get(4)?,
                ))
            },
        )
        .optional()
        .map_err(err)?;
    let Some((mut f, author)) = found else {
        return Ok(None);
    };
    let mut st = c
        .prepare("SELECT person_id FROM notice_people WHERE notice_id = ?1 ORDER BY person_id")
        .map_err(err)?;
    f.employees = st
        .query_map([id], |r| Ok(r.get::<_, i64>(0)?.to_string()))
        .map_err(err)?
        .collect::<Result<_, _>>()
        .map_err(err)?;
    Ok(Some((f, author)))
}

fn form_of(
    s: &NoticesSession,
    id: Option<i64>,
    author: i64,
    fields: NoticeFields,
    errors: Vec<FormError>,
) -> R<NoticeForm> {
    let support = support(&s.shop)?;
    let read_only = !s.shop.may(M)? || (fields.category == "SYSTEM" && !support);
    let (author, locations, employees) = s.shop.db(|c| {
        Ok((
            lists::person_name(c, author)?,
            lists::choices(
                c,
                "SELECT location_id, name FROM branches WHERE deleted = 0 ORDER BY name",
            )?,
            lists::choices(
                c,
                "SELECT person_id, trim(first_name || ' ' || last_name) FROM people
                 WHERE deleted = 0 AND role <> '' ORDER BY first_name, last_name",
            )?,
        ))
    })?;
    Ok(NoticeForm {
        notice_id: id,
        author,
        categories: CATEGORIES
            .iter()
            .filter(|c| support || c.0 != "SYSTEM" || read_only)
            .map(|c| Choice {
                value: c.0.into(),
                name: c.1.into(),
            })
            .collect(),
        locations,
        location_shown: !fields.category.is_empty() && fields.category != "EMPLOYEE",
        location_fixed: fields.category == "SYSTEM",
        with_picker: !employees.is_empty(),
        employees,
        fields,
        errors,
        read_only,
    })
}

pub fn form(s: &NoticesSession, notice_id: Option<i64>) -> R<NoticeForm> {
    lists::need(&s.shop, "home")?;
    let (fields, author) = match notice_id {
        Some(id) => s.shop.db(|c| load(c, id))?.ok_or(PosException::Invalid {
            detail: format!("no notice {id}"),
        })?,
        None => (
            NoticeFields {
                title: String::new(),
                category: String::new(),
                stock_location: String::new(),
                message: String::new(),
                employees: vec![],
            },
            s.shop.person_id,
        ),
    };
    form_of(s, notice_id, author, fields, vec![])
}

/// The rules a notice must meet: (errors, branch, people).
fn check(
    c: &Connection,
    f: &NoticeFields,
    support: bool,
) -> R<(Vec<FormError>, Option<i64>, Vec<i64>)> {
    let mut e = vec![];
    let req = "common_field_required";
    if f.title.trim().is_empty() {
        e.push(form_error("title", req, &["notices_title"]));
    }
    if f.message.trim().is_empty() {
        e.push(form_error("message", req, &["notices_message"]));
    }
    let cat = f.category.as_str();
    if !CATEGORIES.iter().any(|c| c.0 == cat) || (cat == "SYSTEM" && !support) {
        e.push(form_error("category", req, &["notices_category"]));
    }
    let (mut at, mut people) = (None, vec![]);
    if cat == "EMPLOYEE" {
        for p in &f.employees {
            let staff = p.parse::<i64>().ok().filter(|id| {
                c.query_row(
                    "SELECT 1 FROM people WHERE person_id = ?1 AND deleted = 0 AND role <> ''",
                    [id],
                    |_| Ok(()),
                )
                .is_ok()
            });
            people.extend(staff);
        }
        if people.is_empty() {
            e.push(form_error("employee", req, &["notices_employee"]));
        }
    } else if cat == "SYSTEM" {
        at = Some(ALL);
    } else {
        at = f.stock_location.trim().parse::<i64>().ok().filter(|id| {
            *id == ALL
                || c.query_row(
                    "SELECT 1 FROM branches WHERE location_id = ?1 AND deleted = 0",
                    [id],
                    |_| Ok(()),
                )
                .is_ok()
        });
        if at.is_none() {
            e.push(form_error("stock_location", req, &["notices_location"]));
        }
    }
    Ok((e, at, people))
}

pub fn save(
    s: &NoticesSession,
    notice_id: Option<i64>,
    fields: NoticeFields,
    now: String,
) -> R<NoticeSaved> {
    lists::need(&s.shop, M)?;
    let support = support(&s.shop)?;
    let author = match notice_id {
        Some(id) => {
            let (old, author) = s.shop.db(|c| load(c, id))?.ok_or(PosException::Invalid {
                detail: format!("no notice {id}"),
            })?;
            if old.category == "SYSTEM" && !support {
                return Err(PosException::NotAllowed {
                    detail: "common_system_only_note".into(),
                });
            }
            author
        }
        None => s.shop.person_id,
    };
    let (errors, at, people) = s.shop.db(|c| check(c, &fields, support))?;
    if !errors.is_empty() {
        return Ok(NoticeSaved::Refused {
            form: form_of(s, notice_id, author, fields, errors)?,
            toast: None,
        });
    }
    let (title, message) = (fields.title.trim(), fields.message.trim());
    let id = s.shop.db(|c| {
        lists::tx(c, || {
            let id = match notice_id {
                Some(id) => {
                    c.execute(
                        "UPDATE notices SET title = ?1, category = ?2, location_id = ?3, message = ?4 WHERE notice_id = ?5",
                        params![title, fields.category, at, message, id],
                    )
                    .map_err(err)?;
                    id
                }
                None => {
                    c.execute(
                        "INSERT INTO notices (title, category, location_id, message, author_id, created)
                         VALUES (?1, ?2, ?3, ?4, ?5, ?6)",
                        params![title, fields.category, at, message, author, now],
                    )
                    .map_err(err)?;
                    c.last_insert_rowid()
                }
            };
            c.execute("DELETE FROM notice_people WHERE notice_id = ?1", [id])
                .map_err(err)?;
            for p in &people {
                c.execute(
                    "INSERT OR IGNORE INTO notice_people VALUES (?1, ?2)",
                    params![id, p],
                )
                .map_err(err)?;
            }
            Ok(id)
        })
    })?;
    let key = if notice_id.is_some() {
        "notices_successful_updating"
    } else {
        "notices_successful_adding"
    };
    Ok(NoticeSaved::Saved {
        notice_id: id,
        toast: lists::toast(true, key, &[title]),
    })
}

/// Deletes the notices; SYSTEM ones only for support.
pub fn delete(s: &NoticesSession, notice_ids: Vec<i64>) -> R<NoticesDeleted> {
    lists::need(&s.shop, M)?;
    let support = support(&s.shop)?;
    let done = s.shop.db(|c| {
        let ids: Vec<i64> = notice_ids
            .into_iter()
            .filter(|id| {
                support
                    || c.query_row(
                        "SELECT 1 FROM notices WHERE notice_id = ?1 AND category <> 'SYSTEM'",
                        [id],
                        |_| Ok(()),
                    )
                    .is_ok()
            })
            .collect();
        lists::soft_delete(c, "notices", "notice_id", &ids)
    })?;
    Ok(NoticesDeleted {
        done,
        toast: lists::deleted(M, done),
    })
}
