//! Reports over the completed sales: summary by day (with each day's sales as lines), by item,
//! payment type, customer, employee and tax; receiving by supplier and expenses by category, for a
//! date range and branch; stock on hand and the items low on stock; sorted and paged. Sales,
//! receiving and expenses also have a detail view, one row per record.
use crate::cashups::Fmt;
use crate::db::{self, err};
use crate::lists::{self, PAGE_SIZES};
use crate::readings::{LINE_TOTAL, PAID};
use crate::*;
use rusqlite::types::Value;
use rusqlite::{params, Connection};
use std::cmp::Ordering;

type S = ReportsSession;
const LAYOUT: [&str; 3] = ["start", "end", "filter"];

/// A report: name, title key, columns (key, title key, kind: t text, n count, q quantity,
/// m money) and its SQL (uid first, then one value per column; ?1..?3 = start, end, branch).
struct Report {
    name: &'static str,
    title: &'static str,
    cols: &'static [(&'static str, &'static str, char)],
    sql: &'static str,
}

const WINDOW: &str = "s.status = 0 AND substr(s.sale_time, 1, 10) BETWEEN ?1 AND ?2
    AND (?3 IS NULL OR s.location_id = ?3)";
const RECEIVED: &str =
    "r.mode IN ('receive', 'return') AND substr(r.receiving_time, 1, 10) BETWEEN ?1 AND ?2
    AND (?3 IS NULL OR r.source = ?3)";
const SPENT: &str = "e.deleted = 0 AND substr(e.date, 1, 10) BETWEEN ?1 AND ?2 AND (?3 IS NULL OR e.location_id = ?3)";

