//! The taxes screens: the tax codes, jurisdictions and categories tabs (saved whole) and the
//! tax rates list and form.
use crate::db::err;
use crate::lists::{self, form_error, Spec};
use crate::*;
use rusqlite::{params, params_from_iter, Connection, OptionalExtension};

const M: &str = "taxes";

/// Jurisdiction tax types: value, label key.
const TAX_TYPES: &[(&str, &str)] = &[("1", "taxes_sales_tax"), ("0", "taxes_vat_tax")];

/// Rate rounding codes: value, label key.
const ROUNDING: &[(&str, &str)] = &[
    ("1", "common_round_half_up"),
    ("2", "common_round_half_down"),
    ("3", "common_round_half_even"),
    ("4", "common_round_half_odd"),
    ("5", "common_round_up"),
    ("6", "common_round_down"),
];

fn choices(v: &[(&str, &str)]) -> Vec<TaxChoice> {
    v.iter()
        .map(|(value, key)| TaxChoice {
            value: value.to_string(),
            label_key: key.to_string(),
        })
        .collect()
}

pub fn screen(s: &TaxesSession) -> R<TaxesScreen> {
    lists::need(&s.shop, M)?;
    let tab = |pane: &str, name: &str| TaxTab {
        pane: pane.into(),
        name_key: name.into(),
        title_key: format!("{name}_configuration"),
    };
    Ok(TaxesScreen {
        tabs: vec![
            tab("tax_codes_tab", "taxes_tax_codes"),
            tab("tax_jurisdictions_tab", "taxes_tax_jurisdictions"),
            tab("tax_categories_tab", "taxes_tax_categories"),
            tab("tax_rates_tab", "taxes_tax_rates"),
        ],
        columns: lists::columns(&[
            ("tax_code", "taxes_tax_code", true),
            ("tax_code_name", "taxes_tax_code_name", true),
            ("jurisdiction_name", "taxes_jurisdiction_name", true),
            ("tax_category", "taxes_tax_category", true),
            ("tax_rate", "taxes_tax_rate", true),
            ("rounding_code_name", "taxes_tax_rounding", true),
        ]),
        page_size: lists::page_size(&s.shop)?,
        tax_types: choices(TAX_TYPES),
    })
}

/// How a tab column is checked: free text, required text, a whole number, a tax type.
#[derive(PartialEq)]
enum Kind {
    Text,
    Needed,
    Number,
    Type,
}

/// One row tab: its table, id column, columns with label keys and checks; the first column is
/// unique and names the row; `rate` is the tax_rates column that refers to it.
struct Tab {
    table: &'static str,
    id: &'static str,
    cols: &'static [(&'static str, &'static str, Kind)],
    rate: &'static str,
    noun: &'static str,
}

const CODES: Tab = Tab {
    table: "tax_codes",
    id: "tax_code_id",
    cols: &[
        ("tax_code", "taxes_tax_code", Kind::Needed),
        ("tax_code_name", "taxes_tax_code_name", Kind::Needed),
        ("city", "taxes_city", Kind::Text),
        ("state", "taxes_state", Kind::Text),
    ],
    rate: "rate_tax_code_id",
    noun: "taxes_tax_codes",
};

const JURISDICTIONS: Tab = Tab {
    table: "tax_jurisdictions",
    id: "jurisdiction_id",
    cols: &[
        ("jurisdiction_name", "taxes_jurisdiction_name", Kind::Needed),
        ("tax_group", "taxes_tax_group", Kind::Needed),
        ("tax_type", "taxes_tax_type", Kind::Type),
        (
            "reporting_authority",
            "taxes_reporting_authority",
            Kind::Text,
        ),
        (
            "tax_group_sequence",
            "taxes_tax_group_sequence",
            Kind::Number,
        ),
        ("cascade_sequence", "taxes_cascade_sequence", Kind::Number),
    ],
    rate: "rate_jurisdiction_id",
    noun: "taxes_tax_jurisdictions",
};

const CATEGORIES: Tab = Tab {
    table: "tax_categories",
    id: "tax_category_id",
    cols: &[
        ("tax_category", "taxes_tax_category", Kind::Needed),
        (
            "tax_group_sequence",
            "taxes_tax_group_sequence",
            Kind::Number,
        ),
    ],
    rate: "rate_tax_category_id",
    noun: "taxes_tax_categories",
};

