//! The giftcards screens: list, form, save, delete, customer suggestions.
use crate::db::{self, err};
use crate::lists::{self, form_error, Spec};
use crate::*;
use rusqlite::{params, Connection, OptionalExtension};

const M: &str = "giftcards";

/// Config giftcard_number = "series": numbers are digits the staff types; else a blank number on a
/// new card gets a random one.
fn series(s: &Shop) -> R<bool> {
    Ok(s.db(|c| db::get(c, "config", "giftcard_number"))?
        .as_deref()
        == Some("series"))
}

pub fn screen(s: &GiftcardsSession) -> R<GiftcardsScreen> {
    lists::need(&s.shop, M)?;
    Ok(GiftcardsScreen {
        columns: lists::columns(&[
            ("giftcard_id", "common_id", true),
            ("last_name", "common_last_name", true),
            ("first_name", "common_first_name", true),
            ("giftcard_number", "giftcards_giftcard_number", true),
            ("value", "giftcards_card_value", true),
        ]),
        page_size: lists::page_size(&s.shop)?,
        currency_symbol: shop::info(&s.shop)?.currency_symbol,
        series: series(&s.shop)?,
        can_suggest: s.shop.may("customers")?,
    })
}

const LIST: Spec = Spec {
    select: "g.giftcard_id, p.last_name, p.first_name, g.giftcard_number, g.value, g.person_id",
    from: "FROM giftcards g LEFT JOIN people p ON p.person_id = g.person_id WHERE g.deleted = 0",
    search: &[
        "g.giftcard_number",
        "p.first_name",
        "p.last_name",
        "p.first_name || ' ' || p.last_name",
    ],
    sorts: &[
        ("giftcard_id", "g.giftcard_id"),
        ("last_name", "p.last_name COLLATE NOCASE"),
        ("first_name", "p.first_name COLLATE NOCASE"),
        ("giftcard_number", "g.giftcard_number"),
        ("value", "g.value"),
    ],
    default: "g.giftcard_number",
};

pub fn list(s: &GiftcardsSession, query: GiftcardsQuery) -> R<GiftcardsList> {
    lists::need(&s.shop, M)?;
    let size = lists::page_size(&s.shop)?;
    let style = lists::money_style(&s.shop)?;
    let p = s.shop.db(|c| {
        lists::fetch(c, &LIST, query!(query), size, vec![], |r| {
            Ok(GiftcardListRow {
                giftcard_id: r.get(0)?,
                last_name: r.get::<_, Option<String>>(1)?.unwrap_or_default(),
                first_name: r.get::<_, Option<String>>(2)?.unwrap_or_default(),
                giftcard_number: r.get(3)?,
                value_text: money::format_money(r.get(4)?, style.clone()).unwrap_or_default(),
                person_id: r.get(5)?,
            })
        })
    })?;
    Ok(paged!(GiftcardsList, p))
}

fn load(c: &Connection, id: i64) -> R<Option<GiftcardFields>> {
    c.query_row(
        "SELECT trim(coalesce(p.first_name || ' ' || p.last_name, '')), g.person_id,
         g.giftcard_number, g.value FROM giftcards g LEFT JOIN people p ON p.person_id = g.person_id
         WHERE g.giftcard_id = ?1 AND g.deleted = 0",
        [id],
        |r| {
            Ok(GiftcardFields {
                person_name: r.get(0)?,
                person_id: r
                    .get::<_, Option<i64>>(1)?
                    .map(|v| v.to_string())
                    .unwrap_or_default(),
                giftcard_number: r.get(2)?,
                giftcard_amount: money::to_decimal(r.get(3)?, 2).unwrap_or_default(),
            })
        },
    )
    .optional()
    .map_err(err)
}

fn form_of(
    s: &GiftcardsSession,
    id: Option<i64>,
    fields: GiftcardFields,
    errors: Vec<FormError>,
) -> R<GiftcardForm> {
    Ok(GiftcardForm {
        giftcard_id: id,
        fields,
        errors,
        series: series(&s.shop)?,
        currency_symbol: shop::info(&s.shop)?.currency_symbol,
        currency_after: false,
        can_suggest: s.shop.may("customers")?,
    })
}

pub fn form(s: &GiftcardsSession, giftcard_id: Option<i64>) -> R<GiftcardForm> {
    lists::need(&s.shop, M)?;
    let fields = match giftcard_id {
        Some(id) => s.shop.db(|c| load(c, id))?.ok_or(PosException::Invalid {
            detail: format!("no giftcard {id}"),
        })?,
        None => GiftcardFields {
            person_name: String::new(),
            person_id: String::new(),
            giftcard_number: String::new(),
            giftcard_amount: String::new(),
        },
    };
    form_of(s, giftcard_id, fields, vec![])
}