const REPORTS: &[Report] = &[
    Report {
        name: "summary_sales",
        title: "reports_sales_summary_report",
        cols: &[
            ("sale_date", "reports_date", 't'),
            ("sales", "reports_sales", 'n'),
            ("quantity", "reports_quantity", 'q'),
            ("total", "reports_total", 'm'),
            ("cost", "reports_cost", 'm'),
            ("profit", "reports_profit", 'm'),
        ],
        sql: "SELECT substr(s.sale_time, 1, 10) AS d, substr(s.sale_time, 1, 10), count(DISTINCT s.sale_id),
                sum(si.quantity), sum(LINE), sum(si.quantity * si.cost_price / 1000),
                sum(LINE) - sum(si.quantity * si.cost_price / 1000)
              FROM sales s JOIN sales_items si ON si.sale_id = s.sale_id WHERE WINDOW GROUP BY d",
    },
    Report {
        name: "summary_items",
        title: "reports_items_summary_report",
        cols: &[
            ("item", "reports_item", 't'),
            ("category", "reports_category", 't'),
            ("quantity", "reports_quantity", 'q'),
            ("total", "reports_total", 'm'),
            ("cost", "reports_cost", 'm'),
            ("profit", "reports_profit", 'm'),
        ],
        sql: "SELECT si.item_id, coalesce(i.name, ''), coalesce(i.category, ''), sum(si.quantity), sum(LINE),
                sum(si.quantity * si.cost_price / 1000), sum(LINE) - sum(si.quantity * si.cost_price / 1000)
              FROM sales s JOIN sales_items si ON si.sale_id = s.sale_id
              LEFT JOIN items i ON i.item_id = si.item_id WHERE WINDOW GROUP BY si.item_id",
    },
    Report {
        name: "summary_payments",
        title: "reports_payments_summary_report",
        cols: &[
            ("payment_type", "reports_payment_type", 't'),
            ("sales", "reports_sales", 'n'),
            ("amount", "reports_total", 'm'),
        ],
        sql: "SELECT t, t, count(DISTINCT sale_id), sum(amount) FROM (
                SELECT s.sale_id, PAID AS amount, CASE WHEN instr(p.payment_type, ':') > 0
                  THEN substr(p.payment_type, 1, instr(p.payment_type, ':') - 1) ELSE p.payment_type END AS t
                FROM sales s JOIN sales_payments p ON p.sale_id = s.sale_id WHERE WINDOW) GROUP BY t",
    },
    Report {
        name: "inventory_low",
        title: "reports_low_inventory_report",
        cols: &[
            ("item", "reports_item", 't'),
            ("item_number", "reports_item_number", 't'),
            ("location", "rpos_reports_branch", 't'),
            ("quantity", "reports_quantity", 'q'),
            ("reorder_level", "reports_reorder_level", 'q'),
        ],
        sql: "SELECT st.item_id || '-' || st.location_id, i.name, coalesce(i.item_number, ''), b.name,
                st.thousandths, i.reorder_level
              FROM stock st JOIN items i ON i.item_id = st.item_id JOIN branches b ON b.location_id = st.location_id
              WHERE i.deleted = 0 AND b.deleted = 0 AND i.stock_type = 0 AND st.thousandths <= i.reorder_level
                AND (?3 IS NULL OR st.location_id = ?3)",
    },
    Report {
        name: "summary_customers",
        title: "reports_customers_summary_report",
        cols: &[
            ("customer", "reports_customer", 't'),
            ("sales", "reports_sales", 'n'),
            ("total", "reports_total", 'm'),
            ("profit", "reports_profit", 'm'),
        ],
        sql: "SELECT coalesce(s.customer_id, 0), coalesce(nullif(cu.company_name, ''), trim(cp.first_name || ' ' || cp.last_name), ''),
                count(DISTINCT s.sale_id), sum(LINE), sum(LINE) - sum(si.quantity * si.cost_price / 1000)
              FROM sales s JOIN sales_items si ON si.sale_id = s.sale_id LEFT JOIN customers cu ON cu.person_id = s.customer_id
              LEFT JOIN people cp ON cp.person_id = s.customer_id WHERE WINDOW GROUP BY s.customer_id",
    },
    Report {
        name: "summary_employees",
        title: "reports_employees_summary_report",
        cols: &[
            ("employee", "reports_employee", 't'),
            ("sales", "reports_sales", 'n'),
            ("total", "reports_total", 'm'),
            ("profit", "reports_profit", 'm'),
        ],
        sql: "SELECT s.employee_id, trim(coalesce(p.first_name || ' ' || p.last_name, '')), count(DISTINCT s.sale_id),
                sum(LINE), sum(LINE) - sum(si.quantity * si.cost_price / 1000)
              FROM sales s JOIN sales_items si ON si.sale_id = s.sale_id LEFT JOIN people p ON p.person_id = s.employee_id
              WHERE WINDOW GROUP BY s.employee_id",
    },
    Report {
        name: "summary_taxes",
        title: "reports_taxes_summary_report",
        cols: &[
            ("tax", "taxes_name", 't'),
            ("percent", "items_tax_percents", 'q'),
            ("taxable", "customers_taxable", 'm'),
            ("tax_amount", "expenses_tax_amount", 'm'),
        ],
        // Each line's tax as the register works it out, in or on top of the price.
        sql: "SELECT t.tax_id, t.name, t.percent_thousandths, sum(LINE), sum((2 * LINE * t.percent_thousandths
                / (100000 + CASE WHEN coalesce((SELECT value FROM config WHERE key = 'tax_included'), '1') = '1'
                  THEN (SELECT sum(x.percent_thousandths) FROM item_taxes y JOIN taxes x ON x.tax_id = y.tax_id
                    WHERE y.item_id = si.item_id) ELSE 0 END) + (LINE > 0) - (LINE < 0)) / 2)
              FROM sales s JOIN sales_items si ON si.sale_id = s.sale_id JOIN item_taxes it ON it.item_id = si.item_id
              JOIN taxes t ON t.tax_id = it.tax_id WHERE WINDOW GROUP BY t.tax_id",
    },
    Report {
        name: "summary_suppliers",
        title: "reports_suppliers_summary_report",
        cols: &[
            ("supplier", "receivings_supplier", 't'),
            ("receivings", "reports_count", 'n'),
            ("total", "reports_total", 'm'),
        ],
        sql: "SELECT coalesce(r.supplier_id, 0), coalesce(nullif(su.company_name, ''), trim(p.first_name || ' ' || p.last_name), ''),
                count(*), sum(r.total)
              FROM receivings r LEFT JOIN suppliers su ON su.person_id = r.supplier_id
              LEFT JOIN people p ON p.person_id = r.supplier_id WHERE RECEIVED GROUP BY r.supplier_id",
    },
    Report {
        name: "detailed_receivings",
        title: "reports_detailed_receivings_report",
        cols: &[
            ("receiving_id", "receivings_id", 't'),
            ("receiving_time", "reports_date", 't'),
            ("supplier", "receivings_supplier", 't'),
            ("employee", "reports_employee", 't'),
            ("total", "reports_total", 'm'),
        ],
        sql: "SELECT r.receiving_id, r.receiving_id, r.receiving_time,
                coalesce(nullif(su.company_name, ''), trim(p.first_name || ' ' || p.last_name), ''),
                trim(coalesce(ep.first_name || ' ' || ep.last_name, '')), r.total
              FROM receivings r LEFT JOIN suppliers su ON su.person_id = r.supplier_id
              LEFT JOIN people p ON p.person_id = r.supplier_id LEFT JOIN people ep ON ep.person_id = r.employee_id
              WHERE RECEIVED",
    },
    Report {
        name: "summary_expenses",
        title: "reports_expenses_summary_report",
        cols: &[
            ("category", "expenses_categories_name", 't'),
            ("expenses", "reports_count", 'n'),
            ("amount", "expenses_amount", 'm'),
            ("tax_amount", "expenses_tax_amount", 'm'),
        ],
        sql: "SELECT e.expense_category_id, coalesce(c.category_name, ''), count(*), sum(e.amount), sum(e.tax_amount)
              FROM expenses e LEFT JOIN expense_categories c ON c.expense_category_id = e.expense_category_id
              WHERE SPENT GROUP BY e.expense_category_id",
    },
    Report {
        name: "detailed_expenses",
        title: "reports_detailed_expenses_report",
        cols: &[
            ("expense_id", "expenses_expense_id", 't'),
            ("date", "expenses_date", 't'),
            ("category", "expenses_categories_name", 't'),
            ("description", "expenses_description", 't'),
            ("amount", "expenses_amount", 'm'),
            ("tax_amount", "expenses_tax_amount", 'm'),
        ],
        sql: "SELECT e.expense_id, e.expense_id, e.date, coalesce(c.category_name, ''), e.description, e.amount, e.tax_amount
              FROM expenses e LEFT JOIN expense_categories c ON c.expense_category_id = e.expense_category_id WHERE SPENT",
    },
    Report {
        name: "detailed_sales",
        title: "reports_detailed_sales_report",
        cols: DAY_LINES,
        sql: "SELECT s.sale_id, s.sale_id, s.sale_time, coalesce(nullif(cu.company_name, ''), trim(cp.first_name || ' ' || cp.last_name), ''),
                trim(coalesce(ep.first_name || ' ' || ep.last_name, '')), s.total
              FROM sales s LEFT JOIN customers cu ON cu.person_id = s.customer_id
              LEFT JOIN people cp ON cp.person_id = s.customer_id LEFT JOIN people ep ON ep.person_id = s.employee_id
              WHERE WINDOW",
    },
    Report {
        name: "inventory_summary",
        title: "reports_inventory_summary_report",
        cols: &[
            ("item", "reports_item", 't'),
            ("category", "reports_category", 't'),
            ("quantity", "reports_quantity", 'q'),
            ("cost", "reports_cost", 'm'),
            ("value", "reports_retail_value", 'm'),
        ],
        sql: "SELECT i.item_id, i.name, i.category, sum(st.thousandths), sum(st.thousandths * i.cost_price / 1000),
                sum(st.thousandths * i.unit_price / 1000)
              FROM stock st JOIN items i ON i.item_id = st.item_id JOIN branches b ON b.location_id = st.location_id
              WHERE i.deleted = 0 AND b.deleted = 0 AND i.stock_type = 0 AND (?3 IS NULL OR st.location_id = ?3)
              GROUP BY i.item_id",
    },
];