type Rows = Vec<(String, Vec<String>)>;

fn load(c: &Connection, t: &Tab) -> R<Rows> {
    let cols: Vec<_> = t
        .cols
        .iter()
        .map(|c| format!("CAST({} AS TEXT)", c.0))
        .collect();
    let mut st = c
        .prepare(&format!(
            "SELECT {}, {} FROM {} WHERE deleted = 0 ORDER BY {}",
            t.id,
            cols.join(", "),
            t.table,
            t.id
        ))
        .map_err(err)?;
    let v = st
        .query_map([], |r| {
            Ok((
                r.get::<_, i64>(0)?.to_string(),
                (1..=t.cols.len())
                    .map(|i| r.get(i))
                    .collect::<Result<_, _>>()?,
            ))
        })
        .map_err(err)?
        .collect::<Result<_, _>>()
        .map_err(err)?;
    Ok(v)
}

fn word(key: &str) -> WordPart {
    WordPart {
        key: key.into(),
        args: vec![],
        text: String::new(),
    }
}

fn literal(text: &str) -> WordPart {
    WordPart {
        key: String::new(),
        args: vec![],
        text: text.into(),
    }
}

fn tab_error(row: i64, field: &str, key: &str, args: Vec<WordPart>) -> TabError {
    TabError {
        row,
        field: field.into(),
        key: key.into(),
        args,
    }
}

/// Saves a tab whole: rows with id "-1" are added, listed rows updated, live rows left out are
/// deleted unless a tax rate uses them. Blank new rows are skipped. Nothing changes when a row
/// is refused; the rows then come back as sent, with the errors by row index.
fn save_tab(s: &Shop, t: &Tab, sent: Rows) -> R<(bool, Toast, Rows, Vec<TabError>)> {
    s.db(|c| {
        let rows: Rows = sent
            .iter()
            .map(|(id, v)| (id.clone(), v.iter().map(|x| x.trim().to_string()).collect()))
            .collect();
        let live = load(c, t)?;
        let mut errors = vec![];
        let mut seen: Vec<String> = vec![];
        let mut keep = vec![];
        for (i, (id, v)) in rows.iter().enumerate() {
            let i = i as i64;
            let known = live.iter().any(|(l, _)| l == id);
            if !known && v.iter().all(|x| x.is_empty()) {
                continue;
            }
            for ((name, label, kind), x) in t.cols.iter().zip(v) {
                let bad = match kind {
                    Kind::Needed if x.is_empty() => {
                        Some(("common_field_required", vec![word(label)]))
                    }
                    Kind::Number if !x.is_empty() && x.parse::<i64>().is_err() => {
                        Some(("common_must_be_a_number", vec![word(label)]))
                    }
                    Kind::Type if !TAX_TYPES.iter().any(|(k, _)| k == x) => {
                        Some(("common_field_required", vec![word(label)]))
                    }
                    _ => None,
                };
                if let Some((key, args)) = bad {
                    errors.push(tab_error(i, name, key, args));
                }
            }
            let name = v[0].to_lowercase();
            if !name.is_empty() && seen.contains(&name) {
                errors.push(tab_error(
                    i,
                    t.cols[0].0,
                    "taxes_duplicate",
                    vec![word(t.cols[0].1), literal(&v[0])],
                ));
            }
            seen.push(name);
            keep.push((known.then(|| id.clone()), v.clone()));
        }
        for (id, v) in &live {
            if rows.iter().any(|(r, _)| r == id) {
                continue;
            }
            let used = c
                .query_row(
                    &format!("SELECT 1 FROM tax_rates WHERE {} = ?1", t.rate),
                    [id],
                    |_| Ok(()),
                )
                .optional()
                .map_err(err)?
                .is_some();
            if used {
                errors.push(tab_error(-1, "", "taxes_in_use", vec![literal(&v[0])]));
            }
        }
        if !errors.is_empty() {
            return Ok((
                false,
                lists::toast(false, &format!("{}_not_saved", t.noun), &[]),
                sent,
                errors,
            ));
        }
        let names: Vec<_> = t.cols.iter().map(|c| c.0).collect();
        let value = |k: &Kind, x: &str| -> rusqlite::types::Value {
            match k {
                Kind::Number | Kind::Type => x.parse::<i64>().unwrap_or(0).into(),
                _ => x.to_string().into(),
            }
        };
        c.execute_batch("BEGIN").map_err(err)?;
        let r = (|| {
            for (id, _) in &live {
                if !keep.iter().any(|(k, _)| k.as_ref() == Some(id)) {
                    c.execute(
                        &format!("UPDATE {} SET deleted = 1 WHERE {} = ?1", t.table, t.id),
                        [id],
                    )
                    .map_err(err)?;
                }
            }
            for (id, v) in &keep {
                let mut args: Vec<_> = t.cols.iter().zip(v).map(|(c, x)| value(&c.2, x)).collect();
                let sql = match id {
                    Some(id) => {
                        args.push(id.parse::<i64>().unwrap_or(0).into());
                        let set: Vec<_> = names.iter().map(|n| format!("{n} = ?")).collect();
                        format!(
                            "UPDATE {} SET {} WHERE {} = ?",
                            t.table,
                            set.join(", "),
                            t.id
                        )
                    }
                    None => format!(
                        "INSERT INTO {} ({}) VALUES ({})",
                        t.table,
                        names.join(", "),
                        vec!["?"; names.len()].join(", ")
                    ),
                };
                c.execute(&sql, params_from_iter(args)).map_err(err)?;
            }
            Ok(())
        })();
        c.execute_batch(if r.is_ok() { "COMMIT" } else { "ROLLBACK" })
            .map_err(err)?;
        r?;
        Ok((
            true,
            lists::toast(true, &format!("{}_saved", t.noun), &[]),
            load(c, t)?,
            vec![],
        ))
    })
}

