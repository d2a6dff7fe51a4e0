//! The expenses screens: list with date range, branch, status and payment filters and totals;
//! form, save, delete, restore, supplier suggestions.
use crate::db::err;
use crate::lists::{self, form_error, Spec};
use crate::*;
use rusqlite::types::Value;
use rusqlite::{params, Connection, OptionalExtension};

const M: &str = "expenses";

/// The payment types an expense is paid with, shown as typed.
pub const PAYMENT_TYPES: &[&str] = &["Cash", "Check", "Debit Card", "Credit Card", "Due"];

/// List filters: key, label key, the payment type they keep.
const FILTERS: &[(&str, &str, &str)] = &[
    ("only_cash", "expenses_cash_filter", "Cash"),
    ("only_check", "expenses_check_filter", "Check"),
    ("only_debit", "expenses_debit_filter", "Debit Card"),
    ("only_credit", "expenses_credit_filter", "Credit Card"),
    ("only_due", "expenses_due_filter", "Due"),
];

/// Date ranges: label key and SQLite date modifiers for the first and last day, from today.
const RANGES: &[(&str, &str, &str)] = &[
    ("datepicker_today", "", ""),
    ("datepicker_yesterday", "-1 day", "-1 day"),
    ("datepicker_last_7", "-6 days", ""),
    ("datepicker_this_month", "start of month", ""),
    (
        "datepicker_last_month",
        "start of month','-1 month",
        "start of month','-1 day",
    ),
    ("datepicker_this_year", "start of year", ""),
    ("datepicker_all_time", "-100 years", ""),
];

fn today(now: &str) -> String {
    now.get(..10).unwrap_or(now).to_string()
}

fn date_ranges(s: &Shop, now: &str) -> R<Vec<DateRange>> {
    let day = today(now);
    s.db(|c| {
        RANGES
            .iter()
            .map(|(k, a, b)| {
                let d = |m: &str| -> R<String> {
                    c.query_row(&format!("SELECT date(?1, '{m}')"), [&day], |r| {
                        r.get::<_, Option<String>>(0)
                    })
                    .map_err(err)
                    .map(|v| v.unwrap_or_else(|| day.clone()))
                };
                Ok(DateRange {
                    label_key: k.to_string(),
                    from: d(a)?,
                    to: d(b)?,
                })
            })
            .collect()
    })
}

pub fn screen(s: &ExpensesSession, now: String) -> R<ExpensesScreen> {
    lists::need(&s.shop, M)?;
    Ok(ExpensesScreen {
        columns: lists::columns(&[
            ("expense_id", "common_id", true),
            ("date", "expenses_date", true),
            ("supplier_name", "expenses_supplier_name", true),
            ("supplier_tax_code", "expenses_supplier_tax_code", true),
            ("amount", "expenses_amount", true),
            ("tax_amount", "expenses_tax_amount", true),
            ("payment_type", "expenses_payment", true),
            ("category_name", "expenses_categories_name", true),
            ("location_name", "rpos_expenses_branch", true),
            ("description", "expenses_description", true),
            ("created_by", "expenses_employee", true),
        ]),
        page_size: lists::page_size(&s.shop)?,
        filters: FILTERS
            .iter()
            .map(|(k, l, _)| ListFilter {
                key: k.to_string(),
                label_key: l.to_string(),
            })
            .collect(),
        date_ranges: date_ranges(&s.shop, &now)?,
        branches: s
            .shop
            .db(employees::branches)?
            .into_iter()
            .map(|(id, name)| Choice {
                value: id.to_string(),
                name,
            })
            .collect(),
        today: today(&now),
        currency_symbol: shop::info(&s.shop)?.currency_symbol,
        can_suggest: s.shop.may("suppliers")?,
        can_categories: s.shop.may("expenses_categories")?,
    })
}

const FROM: &str = "FROM expenses e
    LEFT JOIN expense_categories ec ON ec.expense_category_id = e.expense_category_id
    LEFT JOIN suppliers su ON su.person_id = e.supplier_id
    LEFT JOIN people sp ON sp.person_id = e.supplier_id
    LEFT JOIN people emp ON emp.person_id = e.employee_id
    LEFT JOIN branches b ON b.location_id = e.location_id
    WHERE substr(e.date, 1, 10) BETWEEN ? AND ?";
const SUPPLIER: &str =
    "COALESCE(NULLIF(su.company_name, ''), trim(sp.first_name || ' ' || sp.last_name), '')";