/// Reports with a second view: (summary, detail).
const VIEWS: &[(&str, &str)] = &[
    ("summary_sales", "detailed_sales"),
    ("summary_suppliers", "detailed_receivings"),
    ("summary_expenses", "detailed_expenses"),
];

/// The views of `report`'s row: (view, report).
fn views(report: &str) -> Vec<(&'static str, &'static str)> {
    match VIEWS.iter().find(|v| v.0 == report || v.1 == report) {
        Some(&(summary, detail)) => vec![("summary", summary), ("detail", detail)],
        None => REPORTS
            .iter()
            .filter(|r| r.name == report)
            .map(|r| ("summary", r.name))
            .collect(),
    }
}

/// The lines of a summary day: its sales.
const DAY_LINES: &[(&str, &str, char)] = &[
    ("sale_id", "reports_sale_id", 't'),
    ("sale_time", "reports_date", 't'),
    ("customer", "reports_customer", 't'),
    ("employee", "reports_employee", 't'),
    ("total", "reports_total", 'm'),
];

fn word(key: &str) -> WordPart {
    WordPart {
        key: key.into(),
        args: vec![],
        text: String::new(),
    }
}

fn columns(cols: &[(&str, &str, char)]) -> Vec<ReportColumn> {
    cols.iter()
        .map(|(k, t, kind)| ReportColumn {
            key: k.to_string(),
            title: word(t),
            sortable: true,
            visible: true,
            numeric: *kind != 't',
        })
        .collect()
}