fn code_rows(v: Rows) -> Vec<TaxCodeRow> {
    v.into_iter()
        .map(|(id, f)| TaxCodeRow {
            id,
            tax_code: f[0].clone(),
            tax_code_name: f[1].clone(),
            city: f[2].clone(),
            state: f[3].clone(),
        })
        .collect()
}

fn jurisdiction_rows(v: Rows) -> Vec<TaxJurisdictionRow> {
    v.into_iter()
        .map(|(id, f)| TaxJurisdictionRow {
            id,
            jurisdiction_name: f[0].clone(),
            tax_group: f[1].clone(),
            tax_type: f[2].clone(),
            reporting_authority: f[3].clone(),
            tax_group_sequence: f[4].clone(),
            cascade_sequence: f[5].clone(),
        })
        .collect()
}

fn category_rows(v: Rows) -> Vec<TaxCategoryRow> {
    v.into_iter()
        .map(|(id, f)| TaxCategoryRow {
            id,
            tax_category: f[0].clone(),
            tax_group_sequence: f[1].clone(),
        })
        .collect()
}

pub fn codes(s: &TaxesSession) -> R<TaxCodesTab> {
    lists::need(&s.shop, M)?;
    Ok(TaxCodesTab {
        rows: code_rows(s.shop.db(|c| load(c, &CODES))?),
        errors: vec![],
    })
}

pub fn jurisdictions(s: &TaxesSession) -> R<TaxJurisdictionsTab> {
    lists::need(&s.shop, M)?;
    Ok(TaxJurisdictionsTab {
        rows: jurisdiction_rows(s.shop.db(|c| load(c, &JURISDICTIONS))?),
        errors: vec![],
    })
}

pub fn categories(s: &TaxesSession) -> R<TaxCategoriesTab> {
    lists::need(&s.shop, M)?;
    Ok(TaxCategoriesTab {
        rows: category_rows(s.shop.db(|c| load(c, &CATEGORIES))?),
        errors: vec![],
    })
}

