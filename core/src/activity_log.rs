//! The activity log: who did what and when, read from what the shop's file recorded (sales,
//! receivings, stock changes, expenses, the cash drawer, notices, delivery drafts).
use crate::db::err;
use crate::lists::{self, need, Spec};
use crate::*;
use rusqlite::types::Value;
use rusqlite::Row;

/// Every recorded deed as one row: kind, id, time, person, group, table, record id, record,
/// amount, note, sale, receiving. The id is the source row's id * 16 + the source's number.
const DEEDS: &str = "
SELECT CASE status WHEN 1 THEN 'held' WHEN 3 THEN 'held' WHEN 2 THEN 'void'
  ELSE CASE mode WHEN 'WorkOrder' THEN 'work_order' ELSE lower(mode) END END AS kind,
  sale_id * 16 + 1 AS id, sale_time AS at, employee_id AS pid, 'sales' AS grp, 'sales' AS tbl,
  sale_id AS rid, 'POS ' || sale_id AS record, total AS amount, comment AS note, sale_id, NULL AS recv_id
  FROM sales
UNION ALL SELECT 'recv_' || lower(mode), receiving_id * 16 + 2, receiving_time, employee_id, 'receivings',
  'receivings', receiving_id, 'RECV ' || receiving_id, total, comment, NULL, receiving_id FROM receivings
UNION ALL SELECT 'stock', trans_id * 16 + 3, at, person_id, 'items', 'items', item_id,
  coalesce((SELECT name FROM items i WHERE i.item_id = v.item_id), ''), change, comment, NULL, NULL
  FROM inventory v WHERE comment NOT LIKE 'POS %' AND comment NOT LIKE 'RECV %'
UNION ALL SELECT 'expense', expense_id * 16 + 4, date, employee_id, 'expenses', 'expenses', expense_id,
  coalesce((SELECT category_name FROM expense_categories c WHERE c.expense_category_id = e.expense_category_id), ''),
  amount, description, NULL, NULL FROM expenses e
UNION ALL SELECT 'cashup_open', cashup_id * 16 + 5, open_date, open_employee_id, 'cashups', 'cashups',
  cashup_id, '', open_amount_cash, description, NULL, NULL FROM cashups
UNION ALL SELECT 'cashup_close', cashup_id * 16 + 6, close_date, close_employee_id, 'cashups', 'cashups',
  cashup_id, '', closed_amount_cash, description, NULL, NULL FROM cashups WHERE close_date IS NOT NULL
UNION ALL SELECT 'cash_' || direction, move_id * 16 + 7, at, person_id, 'cashups', 'cash_moves', move_id,
  reason, amount, note, NULL, NULL FROM cash_moves
UNION ALL SELECT 'notice', notice_id * 16 + 8, created, author_id, 'notices', 'notices', notice_id, title,
  NULL, '', NULL, NULL FROM notices
UNION ALL SELECT 'draft', draft_id * 16 + 9, uploaded_at, uploaded_by, 'receivings', 'receiving_drafts',
  draft_id, dr_no, NULL, instruction, NULL, NULL FROM receiving_drafts";

/// Kind -> the action's own text and its word key ("" when the words have none).
const KINDS: &[(&str, &str, &str)] = &[
    ("sale", "Sale", "mode_sale"),
    ("return", "Return", "mode_return"),
    ("invoice", "Invoice", "mode_invoice"),
    ("quote", "Quote", "mode_quote"),
    ("work_order", "Work order", "mode_work_order"),
    ("held", "Held", ""),
    ("void", "Voided", ""),
    ("recv_receive", "Receive", "receivings_receiving"),
    ("recv_return", "Return", "receivings_return"),
    ("recv_order", "Order", "receivings_order"),
    ("recv_requisition", "Requisition", ""),
    ("stock", "Stock", "items_step_stock"),
    ("expense", "Expense", "expenses_info"),
    ("cashup_open", "Opening", "cu_step_opening"),
    ("cashup_close", "Closing", "cu_step_closing"),
    ("cash_in", "Cash in", "rpos_cashups_drawer_in"),
    ("cash_out", "Cash out", "rpos_cashups_drawer_out"),
    ("notice", "New notice", "notices_new"),
    ("draft", "Delivery draft", ""),
];

const GROUPS: &[&str] = &[
    "sales",
    "receivings",
    "items",
    "expenses",
    "cashups",
    "notices",
];