fn cell(f: &Fmt, kind: char, v: &Value) -> String {
    match (kind, v) {
        ('m', Value::Integer(n)) => f.m(*n),
        ('q', Value::Integer(n)) => money::format_quantity(*n, 0).unwrap_or_default(),
        (_, Value::Integer(n)) => n.to_string(),
        (_, Value::Text(t)) => t.clone(),
        _ => String::new(),
    }
}

fn cmp(a: &Value, b: &Value) -> Ordering {
    match (a, b) {
        (Value::Integer(x), Value::Integer(y)) => x.cmp(y),
        (Value::Text(x), Value::Text(y)) => x.to_lowercase().cmp(&y.to_lowercase()),
        _ => Ordering::Equal,
    }
}

/// The report's segments filled in: start, end (days) and branch ("" = all).
fn segments(given: &[String], now: &str) -> Vec<String> {
    let day = now.get(..10).unwrap_or(now).to_string();
    let at = |i: usize| given.get(i).map(|v| v.trim().to_string());
    let date = |v: Option<String>| {
        v.map(|v| v.get(..10).unwrap_or(&v).to_string())
            .filter(|v| v.len() == 10)
            .unwrap_or_else(|| day.clone())
    };
    vec![
        date(at(0)),
        date(at(1)),
        at(2)
            .filter(|v| v.parse::<i64>().is_ok())
            .unwrap_or_default(),
    ]
}

fn query(c: &Connection, sql: &str, p: impl rusqlite::Params) -> R<Vec<Vec<Value>>> {
    let mut st = c.prepare(sql).map_err(err)?;
    let n = st.column_count();
    let v = st
        .query_map(p, |r| (0..n).map(|i| r.get::<_, Value>(i)).collect())
        .map_err(err)?
        .collect::<Result<_, _>>()
        .map_err(err)?;
    Ok(v)
}

fn branch(seg: &[String]) -> Option<i64> {
    seg[2].parse().ok()
}

/// All rows of `r` for `seg`: (uid, raw values).
fn compute(c: &Connection, r: &Report, seg: &[String]) -> R<Vec<(String, Vec<Value>)>> {
    let sql = r
        .sql
        .replace("WINDOW", WINDOW)
        .replace("RECEIVED", RECEIVED)
        .replace("SPENT", SPENT)
        .replace("LINE", LINE_TOTAL)
        .replace("PAID", PAID);
    let rows = query(c, &sql, params![seg[0], seg[1], branch(seg)])?;
    Ok(rows
        .into_iter()
        .map(|mut v| {
            let uid = match v.remove(0) {
                Value::Integer(n) => n.to_string(),
                Value::Text(t) => t,
                _ => String::new(),
            };
            (uid, v)
        })
        .collect())
}

fn token(report: &str, seg: &[String]) -> i64 {
    let mut h: u64 = 0xcbf29ce484222325;
    for b in report.bytes().chain(seg.join("\u{1}").bytes()) {
        h = (h ^ b as u64).wrapping_mul(0x100000001b3);
    }
    (h >> 2) as i64 | 1
}