pub fn save_codes(s: &TaxesSession, rows: Vec<TaxCodeRow>) -> R<TaxCodesSaved> {
    lists::need(&s.shop, M)?;
    let sent = rows
        .into_iter()
        .map(|r| (r.id, vec![r.tax_code, r.tax_code_name, r.city, r.state]))
        .collect();
    let (saved, toast, rows, errors) = save_tab(&s.shop, &CODES, sent)?;
    Ok(TaxCodesSaved {
        saved,
        toast,
        tab: TaxCodesTab {
            rows: code_rows(rows),
            errors,
        },
    })
}

pub fn save_jurisdictions(
    s: &TaxesSession,
    rows: Vec<TaxJurisdictionRow>,
) -> R<TaxJurisdictionsSaved> {
    lists::need(&s.shop, M)?;
    let sent = rows
        .into_iter()
        .map(|r| {
            let v = vec![
                r.jurisdiction_name,
                r.tax_group,
                r.tax_type,
                r.reporting_authority,
                r.tax_group_sequence,
                r.cascade_sequence,
            ];
            (r.id, v)
        })
        .collect();
    let (saved, toast, rows, errors) = save_tab(&s.shop, &JURISDICTIONS, sent)?;
    Ok(TaxJurisdictionsSaved {
        saved,
        toast,
        tab: TaxJurisdictionsTab {
            rows: jurisdiction_rows(rows),
            errors,
        },
    })
}

pub fn save_categories(s: &TaxesSession, rows: Vec<TaxCategoryRow>) -> R<TaxCategoriesSaved> {
    lists::need(&s.shop, M)?;
    let sent = rows
        .into_iter()
        .map(|r| (r.id, vec![r.tax_category, r.tax_group_sequence]))
        .collect();
    let (saved, toast, rows, errors) = save_tab(&s.shop, &CATEGORIES, sent)?;
    Ok(TaxCategoriesSaved {
        saved,
        toast,
        tab: TaxCategoriesTab {
            rows: category_rows(rows),
            errors,
        },
    })
}

/// A rate in thousandths of a percent as text, e.g. 12000 -> "12.000".
fn rate_text(v: i64) -> String {
    money::to_decimal(v, 3).unwrap_or_default()
}

const RATES: Spec = Spec {
    select: "r.tax_rate_id, tc.tax_code, tc.tax_code_name, j.jurisdiction_name, k.tax_category,
             r.tax_rate, r.tax_rounding_code",
    from: "FROM tax_rates r JOIN tax_codes tc ON tc.tax_code_id = r.rate_tax_code_id
           JOIN tax_jurisdictions j ON j.jurisdiction_id = r.rate_jurisdiction_id
           JOIN tax_categories k ON k.tax_category_id = r.rate_tax_category_id WHERE 1",
    search: &[
        "tc.tax_code",
        "tc.tax_code_name",
        "j.jurisdiction_name",
        "k.tax_category",
    ],
    sorts: &[
        ("tax_code", "tc.tax_code COLLATE NOCASE"),
        ("tax_code_name", "tc.tax_code_name COLLATE NOCASE"),
        ("jurisdiction_name", "j.jurisdiction_name COLLATE NOCASE"),
        ("tax_category", "k.tax_category COLLATE NOCASE"),
        ("tax_rate", "r.tax_rate"),
        ("rounding_code_name", "r.tax_rounding_code"),
    ],
    default: "tc.tax_code COLLATE NOCASE, k.tax_group_sequence, j.tax_group_sequence",
};

fn rounding_key(code: i64) -> String {
    ROUNDING
        .iter()
        .find(|(v, _)| *v == code.to_string())
        .map(|r| r.1.to_string())
        .unwrap_or_default()
}

pub fn list(s: &TaxesSession, query: TaxRatesQuery) -> R<TaxRatesList> {
    lists::need(&s.shop, M)?;
    let size = lists::page_size(&s.shop)?;
    let p = s.shop.db(|c| {
        lists::fetch(c, &RATES, query!(query), size, vec![], |r| {
            Ok(TaxRateListRow {
                tax_rate_id: r.get(0)?,
                tax_code: r.get(1)?,
                tax_code_name: r.get(2)?,
                jurisdiction_name: r.get(3)?,
                tax_category: r.get(4)?,
                tax_rate: rate_text(r.get(5)?),
                rounding_key: rounding_key(r.get(6)?),
            })
        })
    })?;
    Ok(paged!(TaxRatesList, p))
}