const SEARCH: &[&str] = &[
    "e.description",
    "ec.category_name",
    "e.payment_type",
    "su.company_name",
    "sp.first_name || ' ' || sp.last_name",
    "e.supplier_tax_code",
];

pub fn list(s: &ExpensesSession, query: ExpensesQuery, now: String) -> R<ExpensesList> {
    lists::need(&s.shop, M)?;
    let day = today(&now);
    let start = if query.start_date.is_empty() {
        day.clone()
    } else {
        query.start_date.clone()
    };
    let end = if query.end_date.is_empty() {
        day
    } else {
        query.end_date.clone()
    };
    let status = match query.status.as_str() {
        "archived" | "all" => query.status.clone(),
        _ => "active".to_string(),
    };
    let mut from = FROM.to_string();
    let mut args = vec![Value::Text(start.clone()), Value::Text(end.clone())];
    from += match status.as_str() {
        "archived" => " AND e.deleted = 1",
        "all" => "",
        _ => " AND e.deleted = 0",
    };
    let location = match query.location.as_str() {
        "shop" => {
            from += " AND e.location_id IS NULL";
            "shop".to_string()
        }
        l => match l.parse::<i64>() {
            Ok(id) => {
                from += " AND e.location_id = ?";
                args.push(Value::Integer(id));
                l.to_string()
            }
            Err(_) => String::new(),
        },
    };
    let chosen: Vec<_> = FILTERS
        .iter()
        .filter(|f| query.filters.iter().any(|k| k == f.0))
        .collect();
    if !chosen.is_empty() {
        from += &format!(
            " AND e.payment_type IN ({})",
            vec!["?"; chosen.len()].join(", ")
        );
        args.extend(chosen.iter().map(|f| Value::Text(f.2.into())));
    }
    let supplier_sort = format!("{SUPPLIER} COLLATE NOCASE");
    let sorts = [
        ("expense_id", "e.expense_id"),
        ("date", "e.date"),
        ("supplier_name", supplier_sort.as_str()),
        ("supplier_tax_code", "e.supplier_tax_code"),
        ("amount", "e.amount"),
        ("tax_amount", "e.tax_amount"),
        ("payment_type", "e.payment_type"),
        ("category_name", "ec.category_name COLLATE NOCASE"),
        ("location_name", "b.name COLLATE NOCASE"),
        ("description", "e.description COLLATE NOCASE"),
        ("created_by", "emp.last_name COLLATE NOCASE"),
    ];
    let select = format!(
        "e.expense_id, e.date, {SUPPLIER}, e.supplier_tax_code, e.amount, e.tax_amount,
         e.payment_type, COALESCE(ec.category_name, ''), b.name, e.description,
         COALESCE(trim(emp.first_name || ' ' || emp.last_name), ''), e.location_id"
    );
    let spec = Spec {
        select: &select,
        from: &from,
        search: SEARCH,
        sorts: &sorts,
        default: "e.date DESC, e.expense_id DESC",
    };
    let sums = format!(
        "SUM(e.amount), SUM(e.tax_amount){}",
        PAYMENT_TYPES
            .iter()
            .map(|p| format!(", SUM(CASE WHEN e.payment_type = '{p}' THEN e.amount END)"))
            .collect::<String>()
    );
    let totals = Spec {
        select: &sums,
        ..spec
    };
    let style = lists::money_style(&s.shop)?;
    let fmt = shop::info(&s.shop)?.date_format;
    let m = |v: i64| money::format_money(v, style.clone()).unwrap_or_default();
    let size = lists::page_size(&s.shop)?;
    let (p, t) = s.shop.db(|c| {
        let p = lists::fetch(c, &spec, query!(query), size, args.clone(), |r| {
            let date: String = r.get(1)?;
            let branch: Option<String> = r.get(8)?;
            let shop_level = r.get::<_, Option<i64>>(11)?.is_none();
            Ok(ExpenseListRow {
                expense_id: r.get(0)?,
                date_text: format!(
                    "{} {}",
                    lists::date_text(&fmt, &date),
                    date.get(11..).unwrap_or("")
                )
                .trim()
                .to_string(),
                supplier_name: r.get(2)?,
                supplier_tax_code: r.get(3)?,
                amount_text: m(r.get(4)?),
                tax_text: m(r.get(5)?),
                payment_type: r.get(6)?,
                category_name: r.get(7)?,
                branch: WordPart {
                    key: if shop_level {
                        "rpos_expenses_branch_shop".into()
                    } else {
                        String::new()
                    },
                    args: vec![],
                    text: branch.unwrap_or_default(),
                },
                description: r.get(9)?,
                employee_name: r.get(10)?,
            })
        })?;
        let q = lists::Query {
            search: &query.search,
            sort: "",
            order: "",
            limit: 1,
            offset: 0,
        };
        let t = lists::fetch(c, &totals, q, 1, args, |r| {
            (0..PAYMENT_TYPES.len() + 2)
                .map(|i| r.get::<_, Option<i64>>(i))
                .collect::<Result<Vec<_>, _>>()
        })?;
        Ok((p, t.rows.into_iter().next().unwrap_or_default()))
    })?;
    let total = |i: usize| t.get(i).copied().flatten().unwrap_or(0);
    Ok(paged!(
        ExpensesList,
        p,
        start_date: start,
        end_date: end,
        filtered: !chosen.is_empty() || !location.is_empty() || status != "active",
        filters: chosen.iter().map(|f| f.0.to_string()).collect(),
        location: location,
        status: status,
        total_amount_text: m(total(0)),
        total_tax_text: m(total(1)),
        payments: PAYMENT_TYPES
            .iter()
            .enumerate()
            .filter(|(i, _)| t.get(i + 2).copied().flatten().is_some())
            .map(|(i, p)| PaymentTotal {
                payment_type: p.to_string(),
                amount_text: m(total(i + 2)),
            })
            .collect(),
    ))
}