fn refusal(status: i64, key: &str) -> ReportRefusal {
    ReportRefusal {
        status,
        parts: vec![word(key)],
    }
}

fn allowed(s: &S) -> R<Option<ReportRefusal>> {
    Ok((!s.shop.may("reports")?).then(|| refusal(403, "rpos_reports_not_allowed")))
}

fn stats(f: &Fmt, r: &Report, rows: &[(String, Vec<Value>)]) -> Vec<ReportStat> {
    r.cols
        .iter()
        .enumerate()
        .filter(|(_, c)| c.2 == 'm' || c.2 == 'n')
        .map(|(i, (k, t, kind))| {
            let sum: i64 = rows
                .iter()
                .map(|r| match r.1[i] {
                    Value::Integer(n) => n,
                    _ => 0,
                })
                .sum();
            ReportStat {
                key: k.to_string(),
                label_key: t.to_string(),
                value: cell(f, *kind, &Value::Integer(sum)),
                after_tax: None,
                after_expenses: None,
                expenses_text: None,
            }
        })
        .collect()
}

pub fn screen(s: &S) -> R<ReportsScreen> {
    lists::need(&s.shop, "reports")?;
    let row = |row: &str, label: &str, report: &str| ReportTileRow {
        row: row.into(),
        label_key: label.into(),
        hint_key: format!("{label}_hint"),
        aliases: vec![],
        views: views(report)
            .into_iter()
            .map(|(view, report)| ReportViewLink {
                view: view.into(),
                report: report.into(),
                in_app: true,
            })
            .collect(),
    };
    let bir = |form: &str, ok: bool| BirFormLink {
        path: String::new(),
        form: form.into(),
        title_key: format!("rpos_bir_{form}"),
        in_app: ok,
    };
    Ok(ReportsScreen {
        own_only: false,
        tiles: vec![
            ReportTile {
                subject: "sales".into(),
                icon: "receipt".into(),
                title_key: "reports_sales".into(),
                classes: vec![],
                rows: vec![
                    row("summary", "reports_sales_summary_report", "summary_sales"),
                    row("items", "reports_items_summary_report", "summary_items"),
                    row(
                        "payments",
                        "reports_payments_summary_report",
                        "summary_payments",
                    ),
                    row(
                        "customers",
                        "reports_customers_summary_report",
                        "summary_customers",
                    ),
                    row(
                        "employees",
                        "reports_employees_summary_report",
                        "summary_employees",
                    ),
                    row("taxes", "reports_taxes_summary_report", "summary_taxes"),
                ],
                slots: vec![],
                bir: vec![
                    bir("x_reading", s.shop.may("cashups")?),
                    bir("z_reading", true),
                ],
                records: false,
            },
            ReportTile {
                subject: "inventory".into(),
                icon: "inventory".into(),
                title_key: "reports_inventory".into(),
                classes: vec![],
                rows: vec![
                    row(
                        "summary",
                        "reports_inventory_summary_report",
                        "inventory_summary",
                    ),
                    row("low", "reports_low_inventory_report", "inventory_low"),
                    row(
                        "suppliers",
                        "reports_suppliers_summary_report",
                        "summary_suppliers",
                    ),
                ],
                slots: vec![],
                bir: vec![],
                records: false,
            },
            ReportTile {
                subject: "expenses".into(),
                icon: "expenses".into(),
                title_key: "module_expenses".into(),
                classes: vec![],
                rows: vec![row(
                    "expenses",
                    "reports_expenses_summary_report",
                    "summary_expenses",
                )],
                slots: vec![],
                bir: vec![],
                records: false,
            },
        ],
        employees: s.shop.may("employees")?,
        who_key: String::new(),
    })
}