/// (id, name) rows of `sql` as choices.
pub fn picks(c: &Connection, sql: &str) -> R<Vec<Choice>> {
    let mut st = c.prepare(sql).map_err(err)?;
    let v = st
        .query_map([], |r| {
            Ok(Choice {
                value: r.get::<_, i64>(0)?.to_string(),
                name: r.get(1)?,
            })
        })
        .map_err(err)?
        .collect::<Result<_, _>>()
        .map_err(err)?;
    Ok(v)
}

const CODE_PICKS: &str = "SELECT tax_code_id, tax_code || ' ' || tax_code_name FROM tax_codes
    WHERE deleted = 0 ORDER BY tax_code";
const CATEGORY_PICKS: &str = "SELECT tax_category_id, tax_category FROM tax_categories
    WHERE deleted = 0 ORDER BY tax_group_sequence, tax_category";
const JURISDICTION_PICKS: &str = "SELECT jurisdiction_id, jurisdiction_name FROM tax_jurisdictions
    WHERE deleted = 0 ORDER BY tax_group_sequence, jurisdiction_name";

fn rate_form_of(
    s: &TaxesSession,
    tax_rate_id: Option<i64>,
    fields: TaxRateFields,
    errors: Vec<FormError>,
) -> R<TaxRateForm> {
    let (codes, categories, jurisdictions) = s.shop.db(|c| {
        Ok((
            picks(c, CODE_PICKS)?,
            picks(c, CATEGORY_PICKS)?,
            picks(c, JURISDICTION_PICKS)?,
        ))
    })?;
    Ok(TaxRateForm {
        tax_rate_id,
        fields,
        errors,
        codes,
        categories,
        jurisdictions,
        rounding: choices(ROUNDING),
    })
}

pub fn rate_form(s: &TaxesSession, tax_rate_id: Option<i64>) -> R<TaxRateForm> {
    lists::need(&s.shop, M)?;
    let fields = match tax_rate_id {
        Some(id) => s.shop.db(|c| {
            c.query_row(
                "SELECT rate_tax_code_id, rate_tax_category_id, rate_jurisdiction_id, tax_rate,
                 tax_rounding_code FROM tax_rates WHERE tax_rate_id = ?1",
                [id],
                |r| {
                    Ok(TaxRateFields {
                        rate_tax_code_id: r.get::<_, i64>(0)?.to_string(),
                        rate_tax_category_id: r.get::<_, i64>(1)?.to_string(),
                        rate_jurisdiction_id: r.get::<_, i64>(2)?.to_string(),
                        tax_rate: rate_text(r.get(3)?),
                        tax_rounding_code: r.get::<_, i64>(4)?.to_string(),
                    })
                },
            )
            .optional()
            .map_err(err)?
            .ok_or(PosException::Invalid {
                detail: format!("no tax rate {id}"),
            })
        })?,
        None => TaxRateFields {
            rate_tax_code_id: String::new(),
            rate_tax_category_id: String::new(),
            rate_jurisdiction_id: String::new(),
            tax_rate: String::new(),
            tax_rounding_code: ROUNDING[0].0.into(),
        },
    };
    rate_form_of(s, tax_rate_id, fields, vec![])
}

