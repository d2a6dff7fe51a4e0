//! The activity log: who did what and when, read from what the shop's file recorded (sales,
//! receivings, stock changes, expenses, the cash drawer, notices, delivery drafts), and from the
//! sign-ins and edits it records itself in `activity`.
use crate::db::err;
use crate::lists::{self, need, Spec};
use crate::*;
use rusqlite::types::Value;
use rusqlite::{Connection, Row};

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

/// The deeds and the recorded sign-ins and edits, with before, after and device; a person's
/// edit is grouped under customers or suppliers when the person is one.
const ALL: &str = "SELECT *, NULL AS bj, NULL AS aj, NULL AS dev FROM (DEEDS)
UNION ALL SELECT kind, activity_id * 16 + 10, at, person_id, CASE WHEN grp <> '' THEN grp
  WHEN EXISTS (SELECT 1 FROM customers c WHERE c.person_id = r.rid) THEN 'customers'
  WHEN EXISTS (SELECT 1 FROM suppliers s WHERE s.person_id = r.rid) THEN 'suppliers' ELSE 'employees' END,
  tbl, rid, record, NULL, '', NULL, NULL, before_json, after_json, device FROM activity r";

/// The modifier that turns a UTC time into the shop's wall time, so that stamps fall in the
/// shop's day as the app counts "Today". The core has no zone database: these are the zones the
/// settings offer, none keeping daylight time; any other is taken as the device's own.
const SHOP_TIME: &str = "CASE coalesce((SELECT value FROM config WHERE key = 'timezone'), 'Asia/Manila')
  WHEN 'UTC' THEN '+0 hours' WHEN 'Asia/Manila' THEN '+8 hours' WHEN 'Asia/Singapore' THEN '+8 hours'
  ELSE 'localtime' END";

/// Tables whose edits are recorded, by the group they belong to ("" for people: told at reading).
const WATCHED: &[(&str, &str)] = &[
    ("people", ""),
    ("customers", "customers"),
    ("suppliers", "suppliers"),
    ("employees", "employees"),
    ("grants", "employees"),
    ("items", "items"),
    ("item_taxes", "items"),
    ("item_attributes", "items"),
    ("item_kits", "item_kits"),
    ("item_kit_items", "item_kits"),
    ("attribute_definitions", "attributes"),
    ("attribute_values", "attributes"),
    ("giftcards", "giftcards"),
    ("taxes", "taxes"),
    ("tax_codes", "taxes"),
    ("tax_jurisdictions", "taxes"),
    ("tax_categories", "taxes"),
    ("tax_rates", "taxes"),
    ("expense_categories", "expenses_categories"),
    ("expenses", "expenses"),
    ("notices", "notices"),
    ("reward_packages", "customers"),
    ("config", "config"),
    ("branches", "config"),
    ("wallets", "config"),
    ("wallet_fees", "config"),
    ("bir_machines", "config"),
    ("clock_spots", "config"),
];

/// Columns that name a record, the first one a table has; else the person's or item's name.
const NAMES: &[&str] = &[
    "name",
    "category_name",
    "tax_category",
    "tax_code_name",
    "jurisdiction_name",
    "package_name",
    "giftcard_number",
    "title",
    "key",
    "description",
];