pub fn open(s: &S, report: String, segments_: Vec<String>, now: String) -> R<ReportPage> {
    let started = std::time::Instant::now();
    let f = Fmt::of(&s.shop)?;
    let seg = segments(&segments_, &now);
    let r = REPORTS.iter().find(|r| r.name == report);
    let mut page = ReportPage {
        report: report.clone(),
        view: "summary".into(),
        refused: allowed(s)?,
        failed: None,
        title: vec![word(r.map(|r| r.title).unwrap_or("reports_reports"))],
        subtitle: vec![],
        subtitle_print_only: false,
        views: vec![],
        layout: LAYOUT.iter().map(|l| l.to_string()).collect(),
        segments: seg.clone(),
        values: LAYOUT
            .iter()
            .zip(&seg)
            .map(|(n, v)| ReportValue {
                name: n.to_string(),
                value: v.clone(),
            })
            .collect(),
        dates: None,
        filters: vec![],
        token: 0,
        columns: vec![],
        has_lines: false,
        total_rows: 0,
        page_size: lists::page_size(&s.shop)?,
        summary: vec![],
        no_rows_key: "reports_no_reports_to_display".into(),
        engine_ms: 0.0,
    };
    let Some(r) = r else {
        page.refused = Some(refusal(404, "rpos_reports_unknown"));
        return Ok(page);
    };
    if page.refused.is_some() {
        return Ok(page);
    }
    let info = shop::info(&s.shop)?;
    page.views = views(&report)
        .into_iter()
        .map(|(view, name)| {
            if name == report {
                page.view = view.into();
            }
            ReportViewChoice {
                view: view.into(),
                report: name.into(),
                current: name == report,
                segments: seg.clone(),
                in_app: true,
            }
        })
        .collect();
    page.subtitle = vec![WordPart {
        key: String::new(),
        args: vec![],
        text: format!("{} – {}", f.day(&seg[0]), f.day(&seg[1])),
    }];
    page.dates = Some(ReportDates {
        start: seg[0].clone(),
        end: seg[1].clone(),
        with_time: false,
        ranges: lists::date_ranges(&s.shop, &now)?,
        date_format: info.date_format,
        time_format: info.time_format,
    });
    let rows = s.shop.db(|c| {
        let mut st = c
            .prepare(
                "SELECT location_id, name FROM branches WHERE deleted = 0 ORDER BY location_id",
            )
            .map_err(err)?;
        let choices = st
            .query_map([], |r| {
                Ok(ReportChoice {
                    value: r.get::<_, i64>(0)?.to_string(),
                    words: WordPart {
                        key: String::new(),
                        args: vec![],
                        text: r.get(1)?,
                    },
                })
            })
            .map_err(err)?
            .collect::<Result<Vec<_>, _>>()
            .map_err(err)?;
        page.filters = vec![ReportFilter {
            name: "filter".into(),
            label_key: "rpos_reports_branch".into(),
            choices: std::iter::once(ReportChoice {
                value: String::new(),
                words: word("rpos_reports_all_branches"),
            })
            .chain(choices)
            .collect(),
            value: seg[2].clone(),
        }];
        compute(c, r, &seg)
    })?;
    page.token = token(&report, &seg);
    page.columns = columns(r.cols);
    page.has_lines = r.name == "summary_sales";
    page.total_rows = rows.len() as i64;
    page.summary = stats(&f, r, &rows);
    page.engine_ms = started.elapsed().as_secs_f64() * 1000.0;
    remember(s, page.token, &report, &seg)?;
    Ok(page)
}

/// Keeps what a token stands for, so `lines` can find the report again.
fn remember(s: &S, token: i64, report: &str, seg: &[String]) -> R<()> {
    let v = serde_json::to_string(&(report, seg)).unwrap_or_default();
    s.shop.db(|c| {
        db::set(
            c,
            "meta",
            &format!("report_token_{}", s.shop.person_id),
            &format!("{token}\u{1}{v}"),
        )
    })
}

