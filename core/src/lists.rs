//! What the list/form screens share: permission checks, search/sort/page over one SQL source,
//! toasts, field errors, money and date text.
use crate::db::{self, err};
use crate::*;
use rusqlite::types::Value;
use rusqlite::{params_from_iter, Connection, Row};

/// The page sizes every list offers.
pub const PAGE_SIZES: [i64; 4] = [10, 25, 50, 100];

/// One list's SQL: `select` and `from` (with its always-on WHERE), the searched expressions,
/// the sortable keys with their SQL and the default order.
pub struct Spec<'a> {
    pub select: &'a str,
    pub from: &'a str,
    pub search: &'a [&'a str],
    pub sorts: &'a [(&'a str, &'a str)],
    pub default: &'a str,
}

/// A list query as every screen sends it.
pub struct Query<'a> {
    pub search: &'a str,
    pub sort: &'a str,
    pub order: &'a str,
    pub limit: i64,
    pub offset: i64,
}

/// Borrows a *Query record as a [Query].
#[macro_export]
macro_rules! query {
    ($q:expr) => {
        $crate::lists::Query {
            search: &$q.search,
            sort: &$q.sort,
            order: &$q.order,
            limit: $q.limit,
            offset: $q.offset,
        }
    };
}

/// One page of rows with the paging state every *List record carries.
pub struct Paged<T> {
    pub rows: Vec<T>,
    pub total: i64,
    pub sort: String,
    pub order: String,
    pub sorted: bool,
    pub search: String,
    pub limit: i64,
    pub offset: i64,
    pub page: i64,
    pub pages: i64,
    pub page_links: Vec<i64>,
    pub page_sizes: Vec<i64>,
    pub narrowed: bool,
}

/// Builds a *List record from a [Paged]; a list with more fields names them after it:
/// `paged!(CashupsList, p, filters: f, ...)`.
#[macro_export]
macro_rules! paged {
    ($t:ident, $p:expr $(, $f:ident: $v:expr)* $(,)?) => {{
        let p = $p;
        $t {
            rows: p.rows,
            total: p.total,
            sort: p.sort,
            order: p.order,
            sorted: p.sorted,
            search: p.search,
            limit: p.limit,
            offset: p.offset,
            page: p.page,
            pages: p.pages,
            page_links: p.page_links,
            page_sizes: p.page_sizes,
            narrowed: p.narrowed,
            $($f: $v,)*
        }
    }};
}

/// NoPermission unless the signed-in person holds `module`.
pub fn need(s: &Shop, module: &str) -> R<()> {
    if s.may(module)? {
        return Ok(());
    }
    Err(PosException::NoPermission {
        module: module.into(),
        can_grant_self: s.may("employees")?,
    })
}

/// The shop's rows per page (config lines_per_page, else 25).
pub fn page_size(s: &Shop) -> R<i64> {
    let v = s.db(|c| db::get(c, "config", "lines_per_page"))?;
    Ok(v.and_then(|v| v.parse().ok())
        .filter(|n: &i64| *n > 0)
        .unwrap_or(25))
}

pub fn columns(cols: &[(&str, &str, bool)]) -> Vec<ListColumn> {
    cols.iter()
        .map(|(k, l, s)| ListColumn {
            key: k.to_string(),
            label_key: l.to_string(),
            sortable: *s,
        })
        .collect()
}

/// Page numbers to link to around `page`; 0 marks a gap.
pub fn page_links(page: i64, pages: i64) -> Vec<i64> {
    if pages <= 7 {
        return (1..=pages).collect();
    }
    let (lo, hi) = ((page - 2).max(2), (page + 2).min(pages - 1));
    let mut v = vec![1];
    if lo > 2 {
        v.push(0);
    }
    v.extend(lo..=hi);
    if hi < pages - 1 {
        v.push(0);
    }
    v.push(pages);
    v
}