/// The form's date-and-time format: the shop's date format then its time format.
fn stamp_format(s: &Shop) -> R<String> {
    let i = shop::info(s)?;
    Ok(format!("{} {}", i.date_format, i.time_format))
}

/// "2026-03-05 14:07:09" written in a PHP-style date format.
fn write_stamp(format: &str, stamp: &str) -> String {
    let n = |a: usize, b: usize| stamp.get(a..b).unwrap_or("00").to_string();
    let (h, i, sec) = (n(11, 13), n(14, 16), n(17, 19));
    let hour: i64 = h.parse().unwrap_or(0);
    let h12 = (hour + 11) % 12 + 1;
    format
        .chars()
        .map(|ch| match ch {
            'H' => h.clone(),
            'G' => hour.to_string(),
            'h' => format!("{h12:02}"),
            'g' => h12.to_string(),
            'i' => i.clone(),
            's' => sec.clone(),
            'A' => (if hour < 12 { "AM" } else { "PM" }).into(),
            'a' => (if hour < 12 { "am" } else { "pm" }).into(),
            c => lists::date_text(&c.to_string(), stamp),
        })
        .collect()
}

/// Reads a date typed in a PHP-style format back as "YYYY-MM-DD HH:MM:SS".
pub fn read_stamp(format: &str, text: &str) -> Option<String> {
    const MON: [&str; 12] = [
        "jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec",
    ];
    let (mut y, mut mo, mut d, mut h, mut mi, mut s, mut pm) = (0, 0, 0, 0, 0, 0, None);
    let mut t = text.trim();
    for ch in format.chars() {
        let num = |t: &mut &str| -> Option<i64> {
            let len = t.chars().take_while(|c| c.is_ascii_digit()).count();
            let v = t.get(..len)?.parse().ok();
            *t = &t[len..];
            v
        };
        match ch {
            'Y' => y = num(&mut t)?,
            'y' => y = 2000 + num(&mut t)?,
            'm' | 'n' => mo = num(&mut t)?,
            'd' | 'j' => d = num(&mut t)?,
            'H' | 'G' | 'h' | 'g' => h = num(&mut t)?,
            'i' => mi = num(&mut t)?,
            's' => s = num(&mut t)?,
            'M' => {
                let w = t.get(..3)?.to_ascii_lowercase();
                mo = MON.iter().position(|m| *m == w)? as i64 + 1;
                t = &t[3..];
            }
            'A' | 'a' => {
                let w = t.get(..2)?.to_ascii_lowercase();
                pm = Some(w == "pm");
                t = &t[2..];
            }
            c => t = t.strip_prefix(c).unwrap_or(t).trim_start(),
        }
    }
    if let Some(pm) = pm {
        h = h % 12 + if pm { 12 } else { 0 };
    }
    let days = [31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31];
    let ok = t.trim().is_empty()
        && (1..=12).contains(&mo)
        && d >= 1
        && d <= days[mo as usize - 1]
        && (mo != 2 || d < 29 || (y % 4 == 0 && (y % 100 != 0 || y % 400 == 0)))
        && (1900..=9999).contains(&y)
        && h < 24
        && mi < 60
        && s < 60;
    ok.then(|| format!("{y:04}-{mo:02}-{d:02} {h:02}:{mi:02}:{s:02}"))
}