pub fn rows(s: &S, query: ReportRowsQuery, now: String) -> R<ReportRows> {
    let f = Fmt::of(&s.shop)?;
    let seg = segments(&query.segments, &now);
    let tok = token(&query.report, &seg);
    let mut out = ReportRows {
        token: tok,
        fresh: query.token != tok,
        refused: allowed(s)?,
        columns: vec![],
        rows: vec![],
        total: 0,
        sort: String::new(),
        order: String::new(),
        sorted: false,
        sorts: String::new(),
        limit: 0,
        offset: 0,
        page: 1,
        pages: vec![],
        page_sizes: PAGE_SIZES.to_vec(),
        summary: vec![],
    };
    let Some(r) = REPORTS.iter().find(|r| r.name == query.report) else {
        out.refused = Some(refusal(404, "rpos_reports_unknown"));
        return Ok(out);
    };
    if out.refused.is_some() {
        return Ok(out);
    }
    let mut all = s.shop.db(|c| compute(c, r, &seg))?;
    remember(s, tok, &query.report, &seg)?;
    // A new sort wins; else the kept "key:order" from the last answer.
    let (key, order) = if !query.sort.is_empty() {
        (query.sort.clone(), query.order.clone())
    } else {
        let (k, o) = query.sorts.split_once(':').unwrap_or(("", ""));
        (k.to_string(), o.to_string())
    };
    if let Some(i) = r.cols.iter().position(|c| c.0 == key) {
        let desc = order.eq_ignore_ascii_case("desc");
        all.sort_by(|a, b| {
            let o = cmp(&a.1[i], &b.1[i]);
            if desc {
                o.reverse()
            } else {
                o
            }
        });
        out.sort = key.clone();
        out.order = if desc { "desc" } else { "asc" }.into();
        out.sorted = true;
        out.sorts = format!("{key}:{}", out.order);
    }
    let total = all.len() as i64;
    let limit = if query.limit > 0 {
        query.limit.min(1000)
    } else {
        lists::page_size(&s.shop)?
    };
    let pages = (total + limit - 1) / limit;
    let offset = (query.offset.max(0) / limit).min((pages - 1).max(0)) * limit;
    out.page = offset / limit + 1;
    out.pages = lists::page_links(out.page, pages);
    out.summary = stats(&f, r, &all);
    out.rows = all
        .into_iter()
        .skip(offset as usize)
        .take(limit as usize)
        .map(|(uid, v)| ReportRow {
            uid,
            cells: r
                .cols
                .iter()
                .zip(&v)
                .map(|(c, v)| cell(&f, c.2, v))
                .collect(),
            after_expenses: None,
        })
        .collect();
    out.columns = columns(r.cols);
    out.total = total;
    out.limit = limit;
    out.offset = offset;
    Ok(out)
}

/// The sales of one summary day; empty when the token is no longer the person's last report.
pub fn lines(s: &S, token: i64, uid: String) -> R<ReportLines> {
    lists::need(&s.shop, "reports")?;
    let f = Fmt::of(&s.shop)?;
    s.shop.db(|c| {
        let saved = db::get(c, "meta", &format!("report_token_{}", s.shop.person_id))?.unwrap_or_default();
        let empty = ReportLines {
            columns: columns(DAY_LINES),
            rows: vec![],
            sorts: vec![],
            rewards: None,
        };
        let Some((t, v)) = saved.split_once('\u{1}') else {
            return Ok(empty);
        };
        let Ok((report, seg)) = serde_json::from_str::<(String, Vec<String>)>(v) else {
            return Ok(empty);
        };
        if t != token.to_string() || report != "summary_sales" {
            return Ok(empty);
        }
        let rows = query(
            c,
            "SELECT s.sale_id, s.sale_time, coalesce(nullif(cu.company_name, ''), trim(cp.first_name || ' ' || cp.last_name), ''),
                trim(coalesce(ep.first_name || ' ' || ep.last_name, '')), s.total
             FROM sales s LEFT JOIN customers cu ON cu.person_id = s.customer_id
             LEFT JOIN people cp ON cp.person_id = s.customer_id LEFT JOIN people ep ON ep.person_id = s.employee_id
             WHERE s.status = 0 AND substr(s.sale_time, 1, 10) = ?1 AND (?2 IS NULL OR s.location_id = ?2)
             ORDER BY s.sale_time, s.sale_id",
            params![uid, branch(&seg)],
        )?;
        let cells: Vec<Vec<String>> = rows
            .iter()
            .map(|v| DAY_LINES.iter().zip(v).map(|(c, v)| cell(&f, c.2, v)).collect())
            .collect();
        Ok(ReportLines {
            sorts: cells.clone(),
            rows: cells,
            ..empty
        })
    })
}