const SPEC: Spec = Spec {
    select: "a.kind, a.id, a.at, a.pid, coalesce(trim(p.first_name || ' ' || p.last_name), ''),
        coalesce(p.username, ''), a.grp, a.tbl, a.rid, a.record, a.amount, a.note, a.sale_id, a.recv_id",
    from: "FROM (DEEDS) a LEFT JOIN people p ON p.person_id = a.pid
        WHERE substr(a.at, 1, 10) BETWEEN ? AND ? AND (? = 0 OR a.pid = ?) AND (? = '' OR a.grp = ?)",
    search: &[
        "a.record",
        "a.note",
        "p.first_name",
        "p.last_name",
        "p.username",
        "a.kind",
    ],
    sorts: &[
        ("at", "a.at"),
        ("person", "trim(p.first_name || ' ' || p.last_name)"),
        ("action", "a.kind"),
        ("record", "a.record"),
    ],
    default: "a.at DESC, a.id DESC",
};

fn group(g: &str) -> ActivityGroup {
    ActivityGroup {
        group: g.into(),
        label_key: format!("module_{g}"),
    }
}

/// The query's days (today when empty, swapped when reversed), person and group.
fn filters(q: &ActivityLogQuery, now: &str) -> (String, String, i64, String) {
    let today = now.get(..10).unwrap_or(now).to_string();
    let day = |d: &str| {
        if d.is_empty() {
            today.clone()
        } else {
            d.into()
        }
    };
    let (a, b) = (day(&q.start_date), day(&q.end_date));
    let (a, b) = if a > b { (b, a) } else { (a, b) };
    let g = if GROUPS.contains(&q.group.as_str()) {
        q.group.clone()
    } else {
        String::new()
    };
    (a, b, q.person.trim().parse().unwrap_or(0), g)
}

struct Ctx {
    style: MoneyStyle,
    qty_decimals: u8,
    date_format: String,
}

fn ctx(s: &Shop) -> R<Ctx> {
    let i = shop::info(s)?;
    Ok(Ctx {
        style: lists::money_style(s)?,
        qty_decimals: i.quantity_decimals.clamp(0, 3) as u8,
        date_format: i.date_format,
    })
}

fn row(x: &Ctx, r: &Row) -> rusqlite::Result<ActivityRow> {
    let kind: String = r.get(0)?;
    let at: String = r.get(2)?;
    let record: String = r.get(9)?;
    let amount: Option<i64> = r.get(10)?;
    let note: String = r.get(11)?;
    let (action, key) = KINDS
        .iter()
        .find(|k| k.0 == kind)
        .map(|k| (k.1.to_string(), k.2.to_string()))
        .unwrap_or((kind.clone(), String::new()));
    let amount = amount.map(|a| {
        if kind == "stock" {
            let q = money::format_quantity(a.abs(), x.qty_decimals).unwrap_or_default();
            format!("{}{q}", if a < 0 { "-" } else { "+" })
        } else {
            money::format_money(a, x.style.clone()).unwrap_or_default()
        }
    });
    let summary = [Some(record.clone()), amount, Some(note)]
        .into_iter()
        .flatten()
        .filter(|t| !t.trim().is_empty())
        .collect::<Vec<_>>()
        .join(" · ");
    Ok(ActivityRow {
        activity_id: r.get(1)?,
        when: format!(
            "{} {}",
            lists::date_text(&x.date_format, &at),
            at.get(11..16).unwrap_or("")
        )
        .trim()
        .to_string(),
        at,
        person_id: r.get(3)?,
        person: r.get(4)?,
        username: r.get(5)?,
        action,
        action_key: key,
        group: r.get(6)?,
        record_table: r.get(7)?,
        record_id: r.get::<_, i64>(8)?.to_string(),
        record,
        sale_id: r.get(12)?,
        receiving_id: r.get(13)?,
        summary,
        ip: String::new(),
        device: String::new(),
        device_raw: String::new(),
        machine: String::new(),
        before_json: None,
        after_json: None,
    })
}

/// The staff (people who sign in) by name: id, name, username; only `me` unless `everyone`.
pub fn staff(c: &rusqlite::Connection, everyone: bool, me: i64) -> R<Vec<(i64, String, String)>> {
    let mut st = c
        .prepare(
            "SELECT person_id, trim(first_name || ' ' || last_name), username FROM people
             WHERE username IS NOT NULL AND deleted = 0 AND (?1 OR person_id = ?2)
             ORDER BY first_name, last_name, person_id",
        )
        .map_err(err)?;
    let v = st
        .query_map(rusqlite::params![everyone, me], |r| {
            Ok((r.get(0)?, r.get(1)?, r.get(2)?))
        })
        .map_err(err)?
        .collect::<Result<Vec<_>, _>>()
        .map_err(err);
    v
}