/// Makes this connection record every insert, update and delete of the watched tables as done
/// by `person_id`, whole rows before and after, with TEMP triggers built from the tables'
/// columns. Tables whose new rows are deeds already record only their changes.
pub fn watch(c: &Connection, person_id: i64) -> R<()> {
    c.execute_batch(
        "CREATE TEMP TABLE activity_actor (person_id INTEGER);
         CREATE TEMP TABLE activity_old (rid TEXT, json TEXT);",
    )
    .map_err(err)?;
    c.execute("INSERT INTO activity_actor VALUES (?1)", [person_id])
        .map_err(err)?;
    for (t, g) in WATCHED {
        let mut st = c
            .prepare(&format!("PRAGMA main.table_info({t})"))
            .map_err(err)?;
        let cols: Vec<(String, i64)> = st
            .query_map([], |r| Ok((r.get(1)?, r.get(5)?)))
            .map_err(err)?
            .collect::<Result<_, _>>()
            .map_err(err)?;
        let mut keys: Vec<_> = cols.iter().filter(|c| c.1 > 0).collect();
        keys.sort_by_key(|c| c.1);
        let has = |n: &str| cols.iter().any(|c| c.0 == n);
        let json = |r: &str| {
            let v: Vec<_> = cols
                .iter()
                .map(|c| format!("'{0}', {r}.\"{0}\"", c.0))
                .collect();
            format!("json_object({})", v.join(", "))
        };
        let rid = |r: &str| {
            let v: Vec<_> = keys.iter().map(|c| format!("{r}.\"{}\"", c.0)).collect();
            v.join(" || '/' || ")
        };
        let label = |r: &str| {
            if has("first_name") {
                format!("trim({r}.first_name || ' ' || {r}.last_name)")
            } else if let Some(n) = NAMES.iter().find(|n| has(n)) {
                format!("{r}.\"{n}\"")
            } else if has("person_id") {
                format!("(SELECT trim(first_name || ' ' || last_name) FROM people WHERE person_id = {r}.person_id)")
            } else if has("item_id") {
                format!("(SELECT name FROM items WHERE item_id = {r}.item_id)")
            } else if has("value") {
                format!("{r}.value")
            } else {
                "''".into()
            }
        };
        let add = |kind: &str, r: &str, before: &str, after: &str| {
            format!(
                "INSERT INTO activity (at, person_id, kind, grp, tbl, rid, record, before_json, after_json, device)
                 SELECT datetime('now', {SHOP_TIME}), person_id, {kind}, '{g}', '{t}', coalesce({}, ''),
                 coalesce({}, ''), b, a, (SELECT value FROM meta WHERE key = 'device')
                 FROM activity_actor, (SELECT {before} AS b, {after} AS a) WHERE b IS NOT a;",
                rid(r),
                label(r)
            )
        };
        let mut sql = format!(
            "CREATE TEMP TRIGGER activity_{t}_u AFTER UPDATE ON main.{t} BEGIN {} END;
             CREATE TEMP TRIGGER activity_{t}_d AFTER DELETE ON main.{t} BEGIN {} END;",
            add("'update'", "NEW", &json("OLD"), &json("NEW")),
            add("'delete'", "OLD", &json("OLD"), "NULL"),
        );
        if *t != "expenses" && *t != "notices" {
            // A replaced row (INSERT OR REPLACE) is kept aside first, to be its edit's before.
            let same: Vec<_> = keys
                .iter()
                .map(|c| format!("o.\"{0}\" IS NEW.\"{0}\"", c.0))
                .collect();
            sql += &format!(
                "CREATE TEMP TRIGGER activity_{t}_b BEFORE INSERT ON main.{t} BEGIN DELETE FROM activity_old;
                 INSERT INTO activity_old SELECT {}, {} FROM {t} o WHERE {}; END;
                 CREATE TEMP TRIGGER activity_{t}_i AFTER INSERT ON main.{t} BEGIN {} END;",
                rid("NEW"),
                json("o"),
                same.join(" AND "),
                add(
                    "CASE WHEN b IS NULL THEN 'insert' ELSE 'update' END",
                    "NEW",
                    &format!("(SELECT json FROM activity_old WHERE rid IS {})", rid("NEW")),
                    &json("NEW")
                ),
            );
        }
        c.execute_batch(&sql).map_err(err)?;
    }
    Ok(())
}

/// Records the person's sign-in on this device.
pub fn signed_in(s: &Shop, now: i64) -> R<()> {
    s.db(|c| {
        c.execute(
            &format!("INSERT INTO activity (at, person_id, kind, grp, tbl, rid, record, device)
             SELECT datetime(?1, 'unixepoch', {SHOP_TIME}), ?2, 'signin', 'employees', 'people', ?2,
             coalesce(json_extract(d, '$.name'), ''), d FROM (SELECT (SELECT value FROM meta WHERE key = 'device') AS d)"),
            rusqlite::params![now, s.person_id],
        )
        .map_err(err)
        .map(|_| ())
    })
}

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
    ("signin", "Sign-in", "employees_login_info"),
    ("insert", "New", "common_new"),
    ("update", "Edit", "rpos_activity_edit"),
    ("delete", "Delete", "common_delete"),
];

const GROUPS: &[&str] = &[
    "sales",
    "receivings",
    "items",
    "item_kits",
    "customers",
    "suppliers",
    "giftcards",
    "cashups",
    "expenses",
    "employees",
    "taxes",
    "expenses_categories",
    "attributes",
    "notices",
    "config",
];

const SPEC: Spec = Spec {
    select: "a.kind, a.id, a.at, a.pid, coalesce(trim(p.first_name || ' ' || p.last_name), ''),
        coalesce(p.username, ''), a.grp, a.tbl, CAST(a.rid AS TEXT), a.record, a.amount, a.note, a.sale_id,
        a.recv_id, a.bj, a.aj, coalesce(json_extract(a.dev, '$.address'), ''),
        coalesce(json_extract(a.dev, '$.name'), ''), coalesce(a.dev, ''), coalesce((SELECT m.name FROM
        bir_machines m WHERE m.machine_id = json_extract(a.dev, '$.machine.machine_id')), '')",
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
    let (before_json, after_json): (Option<String>, Option<String>) = (r.get(14)?, r.get(15)?);
    let mut note: String = r.get(11)?;
    if let (Some(b), Some(a)) = (&before_json, &after_json) {
        // An edit's note: the fields it changed.
        let map = |t: &str| serde_json::from_str::<serde_json::Map<_, _>>(t).unwrap_or_default();
        let b = map(b);
        let changed: Vec<_> = map(a)
            .into_iter()
            .filter(|(k, v)| b.get(k) != Some(v))
            .map(|(k, _)| k)
            .collect();
        note = changed.join(", ");
    }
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
        record_id: r.get(8)?,
        record,
        sale_id: r.get(12)?,
        receiving_id: r.get(13)?,
        summary,
        ip: r.get(16)?,
        device: r.get(17)?,
        device_raw: r.get(18)?,
        machine: r.get(19)?,
        before_json,
        after_json,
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
    (
        SPEC.from.replace("DEEDS", &ALL.replace("DEEDS", DEEDS)),
        SPEC,
    )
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
                "SELECT DISTINCT a.grp FROM ({}) a WHERE substr(a.at, 1, 10) BETWEEN ?1 AND ?2",
                ALL.replace("DEEDS", DEEDS)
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