/// Code, category and jurisdiction must be live rows and their combination unique; the rate is
/// a percent from 0 to 100.
pub fn save_rate(
    s: &TaxesSession,
    tax_rate_id: Option<i64>,
    fields: TaxRateFields,
) -> R<TaxRateSaved> {
    lists::need(&s.shop, M)?;
    let pick = |sql: &str, v: &str| -> R<Option<i64>> {
        let Ok(id) = v.trim().parse::<i64>() else {
            return Ok(None);
        };
        s.shop
            .db(|c| c.query_row(sql, [id], |_| Ok(id)).optional().map_err(err))
    };
    let mut e = vec![];
    let code = pick(
        "SELECT 1 FROM tax_codes WHERE tax_code_id = ?1 AND deleted = 0",
        &fields.rate_tax_code_id,
    )?;
    let category = pick(
        "SELECT 1 FROM tax_categories WHERE tax_category_id = ?1 AND deleted = 0",
        &fields.rate_tax_category_id,
    )?;
    let place = pick(
        "SELECT 1 FROM tax_jurisdictions WHERE jurisdiction_id = ?1 AND deleted = 0",
        &fields.rate_jurisdiction_id,
    )?;
    for (v, f, k) in [
        (code, "rate_tax_code_id", "taxes_tax_code"),
        (category, "rate_tax_category_id", "taxes_tax_category"),
        (place, "rate_jurisdiction_id", "taxes_jurisdiction_name"),
    ] {
        if v.is_none() {
            e.push(form_error(f, "common_field_required", &[k]));
        }
    }
    let rate = money::parse_amount(fields.tax_rate.trim().to_string(), 3)
        .ok()
        .filter(|r| (0..=100_000).contains(r));
    if rate.is_none() {
        e.push(form_error("tax_rate", "taxes_tax_rate_numeric", &[]));
    }
    let rounding = ROUNDING
        .iter()
        .find(|r| r.0 == fields.tax_rounding_code)
        .map(|r| r.0.parse::<i64>().unwrap_or(1));
    if rounding.is_none() {
        e.push(form_error(
            "tax_rounding_code",
            "common_field_required",
            &["taxes_tax_rounding"],
        ));
    }
    let taken = s.shop.db(|c| {
        c.query_row(
            "SELECT 1 FROM tax_rates WHERE rate_tax_code_id = ?1 AND rate_tax_category_id = ?2
             AND rate_jurisdiction_id = ?3 AND tax_rate_id <> ?4",
            params![code, category, place, tax_rate_id.unwrap_or(0)],
            |_| Ok(()),
        )
        .optional()
        .map_err(err)
    })?;
    if e.is_empty() && taken.is_some() {
        e.push(form_error(
            "rate_tax_code_id",
            "taxes_tax_rate_duplicate",
            &[],
        ));
    }
    if !e.is_empty() {
        return Ok(TaxRateSaved::Refused {
            form: rate_form_of(s, tax_rate_id, fields, e)?,
            toast: None,
        });
    }
    let values = params![code, category, place, rate, rounding, tax_rate_id];
    let id = s.shop.db(|c| {
        let n = match tax_rate_id {
            Some(_) => c.execute(
                "UPDATE tax_rates SET rate_tax_code_id = ?1, rate_tax_category_id = ?2,
                 rate_jurisdiction_id = ?3, tax_rate = ?4, tax_rounding_code = ?5 WHERE tax_rate_id = ?6",
                values,
            ),
            None => c.execute(
                "INSERT INTO tax_rates (rate_tax_code_id, rate_tax_category_id, rate_jurisdiction_id,
                 tax_rate, tax_rounding_code) VALUES (?1, ?2, ?3, ?4, ?5)",
                &values[..5],
            ),
        }
        .map_err(err)?;
        if n == 0 {
            return Err(PosException::Invalid {
                detail: format!("no tax rate {tax_rate_id:?}"),
            });
        }
        Ok(tax_rate_id.unwrap_or_else(|| c.last_insert_rowid()))
    })?;
    Ok(TaxRateSaved::Saved {
        tax_rate_id: id,
        toast: lists::toast(
            true,
            if tax_rate_id.is_some() {
                "taxes_tax_rate_successfully_updated"
            } else {
                "taxes_tax_rate_successfully_added"
            },
            &[&rate_text(rate.unwrap_or(0))],
        ),
    })
}

pub fn delete_rates(s: &TaxesSession, tax_rate_ids: Vec<i64>) -> R<TaxRatesDeleted> {
    lists::need(&s.shop, M)?;
    let done = s.shop.db(|c| {
        let mut n = 0;
        for id in &tax_rate_ids {
            n += c
                .execute("DELETE FROM tax_rates WHERE tax_rate_id = ?1", [id])
                .map_err(err)? as i64;
        }
        Ok(n)
    })?;
    Ok(TaxRatesDeleted {
        done,
        toast: if done > 0 {
            lists::toast(
                true,
                "taxes_tax_rate_successful_deleted",
                &[&done.to_string()],
            )
        } else {
            lists::toast(false, "taxes_tax_rate_cannot_be_deleted", &[])
        },
    })
}