/// The rules a card must meet: (errors, owner, number, value in centavos).
fn check(
    c: &Connection,
    id: Option<i64>,
    f: &GiftcardFields,
    series: bool,
) -> R<(Vec<FormError>, Option<i64>, String, i64)> {
    let mut e = vec![];
    let mut number = f.giftcard_number.trim().to_string();
    let used = |n: &str| {
        let q = "SELECT 1 FROM giftcards WHERE giftcard_number = ?1 AND deleted = 0 AND giftcard_id <> ?2";
        lists::exists(c, q, params![n, id.unwrap_or(0)])
    };
    if number.is_empty() && !series && id.is_none() {
        use rand::Rng;
        while number.is_empty() || used(&number)? {
            number = rand::thread_rng()
                .gen_range(1_000_000_000u64..10_000_000_000)
                .to_string();
        }
    }
    if number.is_empty() {
        e.push(form_error(
            "giftcard_number",
            "common_field_required",
            &["giftcards_giftcard_number"],
        ));
    } else if series && !number.chars().all(|c| c.is_ascii_digit()) {
        e.push(form_error(
            "giftcard_number",
            "giftcards_number_digits",
            &[],
        ));
    } else if used(&number)? {
        e.push(form_error(
            "giftcard_number",
            "giftcards_number_exists",
            &[],
        ));
    }
    let amount = f.giftcard_amount.trim();
    let value = match money::parse_amount(amount.into(), 2) {
        _ if amount.is_empty() => {
            e.push(form_error(
                "giftcard_amount",
                "common_field_required",
                &["giftcards_card_value"],
            ));
            0
        }
        Ok(v) if v >= 0 => v,
        _ => {
            e.push(form_error(
                "giftcard_amount",
                "giftcards_value_invalid",
                &[],
            ));
            0
        }
    };
    let owner = match f.person_id.trim() {
        "" if f.person_name.trim().is_empty() => None,
        "" => {
            e.push(form_error("person_name", "giftcards_customer_unknown", &[]));
            None
        }
        pid => {
            let found = pid.parse::<i64>().ok().filter(|pid| {
                c.query_row(
                    "SELECT 1 FROM customers c JOIN people p ON p.person_id = c.person_id
                     WHERE c.person_id = ?1 AND p.deleted = 0",
                    [pid],
                    |_| Ok(()),
                )
                .is_ok()
            });
            if found.is_none() {
                e.push(form_error("person_name", "giftcards_customer_unknown", &[]));
            }
            found
        }
    };
    Ok((e, owner, number, value))
}

pub fn save(
    s: &GiftcardsSession,
    giftcard_id: Option<i64>,
    fields: GiftcardFields,
    now: String,
) -> R<GiftcardSaved> {
    lists::need(&s.shop, M)?;
    if let Some(id) = giftcard_id {
        if s.shop.db(|c| load(c, id))?.is_none() {
            return Err(PosException::Invalid {
                detail: format!("no giftcard {id}"),
            });
        }
    }
    let series = series(&s.shop)?;
    let (errors, owner, number, value) = s.shop.db(|c| check(c, giftcard_id, &fields, series))?;
    if !errors.is_empty() {
        return Ok(GiftcardSaved::Refused {
            form: form_of(s, giftcard_id, fields, errors)?,
            toast: None,
        });
    }
    let id = s.shop.db(|c| {
        match giftcard_id {
            Some(id) => c.execute(
                "UPDATE giftcards SET giftcard_number = ?1, value = ?2, person_id = ?3 WHERE giftcard_id = ?4",
                params![number, value, owner, id],
            ),
            None => c.execute(
                "INSERT INTO giftcards (giftcard_number, value, person_id, record_time) VALUES (?1, ?2, ?3, ?4)",
                params![number, value, owner, now],
            ),
        }
        .map_err(err)?;
        Ok(giftcard_id.unwrap_or_else(|| c.last_insert_rowid()))
    })?;
    let key = if giftcard_id.is_some() {
        "giftcards_successful_updating"
    } else {
        "giftcards_successful_adding"
    };
    Ok(GiftcardSaved::Saved {
        giftcard_id: id,
        toast: lists::toast(true, key, &[&number]),
        giftcard_number: number,
    })
}

pub fn delete(s: &GiftcardsSession, giftcard_ids: Vec<i64>) -> R<GiftcardsDeleted> {
    lists::need(&s.shop, M)?;
    let done = s
        .shop
        .db(|c| lists::soft_delete(c, "giftcards", "giftcard_id", &giftcard_ids))?;
    Ok(GiftcardsDeleted {
        done,
        toast: lists::deleted(M, done),
    })
}

/// Customers whose name, company, e-mail or phone holds every typed word; empty when the person
/// may not see customers.
pub fn suggest_customers(s: &GiftcardsSession, term: String) -> R<Vec<CustomerChoice>> {
    lists::need(&s.shop, M)?;
    if !s.shop.may("customers")? || term.trim().is_empty() {
        return Ok(vec![]);
    }
    const FIND: Spec = Spec {
        select: "p.person_id, trim(p.first_name || ' ' || p.last_name), c.company_name",
        from: "FROM people p JOIN customers c ON c.person_id = p.person_id WHERE p.deleted = 0",
        search: &[
            "p.first_name || ' ' || p.last_name",
            "c.company_name",
            "p.email",
            "p.phone",
        ],
        sorts: &[],
        default: "p.last_name COLLATE NOCASE, p.first_name COLLATE NOCASE",
    };
    let q = lists::Query {
        search: &term,
        sort: "",
        order: "",
        limit: 25,
        offset: 0,
    };
    let p = s.shop.db(|c| {
        lists::fetch(c, &FIND, q, 25, vec![], |r| {
            let (name, company): (String, String) = (r.get(1)?, r.get(2)?);
            Ok(CustomerChoice {
                person_id: r.get(0)?,
                label: if company.is_empty() {
                    name
                } else {
                    format!("{name} ({company})")
                },
            })
        })
    })?;
    Ok(p.rows)
}