fn form_of(
    s: &ExpensesSession,
    expense_id: Option<i64>,
    fields: ExpenseFields,
    errors: Vec<FormError>,
    iso: &str,
) -> R<ExpenseForm> {
    let info = shop::info(&s.shop)?;
    let mut branches = vec![WordedChoice {
        value: String::new(),
        words: WordPart {
            key: "rpos_expenses_branch_shop".into(),
            args: vec![],
            text: String::new(),
        },
    }];
    branches.extend(branches_of(&s.shop)?);
    let (categories, employees) = s.shop.db(|c| {
        Ok((
            taxes::picks(
                c,
                "SELECT expense_category_id, category_name FROM expense_categories
                 WHERE deleted = 0 ORDER BY category_name COLLATE NOCASE",
            )?,
            taxes::picks(
                c,
                "SELECT person_id, trim(first_name || ' ' || last_name) FROM people
                 WHERE role NOT IN ('', 'support') AND deleted = 0 ORDER BY last_name, first_name",
            )?,
        ))
    })?;
    Ok(ExpenseForm {
        expense_id,
        fields,
        errors,
        payment_types: PAYMENT_TYPES.iter().map(|p| p.to_string()).collect(),
        categories,
        can_categories: s.shop.may("expenses_categories")?,
        employees,
        branches,
        wallets: vec![],
        can_suggest: s.shop.may("suppliers")?,
        currency_symbol: info.currency_symbol,
        currency_after: false,
        date_format: stamp_format(&s.shop)?,
        date_iso: iso.replacen(' ', "T", 1),
    })
}

fn branches_of(s: &Shop) -> R<Vec<WordedChoice>> {
    Ok(s.db(employees::branches)?
        .into_iter()
        .map(|(id, name)| WordedChoice {
            value: id.to_string(),
            words: WordPart {
                key: String::new(),
                args: vec![],
                text: name,
            },
        })
        .collect())
}

pub fn form(s: &ExpensesSession, expense_id: Option<i64>, now: String) -> R<ExpenseForm> {
    lists::need(&s.shop, M)?;
    let fmt = stamp_format(&s.shop)?;
    let dec = shop::info(&s.shop)?.currency_decimals.clamp(0, 6) as u8;
    let (fields, iso) = match expense_id {
        Some(id) => s.shop.db(|c| {
            c.query_row(
                &format!(
                    "SELECT e.date, e.supplier_id, {SUPPLIER}, e.supplier_tax_code, e.amount,
                     e.tax_amount, e.payment_type, e.expense_category_id, e.employee_id,
                     e.description, e.location_id FROM expenses e
                     LEFT JOIN suppliers su ON su.person_id = e.supplier_id
                     LEFT JOIN people sp ON sp.person_id = e.supplier_id
                     WHERE e.expense_id = ?1"
                ),
                [id],
                |r| {
                    let date: String = r.get(0)?;
                    let id_text = |v: Option<i64>| v.map(|v| v.to_string()).unwrap_or_default();
                    Ok((
                        ExpenseFields {
                            date: write_stamp(&fmt, &date),
                            supplier_id: id_text(r.get(1)?),
                            supplier_name: r.get(2)?,
                            supplier_tax_code: r.get(3)?,
                            amount: money::to_decimal(r.get(4)?, dec).unwrap_or_default(),
                            tax_amount: money::to_decimal(r.get(5)?, dec).unwrap_or_default(),
                            payment_type: r.get(6)?,
                            expense_category_id: id_text(r.get(7)?),
                            employee_id: id_text(r.get(8)?),
                            description: r.get(9)?,
                            location_id: Some(id_text(r.get(10)?)),
                            wallet_id: None,
                        },
                        date,
                    ))
                },
            )
            .optional()
            .map_err(err)?
            .ok_or(PosException::Invalid {
                detail: format!("no expense {id}"),
            })
        })?,
        None => (
            ExpenseFields {
                date: write_stamp(&fmt, &now),
                supplier_id: String::new(),
                supplier_name: String::new(),
                supplier_tax_code: String::new(),
                amount: String::new(),
                tax_amount: String::new(),
                payment_type: PAYMENT_TYPES[0].into(),
                expense_category_id: String::new(),
                employee_id: s.shop.person_id.to_string(),
                description: String::new(),
                location_id: Some(
                    shop::sale_location(&s.shop)
                        .map(|l| l.to_string())
                        .unwrap_or_default(),
                ),
                wallet_id: None,
            },
            now.clone(),
        ),
    };
    form_of(s, expense_id, fields, vec![], &iso)
}