/// Runs `spec` for `q`: every search word must occur in one of the searched expressions; an
/// unknown sort key falls back to the default order; the offset snaps to a page start within
/// the rows found. `args` bind the `?`s in `spec.from`.
pub fn fetch<T>(
    c: &Connection,
    spec: &Spec,
    q: Query,
    page_size: i64,
    args: Vec<Value>,
    mut row: impl FnMut(&Row) -> rusqlite::Result<T>,
) -> R<Paged<T>> {
    let search = q.search.trim().to_string();
    let mut sql = spec.from.to_string();
    let mut args = args;
    for word in search.split_whitespace() {
        let like: Vec<String> = spec
            .search
            .iter()
            .map(|e| format!("{e} LIKE ? ESCAPE '\\'"))
            .collect();
        sql += &format!(" AND ({})", like.join(" OR "));
        let w = word
            .replace('\\', "\\\\")
            .replace('%', "\\%")
            .replace('_', "\\_");
        args.extend(spec.search.iter().map(|_| Value::Text(format!("%{w}%"))));
    }
    let total: i64 = c
        .query_row(
            &format!("SELECT COUNT(*) {sql}"),
            params_from_iter(&args),
            |r| r.get(0),
        )
        .map_err(err)?;
    let limit = if q.limit > 0 {
        q.limit.min(1000)
    } else {
        page_size
    };
    let pages = (total + limit - 1) / limit;
    let offset = (q.offset.max(0) / limit).min((pages - 1).max(0)) * limit;
    let sorted = spec.sorts.iter().find(|(k, _)| *k == q.sort);
    let desc = q.order.eq_ignore_ascii_case("desc");
    let order = match sorted {
        Some((_, e)) => format!("{e} {}", if desc { "DESC" } else { "ASC" }),
        None => spec.default.to_string(),
    };
    let mut st = c
        .prepare(&format!(
            "SELECT {} {sql} ORDER BY {order} LIMIT {limit} OFFSET {offset}",
            spec.select
        ))
        .map_err(err)?;
    let rows = st
        .query_map(params_from_iter(&args), |r| row(r))
        .map_err(err)?
        .collect::<Result<Vec<_>, _>>()
        .map_err(err)?;
    let page = offset / limit + 1;
    Ok(Paged {
        rows,
        total,
        sort: sorted.map(|s| s.0.to_string()).unwrap_or_default(),
        order: if sorted.is_none() {
            String::new()
        } else if desc {
            "desc".into()
        } else {
            "asc".into()
        },
        sorted: sorted.is_some(),
        narrowed: !search.is_empty(),
        search,
        limit,
        offset,
        page,
        pages,
        page_links: page_links(page, pages),
        page_sizes: PAGE_SIZES.to_vec(),
    })
}

/// Marks the rows of `table` whose `key` is in `ids` deleted; returns how many changed.
pub fn soft_delete(c: &Connection, table: &str, key: &str, ids: &[i64]) -> R<i64> {
    let mut n = 0;
    for id in ids {
        n += c
            .execute(
                &format!("UPDATE {table} SET deleted = 1 WHERE {key} = ?1 AND deleted = 0"),
                [id],
            )
            .map_err(err)? as i64;
    }
    Ok(n)
}

pub fn toast(success: bool, key: &str, args: &[&str]) -> Toast {
    Toast {
        success,
        parts: vec![WordPart {
            key: key.into(),
            args: args.iter().map(|a| a.to_string()).collect(),
            text: String::new(),
        }],
    }
}

/// A field problem for the FieldError forms (args that are keys get looked up by the UI).
pub fn field_error(field: &str, key: &str, args: &[&str], words: &str) -> FieldError {
    FieldError {
        field: field.into(),
        key: key.into(),
        args: args.iter().map(|a| a.to_string()).collect(),
        words: words.into(),
    }
}

/// A field problem for the FormError forms; `keys` are word keys the UI looks up.
pub fn form_error(field: &str, key: &str, keys: &[&str]) -> FormError {
    FormError {
        field: field.into(),
        key: key.into(),
        args: keys
            .iter()
            .map(|k| WordPart {
                key: k.to_string(),
                args: vec![],
                text: String::new(),
            })
            .collect(),
    }
}

/// The shop's money style, from its settings.
pub fn money_style(s: &Shop) -> R<MoneyStyle> {
    let i = shop::info(s)?;
    Ok(MoneyStyle {
        symbol: i.currency_symbol,
        decimals: i.currency_decimals.clamp(0, 6) as u8,
        thousands: i.thousands_separator,
    })
}

/// "2026-03-05 14:07:09" in the shop's PHP-style date format (d, j, m, n, Y, y, M).
pub fn date_text(format: &str, stamp: &str) -> String {
    let part = |a: usize, b: usize| stamp.get(a..b).unwrap_or("");
    let (y, m, d) = (part(0, 4), part(5, 7), part(8, 10));
    if d.is_empty() {
        return stamp.into();
    }
    const MON: [&str; 12] = [
        "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec",
    ];
    let trim = |s: &str| s.trim_start_matches('0').to_string();
    format
        .chars()
        .map(|ch| match ch {
            'd' => d.into(),
            'j' => trim(d),
            'm' => m.into(),
            'n' => trim(m),
            'Y' => y.into(),
            'y' => y.get(2..).unwrap_or("").into(),
            'M' => m
                .parse::<usize>()
                .ok()
                .and_then(|i| MON.get(i.wrapping_sub(1)))
                .unwrap_or(&"")
                .to_string(),
            c => c.to_string(),
        })
        .collect()
}