fn spec() -> (String, Spec<'static>) {
    (SPEC.from.replace("DEEDS", DEEDS), SPEC)
}

pub fn screen(s: &ActivityLogSession, now: String) -> R<ActivityLogScreen> {
    let s = &*s.shop;
    need(s, "activity_log")?;
    let people = s
        .db(|c| staff(c, true, s.person_id))?
        .into_iter()
        .map(|(person_id, name, _)| ActivityPerson { person_id, name })
        .collect();
    Ok(ActivityLogScreen {
        columns: lists::columns(&[
            ("at", "rpos_activity_when", true),
            ("person", "rpos_activity_person", true),
            ("action", "rpos_activity_action", true),
            ("summary", "rpos_activity_summary", false),
            ("record", "rpos_activity_record", true),
            ("ip", "rpos_activity_ip", false),
            ("device", "rpos_activity_device", false),
        ]),
        people,
        groups: GROUPS.iter().map(|g| group(g)).collect(),
        date_ranges: lists::date_ranges(s, &now)?,
        today: now.get(..10).unwrap_or(&now).into(),
        page_size: lists::page_size(s)?,
        ready: true,
        date_format: shop::info(s)?.date_format,
    })
}

fn args(f: &(String, String, i64, String)) -> Vec<Value> {
    vec![
        Value::Text(f.0.clone()),
        Value::Text(f.1.clone()),
        Value::Integer(f.2),
        Value::Integer(f.2),
        Value::Text(f.3.clone()),
        Value::Text(f.3.clone()),
    ]
}

pub fn list(s: &ActivityLogSession, query: ActivityLogQuery, now: String) -> R<ActivityLogList> {
    let sh = &*s.shop;
    need(sh, "activity_log")?;
    let f = filters(&query, &now);
    let x = ctx(sh)?;
    let size = lists::page_size(sh)?;
    let (from, spec) = spec();
    let spec = Spec {
        from: &from,
        ..spec
    };
    let (p, groups) = sh.db(|c| {
        let p = lists::fetch(c, &spec, query!(query), size, args(&f), |r| row(&x, r))?;
        let mut st = c
            .prepare(&format!(
                "SELECT DISTINCT a.grp FROM ({DEEDS}) a WHERE substr(a.at, 1, 10) BETWEEN ?1 AND ?2"
            ))
            .map_err(err)?;
        let held: Vec<String> = st
            .query_map([&f.0, &f.1], |r| r.get(0))
            .map_err(err)?
            .collect::<Result<_, _>>()
            .map_err(err)?;
        Ok((p, held))
    })?;
    let mut p = p;
    p.narrowed |= f.2 != 0 || !f.3.is_empty();
    Ok(paged!(ActivityLogList, p,
        start_date: f.0,
        end_date: f.1,
        person: Some(f.2).filter(|p| *p != 0),
        group: f.3,
        groups: GROUPS.iter().filter(|g| groups.iter().any(|h| h == *g)).map(|g| group(g)).collect(),
    ))
}

fn csv_cell(t: &str) -> String {
    if t.contains([',', '"', '\n', '\r']) {
        format!("\"{}\"", t.replace('"', "\"\""))
    } else {
        t.into()
    }
}

pub fn export_csv(s: &ActivityLogSession, query: ActivityLogQuery, now: String) -> R<ActivityCsv> {
    let all = ActivityLogQuery {
        limit: 1000,
        offset: 0,
        ..query
    };
    let mut rows = vec![];
    let mut first = list(s, all.clone(), now.clone())?;
    loop {
        let done = first.page >= first.pages;
        rows.append(&mut first.rows);
        if done {
            break;
        }
        first = list(
            s,
            ActivityLogQuery {
                offset: first.offset + first.limit,
                ..all.clone()
            },
            now.clone(),
        )?;
    }
    let mut text = String::from("when,person,username,action,group,record,summary\r\n");
    for r in &rows {
        let cells = [
            &r.at,
            &r.person,
            &r.username,
            &r.action,
            &r.group,
            &r.record,
            &r.summary,
        ];
        text += &cells.map(|c| csv_cell(c)).join(",");
        text += "\r\n";
    }
    Ok(ActivityCsv {
        file_name: format!("activity_log_{}_{}.csv", first.start_date, first.end_date),
        text,
        rows: rows.len() as i64,
    })
}