/// One row id typed in a form, when it names a row `sql` finds.
fn known(c: &Connection, sql: &str, id: &str) -> R<Option<i64>> {
    let Ok(id) = id.trim().parse::<i64>() else {
        return Ok(None);
    };
    c.query_row(sql, [id], |_| Ok(id)).optional().map_err(err)
}

/// The date, amount, payment type, category and employee are required; the tax is at most the
/// amount; the supplier and branch, when given, must exist.
pub fn save(
    s: &ExpensesSession,
    expense_id: Option<i64>,
    fields: ExpenseFields,
    now: String,
) -> R<ExpenseSaved> {
    lists::need(&s.shop, M)?;
    let dec = shop::info(&s.shop)?.currency_decimals.clamp(0, 6) as u8;
    let fmt = stamp_format(&s.shop)?;
    let mut e = vec![];
    let date = read_stamp(&fmt, &fields.date);
    if fields.date.trim().is_empty() {
        e.push(form_error(
            "date",
            "common_field_required",
            &["expenses_date"],
        ));
    } else if date.is_none() {
        e.push(form_error("date", "expenses_date_invalid", &[]));
    }
    let money = |t: &str| money::parse_amount(t.trim().to_string(), dec).ok();
    let typed = money(&fields.amount);
    let amount = typed.filter(|a| *a > 0);
    if fields.amount.trim().is_empty() {
        e.push(form_error(
            "amount",
            "common_field_required",
            &["expenses_amount"],
        ));
    } else if typed.is_none() {
        e.push(form_error("amount", "expenses_amount_number", &[]));
    } else if amount.is_none() {
        // Worded as the drawer words the same rule.
        e.push(form_error("amount", "rpos_cashups_drawer_amount_positive", &[]));
    }
    let tax = if fields.tax_amount.trim().is_empty() {
        Some(0)
    } else {
        money(&fields.tax_amount).filter(|t| *t >= 0 && *t <= amount.unwrap_or(i64::MAX))
    };
    if tax.is_none() {
        e.push(form_error("tax_amount", "expenses_tax_amount_number", &[]));
    }
    if !PAYMENT_TYPES.contains(&fields.payment_type.as_str()) {
        e.push(form_error(
            "payment_type",
            "common_field_required",
            &["expenses_payment"],
        ));
    }
    let loc = fields.location_id.clone().unwrap_or_default();
    let (category, employee, supplier, location) = s.shop.db(|c| {
        if let Some(id) = expense_id {
            known(
                c,
                "SELECT 1 FROM expenses WHERE expense_id = ?1",
                &id.to_string(),
            )?
            .ok_or(PosException::Invalid {
                detail: format!("no expense {id}"),
            })?;
        }
        Ok((
            known(
                c,
                "SELECT 1 FROM expense_categories WHERE expense_category_id = ?1 AND deleted = 0",
                &fields.expense_category_id,
            )?,
            known(
                c,
                "SELECT 1 FROM people WHERE person_id = ?1 AND role <> '' AND deleted = 0",
                &fields.employee_id,
            )?,
            known(
                c,
                "SELECT 1 FROM suppliers s JOIN people p ON p.person_id = s.person_id
                 WHERE s.person_id = ?1 AND p.deleted = 0",
                &fields.supplier_id,
            )?,
            known(
                c,
                "SELECT 1 FROM branches WHERE location_id = ?1 AND deleted = 0",
                &loc,
            )?,
        ))
    })?;
    if category.is_none() {
        e.push(form_error(
            "category",
            "common_field_required",
            &["expenses_categories_name"],
        ));
    }
    if employee.is_none() {
        e.push(form_error(
            "employee_id",
            "common_field_required",
            &["expenses_employee"],
        ));
    }
    if supplier.is_none() && !fields.supplier_id.trim().is_empty() {
        e.push(form_error(
            "supplier_name",
            "expenses_supplier_invalid",
            &[],
        ));
    }
    if location.is_none() && !loc.trim().is_empty() {
        e.push(form_error(
            "location_id",
            "common_field_required",
            &["rpos_expenses_branch"],
        ));
    }
    if !e.is_empty() {
        let iso = date.unwrap_or(now);
        return Ok(ExpenseSaved::Refused {
            form: form_of(s, expense_id, fields, e, &iso)?,
            toast: None,
        });
    }
    let (date, amount, tax) = (
        date.unwrap_or_default(),
        amount.unwrap_or(0),
        tax.unwrap_or(0),
    );
    let values = params![
        date,
        amount,
        tax,
        fields.payment_type,
        category,
        employee,
        fields.description.trim(),
        supplier,
        fields.supplier_tax_code.trim(),
        location,
        expense_id,
    ];
    let id = s.shop.db(|c| {
        match expense_id {
            Some(_) => c.execute(
                "UPDATE expenses SET date = ?1, amount = ?2, tax_amount = ?3, payment_type = ?4,
                 expense_category_id = ?5, employee_id = ?6, description = ?7, supplier_id = ?8,
                 supplier_tax_code = ?9, location_id = ?10 WHERE expense_id = ?11",
                values,
            ),
            None => c.execute(
                "INSERT INTO expenses (date, amount, tax_amount, payment_type, expense_category_id,
                 employee_id, description, supplier_id, supplier_tax_code, location_id)
                 VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10)",
                &values[..10],
            ),
        }
        .map_err(err)?;
        Ok(expense_id.unwrap_or_else(|| c.last_insert_rowid()))
    })?;
    let style = lists::money_style(&s.shop)?;
    let amount = money::format_money(amount, style)?;
    Ok(ExpenseSaved::Saved {
        expense_id: id,
        toast: lists::toast(
            true,
            if expense_id.is_some() {
                "expenses_successful_updating"
            } else {
                "expenses_successful_adding"
            },
            &[&amount],
        ),
    })
}