/// A typed text, trimmed; None stays empty.
pub fn text(v: &Option<String>) -> String {
    v.as_deref().unwrap_or("").trim().to_string()
}

/// Empty text as None, for a form's fields.
pub fn opt(v: String) -> Option<String> {
    if v.is_empty() {
        None
    } else {
        Some(v)
    }
}

/// A plausible e-mail address: one @ with text before it and a dotted domain after it.
pub fn email_ok(e: &str) -> bool {
    match e.split_once('@') {
        Some((a, d)) => {
            !a.is_empty()
                && !d.contains('@')
                && d.contains('.')
                && !d.starts_with('.')
                && !d.ends_with('.')
                && !e.contains(char::is_whitespace)
        }
        None => false,
    }
}

/// The display name of a person, "" when unknown.
pub fn person_name(c: &Connection, id: i64) -> R<String> {
    use rusqlite::OptionalExtension;
    Ok(c.query_row(
        "SELECT trim(first_name || ' ' || last_name) FROM people WHERE person_id = ?1",
        [id],
        |r| r.get(0),
    )
    .optional()
    .map_err(err)?
    .unwrap_or_default())
}

/// Runs `f` in one transaction.
pub fn tx<T>(c: &Connection, f: impl FnOnce() -> R<T>) -> R<T> {
    c.execute_batch("BEGIN").map_err(err)?;
    let r = f();
    c.execute_batch(if r.is_ok() { "COMMIT" } else { "ROLLBACK" })
        .map_err(err)?;
    r
}

/// Whether `sql` finds a row.
pub fn exists(c: &Connection, sql: &str, p: impl rusqlite::Params) -> R<bool> {
    use rusqlite::OptionalExtension;
    c.query_row(sql, p, |_| Ok(()))
        .optional()
        .map(|o| o.is_some())
        .map_err(err)
}

/// Writes a person's name, e-mail and phone; a new person (id None) gets a row in `table` too.
pub fn save_person(
    c: &Connection,
    table: &str,
    id: Option<i64>,
    first: &str,
    last: &str,
    email: &str,
    phone: &str,
) -> R<i64> {
    use rusqlite::params;
    if let Some(id) = id {
        c.execute(
            "UPDATE people SET first_name = ?1, last_name = ?2, email = ?3, phone = ?4 WHERE person_id = ?5",
            params![first, last, email, phone, id],
        )
        .map_err(err)?;
        return Ok(id);
    }
    c.execute(
        "INSERT INTO people (first_name, last_name, email, phone) VALUES (?1, ?2, ?3, ?4)",
        params![first, last, email, phone],
    )
    .map_err(err)?;
    let id = c.last_insert_rowid();
    c.execute(
        &format!("INSERT INTO {table} (person_id) VALUES (?1)"),
        [id],
    )
    .map_err(err)?;
    Ok(id)
}

/// The toast after deleting `done` rows of `module`.
pub fn deleted(module: &str, done: i64) -> Toast {
    if done > 0 {
        toast(
            true,
            &format!("{module}_successful_deleted"),
            &[&done.to_string()],
        )
    } else {
        toast(false, &format!("{module}_cannot_be_deleted"), &[])
    }
}

/// The date ranges the list screens offer (label key, SQLite modifiers for first and last day).
const RANGES: &[(&str, &str, &str)] = &[
    ("datepicker_today", "+0 days", "+0 days"),
    ("datepicker_yesterday", "-1 day", "-1 day"),
    ("datepicker_last_7", "-6 days", "+0 days"),
    ("datepicker_this_month", "start of month", "+0 days"),
    (
        "datepicker_last_month",
        "start of month','-1 month",
        "start of month','-1 day",
    ),
    ("datepicker_this_year", "start of year", "+0 days"),
    ("datepicker_all_time", "-100 years", "+0 days"),
];

/// The screens' date ranges, counted from the day of `now`.
pub fn date_ranges(s: &Shop, now: &str) -> R<Vec<DateRange>> {
    let day = now.get(..10).unwrap_or(now);
    s.db(|c| {
        RANGES
            .iter()
            .map(|(k, a, b)| {
                let d = |m: &str| -> R<String> {
                    c.query_row(
                        &format!("SELECT coalesce(date(?1, '{m}'), ?1)"),
                        [day],
                        |r| r.get(0),
                    )
                    .map_err(err)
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

/// (id, name) rows as choices.
pub fn choices(c: &Connection, sql: &str) -> R<Vec<Choice>> {
    let mut st = c.prepare(sql).map_err(err)?;
    let v = st
        .query_map([], |r| {
            Ok(Choice {
                value: r.get::<_, i64>(0)?.to_string(),
                name: r.get(1)?,
            })
        })
        .map_err(err)?
        .collect::<Result<Vec<_>, _>>()
        .map_err(err);
    v
}