fn mark(
    s: &ExpensesSession,
    ids: &[i64],
    deleted: bool,
    ok: &str,
    fail: &str,
) -> R<ExpensesDeleted> {
    lists::need(&s.shop, M)?;
    let done = s.shop.db(|c| {
        let mut n = 0;
        for id in ids {
            n += c
                .execute(
                    "UPDATE expenses SET deleted = ?1 WHERE expense_id = ?2 AND deleted <> ?1",
                    params![deleted, id],
                )
                .map_err(err)? as i64;
        }
        Ok(n)
    })?;
    Ok(ExpensesDeleted {
        done,
        toast: if done > 0 {
            lists::toast(true, ok, &[&done.to_string()])
        } else {
            lists::toast(false, fail, &[])
        },
    })
}

pub fn delete(s: &ExpensesSession, expense_ids: Vec<i64>, _now: String) -> R<ExpensesDeleted> {
    mark(
        s,
        &expense_ids,
        true,
        "expenses_successful_deleted",
        "expenses_cannot_be_deleted",
    )
}

pub fn restore(s: &ExpensesSession, expense_ids: Vec<i64>, _now: String) -> R<ExpensesDeleted> {
    mark(
        s,
        &expense_ids,
        false,
        "expenses_successful_restored",
        "expenses_cannot_be_restored",
    )
}

/// Suppliers whose company, name or e-mail holds every typed word; empty when the person may
/// not see suppliers.
pub fn suggest_suppliers(s: &ExpensesSession, term: String) -> R<Vec<SupplierChoice>> {
    lists::need(&s.shop, M)?;
    if !s.shop.may("suppliers")? || term.trim().is_empty() {
        return Ok(vec![]);
    }
    const FIND: Spec = Spec {
        select: "p.person_id, trim(p.first_name || ' ' || p.last_name), s.company_name",
        from: "FROM people p JOIN suppliers s ON s.person_id = p.person_id WHERE p.deleted = 0",
        search: &[
            "s.company_name",
            "p.first_name || ' ' || p.last_name",
            "p.email",
        ],
        sorts: &[],
        default: "s.company_name COLLATE NOCASE",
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
            Ok(SupplierChoice {
                person_id: r.get(0)?,
                label: if company.is_empty() {
                    name
                } else if name.is_empty() {
                    company
                } else {
                    format!("{company} ({name})")
                },
            })
        })
    })?;
    Ok(p.rows)
}
